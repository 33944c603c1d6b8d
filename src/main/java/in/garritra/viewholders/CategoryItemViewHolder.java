/*
 * Looks up the tile's views once per holder, so that binding code can reach them through public
 * fields without searching the layout again.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import in.garritra.R;

/**
 * Template tile of category_content_layout: a card with the thumbnail, premium badge and
 * selection mark, and below it the action button.
 */
public class CategoryItemViewHolder extends RecyclerView.ViewHolder {
    public View container;
    public View cardLayout;
    public ImageView thumbnail;
    public View premiumIcon;
    public View selectedIcon;
    public View actionLayout;
    public View actionButton;

    public CategoryItemViewHolder(View view) {
        super(view);
        // findViewById returns null for an id that the inflated layout lacks, so such a field
        // stays null.
        container = view.findViewById(R.id.category_item_container);
        cardLayout = view.findViewById(R.id.category_item_card);
        // Only the thumbnail is cast, because binding code sets an image on it; the other views
        // are kept as plain Views.
        thumbnail = (ImageView) view.findViewById(R.id.category_item_thumbnail);
        premiumIcon = view.findViewById(R.id.category_item_premium);
        selectedIcon = view.findViewById(R.id.category_item_selected);
        actionLayout = view.findViewById(R.id.category_item_action_layout);
        actionButton = view.findViewById(R.id.category_item_action);
    }
}
