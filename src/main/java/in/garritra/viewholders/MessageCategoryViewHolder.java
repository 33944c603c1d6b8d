/*
 * Keeps the title label of a message-category tile, found once by id in the item view so an
 * adapter can fill it on each bind.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garritra.R;

/**
 * Message category tile (message_category_content).
 */
public class MessageCategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public MessageCategoryViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.message_category_title);
    }
}
