package in.garritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import in.garritra.Activities.FragmentHolderActivity;
import in.garritra.Activities.MainActivity;
import in.garritra.ImageEditor.EditorActivity;
import in.garritra.viewholders.GridViewHolder;

@RunWith(RobolectricTestRunner.class)
public class WallpapersAndCardsTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /** Wallpapers "Nature": the grid (premium marked), the preview sets the wallpaper and opens
     * the editor; e-cards "Birthday": a tap opens the editor with the card. */
    @Test
    public void wallpaperPreviewSetsAndEditsAndECardOpensEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        MainActivity main = Screens.launchMain();

        FragmentHolderActivity wallpapers = Screens.open(main, 6, "Nature", 3, 1);
        RecyclerView grid = wallpapers.findViewById(R.id.wallpaper_recycler);
        Launcher.waitFor(() -> grid.getAdapter().getItemCount() == 2
                && grid.findViewHolderForAdapterPosition(1) != null);
        GridViewHolder regular = (GridViewHolder) grid.findViewHolderForAdapterPosition(0);
        GridViewHolder premium = (GridViewHolder) grid.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, regular.premiumIcon.getVisibility());
        assertEquals(View.VISIBLE, premium.premiumIcon.getVisibility());

        premium.container.performClick();
        Screens.idle();
        DialogFragment preview = (DialogFragment) wallpapers.getSupportFragmentManager().findFragmentByTag("dialog");
        ImageView image = preview.getView().findViewById(R.id.wallpaper);
        Launcher.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        preview.getView().findViewById(R.id.set_Wallpaper).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.both));
        Launcher.waitFor(() -> "Wallpaper Set".equals(ShadowToast.getTextOfLatestToast()));
        WallpaperManager manager = WallpaperManager.getInstance(wallpapers);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));

        preview.getView().findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(wallpapers).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(backend.server.getBaseUrl() + "images/wall2.png", edit.getStringExtra("url"));
        assertEquals("PREMIUM", edit.getStringExtra("Collection_Type"));

        FragmentHolderActivity cards = Screens.open(main, 1, "Birthday", 1, 0);
        RecyclerView cardGrid = cards.findViewById(R.id.wallpaper_recycler);
        Launcher.waitFor(() -> cardGrid.findViewHolderForAdapterPosition(2) != null);
        ((GridViewHolder) cardGrid.findViewHolderForAdapterPosition(2)).container.performClick();
        Intent editor = shadowOf(cards).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(backend.server.getBaseUrl() + "images/card3.png", editor.getStringExtra("url"));
        assertEquals("ECards", editor.getStringExtra("FragmentName"));
        assertEquals(1, editor.getIntExtra("Collection_id", 0));
    }
}
