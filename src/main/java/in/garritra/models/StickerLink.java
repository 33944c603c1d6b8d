/*
 * Pairs one Sticker with a url under the JSON keys "url" and "stickers"; the no-argument
 * constructor leaves both null.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StickerLink implements Serializable {

    @SerializedName("url")
    public String url;
    @SerializedName("stickers")
    public Sticker sticker;

    public StickerLink() {
    }

    public StickerLink(Sticker sticker, String url) {

        this.sticker = sticker;
        this.url = url;
    }
}
