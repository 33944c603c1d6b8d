/*
 * Full-screen dialog that hosts the emoji and sticker pickers in a ViewPager with tabs. The
 * sticker categories are read from the data provider when the view is created and given to
 * TabPagerAdapter, which gets this dialog as both listeners. Each pick comes back here, is
 * forwarded to the listener the caller set, and closes the dialog.
 */
package in.garritra.ImageEditor.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.garritra.Helpers.ItemLocator;
import in.garritra.ImageEditor.adapters.TabPagerAdapter;
import in.garritra.R;
import in.garritra.enums.CollectionType;
import in.garritra.models.Category;

import java.util.List;

/**
 * Full-screen picker: the emoji tab followed by one tab per sticker category of the server. A
 * pick is passed on and closes the dialog.
 */
public class EmojiDialog extends DialogFragment implements EmojiPickerFragment.EmojiPickerListener, StickerTabFragment.StickerSelectListener {

    private EmojiPickerFragment.EmojiPickerListener emojiPickerListener;
    private StickerTabFragment.StickerSelectListener stickerListener;

    public EmojiDialog() {
        // Required empty public constructor
    }

    public void setEmojiPickerListener(EmojiPickerFragment.EmojiPickerListener emojiPickerListener) {
        this.emojiPickerListener = emojiPickerListener;
    }

    public void setStickerListener(StickerTabFragment.StickerSelectListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.pager);
        TabLayout tabLayout = view.findViewById(R.id.tabs);

        // Read once per view creation, so categories added to the data provider later appear only
        // when the dialog is next shown.
        List<Category> categories = ItemLocator.getDataProvider().getCategories(CollectionType.Stickers.value);
        // Uses the child fragment manager, so the tab fragments belong to this dialog and go away
        // with it.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), categories);
        adapter.setListeners(this, this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        view.findViewById(R.id.back).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart, once the dialog and its window exist, so the window fills the
            // screen each time the dialog starts.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onEmojiSelected(String emoji) {
        if (emojiPickerListener != null) {
            emojiPickerListener.onEmojiSelected(emoji);
        }
        // Dismissed even with no listener set, so the pick is then dropped; both sticker callbacks
        // below behave the same way.
        dismiss();
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        if (stickerListener != null) {
            // Both sticker callbacks go to the one StickerSelectListener: one carries a ready
            // bitmap, the other a sticker given as a string.
            stickerListener.onBitmapSelected(bitmap);
        }
        dismiss();
    }

    @Override
    public void onStickerSelected(String sticker) {
        if (stickerListener != null) {
            stickerListener.onStickerSelected(sticker);
        }
        dismiss();
    }
}
