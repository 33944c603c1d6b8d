/*
 * Offers a fixed list of mask shapes: a "no mask" entry followed by twelve raw resources, each
 * shown circle-cropped with Glide. Tapping a row passes that entry's Integer, either -1 or a raw
 * resource id, to an optional ObjectClickListener. The list is built in the constructor and never
 * changed afterwards.
 */
package in.garritra.ImageEditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.garritra.R;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShapeAdapter extends RecyclerView.Adapter {
    private Context context;
    private ObjectClickListener clickListener;
    private String selectedUrl = null;
    /**
     * Initialized at declaration so the constructor can add to it; index 0 is always the -1 entry.
     */
    private List<Integer> shapeResIds = new ArrayList<>();

    public ShapeAdapter(Context context, ObjectClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;

        // -1 stands for "no mask"
        shapeResIds.add(-1);
        shapeResIds.add(R.raw.shape1);
        shapeResIds.add(R.raw.shape2);
        shapeResIds.add(R.raw.shape3);
        shapeResIds.add(R.raw.shape4);
        shapeResIds.add(R.raw.shape5);
        shapeResIds.add(R.raw.shape6);
        shapeResIds.add(R.raw.shape7);
        shapeResIds.add(R.raw.shape8);
        shapeResIds.add(R.raw.shape9);
        shapeResIds.add(R.raw.shape10);
        shapeResIds.add(R.raw.shape11);
        shapeResIds.add(R.raw.shape12);
    }

    @Override
    public int getItemCount() {
        if (shapeResIds != null)
            return shapeResIds.size();

        return 0;
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View shape = LayoutInflater.from(context).inflate(R.layout.custom_image_content, parent, false);
        return new ShapeViewHolder(shape);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindShape((ShapeViewHolder) holder, position);
    }

    public void bindShape(ShapeViewHolder holder, final int position) {
        Object source;
        if (selectedUrl != null) {
            source = selectedUrl;
            if (selectedUrl == null) {
                source = R.drawable.sad_cat;
            }
            Glide.with(context).load(source)
                    .apply(Utils.getCenterCropRequestOptions())
                    .into(holder.shapeImage);
        }

        // The -1 entry displays the nomask resource, but the listener still receives -1, not that
        // resource's id.
        source = shapeResIds.get(position) == -1 ? R.raw.nomask : shapeResIds.get(position);
        Glide.with(context).load(source)
                .apply(Utils.getCircleCropRequestOptions())
                .into(holder.shapeImage);

        // Capturing the bind-time position is enough here, since the shape list never changes
        // after construction.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(shapeResIds.get(position));
                }
            }
        });
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView shapeImage;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            shapeImage = (ImageView) itemView.findViewById(R.id.custom_image);
        }
    }
}
