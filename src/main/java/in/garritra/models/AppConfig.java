/*
 * Holds app configuration that Gson reads from JSON, where each @SerializedName gives the JSON key
 * for its field, so renaming a Java field keeps the wire format but changing an annotation does
 * not. Keys missing from the JSON leave the field at its default: null, 0 or false.
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable {

    @SerializedName("Value")
    public String value;

    @SerializedName("status")
    public int status;

    @SerializedName("APKUrl")
    public String apkUrl;

    @SerializedName("RefreshTimer")
    public int refreshTimer;

    @SerializedName("MasterAppMaintenance")
    public boolean masterAppMaintenance;

    @SerializedName("PopUpShow")
    public boolean popUpShow;

    @SerializedName("param1")
    public String extraParam;

    public String getValue() {
        return value;
    }

    public int getStatus() {
        return status;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getRefreshTimer() {
        return refreshTimer;
    }

    public boolean isMasterAppMaintenance() {
        return masterAppMaintenance;
    }

    public boolean isPopUpShow() {
        return popUpShow;
    }
}
