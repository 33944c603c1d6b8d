/*
 * Holds the Template list found under the JSON key "results".
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResults {

    @SerializedName("results")
    public List<Template> results;
}
