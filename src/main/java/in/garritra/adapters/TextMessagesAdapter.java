/*
 * Shows a list of text messages and reports a tapped one to the host fragment when it implements
 * OnTextSelectedListener. Messages come from the constructor, setMessages, addMessage or
 * addMessages, each working on the adapter's own list. While more are loading, showLoading appends
 * an empty Message and sets a flag so getItemViewType renders the last row as a progress item.
 * hideLoading removes that row and clears the flag, so the two calls are meant to be paired.
 */
package in.garritra.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.Garritra;
import in.garritra.R;
import in.garritra.ImageEditor.listeners.OnTextSelectedListener;
import in.garritra.models.Message;
import in.garritra.utils.Utils;
import in.garritra.viewholders.ProgressViewHolder;
import in.garritra.viewholders.TextMessageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TextMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = "TextMessagesAdapter";
    /**
     * Stays null when the constructor gets null; addMessage and showLoading then do nothing, and
     * only setMessages with a non-empty list creates it.
     */
    private List<Message> messages;
    private Fragment listener;
    private int selectedPosition = -1;

    private Utils helper;
    private boolean loading = false;

    /**
     * The activity argument is not stored; layouts are inflated from Garritra.getInstance()
     * instead.
     */
    public TextMessagesAdapter(Activity activity, List<Message> messages, Fragment listener) {
        if (messages != null)
            this.messages = new ArrayList<>(messages);
        helper = new Utils();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (messages != null && messages.size() > 0) {
            return messages.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Progress rows get no binding, so the placeholder Message's text is never read.
        if (holder instanceof TextMessageViewHolder) {
            final Message message = this.messages.get(position);
            TextMessageViewHolder messageHolder = (TextMessageViewHolder) holder;
            messageHolder.messageText.setText(message.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null&&listener instanceof OnTextSelectedListener) {
                        ((OnTextSelectedListener) listener).onTextSelected(message);
                    }

                }
            });
        }
    }

    public void addMessage(Message message) {
        if (messages != null) {
            messages.add(message);
            // Notifies only the new last position, so existing rows are not rebound.
            notifyItemInserted(messages.size() - 1);
        }
    }

    public void setMessages(List<Message> messages) {
        // An empty or null list is ignored, so this cannot be used to clear the adapter.
        if (messages != null && messages.size() > 0) {
            this.messages = new ArrayList<>(messages);
            notifyDataSetChanged();
        }
    }

    private int progressViewType = 0;
    private int textViewType = 1;

    @Override
    public int getItemViewType(int position) {

        // Only the last row while loading is set becomes a progress row; after hideLoading every
        // row is a text row.
        if (position == messages.size() - 1 && loading) {
            return progressViewType;
        }else
            return textViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated on each call, and the one that does not match viewType is
        // discarded.
        View textView = LayoutInflater.from(Garritra.getInstance()).inflate(R.layout.text_recycler_content, parent, false);
        View progressView = LayoutInflater.from(Garritra.getInstance()).inflate(R.layout.progress_content, parent, false);
        if (viewType == progressViewType) {
            return new ProgressViewHolder(progressView);
        }
        return new TextMessageViewHolder(textView);
    }

    // appends an empty placeholder row that is rendered as the progress item
    public void showLoading() {
        // The flag is set only with the placeholder, so on an empty or null list no real
        // message is drawn as a progress row.
        if (messages != null && messages.size() > 0) {
            loading = true;
            addMessage(new Message());
        }
    }

    /**
     * Each message goes through addMessage, so one insert notification is sent per message.
     */
    public void addMessages(List<Message> messages) {
        if (messages != null && messages.size() > 0) {
            for (Message message : messages) {
                addMessage(message);
            }
        }
    }

    /**
     * Removes the last row only while loading is set, that is when showLoading appended the
     * placeholder.
     */
    public void hideLoading() {
        if (loading && messages != null && messages.size() > 0) {
            int index = messages.size() - 1;
            Message m = getMessage(index);
            if (m != null) {
                messages.remove(index);
                notifyItemRemoved(index);
            }
        }
        loading = false;
    }

    public Message getMessage(int adapterPosition) {
        return messages.get(adapterPosition);
    }
}
