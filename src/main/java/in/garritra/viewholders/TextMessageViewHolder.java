/*
 * Keeps the text label of a message row, found once by id in the item view, so an adapter can set
 * each message's text.
 */
package in.garritra.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.garritra.R;

/**
 * Message row (text_recycler_content).
 */
public class TextMessageViewHolder extends RecyclerView.ViewHolder {
    public TextView messageText;

    public TextMessageViewHolder(View view) {
        super(view);
        messageText = (TextView) view.findViewById(R.id.text_message);
    }
}
