package in.garritra;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.utils.Utils;

/** Opening the content screens the way the app does, on the stand-in server's data. */
public class Screens {

    /** The app started as the host starts it, up to its main screen (catalogue loaded, language
     * chosen). */
    public static MainActivity launchMain() throws Exception {
        androidUrlContent();
        List<Activity> reached = Launcher.launch(4);
        return (MainActivity) reached.get(reached.size() - 1);
    }

    /** Host gap: on Android URL.getContent() of an http image is its InputStream (Utils.downloadFile
     * reads it so); the JVM's java.desktop handlers answer an ImageProducer instead. */
    static void androidUrlContent() {
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // once per JVM
        }
    }

    /** The screen opened from the main screen with Utils.openFragmentActivity (as its menu does),
     * then the host starts the activity asked for. */
    public static FragmentHolderActivity open(Activity from, int collectionId, String name, int fragment, int position) {
        Utils.openFragmentActivity(from, collectionId, name, fragment, position);
        return start(shadowOf(from).getNextStartedActivity(), FragmentHolderActivity.class);
    }

    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Lets running view animations (a pager's smooth scroll) finish: the clock moves on and the
     * window is drawn, as the device's frames would do. */
    public static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
