/*
 * Emoji tab of the picker. It builds its emoji list in memory from two ranges of Unicode code
 * points and shows them in a five-column grid. The adapter is an inner class, so each tap reads
 * the fragment's current listener and hands it the emoji string.
 */
package in.garritra.ImageEditor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.garritra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Emoji" tab of EmojiDialog: a grid of emoji; a tap hands the emoji's text to the listener.
 */
public class EmojiPickerFragment extends Fragment {

    private EmojiPickerListener listener;
    /**
     * Five columns: the 112 emoji fill 22 full rows plus a last row of two.
     */
    private int spanCount = 5;

    public interface EmojiPickerListener {
        void onEmojiSelected(String emoji);
    }

    public EmojiPickerFragment() {
        // Required empty public constructor
    }

    public void setListener(EmojiPickerListener listener) {
        this.listener = listener;
    }

    /**
     * The smileys and people faces of Unicode's emoji blocks.
     */
    static List<String> getEmojis() {
        List<String> emojis = new ArrayList<>();
        // 0x1F600 to 0x1F64F is 80 code points and 0x1F910 to 0x1F92F another 32, so the list
        // holds 112 entries in code point order.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            // These code points lie above 0xFFFF, so Character.toChars returns a surrogate pair
            // and each string has length 2.
            emojis.add(new String(Character.toChars(codePoint)));
        }
        for (int codePoint = 0x1F910; codePoint <= 0x1F92F; codePoint++) {
            emojis.add(new String(Character.toChars(codePoint)));
        }
        return emojis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout carries a progress bar, hidden at once because the list needs no loading.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        RecyclerView rvEmoji = view.findViewById(R.id.rvEmoji);
        rvEmoji.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // The list is rebuilt each time the view is created.
        rvEmoji.setAdapter(new EmojiAdapter(getEmojis()));
    }

    class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {
        private List<String> emojis;

        EmojiAdapter(List<String> emojis) {
            this.emojis = emojis;
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emoji, parent, false);
            return new EmojiViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            holder.emoji.setText(emojis.get(position));
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView emoji;

            EmojiViewHolder(View itemView) {
                super(itemView);
                emoji = itemView.findViewById(R.id.txtEmoji);
                itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // The position is read at tap time, so a recycled row reports the emoji it
                        // currently shows; with no listener set the tap does nothing.
                        listener.onEmojiSelected(emojis.get(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
