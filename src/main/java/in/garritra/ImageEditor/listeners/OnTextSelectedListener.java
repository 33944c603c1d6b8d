package in.garritra.ImageEditor.listeners;

import in.garritra.models.Message;

/**
 * Implemented by a fragment that shows TextMessagesAdapter: a tapped message is handed here.
 */
public interface OnTextSelectedListener {
    /**
     * Called on each tap with the tapped Message.
     */
    void onTextSelected(Message message);

    /**
     * Receives what the message picker produces: the chosen text, and the message category it
     * showed.
     */
    interface Listener {
        void addText(String text);

        /**
         * categoryId is the category the picker had on screen.
         */
        void setCategoryId(int categoryId);
    }
}
