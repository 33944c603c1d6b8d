package in.garritra.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.ServerRule;
import in.garritra.enums.CollectionType;
import in.garritra.listeners.DataProvider;
import in.garritra.models.Card;
import in.garritra.models.CardCollection;
import in.garritra.models.Category;
import in.garritra.models.Feature;
import in.garritra.models.HomeResponse;
import in.garritra.models.Template;
import in.garritra.utils.Settings2;
import server.GarritraServer;

/**
 * DataRepository, the DataProvider that ItemLocator hands out, against the stand-in backend started
 * in-process on a free port. Each test builds its own repository (ItemLocator's is a static made once
 * per JVM) and calls it as the app does: loadHome first (it fills the cache key list), then the
 * synchronous getters. loadHome blocks on AsyncTask.get(); the tasks run on the real AsyncTask
 * executors under Robolectric's paused looper, so the test thread may call it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    @Rule
    public ServerRule backend = new ServerRule();
    private GarritraServer server;

    @Before
    public void setUp() {
        server = backend.server;
        // These statics and the cached files outlive a test, so each test sets or clears them
        // first.
        Settings2.deviceId = "test-device-2";
        Settings2.appVersion = "1.0";
        // Clearing the cache makes the first calls reach the server instead of files left by an
        // earlier test.
        CacheManager.getInstance().deleteAllCacheFiles(null);
        // The language is read by the repository's calls; card 1007 drops out of page 1 because of
        // it.
        new PreferenceHelper().setLanguage(1);
    }

    /** Main screen: loadHome loads the home data, getCategories answers from it; a new repository reads the cache file. */
    @Test
    public void homeCategoriesFromServerThenFromCache() throws Exception {
        DataProvider repository = new DataRepository();
        HomeResponse home = repository.loadHome(false);
        assertNotNull(home);
        List<Integer> featureIds = new ArrayList<>();
        for (Feature feature : home.getFeatures()) featureIds.add(feature.id);
        assertEquals(8, featureIds.size());
        for (int id = 1; id <= 8; id++) assertTrue(featureIds.contains(id));

        // The getters must answer from what loadHome loaded; the request count checked below must
        // not grow.
        int requests = server.requests().size();
        List<Category> ecards = repository.getCategories(CollectionType.ECards.value);
        assertEquals(3, ecards.size());
        assertEquals("Birthday", ecards.get(0).name);
        assertEquals("PREMIUM", ecards.get(0).getTemplates().get(1).type);
        assertEquals(2, repository.getCategories(CollectionType.Status.value).size());
        assertEquals(4, repository.getCategories(CollectionType.Status.value).get(0).smsId);
        assertEquals(2, repository.getCategories(CollectionType.SMS.value).size()); // the Hindi/Marathi-only one is left out
        assertEquals(5, repository.getHomeGroups(CollectionType.Home.value).size());
        assertEquals(requests, server.requests().size());

        // With the server gone, a new repository can only answer from the cache files the first
        // one wrote.
        server.stop();
        DataProvider again = new DataRepository();
        assertNotNull(again.loadHome(false));
        assertEquals("Nature", again.getCategories(CollectionType.Wallpaper.value).get(0).name);
        assertEquals(2, again.getCategories(CollectionType.Stickers.value).size());
        server = GarritraServer.start(0); // for stopServer
    }

    /** Wallpapers and e-cards: a category's template list, both types; each category keeps its own cache. */
    @Test
    public void templateListsOfTwoCategories() throws Exception {
        DataProvider repository = new DataRepository();
        repository.loadHome(false);
        // Category 1 is Birthday, whose second template is PREMIUM.
        List<Template> birthday = repository.getTemplates(1);
        assertEquals(3, birthday.size());
        assertEquals("REGULAR", birthday.get(0).type);
        assertEquals("PREMIUM", birthday.get(1).type);
        // Image paths are built on the server's base URL, whose port changes from run to run.
        assertTrue(birthday.get(0).getImagePath().startsWith(server.getBaseUrl() + "images/"));
        assertEquals(3, repository.getTemplates(13).size());
        // Category 13's sticker data gives the same three items as getTemplates(13).
        assertEquals(3, new GarritraClient().getStickerData("13").results.size());

        server.stop();
        DataProvider cached = new DataRepository();
        cached.loadHome(false);
        assertEquals("Birthday Red", cached.getTemplates(1).get(0).name);
        assertEquals("Red Heart", cached.getTemplates(13).get(0).name);
        server = GarritraServer.start(0); // for stopServer
    }

    /** Explore: page 0 comes with the home data, later pages from GetUserCards; past the last page, null. */
    @Test
    public void userCardPages() {
        DataProvider repository = new DataRepository();
        repository.loadHome(false);
        // Page 0 comes with the home data, not from a separate GetUserCards call.
        CardCollection first = repository.getCardPage(0);
        assertEquals(4, first.cards.size());
        assertEquals(1001, first.cards.get(0).getRecordId());

        CardCollection second = repository.getCardPage(1);
        List<Integer> ids = new ArrayList<>();
        for (Card card : second.cards) ids.add(card.getRecordId());
        assertEquals("[1005, 1006, 1008, 1009]", ids.toString()); // 1007 is not in English
        assertTrue(second.cards.get(0).cardPath.endsWith(".png"));

        // Page 3 is the last page, holding one card; page 4 is past the end and gives null rather
        // than an empty page.
        assertEquals(1, repository.getCardPage(3).cards.size());
        assertNull(repository.getCardPage(4));
    }
}
