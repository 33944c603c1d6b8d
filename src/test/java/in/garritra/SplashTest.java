package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import in.garritra.Activities.ExitActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.Activities.SplashActivity;
import in.garritra.Helpers.PreferenceHelper;

/** The splash's branches; the plain first start is StartTest's. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /** A registered device is not registered again; an expired cache is cleared and a new expiry stored. */
    @Test
    public void registeredDeviceWithExpiredCacheStartsWithoutRegistering() throws Exception {
        PreferenceHelper prefs = new PreferenceHelper();
        // The device counts as registered, so no RegisterUser request may reach the server.
        prefs.setRegisterUser(true);
        prefs.setLanguage(1);
        // A date in the past marks the cache as expired. The new date is parsed with the same
        // yyyy/MM/dd HH:mm:ss pattern.
        prefs.setDate("2000/01/01 00:00:00");
        // The name starts like a cache key; createTempFile adds a random suffix. The file must be
        // deleted as part of the expired cache.
        File cached = File.createTempFile("GetAllCategories1_", null, RuntimeEnvironment.getApplication().getCacheDir());

        List<Activity> reached = Launcher.launch(5);

        assertTrue(reached.get(reached.size() - 1) instanceof MainActivity);
        assertTrue(backend.server.registrations().isEmpty());
        assertFalse(cached.exists());
        assertTrue(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(prefs.getDate()).after(new Date()));
    }

    /** A first start registers the device on its own thread: the splash's main thread goes on while
     * the server holds its answer (a slow network), and the answer then registers the device. */
    @Test
    public void registrationWaitsForTheServerOffTheMainThread() throws Exception {
        // Fixing ANDROID_ID gives the registration a known device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, Launcher.DEVICE_ID);
        CountDownLatch answer = new CountDownLatch(1);
        // The server holds RegisterUser replies until the latch counts down. setup() returning
        // meanwhile shows the main thread was not blocked.
        backend.server.holdRegistrations(answer);
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The answer is released only after the request has arrived, so the wait happens while the
        // call is in flight.
        Launcher.waitFor(() -> backend.server.requests().stream().anyMatch(r -> r.contains("RegisterUser")));
        answer.countDown();
        Launcher.waitFor(() -> new PreferenceHelper().isRegisterUser());
    }

    /** Maintenance: the exit dialog, whose button ends the app, and no main screen. */
    @Test
    public void maintenanceShowsExitDialogThatEndsTheApp() throws Exception {
        backend.server.config().addProperty("MasterAppMaintenance", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // await() leaves the clock still, so the splash animation cannot end and start the main
        // screen first.
        SweetAlertDialog dialog = (SweetAlertDialog) await(() -> ShadowDialog.getLatestDialog());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        Intent exit = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // ExitActivity finishes itself as soon as it is set up.
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
        // Five seconds of clock time show that no delayed start of the main screen follows the
        // exit.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /** A mandatory update (Status 20) holds the start past the splash animation; Update opens the
     * config's APKUrl. */
    @Test
    public void mandatoryUpdateHoldsTheStartAndOpensTheConfigsUpdateUrl() throws Exception {
        backend.server.config().addProperty("status", 20);
        backend.server.config().addProperty("APKUrl", "https://updates.example/garritra.apk");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) await(() -> ShadowDialog.getLatestDialog());
        // The animation's end would normally start the next screen; null shows the update dialog
        // holds it back.
        animationEnds();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, which starts the view intent.
        shadowOf(Looper.getMainLooper()).idle();

        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Uri.parse("https://updates.example/garritra.apk"), update.getData());
    }

    /** An optional update (Status 10) holds the start too; Skip goes on to the main screen, once. */
    @Test
    public void optionalUpdateSkippedStartsTheMainScreenOnce() throws Exception {
        backend.server.config().addProperty("status", 10);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) await(() -> ShadowDialog.getLatestDialog());
        animationEnds();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Skip releases the start; the animation then runs out on its own.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        animationEnds();

        // The main screen starts exactly once; a second recorded start would fail the null check
        // that follows.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The main looper's clock runs on past the splash animation (and the registration call). */
    static void animationEnds() {
        // 50 steps of 100 ms move the clock on 5 s.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper without advancing its clock (the splash animation waits) until a dialog shows. */
    static Dialog await(Supplier<Dialog> dialog) throws InterruptedException {
        // Each round runs the due tasks without moving the clock, then sleeps 50 ms of real time.
        // The sleep lets the network threads answer; after 100 rounds (about 5 s) it gives up.
        for (int i = 0; i < 100 && (dialog.get() == null || !dialog.get().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(dialog.get());
        return dialog.get();
    }
}
