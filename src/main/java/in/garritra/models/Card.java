/*
 * A card record with a user GUID, a thumbnail path and a full path under the JSON keys shown, plus
 * the inherited Id.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card extends BaseModel implements Serializable {

    @SerializedName("UserGuid")
    public String userGuid;

    @SerializedName("CardThumbPath")
    public String cardThumbPath;

    @SerializedName("CardPath")
    public String cardPath;

}
