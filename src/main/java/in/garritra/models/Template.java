/*
 * A template item with a name, image and thumbnail paths, a type and a price string, read from
 * JSON along with the inherited Id. The transient categoryId is skipped by both Gson and Java
 * serialization, so it reads back as 0 after a round trip.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Template extends BaseModel implements Serializable {

    @SerializedName("Name")
    public String name;

    @SerializedName("ImagePath")
    public String imagePath;

    @SerializedName("ThumbNail")
    public String thumbNail;

    @SerializedName("Type")
    public String type;

    /**
     * Selected is mapped to JSON too, so a value set with setSelected is written out whenever the
     * object is serialized; it stays false when the key is absent.
     */
    @SerializedName("Selected")
    public boolean selected = false;

    @SerializedName("Price")
    public String price;

    /** Category the template was shown in; set on stickers before a click opens that category. */
    public transient int categoryId;

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public String getName() {
        return name;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getThumbNail() {
        return thumbNail;
    }

    public boolean isSelected() {
        return selected;
    }
}
