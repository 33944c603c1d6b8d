/*
 * Feeds the editor's filter strip with one row per PhotoFilter constant, in the enum's declaration
 * order, and reports taps to the FilterListener.
 */
package in.garritra.ImageEditor.filter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.garritra.ImageEditor.listeners.FilterListener;
import in.garritra.R;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * The filter strip: one entry per PhotoFilter; a tap reports the filter to the listener.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterViewHolder> {

    private FilterListener listener;
    /**
     * Read once at construction; adapter positions are indexes into this array.
     */
    private PhotoFilter[] filters = PhotoFilter.values();

    public FilterListAdapter(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Underscores in the constant's name become spaces, so a constant named FOO_BAR would show
        // as "FOO BAR".
        holder.filterName.setText(filters[position].name().replace('_', ' '));
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView filterName;

        FilterViewHolder(View itemView) {
            super(itemView);
            filterName = itemView.findViewById(R.id.txtFilterName);
            // The click handler is attached once per holder and reads the position at tap time, so
            // a recycled row reports the filter it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(filters[getAdapterPosition()]);
                    }
                }
            });
        }
    }
}
