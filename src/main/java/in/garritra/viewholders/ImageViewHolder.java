/*
 * Holds the thumbnail view and premium badge view of one grid cell. Both are looked up once by id
 * in the inflated item layout, so an adapter can bind each cell without searching again.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import in.garritra.R;

/**
 * A template thumbnail with its premium badge.
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public View premiumIcon;

    public ImageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        premiumIcon = itemView.findViewById(R.id.premiumIcon);
    }
}
