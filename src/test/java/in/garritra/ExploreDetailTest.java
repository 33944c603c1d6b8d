/*
 * Drives the Explore tab end to end under Robolectric. Opening a feed card starts a detail list
 * scrolled to that card. Its Download button saves the image to external storage and registers it
 * in the media store. Its Share button opens a chooser without fetching the image again. Work that
 * finishes asynchronously, such as toasts and started activities, is polled with Launcher.waitFor.
 */
package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.fragments.ExploreFragment;
import in.garritra.viewholders.ExploreCardViewHolder;

@RunWith(RobolectricTestRunner.class)
public class ExploreDetailTest {

    /**
     * Answers the app's network calls; its request log is counted before and after sharing.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    /** The Explore tab's third card opens the full-size list there; Download saves and registers
     * the image; Share reuses the file and opens the chooser with the card's user. */
    @Test
    public void exploreDetailDownloadsAndShares() throws Exception {
        // Granted up front so the download can write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LegacyMediaStore.install();
        MainActivity main = Screens.launchMain();
        // Tab 7 is selected as the Explore tab; the loop below still finds the ExploreFragment by
        // type rather than assuming it.
        Launcher.find(main.getWindow().getDecorView(), TabLayout.class).getTabAt(7).select();
        Screens.settle(main);
        RecyclerView feed = null;
        // If no ExploreFragment is attached, feed stays null and the test fails on the next use.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExploreFragment) {
                feed = fragment.getView().findViewById(R.id.home_recycler);
            }
        }
        // Recorded so the detail list can be checked to hold the same number of cards.
        int cards = feed.getAdapter().getItemCount();
        // Position 2 is the third card; its click starts the detail activity, which Screens.start
        // then runs as a FragmentHolderActivity.
        feed.findViewHolderForAdapterPosition(2).itemView.performClick();
        FragmentHolderActivity detail = Screens.start(shadowOf(main).getNextStartedActivity(), FragmentHolderActivity.class);
        RecyclerView list = detail.findViewById(R.id.home_recycler);
        Screens.idle();
        assertEquals(cards, list.getAdapter().getItemCount()); // the cards the feed holds
        // The detail list opens scrolled to the clicked card, so position 2 is the first visible
        // row.
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        ExploreCardViewHolder card = (ExploreCardViewHolder) list.findViewHolderForAdapterPosition(2);
        card.primaryButton.performClick();
        Launcher.waitFor(() -> "Image Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(Environment.getExternalStorageDirectory(), "Garritra/Downloads/card2.png");
        assertTrue(file.length() > 0);
        // Exactly one media-store row must point at the file's path, showing the download was
        // registered and not just written.
        try (Cursor row = detail.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }

        int requests = backend.server.requests().size();
        card.secondaryButton.performClick();
        // A one-slot array lets the lambda store the intent it sees, since a lambda can only
        // capture effectively final locals.
        Intent[] chooser = new Intent[1];
        Launcher.waitFor(() -> (chooser[0] = shadowOf(detail).getNextStartedActivity()) != null);
        // The chooser intent carries the real share intent in EXTRA_INTENT.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("user-0003", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        assertEquals(requests, backend.server.requests().size()); // the downloaded file is reused
    }
}
