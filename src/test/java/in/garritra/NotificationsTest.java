/*
 * Checks push handling end to end. Pushes handed to the app's messaging service raise system
 * notifications, are stored in the notifications database and are counted in preferences. The
 * notifications screen lists them newest first, clears the count and deletes a row on a left
 * swipe. push builds the delivery intent and runs the service once per call, and swipeLeft feeds a
 * drag to the list.
 */
package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.PreferenceHelper;
import in.garritra.Services.MyFirebaseMessagingService;
import in.garritra.database.NotificationDatabaseHelper;
import in.garritra.enums.CollectionType;
import in.garritra.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * A running backend for each test, which the main screen loads from.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    /** Pushes are stored, shown and counted; the notifications screen lists them newest first,
     * resets the count, and a swipe to the left deletes one. */
    @Test
    public void pushesAreStoredShownCountedListedAndSwipedAway() throws Exception {
        MainActivity main = Screens.launchMain();
        push("Sale", "Half price today");
        push("News", "New cards are in");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification at index 0 has the second push's title.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        // One count per push, so two pushes give 2.
        assertEquals(2, new PreferenceHelper().getNotificationCount());

        Utils.openFragment(main, CollectionType.Notification.value, "NOTIFICATIONS", CollectionType.Notification.value);
        FragmentHolderActivity screen = Screens.start(shadowOf(main).getNextStartedActivity(), FragmentHolderActivity.class);
        // Opening the screen resets the count to 0.
        assertEquals(0, new PreferenceHelper().getNotificationCount());
        RecyclerView list = screen.findViewById(R.id.notification_recycler);
        // Waiting on position 1 makes sure both rows are laid out before title reads them.
        Launcher.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("News", title(list, 0));
        assertEquals("Sale", title(list, 1));

        // Row 0 is the newer push, News; once it is gone only Sale is left, both in the list and
        // in the database.
        swipeLeft(list, 0);
        Launcher.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // try-with-resources closes the cursor.
        try (Cursor rows = new NotificationDatabaseHelper(main).getNotifications()) {
            assertEquals(1, rows.getCount());
            assertEquals("Sale", rows.getString(0));
        }
    }

    /** The host hands a push to the app's messaging service as Firebase does. */
    static void push(String title, String message) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", title).putExtra("message", message);
        // A new service for each push: it is created, then given one start command with flags 0
        // and start id 1. Idling lets the main-looper work it leaves run.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        Screens.idle();
    }

    static String title(RecyclerView list, int position) {
        // Reads the title view of a laid-out row; findViewHolderForAdapterPosition gives null for
        // a row not laid out, so callers wait first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /** A finger drags the row most of the way to the left and lifts. */
    static void swipeLeft(RecyclerView list, int position) {
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The vertical middle of the row, so the drag lands on it; x starts at 90% of the list
        // width.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 8% each, 20 ms apart, end at 10% of the width; with a width of 1000 that is
        // 900 down to 100, lifted at 220 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
    }
}
