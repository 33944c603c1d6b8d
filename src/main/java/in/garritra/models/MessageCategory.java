/*
 * Holds a category's Message list and its e-card Template list from JSON, with the value of
 * "ECardCatId" read into categoryId.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageCategory implements Serializable {

    @SerializedName("Messages")
    public List<Message> messages;

    @SerializedName("ECards")
    public List<Template> ecards;

    @SerializedName("ECardCatId")
    public int categoryId;

    public List<Message> getMessages() {
        return messages;
    }
}
