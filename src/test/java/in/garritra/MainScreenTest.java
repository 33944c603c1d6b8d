/*
 * Checks the main screen against the backend started by ServerRule: which fragment each tab holds
 * and what it shows and opens, the language dialog and the reload it triggers, each drawer entry,
 * the terms WebView's error handling, and that a home group for an unknown feature is skipped.
 * Each test launches the main activity through Screens.launchMain, drives its views directly, and
 * lets the main looper and real background threads run through idle or short polling loops.
 * Screens opened by taps are checked through the shadow's queue of started intents, which
 * assertOpened reads one at a time.
 */
package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.ItemLocator;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.Services.DataRepository;
import in.garritra.Services.GarritraClient;
import in.garritra.fragments.CategoryFragment;
import in.garritra.fragments.ExploreFragment;
import in.garritra.fragments.HomeFragment;
import in.garritra.fragments.MessageCategoryFragment;
import in.garritra.fragments.dialogs.LanguageFragment;
import in.garritra.fragments.dialogs.PurchaseFragment;
import in.garritra.fragments.dialogs.WebviewPopupFragment;
import in.garritra.viewholders.LanguageViewHolder;
import server.GarritraServer;

/** The main screen's jobs: its tabs and their content, the language button, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * homeLeavesOutAGroupOfAnUnknownFeature replaces the server held by this rule partway through
     * the test.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    /** ItemLocator's repository is a static made once per JVM, holding the first test's preferences. */
    @Before
    public void freshRepository() throws Exception {
        // The private static field is reached by reflection, so renaming it in ItemLocator makes
        // every test here fail with NoSuchFieldException.
        Field provider = ItemLocator.class.getDeclaredField("dataProvider");
        provider.setAccessible(true);
        provider.set(null, new DataRepository());
    }

    /** One tab per feature, each with its content doing its job; the banner shows (not premium). */
    @Test
    public void tabsShowTheirFeaturesContent() throws Exception {
        MainActivity main = Screens.launchMain();
        // Calling tab for each position also selects each page in turn, so the fragments exist
        // before their classes are compared.
        assertEquals(Arrays.asList(HomeFragment.class, CategoryFragment.class, MessageCategoryFragment.class,
                CategoryFragment.class, MessageCategoryFragment.class, MessageCategoryFragment.class,
                CategoryFragment.class, ExploreFragment.class), Arrays.asList(Arrays.stream(new int[]{0, 1, 2, 3, 4, 5, 6, 7})
                .mapToObj(i -> tab(main, i).getClass()).toArray()));
        // The banner is judged by the log alone: some message under the ad helper's tag must read
        // onAdLoaded.
        assertTrue(ShadowLog.getLogsForTag("AdMobHelper").stream().anyMatch(l -> l.msg.equals("onAdLoaded")));

        // Home: the server's sections, each with its own category
        RecyclerView home = recycler(tab(main, 0), R.id.home_recycler);
        // Six is the number of home sections in the server's default data.
        assertEquals(6, home.getAdapter().getItemCount());
        assertEquals("Birthday", text(home, 0, R.id.home_title));
        assertEquals("Anniversary", text(home, 1, R.id.home_title));

        // E-Cards: categories with their templates; "More" opens the category screen
        RecyclerView cards = recycler(tab(main, 1), R.id.category_recycler);
        assertEquals("Birthday", text(cards, 0, R.id.home_title));
        assertTrue(((RecyclerView) cards.getChildAt(0).findViewById(R.id.home_recycler_list)).getAdapter().getItemCount() > 0);
        // Child 0 is the first row on screen; the screen it starts is checked through the next
        // started intent.
        cards.getChildAt(0).findViewById(R.id.home_view_all).performClick();
        assertOpened(main, "ECards", "Birthday");

        // Status: a category grid; a tap opens the messages screen
        RecyclerView status = recycler(tab(main, 2), R.id.message_recycler);
        status.getChildAt(0).findViewById(R.id.message_category_title).performClick();
        assertOpened(main, "TextMessages", "Good Morning Status");

        // Explore: the feed; scrolling loads the next page; a tap opens the detail list
        RecyclerView feed = recycler(tab(main, 7), R.id.home_recycler);
        // Taken before scrolling so the size of the repository's cached page can be compared
        // afterwards.
        int cached = ItemLocator.getDataProvider().getCardPage(0).cards.size();
        int shown = feed.getAdapter().getItemCount();
        // A large scroll reaches the end of the feed and triggers the next page; the loop polls up
        // to 50 idle rounds, about 100 ms each, for the count to change.
        feed.scrollBy(0, 10000);
        for (int i = 0; i < 50 && feed.getAdapter().getItemCount() == shown; i++) {
            idle();
        }
        // The server's request log must show GetUserCards asked for page 1.
        assertTrue(backend.server.requests().stream().anyMatch(r -> r.contains("GetUserCards") && r.contains("page=1")));
        assertTrue(feed.getAdapter().getItemCount() > shown);
        // the pages stay out of the repository's cached feed, so a new feed starts with page 0 alone
        assertEquals(cached, ItemLocator.getDataProvider().getCardPage(0).cards.size());
        feed.getChildAt(0).performClick();
        Intent detail = assertOpened(main, "Explore", "Explore");
        assertTrue(detail.getSerializableExtra("Parcelable") != null);
    }

    /** The language button lists the server's languages; choosing one reloads the main screen in it. */
    @Test
    public void languageButtonReloadsMainScreenInChosenLanguage() throws Exception {
        MainActivity main = Screens.launchMain();
        main.findViewById(R.id.language_change).performClick();
        idle();
        LanguageFragment dialog = (LanguageFragment) main.getSupportFragmentManager().findFragmentByTag("LanguageFragment");
        RecyclerView list = Launcher.find(dialog.getView(), RecyclerView.class);
        // Three languages come from the server's data; position 1 is expected to be Hindi.
        assertEquals(3, list.getAdapter().getItemCount());
        LanguageViewHolder hindi = (LanguageViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("हिन्दी", hindi.languageName.getText().toString());

        hindi.container.performClick();
        // The reload happens asynchronously, so the loop polls until the tab titles switch.
        for (int i = 0; i < 50 && !Launcher.tabs(main).contains("होम"); i++) {
            idle();
        }

        // Choosing the entry at position 1 must store language 2 in the preferences.
        assertEquals(2, new PreferenceHelper().getLanguage());
        assertEquals(Arrays.asList("होम", "ई-कार्ड", "स्टेटस", "वॉलपेपर", "संदेश", "चुटकुले", "स्टिकर", "एक्सप्लोर"),
                Launcher.tabs(main));
        assertEquals("जन्मदिन", text(recycler(tab(main, 1), R.id.category_recycler), 0, R.id.home_title));
    }

    /** The drawer: the fixed groups, then each feature's categories; each entry does its job. */
    @Test
    public void drawerEntriesDoTheirJobs() throws Exception {
        MainActivity main = Screens.launchMain();
        // Tapping the home menu item opens the drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        ExpandableListView menu = main.findViewById(R.id.navigationMenu);
        assertEquals(Arrays.asList("Premium", "My Stickers", "Notifications", "Terms & Conditions", "Rate App", "Share"),
                Arrays.asList(Arrays.stream(new int[]{0, 1, 2, 3, 4, 5}).mapToObj(i -> menu.getExpandableListAdapter().getGroup(i)).toArray()));
        // Six fixed groups plus six feature groups.
        assertEquals(6 + 6, menu.getExpandableListAdapter().getGroupCount());

        // Every group is collapsed at this point, so each flat list position equals its group
        // index.
        menu.performItemClick(null, 0, 0);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PurchaseFragment);

        menu.performItemClick(null, 1, 0);
        // No sticker file exists on a fresh run, so the entry only shows this toast.
        assertEquals("No Sticker File created Yet!", ShadowToast.getTextOfLatestToast());

        menu.performItemClick(null, 2, 0);
        assertOpened(main, "NOTIFICATIONS", "NOTIFICATIONS");

        menu.performItemClick(null, 3, 0);
        idle();
        Fragment terms = main.getSupportFragmentManager().findFragmentByTag("WebView");
        assertTrue(terms instanceof WebviewPopupFragment);
        // The terms page's URL comes from the server and reaches the fragment as its url argument.
        assertEquals("https://service.example/api/app/terms", terms.getArguments().getString("url"));

        menu.performItemClick(null, 4, 0);
        // The rate entry starts an intent whose data is the market URI for the app's package.
        assertEquals("market://details?id=in.garritra", shadowOf(main).getNextStartedActivity().getDataString());

        menu.performItemClick(null, 5, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        int eCards = 6;
        // The feature groups follow the six fixed ones, so the search starts at index 6.
        while (!"E-Cards".equals(menu.getExpandableListAdapter().getGroup(eCards))) {
            eCards++;
        }
        // Clicking the group expands it, so the next flat position, eCards + 1, is its first
        // child.
        menu.performItemClick(null, eCards, 0);
        idle();
        menu.performItemClick(null, eCards + 1, 0);
        assertOpened(main, "ECards", "Birthday");
    }

    /** The terms page in its WebView: a failed image leaves the page as it is; a failed page shows
     * the error view, which the blank page then loaded in its place leaves shown. */
    @Test
    public void termsPageShowsTheErrorViewOnlyWhenThePageFails() throws Exception {
        MainActivity main = Screens.launchMain();
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        ((ExpandableListView) main.findViewById(R.id.navigationMenu)).performItemClick(null, 3, 0);
        idle();
        View terms = main.getSupportFragmentManager().findFragmentByTag("WebView").getView();
        WebView web = terms.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page first counts as loaded, so the errors that follow arrive after a successful
        // load.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // A host-lookup failure with only the two getters the client reads.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };

        // An error for a resource rather than the main frame must leave the loaded URL and the
        // error view unchanged.
        client.onReceivedError(web, request("https://images.example/logo.png", false), error);
        idle();
        assertEquals("https://service.example/api/app/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, terms.findViewById(R.id.relative_Error).getVisibility());

        // An error for the main frame loads a blank page and shows the error view.
        client.onReceivedError(web, request("https://service.example/api/app/terms", true), error);
        idle();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.relative_Error).getVisibility());
    }

    /** A WebView's request for the url: the page itself or one of its resources. */
    static WebResourceRequest request(String url, boolean page) {
        // Any other method returns null, so a method with a primitive return type, other than
        // isForMainFrame, would throw NullPointerException when it is unboxed.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? page : method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    /** A home group of a feature this version does not know (a new "Quotes" tab) is left out; the
     * home tab shows the rest. */
    @Test
    public void homeLeavesOutAGroupOfAnUnknownFeature() throws Exception {
        // The server's default data is copied into a temporary directory so the shared data is
        // never edited.
        Path from = Paths.get(GarritraServer.DEFAULT_DATA_DIR), data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(from)) {
            // skip(1) drops the root itself, and the walk yields each directory before its
            // contents, so directories are created before their files are copied in.
            for (Path file : (Iterable<Path>) files.skip(1)::iterator) {
                Files.copy(file, data.resolve(from.relativize(file).toString()));
            }
        }
        // A feature of type Quotes with Id 10, plus a home group with the same Id, gives home a
        // seventh group.
        add(data.resolve("features.json"), "{\"Id\": 10, \"Type\": \"Quotes\", \"Ordering\": 8, \"Name\": {\"1\": \"Quotes\", \"2\": \"Quotes\", \"3\": \"Quotes\"}}");
        add(data.resolve("home.json"), "{\"Id\": 10, \"Ordering\": 6, \"Data\": [{\"Id\": 8}]}");
        // A new server on port 0 takes a free port and serves the copied data; BASE_URL is static,
        // so the client must be pointed at it before launch.
        backend.server.stop();
        backend.server = new GarritraServer(0, data.toFile());
        GarritraClient.BASE_URL = backend.server.getBaseUrl();

        MainActivity main = Screens.launchMain();
        // The count stays at six, so the group for the unknown feature is dropped.
        assertEquals(6, recycler(tab(main, 0), R.id.home_recycler).getAdapter().getItemCount());
    }

    static void add(Path json, String entry) throws Exception {
        // The file must hold a top-level JSON array, otherwise getAsJsonArray throws
        // IllegalStateException.
        JsonArray list = JsonParser.parseString(new String(Files.readAllBytes(json), StandardCharsets.UTF_8)).getAsJsonArray();
        list.add(JsonParser.parseString(entry));
        Files.write(json, list.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void idle() throws InterruptedException {
        // Advances the main looper by 100 ms, then sleeps in real time so that background threads
        // can make progress.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(100);
    }

    /** Selects the tab at the position, as a tap on it does, and gives its page's fragment. */
    static Fragment tab(MainActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Selecting the tab makes the pager create its page; the idle that follows commits the
        // fragment transaction.
        main.<android.support.design.widget.TabLayout>findViewById(R.id.tabs).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // This is FragmentPagerAdapter's tag format, built from the pager's view id and the item
        // id, which by default is the position.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":"
                + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(position));
    }

    static RecyclerView recycler(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(RecyclerView list, int position, int id) {
        // Fails with a NullPointerException if the row at that position is not laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The screen the last action started: FragmentHolderActivity with that fragment and title. */
    static Intent assertOpened(Activity activity, String fragmentName, String title) {
        // getNextStartedActivity takes the intent out of the queue, so each call checks the next
        // screen started; if nothing was started, the next line fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragmentName, intent.getStringExtra("FragmentName"));
        assertEquals(title, intent.getStringExtra("Name"));
        return intent;
    }
}
