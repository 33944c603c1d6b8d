package in.garritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.TimeUnit;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.utils.Utils;

/** Opening the content screens the way the app does, on the stand-in server's data. */
public class Screens {

    /** The app started as the host starts it, up to its main screen (catalogue loaded, language
     * chosen). */
    public static MainActivity launchMain() throws Exception {
        // The last activity reached must be MainActivity, or the cast fails.
        List<Activity> reached = Launcher.launch(4);
        return (MainActivity) reached.get(reached.size() - 1);
    }

    /** The screen opened from the main screen with Utils.openFragmentActivity (as its menu does),
     * then the host starts the activity asked for. */
    public static FragmentHolderActivity open(Activity from, int collectionId, String name, int fragment, int position) {
        Utils.openFragmentActivity(from, collectionId, name, fragment, position);
        // Robolectric only records the intent and starts nothing, so the activity is built here
        // from that intent.
        return start(shadowOf(from).getNextStartedActivity(), FragmentHolderActivity.class);
    }

    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        // setup() takes the activity through create, start, resume and becoming visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // The paused main looper's clock moves on 100 ms, and tasks due by then run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Lets running view animations (a pager's smooth scroll) finish: the clock moves on and the
     * window is drawn, as the device's frames would do. */
    public static void settle(Activity activity) {
        // Three rounds of 400 ms let about 1.2 s of animation time pass.
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
            // createBitmap rejects a width or height of 0, which a view not yet laid out reports,
            // so each is at least 1.
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        idle();
    }
}
