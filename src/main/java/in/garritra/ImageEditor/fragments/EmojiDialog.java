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
public class EmojiDialog extends DialogFragment implements FontPickerFragment.FontPickerListener, StickerTabFragment.StickerSelectListener {

    private FontPickerFragment.FontPickerListener fontPickerListener;
    private StickerTabFragment.StickerSelectListener emojiListener;

    public EmojiDialog() {
        // Required empty public constructor
    }

    public void setFontPickerListener(FontPickerFragment.FontPickerListener fontPickerListener) {
        this.fontPickerListener = fontPickerListener;
    }

    public void setEmojiListener(StickerTabFragment.StickerSelectListener emojiListener) {
        this.emojiListener = emojiListener;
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

        List<Category> categories = ItemLocator.getDataProvider().getCategories(CollectionType.Stickers.value);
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
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void loadFont(String emoji) {
        if (fontPickerListener != null) {
            fontPickerListener.loadFont(emoji);
        }
        dismiss();
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        if (emojiListener != null) {
            emojiListener.onBitmapSelected(bitmap);
        }
        dismiss();
    }

    @Override
    public void onStickerSelected(String sticker) {
        if (emojiListener != null) {
            emojiListener.onStickerSelected(sticker);
        }
        dismiss();
    }
}
