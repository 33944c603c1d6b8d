/*
 * A named category from JSON with its inherited Id, an SMSId and the Template list under
 * "Templates". HomeResponse uses it for wallpapers, jokes, SMS, stickers, e-cards and statuses.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Category extends BaseModel implements Serializable {

    @SerializedName("Name")
    public String name;

    @SerializedName("SMSId")
    public int smsId;

    @SerializedName("Templates")
    public List<Template> templates;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Template> getTemplates() {
        return templates;
    }
}
