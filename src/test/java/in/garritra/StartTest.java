/*
 * Drives one full app start through Launcher against the backend that ServerRule serves, then
 * checks both sides: the app reached the splash and then the main screen with the expected tabs in
 * order, and the server saw this device register and a GetAllCategories request carrying id=1.
 */
package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import in.garritra.Activities.MainActivity;
import in.garritra.Activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /** The start as the host does it: splash, registration, language, then the main screen's tabs. */
    @Test
    public void startReachesMainScreenWithTheServersFeatures() throws Exception {
        List<Activity> reached = Launcher.launch(8);

        // The size is checked first, so get(1) below is also the last activity reached and any
        // extra screen fails here.
        assertEquals(2, reached.size());
        assertTrue(reached.get(0) instanceof SplashActivity);
        assertTrue(reached.get(1) instanceof MainActivity);
        assertEquals(Arrays.asList("Home", "E-Cards", "Status", "Wallpapers", "SMS", "Jokes", "Stickers", "Explore"),
                Launcher.tabs(reached.get(1)));
        assertTrue(backend.server.registrations().containsKey(Launcher.DEVICE_ID));
        assertTrue(backend.server.requests().toString(), backend.server.requests().stream()
                .anyMatch(r -> r.contains("GetAllCategories") && r.contains("id=1")));
    }
}
