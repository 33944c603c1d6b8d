/*
 * Shows one grid of sticker images whose list depends on a type set before the view is built.
 * setType and setListener must be called before onViewCreated, because the type picks the loader
 * there and the listener is handed straight to the adapter. Any type other than 1 or 2 falls back
 * to the bubbles.
 */
package in.garritra.ImageEditor.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.ImageEditor.adapters.StickerAdapter;
import in.garritra.R;

import java.util.List;

/**
 * One page of the asset stickers: type 0 bubbles, 1 decorative bars, 2 frames.
 */
public class StickerTabFragment extends Fragment {

    private StickerSelectListener listener;
    private int type;
    /**
     * Number of columns in the sticker grid; nothing here changes it, so it stays 3.
     */
    private int spanCount = 3;

    public interface StickerSelectListener {
        void onBitmapSelected(Bitmap bitmap);

        void onStickerSelected(String sticker);
    }

    public StickerTabFragment() {
        // Required empty public constructor
    }

    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list below is loaded synchronously, so the shared layout's progress bar is hidden at
        // once.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        List<String> stickers;
        switch (type) {
            case 1:
                stickers = StickerAdapter.loadDecorativeBars();
                break;
            case 2:
                stickers = StickerAdapter.loadFrames();
                break;
            default:
                stickers = StickerAdapter.loadBubbles();
                break;
        }
        RecyclerView rvStickers = view.findViewById(R.id.rvEmoji);
        rvStickers.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        // The listener is passed as it is at this moment, so calling setListener after the view is
        // created does not reach this adapter.
        rvStickers.setAdapter(new StickerAdapter(getContext(), stickers, 0, listener));
    }
}
