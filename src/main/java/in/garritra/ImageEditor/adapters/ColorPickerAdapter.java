/*
 * Shows color swatches in a RecyclerView and reports a tapped swatch's packed color int to an
 * optional ColorSelectListener. The colors come either from a caller-supplied list or from
 * defaultColors, which resolves 21 palette resources. Each holder installs its click listener once
 * when created and looks up the color by adapter position at tap time, so a list swapped in by
 * setColors is what taps report. While no listener is set, taps are ignored.
 */
package in.garritra.ImageEditor.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter {
    private final String tag = "ColorPickerAdapter";
    private ColorSelectListener listener;
    /**
     * The two-argument constructor keeps the caller's list object itself, whereas setColors stores
     * a copy; a null list shows no swatches.
     */
    private List<Integer> colors;
    private Context context;
    private LayoutInflater inflater;

    /**
     * defaultColors is static because arguments to this(...) cannot call instance methods; the
     * palette is resolved from the context before this object exists.
     */
    public ColorPickerAdapter(Context context) {
        this(context, defaultColors(context));
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds a new list on every call; the order of the adds below is the order the swatches
     * appear in the grid, starting at index 0.
     */
    public static List<Integer> defaultColors(Context context) {
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.black_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.grey_black_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.gray_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.silver_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.grey_white_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.white_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.red_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.brown_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.maroon_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.coffee_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.purple_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.fuchsia_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.yellow_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.gold_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.olive_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.lime_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.green_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.aqua_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.teal_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.blue_color_picker));
        colors.add(ContextCompat.getColor(context, R.color.navy_color_picker));

        return colors;
    }

    public ColorPickerAdapter(Context context, List<Integer> colors) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        if (colors != null)
            return colors.size();
        return 0;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach false gives the item layout params from the RecyclerView
        // while leaving attachment to it.
        View view = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ColorViewHolder.
        bindColor((ColorViewHolder) holder, position);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public void bindColor(ColorViewHolder holder, int position) {
        // The stored int is a packed ARGB color, applied as the swatch view's background.
        holder.colorView.setBackgroundColor(colors.get(position));
    }

    public void setColors(List<Integer> colors) {
        // A null argument is ignored and keeps the current colors; copying means later changes to
        // the caller's list do not reach the grid.
        if (colors != null) {
            this.colors = new ArrayList<>(colors);
            notifyDataSetChanged();
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(int color);

    }

    /**
     * Non-static inner class so its click handler can read the adapter's current listener and
     * color list.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // The position is read when tapped rather than captured at bind time, so
                        // it follows the holder after inserts or reordering.
                        listener.onColorSelected(colors.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
