/*
 * Reads sticker packs back from the app's own content provider in two steps. The first query
 * returns one metadata row per pack, and each row becomes a StickerPack. A second query, keyed by
 * the pack identifier, then fetches that pack's stickers. All URIs come from one base content URI
 * built from the provider authority, and every cursor is closed before its method returns.
 */
package in.garritra.WhatsAppSticker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static in.garritra.WhatsAppSticker.StickerContentProvider.*;

/**
 * Loads the saved sticker packs through StickerContentProvider, the way WhatsApp reads them.
 */
public class StickerPackLoader {

    /** Returns an empty list when there are no packs. */
    public static List<StickerPack> loadStickerPacks(Context context) {
        List<StickerPack> stickerPacks = new ArrayList<>();
        // ContentResolver.query can return null, and then the caller gets an empty list rather
        // than an exception.
        Cursor cursor = context.getContentResolver().query(getProviderUri().buildUpon().appendPath(METADATA).build(), null, null, null, null);
        if (cursor == null)
            return stickerPacks;
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so one absent column stops the whole load instead of producing partial packs.
                // The argument order must match the StickerPack constructor.
                StickerPack stickerPack = new StickerPack(
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_IDENTIFIER_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_NAME_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_PUBLISHER_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(STICKER_PACK_ICON_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(PUBLISHER_EMAIL)),
                        cursor.getString(cursor.getColumnIndexOrThrow(PUBLISHER_WEBSITE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(PRIVACY_POLICY_WEBSITE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LICENSE_AGREEMENT_WEBSITE)));
                stickerPack.androidPlayStoreLink = cursor.getString(cursor.getColumnIndexOrThrow(ANDROID_APP_DOWNLOAD_LINK_IN_QUERY));
                stickerPack.iosAppStoreLink = cursor.getString(cursor.getColumnIndexOrThrow(IOS_APP_DOWNLOAD_LINK_IN_QUERY));
                // Each pack costs one more provider query, so loading N packs makes N+1 queries in
                // all.
                stickerPack.setStickers(loadStickers(context, stickerPack.identifier));
                stickerPacks.add(stickerPack);
            }
        } finally {
            // The cursor is closed even when a column lookup or a nested sticker query throws.
            cursor.close();
        }
        return stickerPacks;
    }

    private static List<Sticker> loadStickers(Context context, String identifier) {
        List<Sticker> stickers = new ArrayList<>();
        // appendPath encodes the identifier as a single path segment, so characters such as a
        // slash do not split it.
        Cursor cursor = context.getContentResolver().query(getProviderUri().buildUpon().appendPath(STICKERS).appendPath(identifier).build(), null, null, null, null);
        if (cursor == null)
            return stickers;
        try {
            while (cursor.moveToNext()) {
                String emojis = cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_EMOJI_IN_QUERY));
                List<String> emojiList = new ArrayList<>();
                // The emoji column is one comma-separated string with no trimming, so "a,b"
                // becomes ["a","b"] and "a, b" keeps the space. String.split drops trailing empty
                // parts, so "a,," becomes ["a"].
                if (!TextUtils.isEmpty(emojis))
                    emojiList.addAll(Arrays.asList(emojis.split(",")));
                stickers.add(new Sticker(cursor.getString(cursor.getColumnIndexOrThrow(STICKER_FILE_NAME_IN_QUERY)), emojiList));
            }
        } finally {
            cursor.close();
        }
        return stickers;
    }

    private static Uri getProviderUri() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(CONTENT_PROVIDER_AUTHORITY).build();
    }

    /** The provider URI of a file of a pack: a sticker or the tray icon. */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        return getProviderUri().buildUpon().appendPath(STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build();
    }
}
