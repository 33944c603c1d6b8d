package in.garritra.WhatsAppSticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the packs saved in StickersData/contents.json (under the app's external files directory)
 * and their sticker and tray files to WhatsApp. The file is read again on every call, because
 * StickerPackHelper saves it and reads it straight back through this provider.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Must equal the authority under which the provider is declared; StickerPackDetailsActivity
     * sends this value in its enable intent.
     */
    public static final String CONTENT_PROVIDER_AUTHORITY = "in.garritra.stickercontentprovider";

    /**
     * Column names of the metadata cursor built by getPackInfo, declared in that cursor's column
     * order.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    public static final String ANIMATED_STICKER_PACK = "animated_sticker_pack";

    /**
     * Column names of the per-pack cursor built by getStickersForAStickerPack.
     */
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    public static final String METADATA = "metadata";
    public static final String STICKERS = "stickers";
    public static final String STICKERS_ASSET = "stickers_asset";

    /**
     * Match codes returned by URI_MATCHER; none of them equals UriMatcher.NO_MATCH, which is -1.
     */
    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;
    private static final int STICKER_PACK_TRAY_ICON_CODE = 5;

    // The asset paths (codes 4 and 5) are added per file, by StickerPackHelper and by addAssetUris.
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // metadata with no further segment lists all packs.
        URI_MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, METADATA, METADATA_CODE);
        // The * wildcard matches exactly one segment, which is read as the pack identifier.
        URI_MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        URI_MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, STICKERS + "/*", STICKERS_CODE);
    }

    @Override
    public boolean onCreate() {
        // An early read adds the file URIs of packs already on disk; the returned list is not
        // needed here.
        getStickerPackList();
        return true;
    }

    /** Adds the URIs of a pack's sticker files (code 4) and tray icon (code 5) to URI_MATCHER. */
    static void addAssetUris(StickerPack stickerPack) {
        // A pack with no sticker list still gets its tray icon URI added below.
        if (stickerPack.getStickers() != null) {
            for (Sticker sticker : stickerPack.getStickers()) {
                // For example, a pack with identifier 7 and sticker a.webp adds
                // stickers_asset/7/a.webp under code 4.
                URI_MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, STICKERS_ASSET + "/" + stickerPack.identifier + "/" + sticker.imageFileName, STICKERS_ASSET_CODE);
            }
        }
        // The tray file shares the same prefix and gets code 5, so getType reports it as PNG
        // rather than WebP.
        URI_MATCHER.addURI(CONTENT_PROVIDER_AUTHORITY, STICKERS_ASSET + "/" + stickerPack.identifier + "/" + stickerPack.trayImageFile, STICKER_PACK_TRAY_ICON_CODE);
    }

    private File getStickersDir() {
        // getExternalFilesDir needs the attached Context and can return null when shared storage
        // is not available.
        return getContext().getExternalFilesDir("StickersData");
    }

    /** Reads the current contents.json; a missing or unreadable file gives no packs. */
    private List<StickerPack> getStickerPackList() {
        List<StickerPack> stickerPacks = new ArrayList<>();
        File contentFile = new File(getStickersDir(), "contents.json");
        // A missing file returns the empty list before any URI is added.
        if (!contentFile.exists())
            return stickerPacks;
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream stream = new FileInputStream(contentFile)) {
            stickerPacks = StickerPackParser.parseStickerPacks(stream);
        } catch (IOException | IllegalStateException e) {
            Log.e("StickerContentProvider", "contents.json could not be read", e);
        }
        // Runs on every read, so packs saved since the previous read become matchable in
        // openAssetFile.
        for (StickerPack stickerPack : stickerPacks) {
            addAssetUris(stickerPack);
        }
        return stickerPacks;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The packs are re-read first, so the match below sees the URIs and metadata of the latest
        // save.
        List<StickerPack> stickerPacks = getStickerPackList();
        final int code = URI_MATCHER.match(uri);
        if (code == METADATA_CODE) {
            return getPackInfo(stickerPacks);
        } else if (code == METADATA_CODE_FOR_SINGLE_PACK) {
            List<StickerPack> singlePack = new ArrayList<>();
            // An unknown identifier gives a cursor with all the columns but no rows, not an error.
            StickerPack stickerPack = findStickerPack(stickerPacks, uri.getLastPathSegment());
            if (stickerPack != null)
                singlePack.add(stickerPack);
            return getPackInfo(singlePack);
        } else if (code == STICKERS_CODE) {
            // An unknown identifier passes null, which getStickersForAStickerPack turns into an
            // empty cursor.
            return getStickersForAStickerPack(findStickerPack(stickerPacks, uri.getLastPathSegment()));
        } else {
            // Asset URIs (codes 4 and 5) also land here and are rejected, since files are served
            // only through openAssetFile.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private StickerPack findStickerPack(List<StickerPack> stickerPacks, String identifier) {
        for (StickerPack stickerPack : stickerPacks) {
            // The comparison is exact and case-sensitive, and with duplicate identifiers the first
            // pack in the list wins.
            if (stickerPack.identifier.equals(identifier))
                return stickerPack;
        }
        return null;
    }

    private Cursor getPackInfo(List<StickerPack> stickerPacks) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                STICKER_PACK_IDENTIFIER_IN_QUERY,
                STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY,
                ANDROID_APP_DOWNLOAD_LINK_IN_QUERY,
                IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                PUBLISHER_EMAIL,
                PUBLISHER_WEBSITE,
                PRIVACY_POLICY_WEBSITE,
                LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION,
                AVOID_CACHE,
                ANIMATED_STICKER_PACK
        });
        for (StickerPack stickerPack : stickerPacks) {
            // Row values follow the column order above. The icon column holds the tray file name,
            // not a URI, and the last three columns hold the same fixed values for every pack.
            cursor.addRow(new Object[]{
                    stickerPack.identifier,
                    stickerPack.name,
                    stickerPack.publisher,
                    stickerPack.trayImageFile,
                    stickerPack.androidPlayStoreLink,
                    stickerPack.iosAppStoreLink,
                    stickerPack.publisherEmail,
                    stickerPack.publisherWebsite,
                    stickerPack.privacyPolicyWebsite,
                    stickerPack.licenseAgreementWebsite,
                    "1",
                    0,
                    0
            });
        }
        return cursor;
    }

    private Cursor getStickersForAStickerPack(StickerPack stickerPack) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
        if (stickerPack != null && stickerPack.getStickers() != null) {
            for (Sticker sticker : stickerPack.getStickers()) {
                // Emojis are joined with commas, so a list of a and b becomes the single string
                // a,b.
                cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Refreshes URI_MATCHER so the files of a pack saved after the last read are recognised.
        getStickerPackList();
        final int code = URI_MATCHER.match(uri);
        List<String> pathSegments = uri.getPathSegments();
        // Both a file match code and the three-segment shape are required before the second and
        // third segments are used as folder and file names.
        if ((code != STICKERS_ASSET_CODE && code != STICKER_PACK_TRAY_ICON_CODE) || pathSegments.size() != 3)
            throw new FileNotFoundException("Unknown URI: " + uri);

        // stickers_asset/<pack identifier>/<file name> is the file <pack identifier>/<file name>
        File file = new File(new File(getStickersDir(), pathSegments.get(1)), pathSegments.get(2));
        // ParcelFileDescriptor.open throws FileNotFoundException for a missing file, and it
        // propagates to the caller. A start of 0 with UNKNOWN_LENGTH exposes the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case METADATA_CODE:
                // The dir types describe multi-row cursors, and the item type describes a single
                // pack.
                return "vnd.android.cursor.dir/vnd." + CONTENT_PROVIDER_AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + CONTENT_PROVIDER_AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + CONTENT_PROVIDER_AUTHORITY + "." + STICKERS;
            // The file types come from the match code alone; the file's contents are not checked.
            case STICKERS_ASSET_CODE:
                return "image/webp";
            case STICKER_PACK_TRAY_ICON_CODE:
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes through the provider are refused; all three write methods throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
