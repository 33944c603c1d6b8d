package in.garritra.WhatsAppSticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import in.garritra.Helpers.StickerPackHelper;
import in.garritra.Launcher;
import in.garritra.R;
import in.garritra.ServerRule;
import in.garritra.models.StickerPackCatalog;

@RunWith(RobolectricTestRunner.class)
public class MyStickersTest {

    @Rule
    public ServerRule backend = new ServerRule();

    /**
     * My Stickers on the main screen: with no packs it says so (storage not yet allowed); once
     * allowed, the only pack opens directly; with two, EntryActivity lists them.
     */
    @Test
    public void myStickersSaysNoneOpensTheOnlyPackOrListsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Launcher.launch(8).get(1);

        main.findViewById(R.id.fab).performClick();
        assertEquals("No Sticker File created Yet!", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(52, request.requestCode);

        // a second tap while the prompt is open: Android answers it at once with empty arrays
        main.findViewById(R.id.fab).performClick();

        // the user allows storage: the app's first pack is saved and, being the only one, opened
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(52, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        Activity only = Robolectric.buildActivity(EntryActivity.class, entry).setup().get();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Garritra", details.<StickerPack>getParcelableExtra("sticker_pack").identifier);
        assertTrue(only.isFinishing());

        // a second pack: the list
        StickerPackHelper helper = new StickerPackHelper(main);
        StickerPack second = new StickerPack("Second", "Second", "publisher.example", "tray_icon.png", "", "", "", "");
        second.setStickers(helper.getStickerPacks().get(0).getStickers());
        helper.stickerPacks.add(second);
        helper.saveContents(new StickerPackCatalog(helper.stickerPacks));
        Activity list = Robolectric.buildActivity(EntryActivity.class, new Intent(app, EntryActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packs = list.findViewById(R.id.sticker_pack_list);
        assertEquals(2, packs.getAdapter().getItemCount());
        packs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Second", shadowOf(list).getNextStartedActivity().<StickerPack>getParcelableExtra("sticker_pack").name);
    }
}
