/*
 * Builds the picker pager's pages lazily: getItem takes the category at that index and
 * createFragment turns it into a page, with the stored listeners attached at creation. Page n from
 * 1 upward shows the caller's category n-1; with two categories getCount is 3 and page 1 holds the
 * first category. Titles come from category names.
 */
package in.garritra.ImageEditor.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.garritra.ImageEditor.fragments.EmojiPickerFragment;
import in.garritra.ImageEditor.fragments.StickerFragment;
import in.garritra.ImageEditor.fragments.StickerTabFragment;
import in.garritra.models.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are one emoji page followed by one sticker page per category.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * An internal list, so the leading null slot never touches the caller's list.
     */
    private List<Category> categories = new ArrayList<>();
    private StickerTabFragment.StickerSelectListener stickerListener;
    private EmojiPickerFragment.EmojiPickerListener emojiListener;

    public TabPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        // The first page has no category and shows the emoji page
        this.categories.add(null);
        // A null caller list leaves only the emoji page, so getCount is 1; a null entry inside the
        // caller's list also becomes an emoji page.
        if (categories != null)
            this.categories.addAll(categories);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return createFragment(categories.get(position));
    }

    /**
     * A null category builds the emoji page; the tab title for it reads "Emoji".
     */
    android.support.v4.app.Fragment createFragment(Category category) {
        if (category == null) {
            EmojiPickerFragment fragment = new EmojiPickerFragment();
            fragment.setListener(emojiListener);
            return fragment;
        } else {
            StickerFragment fragment = new StickerFragment();
            // The page receives only the category's record id and name, not the Category object.
            fragment.setCategory(category.getRecordId(), category.getName());
            fragment.setListener(stickerListener);
            return fragment;
        }
    }

    /**
     * Call before the pager builds its pages; FragmentPagerAdapter reuses created fragments, so
     * those keep the listeners they were given.
     */
    public void setListeners(EmojiPickerFragment.EmojiPickerListener emojiListener, StickerTabFragment.StickerSelectListener stickerListener) {
        this.emojiListener = emojiListener;
        this.stickerListener = stickerListener;
    }

    @Override
    public int getCount() {
        if (categories != null)
            return categories.size();
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (categories != null) {
            if(categories.get(position) != null)
                return categories.get(position).getName();
            else {
                return "Emoji";
            }
        }

        return super.getPageTitle(position);
    }
}
