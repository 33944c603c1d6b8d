/*
 * A sticker's image file name and emoji list, keyed for JSON as "image_file" and "emojis".
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sticker implements Serializable {

    @SerializedName("image_file")
    public String imageFile;

    @SerializedName("emojis")
    public List<String> emojis;

    /**
     * Copies the emoji list into a new ArrayList, so later changes to the caller's list do not
     * reach this sticker; a null list throws NullPointerException.
     */
    public Sticker(String imageFile, List<String> emojis) {
        this.imageFile = imageFile;
        this.emojis = new ArrayList<>(emojis);
    }

    public Sticker(in.garritra.WhatsAppSticker.Sticker sticker) {
        imageFile = sticker.imageFileName;
        emojis = new ArrayList<>(sticker.emojis);
    }
}
