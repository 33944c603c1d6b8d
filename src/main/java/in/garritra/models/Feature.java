/*
 * A feature entry with an Id, a name and an ordering value, listed in HomeResponse under
 * "Features".
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Feature implements Serializable {

    @SerializedName("Id")
    public int id;

    @SerializedName("Name")
    public String name;

    @SerializedName("Ordering")
    public int ordering;

}
