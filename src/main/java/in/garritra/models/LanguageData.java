/*
 * Holds the Language entries read from "Languages", plus the string under the JSON key "param1",
 * which is kept in extra.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LanguageData implements Serializable {

    @SerializedName("param1")
    public String extra;

    @SerializedName("Languages")
    public List<Language> languages;

    public List<Language> getLanguages() {
        return languages;
    }

}
