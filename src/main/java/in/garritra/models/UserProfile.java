/*
 * A user profile with a user id, package id, country code, email, name, profile picture and a
 * metadata string, mapped to JSON keys such as "user_id" and "ProfilePic".
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("PackageId")
    public String packageId;

    @SerializedName("CountryCode")
    public String countryCode;

    @SerializedName("Metadata")
    public String metadata;

    @SerializedName("Email")
    public String email;

    @SerializedName("UserName")
    public String userName;

    @SerializedName("ProfilePic")
    public String profilePic;


    /**
     * Leaves every field null, for callers that set the fields one by one afterwards.
     */
    public UserProfile() {
    }

    /**
     * The parameter order differs from the field order, with metadata last after profilePic, so
     * positional arguments must follow this signature.
     */
    public UserProfile(String userId, String packageId, String countryCode, String email, String userName, String profilePic, String metadata) {
        this.userId = userId;
        this.packageId = packageId;
        this.countryCode = countryCode;
        this.metadata = metadata;
        this.email = email;
        this.userName = userName;
        this.profilePic = profilePic;
    }
}
