package in.garritra.WhatsAppSticker;

import android.app.Activity;

/**
 * Makes a pack's sticker and tray files reachable through StickerContentProvider before the pack
 * is shown or offered to WhatsApp.
 */
public class StickerPackRegistry {

    /**
     * Call this before starting StickerPackDetailsActivity, which loads the tray and sticker
     * images through these provider URIs.
     */
    public static void register(Activity activity, StickerPack stickerPack) {
        StickerContentProvider.addAssetUris(stickerPack);
    }
}
