package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import in.garritra.R;

/**
 * Card item of the layout given to ExploreCardAdapter: grid_content has only the image,
 * explore_content also has the primary (download) and secondary (share) buttons.
 */
public class ExploreCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public View primaryButton;
    public View secondaryButton;

    public ExploreCardViewHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.grid_image);
        // In grid_content both buttons are missing, so these stay null and binders must check
        // them.
        primaryButton = view.findViewById(R.id.explore_primary_button);
        secondaryButton = view.findViewById(R.id.explore_secondary_button);
    }
}
