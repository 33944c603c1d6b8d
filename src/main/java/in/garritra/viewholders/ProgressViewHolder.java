/*
 * Wraps a loading-row view that binds no fields; the item view itself is all the adapter shows.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Loading row (progress_content).
 */
public class ProgressViewHolder extends RecyclerView.ViewHolder {

    public ProgressViewHolder(View view) {
        super(view);
    }
}
