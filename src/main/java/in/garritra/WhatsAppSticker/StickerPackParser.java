/*
 * Deserialises the JSON catalog with Gson, then copies each catalog entry into this package's
 * StickerPack together with its Sticker list. Gson read failures are rethrown as IOException, and
 * malformed JSON is rethrown as IllegalStateException.
 */
package in.garritra.WhatsAppSticker;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import in.garritra.models.StickerPackCatalog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads contents.json, the Gson form of models.StickerPackCatalog that StickerPackHelper writes,
 * back into StickerPacks. Each pack gets the catalog's store links.
 */
public class StickerPackParser {

    public static List<StickerPack> parseStickerPacks(InputStream contentsInputStream) throws IOException, IllegalStateException {
        StickerPackCatalog catalog;
        try {
            // The stream is decoded as UTF-8 and is not closed here, so the caller still owns it.
            catalog = new Gson().fromJson(new InputStreamReader(contentsInputStream, "UTF-8"), StickerPackCatalog.class);
        } catch (JsonIOException e) {
            throw new IOException(e);
        } catch (JsonParseException e) {
            throw new IllegalStateException("contents.json is not a sticker pack catalog", e);
        }

        List<StickerPack> stickerPacks = new ArrayList<>();
        // An empty file gives no catalog and so no packs.
        if (catalog == null || catalog.stickerPacks == null)
            return stickerPacks;

        // The model types are fully qualified because this package has classes with the same
        // simple names.
        for (in.garritra.models.StickerPack entry : catalog.stickerPacks) {
            StickerPack stickerPack = new StickerPack(entry.identifier, entry.name, entry.publisher, entry.trayImageFile, entry.publisherEmail, entry.publisherWebsite, entry.privacyPolicyWebsite, entry.licenseAgreementWebsite);
            stickerPack.androidPlayStoreLink = catalog.androidPlayStoreLink;
            stickerPack.iosAppStoreLink = catalog.iosAppStoreLink;

            List<Sticker> stickers = new ArrayList<>();
            // When an entry has no stickers list, the pack gets an empty list instead of null.
            if (entry.stickers != null) {
                for (in.garritra.models.Sticker s : entry.stickers) {
                    // Null emojis become an empty list, so every Sticker holds a non-null list.
                    stickers.add(new Sticker(s.imageFile, s.emojis != null ? s.emojis : new ArrayList<String>()));
                }
            }
            stickerPack.setStickers(stickers);
            stickerPacks.add(stickerPack);
        }
        return stickerPacks;
    }
}
