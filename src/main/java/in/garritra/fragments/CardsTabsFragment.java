/*
 * Shows a two-page tabbed pager of saved cards and saved backgrounds, and builds it only after
 * storage access is confirmed. Once the view exists, it checks storage permission through Utils.
 * If the check passes, the pager is built at once; otherwise the screen waits for onAccessGranted,
 * which either builds the pager or shows the error panel. Building the pager fills an adapter with
 * the two child fragments, attaches it, and then links the tab strip. Each tab gets a custom
 * heading whose bold purple style follows the selected tab.
 */
package in.garritra.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.garritra.Helpers.ToastHelper;
import in.garritra.R;
import in.garritra.adapters.ViewPagerAdapter;
import in.garritra.utils.Utils;

public class CardsTabsFragment extends Fragment {

    /**
     * Host activity captured on attach and used for resources, the tab font and inflating the tab
     * headings, so setupTabs depends on attach having run first.
     */
    private Activity activity;
    private ViewPager pager;
    private TabLayout tabLayout;
    private LinearLayout errorHolder;
    private TextView errorReason;

    public CardsTabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fagment_my_cards_tabs, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        errorHolder = view.findViewById(R.id.error_holder);
        errorReason = view.findViewById(R.id.error_reason);
        // When the check returns false nothing is built here, and the pager stays empty until
        // onAccessGranted(true) arrives.
        if (Utils.ensureStoragePermission(getActivity())) {
            setupPager();
        }
    }

    /**
     * Receives the outcome of a permission request. True hides any earlier error panel and builds
     * the pager; false shows the storage error text and a long toast.
     */
    public void onAccessGranted(boolean isGranted) {
        if (isGranted) {
            errorHolder.setVisibility(View.GONE);
            setupPager();
        } else {
            errorHolder.setVisibility(View.VISIBLE);
            errorReason.setText(activity.getResources().getString(R.string.myCards_error));
            ToastHelper.showLongToast("Grant Permission to view your saved cards");
        }
    }

    void setupPager() {
        // The child fragment manager makes the two pages belong to this fragment rather than to
        // the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SavedCardsFragment(), "My Cards", 0);
        adapter.addFragment(new SavedBackgroundsFragment(), "My Backgrounds", 1);
        pager.setAdapter(adapter);
        // Tabs are set up only after the adapter is attached, because setupWithViewPager creates
        // one tab per adapter page and the loop in setupTabs reads each tab's title from that same
        // adapter.
        setupTabs();
    }

    void setupTabs() {
        tabLayout.setupWithViewPager(pager);
        final Typeface font = ResourcesCompat.getFont(activity, R.font.anicillary_bold);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.cusom_heading_layout, null);
            TextView textView = view.findViewById(R.id.heading_text);
            textView.setText(pager.getAdapter().getPageTitle(i));
            // Page 0 is the one shown first, so its heading starts bold and purple. The other
            // headings get only the font and keep the layout's own colour until the listener
            // changes them.
            if (i == 0) {
                textView.setTypeface(font, Typeface.BOLD);
                textView.setTextColor(getResources().getColor(R.color.color_purple_top_bar));
            } else {
                textView.setTypeface(font);
            }
            tabLayout.getTabAt(i).setCustomView(view);
        }
        //adding action when tab is selected and unselected
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.heading_text);
                    textView.setTypeface(font, Typeface.BOLD);
                    textView.setTextColor(getResources().getColor(R.color.color_purple_top_bar));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.heading_text);
                    textView.setTypeface(font, Typeface.NORMAL);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
