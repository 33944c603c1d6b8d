/*
 * A named message collection from JSON with an Id, a label from "collectionName" and a Message
 * list. Gson turns the "collectionType" value into a CollectionType constant, or into null when no
 * constant matches.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import in.garritra.enums.CollectionType;

public class MessageCollection implements Serializable {

    @SerializedName("Id")
    public int id;

    @SerializedName("Name")
    public String name;

    @SerializedName("collectionName")
    public String label;

    @SerializedName("collectionType")
    public CollectionType type;

    @SerializedName("Messages")
    public List<Message> messages;

}
