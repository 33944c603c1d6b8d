/*
 * Supplies the integer record id from the JSON key "Id" to Card, CardCollection, Category,
 * CollectionGroup and Template, which extend it.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

    @SerializedName("Id")
    public int recordId;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
