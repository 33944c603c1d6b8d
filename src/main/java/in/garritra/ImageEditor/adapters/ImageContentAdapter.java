/*
 * Shows template thumbnails in a RecyclerView, loaded with Glide as circle crops with a loading
 * placeholder, and passes the tapped Template to an optional ObjectClickListener. A premium badge
 * appears for premium templates only while the premium setting is off. The constructor and
 * setItems both copy the incoming list, and a null list is ignored.
 */
package in.garritra.ImageEditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import in.garritra.R;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.models.Template;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import in.garritra.viewholders.ImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageContentAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Template> items;
    private ObjectClickListener clickListener;

    public ImageContentAdapter(Context context, List<Template> items, ObjectClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // With a null list, items stays null and getItemCount reports 0 until setItems receives a
        // non-null list.
        if(items != null) {
            this.items = new ArrayList<>(items);
        }
    }

    @Override
    public int getItemCount() {
        if(items != null)
            return items.size();
        return 0;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View image = LayoutInflater.from(context).inflate(R.layout.image_content, parent, false);
        return new ImageViewHolder(image);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position) {
        // The click handler captures this Template object, not the position, so a tap reports the
        // template this row was last bound to.
        final Template template = items.get(position);
        Glide.with(context)
                .load(template.getThumbNail())
                .apply(RequestOptions.placeholderOf(R.drawable.loading))
                .apply(Utils.getCircleCropRequestOptions())
                .into(holder.image);
        // The premium badge is shown only while the premium setting is off
        holder.premiumIcon.setVisibility(Utils.isPremium(template.type) && !Settings2.isEnabled ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onClick(template);
                }
            }
        });
    }

    public void setItems(List<Template> items) {
        // Null is ignored and keeps the current items; the copy keeps later changes to the
        // caller's list out of the grid.
        if(items != null) {
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }
    }
}
