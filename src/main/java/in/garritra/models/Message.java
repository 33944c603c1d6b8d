/*
 * One message whose text comes from the JSON key "Text"; MessageCategory and MessageCollection
 * hold lists of these.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {

    @SerializedName("Text")
    public String text;

    public String getText() {
        return text;
    }
}
