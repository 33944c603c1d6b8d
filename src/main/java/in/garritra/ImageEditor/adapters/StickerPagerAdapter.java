/*
 * Provides three sticker tabs, titled "Bubbles", "Decorative" and "Frames", each a
 * StickerTabFragment whose type is the page index from 0 to 2 and which carries the listener set
 * at creation time.
 */
package in.garritra.ImageEditor.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.garritra.ImageEditor.fragments.StickerTabFragment;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentPagerAdapter {
    private StickerTabFragment.StickerSelectListener listener;
    List<String> titles = new ArrayList<>();

    public StickerPagerAdapter(FragmentManager fm) {
        super(fm);

        titles.add("Bubbles");
        titles.add("Decorative");
        titles.add("Frames");
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return createFragment(position);
    }

    /**
     * FragmentPagerAdapter reuses fragments it already created, so setListener must come before
     * pages are built; existing pages keep their listener.
     */
    android.support.v4.app.Fragment createFragment(int type) {
        StickerTabFragment fragment = new StickerTabFragment();
        fragment.setListener(listener);
        fragment.setType(type);
        return fragment;
    }

    public void setListener(StickerTabFragment.StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (titles != null)
            return titles.size();
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null) {
            // A null title would read "Emoji".
            if(titles.get(position) != null)
                return titles.get(position);
            else {
                return "Emoji";
            }
        }

        return super.getPageTitle(position);
    }
}
