/*
 * Turns a WhatsAppSticker.StickerPack, or its separate fields, into a model that Gson writes with
 * snake_case keys such as "tray_image_file". Both constructors store the string fields as given.
 * They build a fresh stickers list by wrapping each source sticker in this package's Sticker,
 * which also copies that sticker's emoji list, so the model shares no list with its source.
 * StickerPackCatalog builds one of these for each source pack.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerPack implements Serializable {

    @SerializedName("identifier")
    public String identifier;
    @SerializedName("name")
    public String name;
    @SerializedName("publisher")
    public String publisher;
    @SerializedName("tray_image_file")
    public String trayImageFile;
    @SerializedName("publisher_email")
    public String publisherEmail;
    @SerializedName("publisher_website")
    public String publisherWebsite;
    @SerializedName("privacy_policy_website")
    public String privacyPolicyWebsite;
    @SerializedName("license_agreement_website")
    public String licenseAgreementWebsite;
    @SerializedName("stickers")
    public List<Sticker> stickers;

    /**
     * Keeps the order of the given sticker list, and an empty list gives an empty stickers list. A
     * null list, or a source sticker with null emojis, throws NullPointerException while the loop
     * runs.
     */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, List<in.garritra.WhatsAppSticker.Sticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.stickers = new ArrayList<>();

        for (in.garritra.WhatsAppSticker.Sticker sticker : stickers) {
            Sticker s = new Sticker(sticker);
            this.stickers.add(s);
        }
    }

    /**
     * Reads the source stickers through getStickers() rather than a field, so the result holds
     * whatever that method returns, in the same order; a null return throws NullPointerException.
     */
    public StickerPack(in.garritra.WhatsAppSticker.StickerPack stickerPack) {
        this.identifier = stickerPack.identifier;
        this.name = stickerPack.name;
        this.publisher = stickerPack.publisher;
        this.trayImageFile = stickerPack.trayImageFile;
        this.publisherEmail = stickerPack.publisherEmail;
        this.publisherWebsite = stickerPack.publisherWebsite;
        this.privacyPolicyWebsite = stickerPack.privacyPolicyWebsite;
        this.licenseAgreementWebsite = stickerPack.licenseAgreementWebsite;
        this.stickers = new ArrayList<>();

        for (in.garritra.WhatsAppSticker.Sticker sticker : stickerPack.getStickers()) {
            Sticker s = new Sticker(sticker);
            this.stickers.add(s);
        }

    }
}
