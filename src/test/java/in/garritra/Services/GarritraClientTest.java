package in.garritra.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import in.garritra.Helpers.CacheManager;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.ServerRule;
import in.garritra.models.AppConfig;
import in.garritra.models.LanguageData;
import in.garritra.models.MessageCategory;
import in.garritra.models.UserProfile;
import in.garritra.utils.Settings2;
import in.garritra.utils.Utils;
import server.GarritraServer;

/**
 * The client's jobs against the stand-in backend (stubs/server), started in-process on a free port.
 * GarritraClient's calls block on AsyncTask.get(); under Robolectric's paused looper the tasks run on
 * the real AsyncTask thread pool and get() needs no main-looper turn, so the test thread calls them
 * directly, as the app's own background tasks do.
 */
@RunWith(RobolectricTestRunner.class)
public class GarritraClientTest {

    @Rule
    public ServerRule backend = new ServerRule();
    private GarritraServer server;

    @Before
    public void setUp() {
        server = backend.server;
        // what SplashActivity's ConfigTask sets before the first call
        Settings2.deviceId = "test-device-1";
        Settings2.appVersion = "1.0";
        // Clearing the cache keeps replies cached by an earlier test from answering in place of
        // the server.
        CacheManager.getInstance().deleteAllCacheFiles(null);
    }

    /** Splash: the config check, then the registration of the device, as SplashActivity sends it. */
    @Test
    public void configCheckThenRegistration() throws Exception {
        GarritraClient client = new GarritraClient();
        AppConfig config = client.checkStatus();
        assertNotNull(config);
        // The value is compared after trim(), so whitespace around it is tolerated.
        assertEquals(1, Integer.parseInt(config.getValue().trim()));
        assertEquals(0, config.getStatus());
        assertNotNull(config.getApkUrl());
        assertFalse(config.isMasterAppMaintenance());
        assertEquals(60, config.getRefreshTimer());

        // The fifth argument is the user name, sent as UserName; the seventh is the token, stored
        // as Metadata.
        UserProfile profile = new UserProfile(Settings2.deviceId, Utils.getPackageName(), "India", "", "", "", "fcm-token-1");
        String reply = client.registerUser(profile);
        assertNotNull(reply);
        assertTrue(reply.toLowerCase().contains("true"));

        // The server keeps each registration under its device id.
        JsonObject stored = server.registrations().get("test-device-1");
        assertNotNull(stored);
        assertEquals("in.garritra", stored.get("PackageId").getAsString());
        assertEquals("India", stored.get("CountryCode").getAsString());
        assertEquals("fcm-token-1", stored.get("Metadata").getAsString());
    }

    /** Registration: a name beyond ASCII reaches the server as written; the cached reply's file is closed. */
    @Test
    public void registrationKeepsNonAsciiTextAndCacheFilesAreClosed() throws Exception {
        GarritraClient client = new GarritraClient();
        // Non-ASCII characters must survive encoding on the way out and decoding on the server
        // unchanged.
        client.registerUser(new UserProfile(Settings2.deviceId, Utils.getPackageName(), "India", "", "Zo\u00eb \u0926\u0947\u0935", "", "t"));
        assertEquals("Zo\u00eb \u0926\u0947\u0935", server.registrations().get(Settings2.deviceId).get("UserName").getAsString());

        client.getTemplateData("1");
        String cache = RuntimeEnvironment.getApplication().getCacheDir().getCanonicalPath();
        // Each entry of /proc/self/fd is a file this process holds open. One under the cache
        // directory means a cached reply's stream was left open. This needs a Linux /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().startsWith(cache));
        }
    }

    /** Main screen: the language list; the subscription code comes only with a purchase token. */
    @Test
    public void languagesWithAndWithoutPurchaseToken() throws Exception {
        LanguageData data = new GarritraClient().getAllLanguages(null);
        assertNotNull(data);
        assertEquals(3, data.getLanguages().size());
        assertEquals(1, data.getLanguages().get(0).getId());
        assertEquals("English", data.getLanguages().get(0).name);
        // Without a token the reply must not carry the subscription code "70S".
        assertFalse("70S".equals(data.extra));

        LanguageData subscribed = new GarritraClient().getAllLanguages("token-made-by-this-test");
        assertEquals("70S", subscribed.extra);
    }

    /** Messages screen: pages of a category as MessagesPagerFragment asks for them, up to the end. */
    @Test
    public void messagePagesUntilTheEnd() throws Exception {
        GarritraClient client = new GarritraClient();
        // Pages hold up to 5 messages; page 3 has the last 2.
        MessageCategory first = client.getAllMappedMessages("8", "1");
        assertEquals(5, first.getMessages().size());
        assertEquals("Good morning! Have a wonderful day.", first.getMessages().get(0).text);
        assertEquals(1, first.categoryId);
        assertEquals(3, first.ecards.size());

        MessageCategory last = client.getAllMappedMessages("8", "3");
        assertEquals(2, last.getMessages().size());
        MessageCategory past = client.getAllMappedMessages("8", "4");
        // One page past the end gives an empty list, not null; an unknown category (99) gives
        // null.
        assertTrue(past.getMessages().isEmpty());

        assertNull(client.getAllMappedMessages("99", "1"));

        // each page was cached under its own key, so page 1 is not mistaken for another page
        int pageOneFiles = 0;
        for (String path : CacheManager.getInstance().listCacheFiles()) {
            // The trailing "_" keeps pages 10 to 19 ("page10_" and on) from being counted as page
            // 1.
            if (path.contains("GetAllMappedMessages8page1_")) pageOneFiles++;
        }
        assertEquals(1, pageOneFiles);
    }

    /** Error path: a server that answers 500, then no server at all: null, and nothing cached. */
    @Test
    public void serverErrorOrNoServerGivesNullAndCachesNothing() throws Exception {
        new PreferenceHelper().setLanguage(1);
        GarritraClient client = new GarritraClient();

        // From here every endpoint answers 500, and each call must give null and must not register
        // the device.
        server.setFailureStatus(500);
        assertNull(client.checkStatus());
        assertNull(client.getAllLanguages(null));
        assertNull(client.registerUser(new UserProfile(Settings2.deviceId, Utils.getPackageName(), "India", "", "", "", "t")));
        assertNull(client.getAllMappedMessages("8", "1"));
        assertNull(client.getUserCards("1", "1"));
        assertNull(new DataRepository().loadHome(false));
        assertTrue(server.registrations().isEmpty());

        // With no server the connection fails, and the calls must still give null.
        server.stop();
        assertNull(client.checkStatus());
        assertNull(client.getTemplateData("1"));
        assertNull(client.getStickerData("13"));
        assertNull(new DataRepository().loadHome(false));

        List<String> cached = CacheManager.getInstance().listCacheFiles();
        // The list of stray files serves as the failure message.
        assertTrue(cached.toString(), cached.isEmpty());
        server = GarritraServer.start(0); // for stopServer
    }
}
