/*
 * A language with an Id and a name from JSON; LanguageData lists these under "Languages".
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Serializable {

    @SerializedName("Id")
    public int id;

    @SerializedName("Name")
    public String name;

    public int getId() {
        return id;
    }
}
