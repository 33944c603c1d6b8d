/*
 * Wraps the list of Card objects found under the JSON key "Data", next to the inherited Id.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CardCollection extends BaseModel implements Serializable {

    @SerializedName("Data")
    public List<Card> cards;
}
