/*
 * Holds one sticker's file name and emoji list and makes it Parcelable, so it can travel inside an
 * Intent or Bundle. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them, file name first and then the emoji list, so the two must change together.
 */
package in.garritra.WhatsAppSticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker of a pack: its file name inside the pack folder and its emojis. models.Sticker is
 * its Gson copy.
 */
public class Sticker implements Parcelable {

    public String imageFileName;
    public List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        // createStringArrayList pairs with writeStringList below; a null list written there reads
        // back as null.
        emojis = in.createStringArrayList();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
    }
}
