package in.garritra.WhatsAppSticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import in.garritra.Helpers.StickerPackHelper;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    /** WhatsApp's reads of the provider: the packs, a pack's stickers, then each file. */
    @Test
    public void whatsAppReadsTheSavedPacksTheirStickersAndFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // first use saves the app's own pack
        new StickerPackHelper(activity).loadContents();
        ContentResolver whatsApp = app.getContentResolver();
        String provider = "content://in.garritra.stickercontentprovider/";

        try (Cursor packs = whatsApp.query(Uri.parse(provider + "metadata"), null, null, null, null)) {
            assertEquals(1, packs.getCount());
            packs.moveToFirst();
            assertEquals("Garritra", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("Garritra", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray_icon.png", packs.getString(packs.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        try (Cursor stickers = whatsApp.query(Uri.parse(provider + "stickers/Garritra"), null, null, null, null)) {
            assertEquals(3, stickers.getCount());
            stickers.moveToFirst();
            assertEquals("good_morning.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
        }
        for (String file : new String[]{"good_morning.webp", "tray_icon.png"}) {
            try (AssetFileDescriptor fd = whatsApp.openAssetFileDescriptor(Uri.parse(provider + "stickers_asset/Garritra/" + file), "r");
                 InputStream served = fd.createInputStream();
                 InputStream asset = app.getAssets().open(file)) {
                byte[] bytes = served.readAllBytes();
                assertTrue(bytes.length > 0);
                assertArrayEquals(asset.readAllBytes(), bytes);
            }
        }
    }

}
