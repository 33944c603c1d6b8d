/*
 * Hosts one fragment, chosen by the launching intent's extras, inside the fragmentHolder
 * container, together with a toolbar, an optional bottom banner ad and a progress bar. onCreate
 * sets up the toolbar and then passes the extras to processArguments. That method records a
 * collection id, calls showFragment with the "FragmentName" value, sets the title from "Name" and
 * may load an ad. showFragment maps the name to a fragment and tag and hands both to
 * FragmentHelper. Permission results are sent back to hosted fragments: visible ExploreFragment
 * instances for code 1256, and the fragment tagged "MyCardsTabs" for storage requests.
 */
package in.garritra.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import in.garritra.Helpers.AppRateHelper;
import in.garritra.Helpers.FragmentHelper;
import in.garritra.ImageEditor.base.BaseActivity;
import in.garritra.R;
import in.garritra.models.CardCollection;
import in.garritra.enums.CollectionType;
import in.garritra.fragments.CardsTabsFragment;
import in.garritra.fragments.MessagesPagerFragment;
import in.garritra.fragments.NotificationFragment;
import in.garritra.fragments.StickerCollectionFragment;
import in.garritra.fragments.WallpaperFragment;
import in.garritra.fragments.dialogs.ExploreFragment;
import in.garritra.listeners.DataProvider;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import logging.Logger;

import java.util.List;

public class FragmentHolderActivity extends AppCompatActivity {

    private final String TAG = "FragmentHolderActivity";

    private Toolbar toolbar;

    /**
     * Read from "Messages_CollectionID" in processArguments before showFragment runs. On a fresh
     * activity with no such extra it keeps Java's default 0, which the ECards case then writes
     * into the bundle.
     */
    private int collectionId;

    private RelativeLayout bottomAdBar;

    private AdView adView;

    /**
     * Shown or hidden only through setProgressVisible.
     */
    private ProgressBar progressBar;


