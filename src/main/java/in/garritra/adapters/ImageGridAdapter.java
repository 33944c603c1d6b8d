/*
 * Shows Template thumbnails in a RecyclerView grid and reports the tapped template to an
 * ItemClickListener. Each bind loads the thumbnail through Glide with a loading placeholder and
 * toggles a premium badge for that template. setItems swaps in a copied list and redraws every
 * row, while setSpacing only records spacing values.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import in.garritra.R;
import in.garritra.listeners.ItemClickListener;
import in.garritra.models.Template;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import in.garritra.viewholders.GridViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of template thumbnails that forwards taps to a ItemClickListener.
 */
public class ImageGridAdapter extends RecyclerView.Adapter {

    private final String tag = "GridAdapter";
    private Activity activity;
    /**
     * Copy of the constructor's list, or null when it gets null.
     */
    private List<Template> items;
    private int columnSpacing;
    private int rowSpacing;
    private boolean hasSpacing;
    private ItemClickListener<Template> listener;


    public ImageGridAdapter(Activity activity, List<Template> items, ItemClickListener<Template> listener) {
        this.activity = activity;
        if (items != null)
            this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // Both a null list and an empty list count as 0 rows.
        if (items != null && items.size() > 0)
            return items.size();

        return 0;
    }

    public GridViewHolder createGridHolder(ViewGroup viewGroup, int viewType) {


        View view = LayoutInflater.from(activity).inflate(R.layout.grid_content, null, false);
        return new GridViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        bindGridHolder((GridViewHolder) viewHolder, position);
    }

    public void bindGridHolder(GridViewHolder gridHolder, final int position) {

        // The premium badge is shown only for premium types, and only when Settings2.isEnabled is
        // false.
        gridHolder.premiumIcon.setVisibility(Utils.isPremium(items.get(position).type) && !Settings2.isEnabled ? View.VISIBLE : View.GONE);
        // Loads the thumbnail with the loading drawable as placeholder, tied to the activity
        // passed in.
        Glide.with(activity).
                load(items.get(position).thumbNail).
                apply(RequestOptions.placeholderOf(R.drawable.loading)).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false from both callbacks leaves the result to Glide's default
                        // handling, which sets the image on success.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).
                into(gridHolder.thumbnail);
        // The click reads the item at the position captured when the row was bound, from whatever
        // list is current at tap time.
        gridHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClick((items.get(position)));
            }
        });


    }

    public void setItems(List<Template> newItems) {
        // A null or empty list is ignored. So setItems(empty list) keeps the old items, and the
        // grid cannot be cleared this way.
        if (newItems != null && newItems.size() > 0) {
            Utils.log(tag, "updating List Gird " + newItems.size());
            items = new ArrayList<>(newItems);
            notifyDataSetChanged();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createGridHolder(viewGroup, viewType);
    }

    public void setSpacing(int columnSpacing, int rowSpacing) {
        // Only stores the values. No layout or decoration is changed here.
        this.hasSpacing = true;
        this.columnSpacing = columnSpacing;
        this.rowSpacing = rowSpacing;
    }


}
