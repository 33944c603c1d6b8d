/*
 * Collects StickerPack models under "sticker_packs" together with the Play Store and App Store
 * links, which start as empty strings.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerPackCatalog implements Serializable {

    @SerializedName("android_play_store_link")
    public String androidPlayStoreLink = "";

    @SerializedName("ios_app_store_link")
    public String iosAppStoreLink = "";

    @SerializedName("sticker_packs")
    public List<StickerPack> stickerPacks;

    /**
     * Copies the given pack list, and a null list becomes an empty one. The links are stored as
     * given, so a null argument replaces the empty-string default.
     */
    public StickerPackCatalog(String androidPlayStoreLink, String iosAppStoreLink, List<StickerPack> stickerPacks) {
        this.androidPlayStoreLink = androidPlayStoreLink;
        this.iosAppStoreLink = iosAppStoreLink;
        this.stickerPacks = stickerPacks != null ? new ArrayList<>(stickerPacks) : new ArrayList<>();
    }

    /**
     * Each pass overwrites both links with those of the current pack, so the last pack wins: for
     * packs A then B, the catalog keeps B's links. An empty list keeps both links as empty
     * strings.
     */
    public StickerPackCatalog(List<in.garritra.WhatsAppSticker.StickerPack> stickerPacks) {
        this.stickerPacks = new ArrayList<>();


        for (in.garritra.WhatsAppSticker.StickerPack stickerPack : stickerPacks) {
            androidPlayStoreLink = stickerPack.androidPlayStoreLink;
            iosAppStoreLink = stickerPack.iosAppStoreLink;
            StickerPack sp = new StickerPack(stickerPack);
            this.stickerPacks.add(sp);
        }
    }
}