    @Override
    public void onBackPressed() {

        // With exactly one back stack entry the activity finishes instead of popping it, so back
        // from the first fragment leaves the screen in one step. With zero or several entries the
        // default handling runs.
        int count = getSupportFragmentManager().getBackStackEntryCount();

        Utils.log(TAG, "on back pressed " + count);
        if (count == 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_fragment_holder);

        // The toolbar becomes the action bar. Its title is blanked so that only the "Name" extra,
        // set later in processArguments, ever appears there.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bottomAdBar = findViewById(R.id.bottom_Ad_Bar);

        progressBar = findViewById(R.id.fragmentHolder_progressBar);

        Intent intent = getIntent();

        // The extra must be a Serializable DataProvider, or the cast throws ClassCastException.
        // Here its ECards category list is only logged.
        if(intent.hasExtra("Interface")) {
            DataProvider dataProvider = (DataProvider) intent.getSerializableExtra("Interface");


            List list = dataProvider.getCategories(CollectionType.ECards.value);
            if (list != null) {
                Utils.log(TAG, "data interface size = " + list.size());
            } else {
                Utils.log(TAG, "data interface size = null");
            }
        }

        // getExtras() returns null when the intent carries no extras, and processArguments then
        // does nothing.
        processArguments(intent.getExtras());


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it follows the same
        // finish-on-last-entry rule.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1211 is only logged, 1256 is routed to ExploreFragment, and READ_WRITE_STORAGE to
        // the cards tabs fragment. Any other code is ignored.
        switch (requestCode) {
            case 1211 :
                Utils.log(TAG, "GOT CALLBACK");
                break;
            case 1256 :
                // An empty grantResults array means the request was cancelled, so no fragment is
                // notified.
                if (grantResults.length == 0)
                    break;
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

                // Only the first permission's result decides between resumePending and
                // onPermissionDenied.
                if(grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    for(Fragment f : fragmentList) {

                        // Only ExploreFragment instances for which isVisible() holds are told about the
                        // result, so several of them never all react.
                        if(f instanceof in.garritra.fragments.dialogs.ExploreFragment && f.isVisible()) {
                            ((in.garritra.fragments.dialogs.ExploreFragment)f).resumePending();
                        }
                    }
                }else {
                    for(Fragment f : fragmentList) {

                        if(f instanceof in.garritra.fragments.dialogs.ExploreFragment && f.isVisible()) {
                            ((in.garritra.fragments.dialogs.ExploreFragment)f).onPermissionDenied();
                        }
                    }
                }
                break;
            case BaseActivity.READ_WRITE_STORAGE :
                // "MyCardsTabs" is the tag showFragment gives CardsTabsFragment. The log prints
                // "true" when no such fragment is found.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("MyCardsTabs");
                Utils.log(TAG, "result for Read Write Storage " + (fragment == null ? "true" : "false"));
                // With an empty result array neither onAccessGranted(true) nor
                // onAccessGranted(false) is called.
                if(grantResults.length>0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (fragment != null) {
                            if (fragment instanceof CardsTabsFragment)
                                ((CardsTabsFragment) fragment).onAccessGranted(true);
                        }
                    } else {
                        if (fragment != null) {
                            if (fragment instanceof CardsTabsFragment)
                                ((CardsTabsFragment) fragment).onAccessGranted(false);
                        }

                    }
                }
        }


    }

    void processArguments(Bundle bundle) {
        // Steps run in order: collectionId is set before showFragment so the ECards case can read
        // it, and the title is set after the fragment is shown.
        if (bundle != null ) {

            //Collection ID passed on to the ECards fragment
            if (bundle.containsKey("Messages_CollectionID"))
                collectionId = bundle.getInt("Messages_CollectionID");

            if (bundle.containsKey("FragmentName")) {
                String fragmentName = bundle.getString("FragmentName");
                Utils.log(TAG, fragmentName);
                showFragment(fragmentName, bundle);
            }

            if (bundle.containsKey("Name"))
                getSupportActionBar().setTitle(bundle.getString("Name"));
                //To show or hide the admob
            if (bundle.containsKey("ShowAd") && bundle.getBoolean("ShowAd", false)) {
                // For example, with Settings2.isEnabled true the bar is hidden and loadAd is
                // skipped; with it false the bar is shown and an ad request is made.
                if(Settings2.isEnabled)
                    bottomAdBar.setVisibility(View.GONE);
                else {
                    bottomAdBar.setVisibility(View.VISIBLE);
                    loadAd();
                }
            }

        }
    }


    /**
     * arguments is the activity's own extras bundle, so the ECards and Status cases edit that same
     * object. An unknown name leaves fragment null and shows nothing.
     */
    void showFragment(String fragmentName, Bundle arguments) {

        Fragment fragment = null;
        FragmentHelper helper = new FragmentHelper();
        // The Explore case never sets a tag, so that fragment is added under "noTag".
        String fragmentTag = "noTag";

        String name = arguments.getString("Name");
        switch (fragmentName) {

            case "TextMessages" :   fragment = new MessagesPagerFragment();
                fragment.setArguments(arguments);
                if(arguments.containsKey("Position"))
                    Utils.log(TAG, "position = " + arguments.getInt("Position"));
                fragmentTag = "TextMessages";
                break;

            case "Status" :   fragment = new MessagesPagerFragment();
                fragment.setArguments(arguments);
                // The flag is put after setArguments(arguments) and lands in that same bundle, so the
                // fragment still sees "IsStatus".
                arguments.putBoolean("IsStatus", true);
                if(arguments.containsKey("Position"))
                    Utils.log(TAG, "position = " + arguments.getInt("Position"));
                fragmentTag = "Status";

                break;

            case "Wallpaper" :
                fragment = new WallpaperFragment();
                fragment.setArguments(arguments);

                fragmentTag = "Wallpaper";

                break;

            case "Stickers" :
                fragment = new StickerCollectionFragment();
                fragment.setArguments(arguments);
                fragmentTag = "Stickers";

                break;

            case "ECards" :  fragment = new WallpaperFragment();
                if(arguments.containsKey("FragmentName")) {
                    arguments.remove("FragmentName");
                }
                arguments.putString("FragmentName", "ECards");
                // The key is missing only if the extras never had it. In that case collectionId
                // was not set from them and still holds its default 0.
                if(!arguments.containsKey("Messages_CollectionID"))
                    arguments.putInt("Messages_CollectionID", collectionId);


                fragment.setArguments(arguments);
                fragmentTag = "ECards";

                break;

            // Neither this fragment nor NotificationFragment is given the arguments bundle.
            case "My Cards" : fragment = new CardsTabsFragment();
                fragmentTag = "MyCardsTabs";
                break;

            case "NOTIFICATIONS": fragment = new NotificationFragment();
                fragmentTag = "NOTIFICATIONS";
                break;

            // Explore data goes in through setters, not setArguments. The "Parcelable" key holds a
            // Serializable CardCollection read with getSerializable.
            case "Explore" :
                in.garritra.fragments.dialogs.ExploreFragment exploreFragment = new in.garritra.fragments.dialogs.ExploreFragment();
                fragment = exploreFragment;

                if(arguments.containsKey("Position")) {
                    exploreFragment.setScrollPosition(arguments.getInt("Position"));

                }
                if(arguments.containsKey("Parcelable")) {
                    Logger.log("FragmentHolderActivity", "Contains Serializable object");

                    exploreFragment.setExploreData((CardCollection) arguments.getSerializable("Parcelable"));
                }

                break;


        }
        if (fragment != null) {

            // The container id, fragment and tag are passed to FragmentHelper, which does the
            // actual transaction.
            helper.showFragment(this, R.id.fragmentHolder, fragment, fragmentTag);
        }

    }

    public void setProgressVisible(boolean visible) {


        // The null check makes calls before onCreate's findViewById harmless. GONE rather than
        // INVISIBLE also frees the bar's layout space.
        if(progressBar != null) {

            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The flag is cleared before checkRateDialog, so the check runs once per share and not on
        // every later resume.
        if(Settings2.imageShared) {
            Settings2.imageShared = false;
            AppRateHelper.checkRateDialog(this);
        }
    }

    //Initialize AdMob Ad Manually
    private void loadAd() {

        // The AdView is only looked up when an ad is wanted. Each listener callback logs the event
        // and keeps AdListener's default behaviour.
        adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener(){

            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                Utils.log(TAG, "onAdLoaded");
                super.onAdLoaded();
            }

            /**
             * Called when an ad request failed.
             *
             * @param errorCode
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Utils.log(TAG, "onAdFailedToLoad");

            }

            /**
             * Called when an ad is closed.
             */
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Utils.log(TAG, "onAdClosed");

            }

            /**
             * Called when an ad is clicked.
             */
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Utils.log(TAG, "onAdClicked");

            }

            /**
             * Called when an ad impression is recorded.
             */
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Utils.log(TAG, "onAdImpression");

            }
        });
        // Starts the asynchronous load, and its outcome arrives through the listener above.
        adView.loadAd(adRequest);
    }
}
