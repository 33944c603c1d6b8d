/*
 * Supplies the pages of a ViewPager from fragments registered through addFragment, each with a
 * title and an id kept at the same index in three parallel lists. When the pager asks for a page,
 * getItem gives the fragment arguments holding its id and position. It also hands data providers
 * from ItemLocator to the fragment types that take one. Item ids mix in the collection id, so
 * pages of different collections get different ids.
 */
package in.garritra.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import logging.Logger;
import in.garritra.Helpers.ItemLocator;
import in.garritra.fragments.CategoryFragment;
import in.garritra.fragments.HomeFragment;
import in.garritra.fragments.MessageCategoryFragment;
import in.garritra.fragments.MessagesPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private int collectionId;
    private final String tag = "ViewPagerAdapter";
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> ids = new ArrayList<>();
    /**
     * Holds the last fragment seen at each position, filled by getItem and by instantiateItem; the
     * latter also covers fragments the manager already held, for which getItem is not called.
     */
    private HashMap<Integer, Fragment> fragmentsByPosition = new HashMap<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = this.fragments.get(position);
        configureFragment(f, this.ids.get(position).intValue(), position);
        this.fragmentsByPosition.put(Integer.valueOf(position), f);
        Logger.log(tag, "position = " + position + " tag = " + f.getTag());
        return f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.log(tag, "InstantiateItem called");

        Object fragment = super.instantiateItem(container, position);
        fragmentsByPosition.put(position, (Fragment) fragment);
        return fragment;
    }

    public void configureFragment(Fragment fragment, int id, int position) {
        Bundle args = new Bundle();
        args.putInt("Collection_id", id);
        args.putInt("Position", position);

        fragment.setArguments(args);
        if (fragment instanceof MessageCategoryFragment)
            ((MessageCategoryFragment) fragment).viewModel = ItemLocator.getDataProvider();
        if (fragment instanceof CategoryFragment)
            ((CategoryFragment) fragment).provider = ItemLocator.getDataProvider();
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).viewModel = ItemLocator.getDataProvider();
        }
        if (fragment instanceof MessagesPagerFragment) {
            ((MessagesPagerFragment) fragment).markMainPage();
            // Added after setArguments, into the same Bundle object that was passed to the
            // fragment.
            args.putBoolean("IsStatus", true);
        }
    }

    /**
     * A page's position is the order of its addFragment call.
     */
    public void addFragment(Fragment f, String title, int id) {
        this.fragments.add(f);
        this.titles.add(title);
        this.ids.add(Integer.valueOf(id));
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public long getItemId(int position) {
        Logger.log(tag, "get Item Id " + position);
        // Example: id 3 with collection id 2 gives 3 + 20 = 23; FragmentPagerAdapter uses this
        // value to find a fragment it has already added.
        return this.ids.get(position).intValue() + (this.collectionId * 10);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }


}
