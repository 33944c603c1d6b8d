/*
 * Carries a pack's identity, publisher details, store links and sticker list, and makes the whole
 * pack Parcelable so it can be put in an Intent. The eight-argument constructor leaves the two
 * store links and the sticker list null until they are assigned through the public fields or
 * setStickers. The Parcel constructor must read the ten strings and then the sticker list in
 * exactly the order writeToParcel writes them.
 */
package in.garritra.WhatsAppSticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A sticker pack as the app builds it and hands it to StickerPackDetailsActivity. models.StickerPack
 * is its Gson copy, written to contents.json.
 */
public class StickerPack implements Parcelable {

    public String identifier;
    public String name;
    public String publisher;
    /**
     * A file name only; StickerContentProvider resolves it inside the folder named by the pack
     * identifier.
     */
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;

    /**
     * Not set by the constructor, so they stay null unless assigned; null values are parcelled and
     * read back as null.
     */
    public String androidPlayStoreLink;
    public String iosAppStoreLink;

    /**
     * Unlike the other fields this one is private, so it is read and replaced only through
     * getStickers and setStickers. It may be null, and StickerContentProvider checks for that.
     */
    private List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        publisherEmail = in.readString();
        publisherWebsite = in.readString();
        privacyPolicyWebsite = in.readString();
        licenseAgreementWebsite = in.readString();
        androidPlayStoreLink = in.readString();
        iosAppStoreLink = in.readString();
        // createTypedArrayList pairs with writeTypedList and rebuilds each Sticker through
        // Sticker.CREATOR.
        stickers = in.createTypedArrayList(Sticker.CREATOR);
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter the pack.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Stores the given list as it is, without copying it.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(publisherEmail);
        dest.writeString(publisherWebsite);
        dest.writeString(privacyPolicyWebsite);
        dest.writeString(licenseAgreementWebsite);
        dest.writeString(androidPlayStoreLink);
        dest.writeString(iosAppStoreLink);
        // Written last, so it must stay last in the Parcel constructor too.
        dest.writeTypedList(stickers);
    }
}
