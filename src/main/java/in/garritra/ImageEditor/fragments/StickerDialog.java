/*
 * Shows a full-screen dialog with tabbed pages of sticker categories, and acts as the selection
 * listener for those pages. StickerPagerAdapter reports each sticker or bitmap pick to this
 * dialog. When Settings2.isEnabled is true, the pick is forwarded to the outer listener. Otherwise
 * the dialog shows a popup whose confirm action forwards the PREMIUM tier name instead. onAttach
 * stores the context that setupTabs inflates headings with. onViewCreated builds the popup helper,
 * the pager adapter and the tabs, so selections rely on the view having been created.
 */
package in.garritra.ImageEditor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.garritra.Helpers.PopupHelper;
import in.garritra.ImageEditor.adapters.StickerPagerAdapter;
import in.garritra.R;
import in.garritra.enums.AccessTier;
import in.garritra.listeners.ObjectClickListener;
import in.garritra.utils.Settings2;

public class StickerDialog extends DialogFragment implements StickerTabFragment.StickerSelectListener {

    /**
     * Outer receiver of forwarded selections; it stays null until setListener is called.
     */
    private StickerTabFragment.StickerSelectListener listener;
    TabLayout tabLayout;
    /**
     * Created in onViewCreated; it anchors its popup to tabLayout and is also given rootView.
     */
    PopupHelper premiumDialogHelper;
    RelativeLayout rootView;
    /**
     * Captured in onAttach, so it is set before onViewCreated calls setupTabs.
     */
    private Context context;

    public StickerDialog() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * When enabled, the bitmap is forwarded and the dialog closes only if a listener is present.
     * Otherwise the popup's confirm sends the PREMIUM name through onStickerSelected, not a
     * bitmap, and then closes the dialog.
     */
    @Override
    public void onBitmapSelected(Bitmap bmp) {
        if(Settings2.isEnabled) {
            if (listener != null) {
                listener.onBitmapSelected(bmp);
                dismiss();
            }
        }else{
            premiumDialogHelper.showPopup(tabLayout, new ObjectClickListener() {
                @Override
                public void onClick(Object o) {
                    listener.onStickerSelected(AccessTier.PREMIUM.name());
                    dismiss();
                }
            }, rootView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must run after the pager has its adapter, because setupWithViewPager creates one tab per
     * adapter page. Each tab then gets a custom heading whose title comes from getPageTitle.
     */
    void setupTabs(TabLayout tabLayout, ViewPager viewPager){
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View customHeadingView = LayoutInflater.from(context).inflate(R.layout.cusom_heading_layout, null);
            TextView tvHeading = (TextView) customHeadingView.findViewById(R.id.heading_text);
            tvHeading.setText(viewPager.getAdapter().getPageTitle(i));
            // Only the tab for the pager's current page starts purple. The other tabs keep the
            // heading layout's own text color until the listener below recolors them.
            if(i == viewPager.getCurrentItem()){
                tvHeading.setTextColor(getResources().getColor(R.color.color_purple_app_bar));
            }
            tabLayout.getTabAt(i).setCustomView(customHeadingView);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a custom view are skipped; the new selection's heading turns
                // purple.
                if(tab.getCustomView()!=null)((TextView)tab.getCustomView().findViewById(R.id.heading_text)).setTextColor(getResources().getColor(R.color.color_purple_app_bar));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The heading of the tab that lost selection goes back to white.
                if(tab.getCustomView()!=null)((TextView)tab.getCustomView().findViewById(R.id.heading_text)).setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        premiumDialogHelper = new PopupHelper(getContext());
        rootView = (RelativeLayout) view.findViewById(R.id.root_view);

         ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
         tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // The child fragment manager nests the page fragments inside this dialog's lifecycle.
        StickerPagerAdapter adapter = new StickerPagerAdapter(getChildFragmentManager());
        // Pages report picks to this dialog first, so the isEnabled check applies before anything
        // reaches the outer listener.
        adapter.setListener(this);

        viewPager.setAdapter(adapter);

        // Called after setAdapter, as setupTabs requires.
        setupTabs(tabLayout, viewPager);

        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            // The back arrow closes the dialog without reporting any selection.
            dismiss();});
    }

    public void setListener(StickerTabFragment.StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStickerSelected(String name) {
        // When enabled, the dialog closes even when no listener is set. Otherwise the popup's
        // confirm replaces the chosen name with the PREMIUM tier name.
        if(Settings2.isEnabled) {
            if (listener != null) listener.onStickerSelected(name);
            dismiss();
        }else{
            premiumDialogHelper.showPopup(tabLayout, new ObjectClickListener() {
                @Override
                public void onClick(Object o) {
                    listener.onStickerSelected(AccessTier.PREMIUM.name());
                    dismiss();
                }
            }, rootView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the window to full screen and keeps the dialog's default background.
            dialog.getWindow().setLayout(width, height);
        }
    }
}
