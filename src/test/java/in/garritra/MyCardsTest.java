/*
 * Checks the saved-images screen through Robolectric. It covers saved cards in the grid, the
 * full-screen viewer's share and delete, opening a saved background in the editor, a root folder
 * blocked by a file, and the tabs after the activity is recreated. Tests write small PNG files
 * under external storage and the app's files folder, and png sets each file's modified time so the
 * grids' newest-first order is known. They then start the app and open the screen from the main
 * screen's button. Before each test the view models' shared factory is cleared.
 */
package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.arch.lifecycle.ViewModelProvider;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.Helpers.FileHelper;
import in.garritra.ImageEditor.EditorActivity;
import in.garritra.fragments.SavedBackgroundsFragment;
import in.garritra.fragments.SavedCardsFragment;
import in.garritra.viewholders.GridViewHolder;

@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

    /**
     * Each test gets its own running backend.
     */
    @Rule
    public ServerRule backend = new ServerRule();

    /** The view models' factory is a static made once per JVM, holding the first test's application. */
    @Before
    public void freshViewModelFactory() throws Exception {
        // A static field, so set takes null as its target and the factory it held is dropped.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** My Cards: the saved cards open in the viewer, which shares and deletes (the deleted one
     * leaves the grid, and a later tap opens the card tapped); a saved background opens the editor. */
    @Test
    public void savedCardsViewShareDeleteAndBackgroundOpensEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LegacyMediaStore.install();
        File cards = new File(Environment.getExternalStorageDirectory(), "Garritra/My Cards");
        // Ages of 1 to 4 minutes order the grid card0, card1, card2, card3, so position n is card
        // n until one is deleted.
        File[] saved = {png(cards, "card0.png", 1), png(cards, "card1.png", 2), png(cards, "card2.png", 3), png(cards, "card3.png", 4)};
        // The background goes in the app's own files folder, apart from the cards folder.
        File background = png(RuntimeEnvironment.getApplication().getFilesDir(), "background.png", 1);
        MainActivity main = Screens.launchMain();

        main.findViewById(R.id.my_cards).performClick();
        FragmentHolderActivity screen = Screens.start(shadowOf(main).getNextStartedActivity(), FragmentHolderActivity.class);
        RecyclerView grid = grid(screen, SavedCardsFragment.class);
        // Waits until all four rows, down to position 3, are laid out before any tap.
        Launcher.waitFor(() -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(3) != null);

        ((GridViewHolder) grid.findViewHolderForAdapterPosition(1)).imageView.performClick();
        Screens.idle();
        // The viewer opens on the tapped position, 1, which is card1.
        ViewPager viewer = screen.getSupportFragmentManager().findFragmentByTag("ImageViewerFragment").getView().findViewById(R.id.pager);
        assertEquals(1, viewer.getCurrentItem());
        screen.findViewById(R.id.share).performClick();
        // A one-element array, because a lambda cannot assign a local; the chooser is started
        // after the click returns, so it is polled for.
        Intent[] chooser = new Intent[1];
        Launcher.waitFor(() -> (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The wrapped intent carries the image as a stream URI.
        assertNotNull(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.delete_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming drops card1 from the grid, 4 rows to 3, and from disk.
        Launcher.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertFalse(saved[1].exists());
        // Back leaves the viewer for the grid.
        screen.onBackPressed();
        Screens.idle();
        ((GridViewHolder) grid.findViewHolderForAdapterPosition(1)).imageView.performClick(); // now card2
        Screens.idle();
        // The grid is now card0, card2, card3, so position 1 is card2, and the viewer again shows
        // item 1, its place in the shorter list.
        viewer = screen.getSupportFragmentManager().findFragmentByTag("ImageViewerFragment").getView().findViewById(R.id.pager);
        assertEquals(1, viewer.getCurrentItem());

        // The backgrounds tab uses the same recycler id, so grid tells the tabs apart by fragment
        // class.
        RecyclerView backgrounds = grid(screen, SavedBackgroundsFragment.class);
        Launcher.waitFor(() -> backgrounds.findViewHolderForAdapterPosition(0) != null);
        ((GridViewHolder) backgrounds.findViewHolderForAdapterPosition(0)).imageView.performClick();
        // A background opens the editor at once with the file's path, without the viewer.
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(background.getPath(), editor.getStringExtra("path"));
    }

    /** My Cards when its folders cannot be made (a file holds their place): no cards, no crash. */
    @Test
    public void noCardsWhenTheFoldersCannotBeMade() throws Exception {
        // A plain file with the root folder's name means its subfolders cannot be created.
        File root = new File(Environment.getExternalStorageDirectory(), "Garritra");
        // The parent is made first so that createNewFile can succeed.
        root.getParentFile().mkdirs();
        assertTrue(root.createNewFile());
        // The listing must come back as an empty list rather than throw.
        assertTrue(FileHelper.listAllCardImages().isEmpty());
    }

    /** After a rotation the tabs on top show their pages; sharing after the last card was deleted
     * does nothing. */
    @Test
    public void rotatedTabsShowCardsAndShareWithNoCardLeft() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LegacyMediaStore.install();
        png(new File(Environment.getExternalStorageDirectory(), "Garritra/My Cards"), "card0.png", 1);
        MainActivity main = Screens.launchMain();
        main.findViewById(R.id.my_cards).performClick();
        // Kept as a controller so the activity can be recreated, as a rotation does.
        ActivityController<FragmentHolderActivity> controller = Robolectric.buildActivity(FragmentHolderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Screens.idle();
        controller.recreate();
        Screens.idle();
        FragmentHolderActivity screen = controller.get();
        // The recreated activity's tabs fragment is found by tag; its pages may attach later, so
        // the recycler is polled for.
        View tabs = screen.getSupportFragmentManager().findFragmentByTag("MyCardsTabs").getView();
        Launcher.waitFor(() -> tabs.findViewById(R.id.wallpaper_recycler) != null);
        RecyclerView grid = tabs.findViewById(R.id.wallpaper_recycler);
        Launcher.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);

        ((GridViewHolder) grid.findViewHolderForAdapterPosition(0)).imageView.performClick();
        Screens.idle();
        screen.findViewById(R.id.delete_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the only card empties the grid.
        Launcher.waitFor(() -> grid.getAdapter().getItemCount() == 0);
        // With no card left, share must start no activity.
        screen.findViewById(R.id.share).performClick();
        Screens.idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The tab's fragment, wherever the pager's fragment manager keeps it. */
    static RecyclerView grid(FragmentHolderActivity screen, Class<? extends Fragment> tab) {
        // A copy, since the loop appends child fragments to it. An index loop over the growing
        // list visits fragments breadth-first, each one's children after all fragments found so
        // far; a for-each would throw ConcurrentModificationException on the append.
        List<Fragment> fragments = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (tab.isInstance(fragments.get(i))) {
                // The first fragment of the class wins, and its recycler is the grid.
                return fragments.get(i).getView().findViewById(R.id.wallpaper_recycler);
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        // Reached only when no fragment at any depth matches.
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** A saved image, {@code age} minutes old (the grids show the newest first). */
    static File png(File dir, String name, int age) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 PNG is written; the stream closes before the timestamp is set.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Backdates the file: age 3 gives now minus 180000 ms. The L keeps the product in long.
        file.setLastModified(System.currentTimeMillis() - age * 60000L);
        return file;
    }
}
