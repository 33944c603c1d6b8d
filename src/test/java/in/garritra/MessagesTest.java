/*
 * Drives the messages screen through Robolectric against the backend that ServerRule runs. It
 * checks the pager's paging, each message's copy and share actions, the e-card strip and its
 * category popup, and the hand-off to the card editor. Each test starts the app with
 * Screens.launchMain and opens the screen with a collection id, name, fragment and start position.
 * It then clicks views and lets the main looper and running animations go on with Screens.settle
 * or idle before asserting. The second test catches AsyncTask work in a list to choose when page
 * fetches finish; release must run before the pager is waited on, or those fetches never run.
 */
package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.ImageEditor.EditorActivity;
import in.garritra.utils.Utils;
import in.garritra.viewholders.CategoryItemViewHolder;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * A fresh backend for each test; its base URL is also used to build the expected card image
     * URL.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    /** SMS "Good Morning": pages load as the user moves on (the last of a page and the first of the
     * next are not blank), copy / share / WhatsApp of a message, the template strip, "More"
     * categories, "Create card". */
    @Test
    public void messagesPageOnAndShareAndCreateCard() throws Exception {
        MainActivity main = Screens.launchMain();
        FragmentHolderActivity screen = Screens.open(main, 8, "Good Morning", 4, 1);
        ViewPager pager = screen.findViewById(R.id.message_pager);
        RecyclerView strip = screen.findViewById(R.id.eCard_recycler);
        // The adapter is only there once the first page has arrived; 5 is that page's message
        // count.
        Launcher.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // The position passed to open becomes the pager's current item.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, strip.getAdapter().getItemCount()); // the Birthday e-cards mapped to it

        // Three steps go from item 1 to item 4, the last of the five. Settling after each step
        // lets the smooth scroll end, so the next click starts from the new item.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.right).performClick();
            Screens.settle(screen);
        }
        // Reaching item 4 makes the screen ask for page 2, whose five messages bring the count to
        // 10.
        Launcher.waitFor(() -> pager.getAdapter().getCount() == 10);
        assertEquals("Sending sunshine your way.", // the last of the first page
                ((TextView) shownPage(pager).findViewById(R.id.message_text)).getText().toString());
        // One more step crosses into the second page at item 5, whose text must be filled in once
        // loaded.
        screen.findViewById(R.id.right).performClick();
        Screens.settle(screen);
        assertEquals(5, pager.getCurrentItem());
        View page = shownPage(pager);
        assertEquals("Wake up, dream big, work hard.", ((TextView) page.findViewById(R.id.message_text)).getText().toString());

        // Each action reads the text of the page it sits on, so all three are checked against the
        // same message.
        page.findViewById(R.id.copy_container).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Wake up, dream big, work hard.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.findViewById(R.id.share_container).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each check sees only
        // what its own click started.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Wake up, dream big, work hard.",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // This intent names one messaging app's package directly rather than going through a
        // chooser.
        page.findViewById(R.id.whatsapp_share_container).performClick();
        Intent whatsapp = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Wake up, dream big, work hard.", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // The popup opens on the main looper, so the looper is idled before its list is searched.
        screen.findViewById(R.id.more_container).performClick();
        Screens.idle();
        RecyclerView more = popupList(screen);
        assertEquals(3, more.getAdapter().getItemCount()); // the e-card categories
        // Position 1 of the popup list is the second category; picking it swaps the strip to that
        // category's two cards.
        Launcher.waitFor(() -> more.findViewHolderForAdapterPosition(1) != null);
        more.findViewHolderForAdapterPosition(1).itemView.performClick(); // Anniversary
        RecyclerView.Adapter cards = strip.getAdapter();
        Launcher.waitFor(() -> cards.getItemCount() == 2
                && strip.findViewHolderForAdapterPosition(0) != null);

        // With no card selected the button starts nothing, so the queue stays empty.
        screen.findViewById(R.id.create_card).performClick(); // no card chosen yet
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((CategoryItemViewHolder) strip.findViewHolderForAdapterPosition(0)).cardLayout.performClick();
        // After card 0 is picked, the editor gets the message text, that card's image URL and the
        // collection id 8 given to open.
        screen.findViewById(R.id.create_card).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Wake up, dream big, work hard.", editor.getStringExtra("TextMessages"));
        assertEquals(backend.server.getBaseUrl() + "images/card4.png", editor.getStringExtra("url"));
        assertEquals(8, editor.getIntExtra("Messages_CollectionID", 0));
    }

    /** A swipe off the last message while the next page loads asks for that page once; leaving the
     * screen while its first page loads and coming back loads it. */
    @Test
    public void pagesLoadOnceAndAgainAfterAStop() throws Exception {
        MainActivity main = Screens.launchMain();
        List<Runnable> held = new ArrayList<>(); // fetches wait here until released
        FragmentHolderActivity screen = Screens.open(main, 8, "Good Morning", 4, 3);
        ViewPager pager = screen.findViewById(R.id.message_pager);
        Launcher.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // From here each AsyncTask is added to held instead of running, so page 2 stays pending
        // through both the click and the swipe.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.findViewById(R.id.right).performClick(); // the last message: page 2 is asked for
        Screens.settle(screen);
        swipeLeft(pager); // on to the blank page while page 2 still loads
        Screens.settle(screen);
        release(held);
        // Waiting for at least 10 and then asserting exactly 10 shows page 2 was added once. Had
        // both the click and the swipe fetched it, another five would make 15.
        Launcher.waitFor(() -> pager.getAdapter().getCount() >= 10);
        Screens.settle(screen);
        assertEquals(10, pager.getAdapter().getCount());

        // Held again, so the new screen's first-page fetch is still pending when that screen
        // stops.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Utils.openFragmentActivity(main, 8, "Good Morning", 4, 1);
        // Built here instead of through Screens.start so that the controller stays at hand for the
        // lifecycle calls below.
        ActivityController<FragmentHolderActivity> again = Robolectric.buildActivity(FragmentHolderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        again.pause().stop(); // the user leaves while the first page loads
        release(held);
        // The fetch ends while the activity is stopped; idling delivers whatever it left on the
        // main looper before the restart.
        Screens.idle();
        // Once back, the pager must hold the first page's five messages and the create-card button
        // must be enabled.
        again.restart().resume();
        ViewPager pager2 = again.get().findViewById(R.id.message_pager);
        Launcher.waitFor(() -> pager2.getAdapter().getCount() == 5);
        assertTrue(again.get().findViewById(R.id.create_card).isEnabled());
    }

    static void release(List<Runnable> held) {
        // The override is dropped before draining. The held runnables then go to the AsyncTask
        // thread pool in the order they were caught, and the list is emptied for the next hold.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        held.clear();
    }

    /** A finger drags the pager most of its width to the left and lifts. */
    static void swipeLeft(ViewPager pager) {
        // The drag starts at 90% of the width, on the vertical middle.
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 7% each, 20 ms apart, carry the finger to 20% of the width; with a width of
        // 1000 it goes 900, 830 … 200 and lifts there at 220 ms.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.07f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.7f, y, 0));
    }

    /** The list of the popup window "More" opened. */
    static RecyclerView popupList(FragmentHolderActivity screen) {
        // The popup's views are looked for among all views the window manager holds, not just
        // under the activity's decor view; the first view holding the list wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.popup_recycler) != null) {
                return view.findViewById(R.id.popup_recycler);
            }
        }
        throw new AssertionError("no popup");
    }

    /** The page the pager shows: the child at its scroll position. */
    static View shownPage(ViewPager pager) {
        // The child shown is picked by position: a page is on screen when its left edge, less the
        // padding, equals the scroll offset. With pages 1080 wide and no page margin, item 5 sits
        // at 5400 and is shown when scrollX is 5400.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }
}
