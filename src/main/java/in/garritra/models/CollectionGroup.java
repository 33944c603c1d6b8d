/*
 * Groups the MessageCollection entries under "Data" with one Id and an ordering number;
 * HomeResponse lists these as "Home".
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CollectionGroup extends BaseModel implements Serializable {

    @SerializedName("Ordering")
    public int ordering;

    @SerializedName("Data")
    public List<MessageCollection> collections;

}
