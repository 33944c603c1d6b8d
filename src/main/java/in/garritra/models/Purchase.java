/*
 * A purchase record that Gson writes and reads with order, package and product ids, a start time,
 * a state, a token and a user id, under the PascalCase keys shown and "User_id".
 */
package in.garritra.models;

import com.google.gson.annotations.SerializedName;

public class Purchase {

    @SerializedName("OrderId")
    public String orderId;

    @SerializedName("PackageId")
    public String packageId;

    @SerializedName("ProductId")
    public String productId;

    @SerializedName("StartTime")
    public long startTime;

    @SerializedName("PurchaseState")
    public int purchaseState;

    @SerializedName("PurchaseToken")
    public String purchaseToken;

    @SerializedName("User_id")
    public String userId;

    /**
     * Assigns every field straight from its argument, in the same order, with no checks. A null
     * string is kept as given and, under Gson's default settings, is left out of the JSON.
     */
    public Purchase(String orderId, String packageId, String productId, long startTime, int purchaseState, String purchaseToken, String userId) {
        this.orderId = orderId;
        this.packageId = packageId;
        this.productId = productId;
        this.startTime = startTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.userId = userId;
    }
}
