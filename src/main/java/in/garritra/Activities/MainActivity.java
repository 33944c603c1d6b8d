/*
 * Runs the main screen: a toolbar, a side drawer, a tabbed pager built from server-supplied
 * features and a sliding bottom ad bar, along with the entry points for billing, stickers,
 * language choice and web pages. Startup is gated: onCreate sets up billing and then the views,
 * and the first data load begins only once the views are ready and the billing callback has
 * reported, whichever comes last, through startDataLoadIfReady. UserDataLoadTask fetches the
 * language list with the purchase token, sets the subscription flag and decides whether the
 * language changed. It then hands off to LanguageLoadTask, which loads the home data and rebuilds
 * the drawer menu and the pager. The static Settings2.isEnabled flag is shared by all these steps
 * and chooses between the purchase dialog and the info dialog, and whether ads show.
 */
package in.garritra.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import logging.Logger;
import in.garritra.Garritra;
import in.garritra.R;
import in.garritra.Helpers.AdMobHelper;
import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.ItemLocator;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.Helpers.StickerPackHelper;
import in.garritra.Helpers.ToastHelper;
import in.garritra.ImageEditor.base.BaseActivity;
import in.garritra.WhatsAppSticker.EntryActivity;
import in.garritra.adapters.NavigationAdapter;
import in.garritra.adapters.ViewPagerAdapter;
import in.garritra.models.Category;
import in.garritra.models.Feature;
import in.garritra.models.HomeResponse;
import in.garritra.models.Language;
import in.garritra.models.LanguageData;
import in.garritra.enums.CollectionType;
import in.garritra.fragments.CategoryFragment;
import in.garritra.fragments.ExploreFragment;
import in.garritra.fragments.HomeFragment;
import in.garritra.fragments.MessageCategoryFragment;
import in.garritra.fragments.MessagesPagerFragment;
import in.garritra.fragments.SavedCardsFragment;
import in.garritra.fragments.dialogs.InfoFragment;
import in.garritra.fragments.dialogs.LanguageFragment;
import in.garritra.fragments.dialogs.PurchaseFragment;
import in.garritra.fragments.dialogs.WebviewPopupFragment;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import in.garritra.billing.BillingConfig;
import in.garritra.billing.BillingHelper;
import in.garritra.billing.BillingHost;
import in.garritra.Services.GarritraClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Serves as the billing host for the purchase dialog and receives purchase results through the
 * billing callback, besides handling its own button clicks.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, BillingHost, BillingConfig.BillingCallback {

    private LinearLayout errorHolder;
    private ProgressBar loadingBar;
    private ImageView languageButton;
    private PreferenceHelper helper;
    private Toolbar toolbar;
    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NavigationView navigationView;
    /**
     * Home payload, written on a background thread by LanguageLoadTask and read on the main thread
     * after it; null means the last load failed or none has run yet.
     */
    private HomeResponse homeData;
    /**
     * Stays null until UserDataLoadTask gets a response; reloadLanguage uses that null to choose
     * between restarting from the language fetch and only reloading home data.
     */
    private LanguageData userData = null;
    private DrawerLayout drawerLayout;
    private String logTag = MainActivity.class.getSimpleName();
    /**
     * Copied from the "LanguageChanged" intent extra; when true it forces a home reload with the
     * changed-language flag, even if the saved language matches.
     */
    private boolean languageChangedFromIntent = false;
    /**
     * Set true when UserDataLoadTask starts; only reloadLanguage sets it back to false, and only
     * when no language data arrived, so later calls to startDataLoadIfReady start nothing
     * otherwise.
     */
    public boolean isLoading = false;
    private RelativeLayout bottomAdBar;
    private AdView adView;
    /**
     * Set when the user asks for stickers, so that a storage permission grant can reopen the
     * sticker screen; cleared after each non-empty permission result.
     */
    boolean stickersRequested = false;
    /**
     * Takes the Home feature's ordering value, which setupTabs passes to the pager as the page to
     * show first; stays 0 when no Home feature exists.
     */
    int homeTabIndex = 0;
    private List<String> cacheFiles;
    /**
     * Drawer children keyed by feature name; a feature with no categories gets no entry, so its
     * group shows no children.
     */
    private HashMap<String, List<Category>> childrenByGroup;
    private ExpandableListView navigationMenu;
    private NavigationAdapter navigationAdapter;
    /**
     * True when the home data has exactly one status entry; the message feature then gets a single
     * pager for that entry's smsId instead of a category list.
     */
    private boolean hasSingleGroup;
    private int singleGroupId;
    /**
     * Built over the client that billingHelper owns; its response code decides whether the
     * purchase dialog gets this host at once and whether purchases are queried on resume.
     */
    private BillingHelper billingManager;
    private BillingConfig billingHelper;
    Typeface typeface;
    private PurchaseFragment purchaseDialog;
    Purchase purchase;
    /**
     * Together with viewReady, must be true before the first data load; set by onPurchaseResult,
     * while viewReady is set at the end of initViews.
     */
    private boolean purchaseReady;
    private boolean viewReady;
    /**
     * Token of the last reported purchase, sent with the language request; stays null when no
     * purchase was reported.
     */
    private String purchaseToken;

    /**
     * Creates the purchase dialog once and reuses it, and shows it only when it is not already
     * visible. It gets this activity as billing host right away only when the billing helper
     * reports a code above -1; otherwise notifyPurchaseListener attaches the host later, when
     * onDialogClosed fires.
     */
    private void showPurchaseDialog() {
        Log.d(logTag, "Purchase button clicked.");
        if (purchaseDialog == null) {
            purchaseDialog = new PurchaseFragment();
            purchaseDialog.setBillingConfig(billingHelper);
        }
        if (!isPurchaseDialogShown()) {
            purchaseDialog.show(getSupportFragmentManager(), "dialog");
            if (billingManager != null && billingManager.getResponseCode() > -1) {
                purchaseDialog.setBillingHost(this);
            }
        }
    }

    /**
     * Shows the order id, product id and formatted time of the purchase kept by onPurchaseResult;
     * with no purchase it only logs and shows nothing.
     */
    private void showInfoFragment() {
        InfoFragment fragment = new InfoFragment();
        if (!fragment.isAdded()) {
            if (purchase != null) {
                fragment.setInfo(purchase.getOrderId(), purchase.getSku(), Utils.formatDate(purchase.getPurchaseTime()));
                fragment.show(getSupportFragmentManager(), "InfoFragment");
            } else {
                Logger.log("MainActivity", "null purchase");
            }

        }
    }

    public void showLanguageFragment() {
        // Does nothing when the list is missing or empty, so the dialog never opens without
        // choices.
        if (userData != null && userData.getLanguages() != null && userData.getLanguages().size() > 0) {
            LanguageFragment languageFragment = new LanguageFragment();
            languageFragment.setLanguages(userData.getLanguages());
            languageFragment.show(getSupportFragmentManager(), "LanguageFragment");
        }
    }

    /**
     * Removes any earlier dialog tagged "WebView" in the same transaction so only one stays.
     * Adding to the back stack lets back dismiss it, and clearing the popup preference keeps it
     * from showing again on the next launch.
     */
    public void showWebViewFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("WebView");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        WebviewPopupFragment fragment = new WebviewPopupFragment();
        fragment.show(fragmentTransaction, "WebView");
        helper.setPopup(false);
    }

    void setupNavigation(NavigationView navigation) {
        // Each handled item closes the drawer after acting; an unknown id returns true without
        // closing it.
        navigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.disclaimer:
                        openUrl("https://service.example/api/app/terms");
                        break;

                    case R.id.my_stickers:
                        // Loads the saved packs first so the sticker screen opens only when at
                        // least one pack exists; otherwise a toast is shown.
                        StickerPackHelper helper = new StickerPackHelper(MainActivity.this);
                        helper.loadContents();

                        if (helper.stickerPacks != null && helper.stickerPacks.size() > 0) {
                            Intent intent = new Intent(MainActivity.this, EntryActivity.class);
                            startActivity(intent);
                        } else {
                            ToastHelper.showShortToast("No Sticker File created Yet!");
                        }
                        break;

                    case R.id.rate:
                        Utils.openPlayStore(MainActivity.this);
                        break;

                    case R.id.share:
                        Utils.shareApp(MainActivity.this);
                        break;

                    case R.id.subscription:
                        // Users without the subscription flag get the purchase dialog, and
                        // subscribed users get the purchase details instead.
                        if (!Settings2.isEnabled) {
                            showPurchaseDialog();
                        } else {
                            showInfoFragment();
                        }
                        break;

                    default:
                        return true;

                }

                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    @Override
    public void onPurchaseResult(Purchase purchase, boolean result) {
        Utils.log("MainActivity", "purchase Info = " + "purchase called");
        if (purchase != null) {
            purchaseToken = purchase.getPurchaseToken();
            Utils.log("MainActivity", "purchase Info = " + purchase.isAutoRenewing());
            this.purchase = purchase;
            if (result) {
                Settings2.isEnabled = true;
                updateAdVisibility();

                // The three flags together drop the whole existing task, so the relaunched screen
                // becomes the only one left, and finish closes this instance.
                Intent intent = new Intent(Garritra.getInstance(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }
        }
        if (purchase == null) {
            Settings2.isEnabled = false;
        }

        // Marks billing as reported in every case, so a failed or empty result still lets the
        // first data load start.
        purchaseReady = true;
        startDataLoadIfReady();
    }

    /**
     * Maps a feature id to a fragment type and adds it under the feature's name, keyed by the
     * feature id. Ids outside 1 to 8 add nothing; for example, a feature with id 9 gets no tab.
     */
    void addFragment(ViewPagerAdapter adapter, Feature feature) {
        Utils.log("MainActivity", "Add Fragment " + feature.name);
        Fragment fragment = null;
        switch (feature.id) {
            case 1:
                fragment = new CategoryFragment();
                break;

            case 2:
                // With a single status group, the message tab becomes one pager keyed by that
                // group's smsId, and the early return skips the generic add below.
                if (hasSingleGroup) {
                    adapter.addFragment(new MessagesPagerFragment(), feature.name, singleGroupId);
                    return;
                } else {
                    fragment = new MessageCategoryFragment();
                }
                break;

            case 3:
                fragment = new CategoryFragment();
                break;

            case 4:
                fragment = new MessageCategoryFragment();
                break;

            case 5:
                fragment = new MessageCategoryFragment();
                break;

            case 6:
                fragment = new CategoryFragment();
                break;

            case 7:
                fragment = new HomeFragment();
                break;

            case 8:
                fragment = new ExploreFragment();
                break;
        }

        if (fragment != null)
            adapter.addFragment(fragment, feature.name, feature.id);
    }

    /**
     * Works like showWebViewFragment but passes the address under the "url" argument and leaves
     * the popup preference untouched.
     */
    public void openUrl(String url) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("WebView");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        DialogFragment fragment = new WebviewPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        fragment.show(fragmentTransaction, "WebView");
    }

    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the bar takes no layout space while hidden.
        int visibility = loading ? View.VISIBLE : View.GONE;
        loadingBar.setVisibility(visibility);
    }

    /**
     * Slides the bar by translationY: 0 means shown and its own height means hidden. Each
     * direction animates only from the other fully settled position; for example, with height 150
     * and translation 150, showing slides it to 0, and a second show call finds 0 and does not
     * animate. A banner load is still requested on every call with true.
     */
    public void setAdVisible(boolean visible) {
        adView = findViewById(R.id.adView);
        Utils.log("MainActivity", "Show AD " + visible);
        if (visible) {
            Utils.log("MainActivity", "Show AD inside true");
            if (bottomAdBar != null && bottomAdBar.getTranslationY() == bottomAdBar.getHeight()) {
                bottomAdBar.animate()
                        .translationY(0)
                        .setListener(null);
            }

            AdMobHelper.getInstance().loadBanner(adView);

        } else {
            // Hides only from the fully shown position, so a bar already hidden or still moving is
            // not restarted.
            if (bottomAdBar != null && bottomAdBar.getTranslationY() == 0) {
                // fall back to the default bar height when the layout has not been measured yet
                float height = bottomAdBar.getHeight() == 0 ? Utils.dpToPx(55.0F) : bottomAdBar.getHeight();
                Utils.log("MainActivity", "Show AD inside else " + height + " height = " + bottomAdBar.getHeight());
                bottomAdBar.animate()
                        .translationY(height)
                        .setListener(null);
            }
        }
    }


    /**
     * Handles drawer groups that have no children, by group position, and closes the drawer
     * afterwards. Positions 0 to 5 map to the subscription or info dialog, stickers,
     * notifications, the terms page, the store page and sharing; other positions only close the
     * drawer.
     */
    void onDrawerItemSelected(int index) {

        switch (index) {

            case 0:
                if (!Settings2.isEnabled) {
                    showPurchaseDialog();
                } else {
                    showInfoFragment();
                }
                break;

            case 1:
                // Records the request so a storage permission grant later can reopen the stickers.
                stickersRequested = true;
                StickerPackHelper helper = new StickerPackHelper(this);
                helper.loadContents();

                if (helper.stickerPacks != null && helper.stickerPacks.size() > 0) {
                    Intent intent = new Intent(this, EntryActivity.class);
                    startActivity(intent);
                } else {
                    ToastHelper.showShortToast("No Sticker File created Yet!");
                }
                break;

            case 2:
                Utils.openFragment(this, CollectionType.Notification.value, "NOTIFICATIONS", CollectionType.Notification.value);
                break;

            case 3:
                openUrl("https://service.example/api/app/terms");
                break;

            case 4:
                Utils.openPlayStore(this);
                break;

            case 5:
                Utils.shareApp(this);

        }

        drawerLayout.closeDrawers();
    }

    /**
     * BillingConfig creates the billing client and reports results to this activity through
     * setCallback; BillingHelper is then built on that same client.
     */
    void initBilling() {

        billingHelper = new BillingConfig(this);
        billingHelper.setCallback(this);
        billingManager = new BillingHelper(this, billingHelper.getBillingClient());

    }

    /**
     * Binds views, listeners and adapters, and needs helper to exist, since it reads the popup
     * preference. The pager stays hidden until home data arrives. Marking views ready at the end
     * may start the first data load if billing has already reported.
     */
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.GONE);

        tabLayout = findViewById(R.id.tabs);
        // Removes tabs left over from an earlier setup.
        if (tabLayout != null && tabLayout.getTabCount() > 0)
            tabLayout.removeAllTabs();

        languageButton = findViewById(R.id.language_change);
        languageButton.setOnClickListener(this);
        findViewById(R.id.my_cards).setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        setupNavigation(navigationView);

        errorHolder = findViewById(R.id.error_holder);
        errorHolder.setVisibility(View.GONE);
        findViewById(R.id.refresh_holder).setOnClickListener(this);
        loadingBar = findViewById(R.id.loading_progressBar);
        bottomAdBar = findViewById(R.id.bottom_Ad_Bar);

        navigationMenu = findViewById(R.id.navigationMenu);
        // childrenByGroup is still null here; loadNavigationMenu later builds the map and passes
        // it in through updateCategories.
        navigationAdapter = new NavigationAdapter(this, childrenByGroup);
        navigationMenu.setAdapter(navigationAdapter);
        navigationMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Returning true consumes the click so the default expand does not also run.
                // Groups with children toggle open or closed, and childless groups act as plain
                // menu items through onDrawerItemSelected.
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    if (expandableListView.getExpandableListAdapter().getChildrenCount(groupPosition) > 0) {
                        expandableListView.expandGroup(groupPosition, true);
                    } else {
                        onDrawerItemSelected(groupPosition);
                    }
                }
                return true;
            }
        });

        navigationMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Children are looked up by the group title; Utils.getIdForName turns that title
                // into a category id, and a negative id opens nothing.
                String group = (String) navigationAdapter.getGroup(groupPosition);
                Category menuItem = childrenByGroup.get(group).get(childPosition);

                int categoryId = Utils.getIdForName(group);
                if (categoryId >= 0) {
                    Utils.openFragmentActivity(MainActivity.this, menuItem.recordId, menuItem.name, categoryId, menuItem.smsId);
                }
                return true;
            }
        });

        FloatingActionButton button = findViewById(R.id.fab);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickersRequested = true;
                openStickers();
            }
        });


        // When the popup preference is set, the web dialog shows on launch, and
        // showWebViewFragment clears the preference.
        if (helper.isPopup()) {
            showWebViewFragment();
        }

        // Marks views ready for startDataLoadIfReady, which also waits for the billing callback.
        viewReady = true;
        startDataLoadIfReady();
    }


    public void loadNavigationMenu() {
        Utils.log("MainActivity", "Setting Up NavBAR");

        // Runs on the main thread because the adapter is updated here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (homeData != null && homeData.features != null) {
                    // A fresh map is built on each call. Features whose categories are null or
                    // empty are left out, and a second feature with the same name overwrites the
                    // first one's entry.
                    childrenByGroup = new HashMap<>();
                    for (Feature feature : homeData.getFeatures()) {

                        List<Category> categories = ItemLocator.getDataProvider().getCategories(feature.id);
                        if (categories != null && categories.size() > 0) {
                            childrenByGroup.put(feature.name, categories);
                        }
                    }

                    navigationAdapter.updateCategories(childrenByGroup);

                }
            }
        });

    }

    /**
     * Builds a new adapter on every call, with the collection id taken from the saved language,
     * then adds one tab per feature in ascending ordering. With no features it only shows a toast
     * and leaves any earlier adapter in place.
     */
    void setupViewPager() {
        if (viewPager.getVisibility() == View.GONE) {
            viewPager.setVisibility(View.VISIBLE);
        }

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setCollectionId(helper.getLanguage());

        if (homeData != null && homeData.features != null && homeData.features.size() > 0) {

            Feature[] features = new Feature[homeData.features.size()];
            homeData.features.toArray(features);

            // sort the features by their ordering
            for (int i = 0; i < features.length - 1; i++) {
                for (int j = i + 1; j < features.length; j++) {
                    Feature temp = features[i];
                    if (features[i].ordering > features[j].ordering) {
                        features[i] = features[j];
                        features[j] = temp;
                    }
                }
            }

            for (Feature feature : features) {
                addFragment(pagerAdapter, feature);
                // Remembers the Home feature's ordering so setupTabs can open the pager on it.
                if (feature.id == CollectionType.Home.value) {
                    homeTabIndex = feature.ordering;
                }
            }

            viewPager.setAdapter(pagerAdapter);
            setupTabs();
            updateAdVisibility();

        } else {
            ToastHelper.showShortToast("Nothing to Display");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {

            if (resultCode == Activity.RESULT_OK) {
                Utils.cropCachedBitmap(this);
                Log.e(logTag, "okay " + data);
            } else {
                Log.e(logTag, "not Okay " + data);
            }
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.language_change:
                showLanguageFragment();
                break;

            case R.id.my_cards:
                Utils.openFragmentActivity(this, 0, "My Cards", 7, 0);
                break;

            // Retries after a load failure; reloadLanguage decides which step to restart from.
            case R.id.refresh_holder:
                reloadLanguage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        typeface = ResourcesCompat.getFont(this, R.font.verdana_0);
        helper = new PreferenceHelper();
        instance = new WeakReference<>(this);

        if (getIntent().hasExtra("LanguageChanged")) {
            languageChangedFromIntent = getIntent().getBooleanExtra("LanguageChanged", false);
        }

        //initialize Billing
        initBilling();

        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button shows the menu icon and opens the drawer from the start
            // edge.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An interrupted prompt, or a second request while one is open, answers with empty arrays:
        // nothing is decided, so nothing changes (an open prompt still answers later).
        if (grantResults.length == 0) return;

        // Storage results first go to the base activity's onPermissionResult. A grant reopens
        // stickers only when the user asked for them, and a denial is reported to the saved-cards
        // fragment if it is attached under the "My Cards" tag.
        if (requestCode == READ_WRITE_STORAGE) {
            onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0]);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag("My Cards");
            Utils.log("MainActivity", "result for Read Write Storage " + (fragment == null ? "true" : "false"));
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (stickersRequested) {
                    openStickers();
                }
            } else {
                if (fragment != null && fragment instanceof SavedCardsFragment) {
                    ((SavedCardsFragment) fragment).onAccessGranted(false);
                }
            }
        } else if (requestCode == 1256) {

            // For request 1256, only visible ExploreFragment dialogs are told whether to resume
            // their pending work or handle the denial.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (Fragment frag : fragments) {
                    if (frag instanceof in.garritra.fragments.dialogs.ExploreFragment) {
                        if (frag.isVisible())
                            ((in.garritra.fragments.dialogs.ExploreFragment) frag).resumePending();
                    }
                }
            } else {
                for (Fragment frag : fragments) {
                    if (frag instanceof in.garritra.fragments.dialogs.ExploreFragment) {
                        if (frag.isVisible())
                            ((in.garritra.fragments.dialogs.ExploreFragment) frag).onPermissionDenied();
                    }
                }
            }

        }

        // Cleared on every non-empty result, granted or not, so a later grant does not open
        // stickers unasked.
        stickersRequested = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isForeground = true;

        if (billingManager != null) {
            Utils.log("MainActivity", "response Code = " + billingManager.getResponseCode());
        }

        // Purchases are re-queried on each resume, but only while the billing helper reports
        // response code 0.
        if (billingManager != null && billingManager.getResponseCode() == 0) {
            Utils.log("MainActivity", "STARTING query purchases");
            billingManager.queryPurchases();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        isForeground = false;

    }

    /**
     * True between onStart and onStop, and set again on each resume.
     */
    public static boolean isForeground = false;
    public static WeakReference<MainActivity> instance;

    /**
     * Links the tabs to the pager, opens the page at homeTabIndex and gives each tab a custom
     * heading. The current tab is bold in the app bar purple, and the others use the regular face.
     */
    void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(homeTabIndex);

        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            View view = LayoutInflater.from(this).inflate(R.layout.cusom_heading_layout, null);
            TextView headingText = view.findViewById(R.id.heading_text);
            headingText.setText(viewPager.getAdapter().getPageTitle(i));
            if (i == viewPager.getCurrentItem()) {
                headingText.setTypeface(typeface, Typeface.BOLD);
                headingText.setTextColor(getResources().getColor(R.color.color_purple_app_bar));
            } else {
                headingText.setTypeface(typeface);
            }
            tabLayout.getTabAt(i).setCustomView(view);
        }
        // Swaps heading styles as the selection moves: the selected tab gets bold purple text and
        // the one left behind gets regular white text.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView headingText = tab.getCustomView().findViewById(R.id.heading_text);
                    headingText.setTypeface(typeface, Typeface.BOLD);
                    headingText.setTextColor(getResources().getColor(R.color.color_purple_app_bar));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView headingText = tab.getCustomView().findViewById(R.id.heading_text);
                    headingText.setTypeface(typeface, Typeface.NORMAL);
                    headingText.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void openStickers() {
        // Opens the sticker screen only when at least one saved pack loads; otherwise it only
        // shows a toast.
        StickerPackHelper helper = new StickerPackHelper(this);
        helper.loadContents();

        if (helper.stickerPacks != null && helper.stickerPacks.size() > 0) {
            Intent intent = new Intent(this, EntryActivity.class);
            startActivity(intent);
        } else {
            ToastHelper.showShortToast("No Sticker File created Yet!");

        }
    }

    void updateAdVisibility() {
        // Ads show exactly when the subscription flag is off.
        setAdVisible(!Settings2.isEnabled);
    }

    /**
     * Loads home data off the main thread. The Boolean argument tells loadHome whether the
     * language changed, and the string result is unused. onPostExecute either builds the menu and
     * pager or shows the error holder.
     */
    class LanguageLoadTask extends AsyncTask<Boolean, Void, String> {
        boolean languageChanged;


        @Override
        protected String doInBackground(Boolean... booleans) {
            languageChanged = booleans[0];
            Utils.log("MainActivity", "Language changed " + languageChanged);
            // Assigned even when null, which onPostExecute reads as a failure.
            homeData = ItemLocator.getDataProvider().loadHome(languageChanged);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            setLoading(false);
            if (homeData != null) {
                errorHolder.setVisibility(View.GONE);
                // Exactly one status entry switches the message feature to a single pager keyed by
                // that entry's smsId.
                if (homeData.getStatuses() != null && homeData.getStatuses().size() == 1) {
                    hasSingleGroup = true;
                    singleGroupId = homeData.getStatuses().get(0).smsId;
                } else {
                    hasSingleGroup = false;
                }
                loadNavigationMenu();
                setupViewPager();
            } else {
                // Failure shows the error holder, whose refresh button calls reloadLanguage, and
                // hides the pager.
                errorHolder.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
        }
    }

    /**
     * Without language data it clears isLoading so the language fetch can run again, still waiting
     * on both ready flags. With data it only reloads home with the changed-language flag false.
     */
    void reloadLanguage() {
        errorHolder.setVisibility(View.GONE);
        if (userData == null) {
            isLoading = false;
            startDataLoadIfReady();
        } else {
            new LanguageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
        }
    }

    /**
     * Fetches the language list, sets the subscription flag from it and picks the language. It
     * then always starts LanguageLoadTask, except when no saved language matches and the choice
     * dialog is shown.
     */
    class UserDataLoadTask extends AsyncTask<String, Void, String> {

        GarritraClient service;
        CacheManager cacheManager = CacheManager.getInstance();
        boolean languageChangeNeeded;
        int languageId = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
            isLoading = true;
            // Lists cache files on the main thread before the request starts.
            cacheFiles = cacheManager.listCacheFiles();

            service = new GarritraClient();

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // On either exception the stack trace is printed and userData keeps its earlier
                // value, which is null on the first run.
                userData = service.getAllLanguages(purchaseToken);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            setLoading(false);

            // The flag and the language choice are only updated when a non-empty language list
            // arrived.
            if (userData != null && userData.getLanguages() != null && userData.getLanguages().size() > 0) {
                // the server marks an active subscription with this code
                Settings2.isEnabled = userData.extra.equals("70S");
                // Looks for the saved language in the list; languageId stays -1 when none matches.
                for (Language language : userData.getLanguages()) {
                    if (language.getId() == helper.getLanguage()) {
                        languageId = language.getId();
                    }
                }

                // No match: the user must choose from the dialog, and returning here skips the
                // home load.
                if (languageId < 0) {
                    if (userData != null && userData.getLanguages().size() > 0) {
                        showLanguageFragment();
                        return;
                    } else {
                        languageId = 1;
                    }
                }

                // Compares the chosen id with the saved one; the intent extra forces true
                // regardless.
                languageChangeNeeded = new Utils().isDifferentFromSaved(languageId);
                if (languageChangedFromIntent) {
                    languageChangeNeeded = true;
                }

            }

            Utils.log("MainActivity", "before sending Language changed " + languageChangeNeeded);
            // Runs even when the language fetch failed, with languageChangeNeeded still false.
            new LanguageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, languageChangeNeeded);
        }
    }

    @Override
    public BillingHelper getBillingManager() {
        return billingManager;
    }

    @Override
    public boolean isMonthlySubscribed() {
        return billingHelper.isPurchased();
    }

    @Override
    public boolean isWeeklySubscribed() {
        return billingHelper.isSubscribed();
    }

    @Override
    public void onDialogClosed() {
        notifyPurchaseListener();

    }

    public void notifyPurchaseListener() {
        if (purchaseDialog != null) {
            purchaseDialog.setBillingHost(this);
        }
    }

    boolean isPurchaseDialogShown() {
        // A created but hidden dialog counts as not shown, so showPurchaseDialog shows it again.
        return purchaseDialog != null && purchaseDialog.isVisible();
    }

    void startDataLoadIfReady() {
        // All three conditions must hold: billing reported, views ready and no language fetch
        // already started. Each of the two ready paths calls this, so whichever arrives last
        // starts the load.
        if (purchaseReady && viewReady && !isLoading) {
            new UserDataLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

}
