/*
 * Lists aspect-ratio strings from the sizeList array resource. Each row shows the string as text
 * and shapes a preview image to that ratio through a ConstraintSet. A tap reports the string to an
 * optional SizeSelectListener. The list is read once in the constructor and not changed
 * afterwards.
 */
package in.garritra.ImageEditor.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.garritra.R;

import java.util.Arrays;
import java.util.List;

public class SizeAdapter extends RecyclerView.Adapter {
    private String tag = SizeAdapter.class.getSimpleName();
    private Context context;
    private List<String> sizes;
    private SizeSelectListener listener;

    public SizeAdapter(Context context, SizeSelectListener listener) {
        this.context = context;
        // Needs the context assigned above; Arrays.asList gives a fixed-size list backed by the
        // resource array.
        sizes = loadSizes();
        this.listener = listener;
    }

    private List<String> loadSizes() {
        return Arrays.asList(context.getResources().getStringArray(R.array.sizeList));
    }

    @Override
    public int getItemCount() {
        if (sizes != null)
            return sizes.size();
        return 0;
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.size_image_content, parent, false);
        return new SizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSize((SizeViewHolder) holder, position);
    }

    public void bindSize(SizeViewHolder holder, int position) {
        final String size = sizes.get(position);
        holder.sizeText.setText(size);
        // The size string is applied as the preview image's dimension ratio
        android.support.constraint.ConstraintSet constraint = new android.support.constraint.ConstraintSet();
        // Rows are recycled, so every bind copies the row's current constraints, sets this row's
        // ratio and applies it back, replacing the previous item's ratio; a value such as "4:3"
        // ties the image's constrained side to a 4:3 width-to-height ratio.
        constraint.clone(holder.rootLayout);
        constraint.setDimensionRatio(holder.resizeImage.getId(), size);
        constraint.applyTo(holder.rootLayout);

        // The click handler captures the string itself, so it reports what the row shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onSizeSelected(size);
                }
            }
        });
    }

    /**
     * The casts assume size_image_content declares these ids with these widget types.
     */
    class SizeViewHolder extends RecyclerView.ViewHolder {
        private TextView sizeText;
        private ImageView resizeImage;
        private ConstraintLayout rootLayout;

        public SizeViewHolder(View itemView) {
            super(itemView);

            sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            resizeImage = (ImageView) itemView.findViewById(R.id.resize_image);
            rootLayout = (ConstraintLayout) itemView.findViewById(R.id.constraintLayoutRoot);
        }
    }

    public interface SizeSelectListener {
        void onSizeSelected(String size);
    }
}
