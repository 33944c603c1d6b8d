package in.garritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.fonts.FontsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.garritra.viewholders.LanguageViewHolder;

/**
 * The host's part of starting the app, under Robolectric: the Application of the manifest is
 * created by Robolectric, then the manifest's launcher activity is started, the main looper runs,
 * and each activity of this app that an activity starts is started the way the system would.
 * A PNG of each activity's window goes to target/screens/. README's start command runs it:
 * {@code mvn -B -ntp test -Dtest=Launcher}, with the backend stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * A fixed value written to ANDROID_ID, so every run looks like the same device.
     */
    public static final String DEVICE_ID = "5f2b9c0e7a1d4e36";

    @Rule
    public ServerRule backend = new ServerRule();

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + backend.server.getBaseUrl());
        // Each activity gets up to 15 seconds for the next one to start.
        for (Activity activity : launch(15)) {
            System.out.println("Reached " + activity.getClass().getName() + ", tabs " + tabs(activity));
        }
    }

    /** Starts the launcher activity and follows the app's own started activities; waits up to
     * {@code seconds} for each next one. Returns the activities in the order they came up. */
    public static List<Activity> launch(int seconds) throws Exception {
        androidUrlContent();
        installFontProvider();
        Application app = RuntimeEnvironment.getApplication();
        // a device has its own id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> reached = new ArrayList<>();
        // Follows started activities until none of this app's starts within the wait.
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            reached.add(activity);
            intent = null;
            // seconds × 10 rounds, each of 100 ms looper time plus 100 ms sleep. For example, 15
            // seconds gives 150 rounds.
            for (int i = 0; i < seconds * 10 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
                Intent next = shadowOf(app).getNextStartedActivity();
                // Round 30, after about three seconds of looper time, is the one time per activity
                // the language dialog is answered.
                if (i == 30) {
                    chooseFirstLanguage(activity);
                }
                // Only intents for this app's own package are followed. Any other started intent
                // is taken off the queue and dropped.
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    intent = next;
                }
            }
            // The screenshot is taken after the wait, so it shows the window as it stood when the
            // next activity started or time ran out.
            screenshot(activity);
        }
        return reached;
    }

    /** Host gap: on Android URL.getContent() of an http image is its InputStream (Utils.downloadFile
     * reads it so); the JVM's java.desktop handlers answer an ImageProducer instead. */
    static void androidUrlContent() {
        // The factory can be set only once per JVM. A second call throws an Error, which is caught
        // when more test classes run in the same JVM.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    // Every MIME type gets the connection's raw stream.
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // once per JVM
        }
    }

    /** The device's downloadable-fonts provider: package com.google.android.gms, signed with the
     * certificate the app's FontRequest expects (R.array.com_google_android_gms_fonts_certs), serving
     * authority com.google.android.gms.fonts through the stand-in FontsProvider. */
    public static void installFontProvider() {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontsProvider.class.getName();
        provider.exported = true;
        PackageInfo gms = new PackageInfo();
        gms.packageName = provider.packageName;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo = gms.applicationInfo;
        gms.providers = new ProviderInfo[]{provider};
        // The first certificate of the array is Base64-decoded into the package's signature, so it
        // matches the certificate the FontRequest names.
        String cert = app.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs)[0];
        gms.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        // The package is installed with that signature, and the provider is registered under the
        // authority, so a font request reaches FontsProvider.
        shadowOf(app.getPackageManager()).installPackage(gms);
        Robolectric.setupContentProvider(FontsProvider.class, provider.authority);
    }

    /** On a first run the main screen asks for the language: the user picks the first one. */
    static void chooseFirstLanguage(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("LanguageFragment");
        // Does nothing when the dialog is absent or has no view yet.
        if (dialog != null && dialog.getView() != null) {
            RecyclerView list = find(dialog.getView(), RecyclerView.class);
            System.out.println("Language dialog shown; choosing the first language");
            ((LanguageViewHolder) list.findViewHolderForAdapterPosition(0)).container.performClick();
        }
    }

    /** Runs the main looper until the condition holds (background work runs on real threads); the
     * condition is asked once more only while it does not hold. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before looping, so one that already holds costs only the final
        // idle.
        boolean met = condition.getAsBoolean();
        // Up to 100 rounds, which is 10 s of looper time and about 5 s of real sleep.
        for (int i = 0; i < 100 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            met = condition.getAsBoolean();
        }
        // This final idle runs whatever became due when the condition turned true, even if it held
        // at once. That makes waitFor(() -> true) a plain idle.
        shadowOf(Looper.getMainLooper()).idle();
        if (!met) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** The tab titles the activity shows, if it has tabs. */
    public static List<String> tabs(Activity activity) {
        List<String> titles = new ArrayList<>();
        TabLayout tabLayout = find(activity.getWindow().getDecorView(), TabLayout.class);
        // A window without a TabLayout gives an empty list.
        for (int i = 0; tabLayout != null && i < tabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        return titles;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search, the view itself first. The first match is returned, or null if none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An exact 480x800 measure and layout give every screenshot the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named by the activity's simple name, so a second activity of the same class
        // overwrites it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
