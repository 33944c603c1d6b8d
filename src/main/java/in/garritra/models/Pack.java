/*
 * Holds one row of the purchase list. Header rows are built from a title, and SKU rows copy their
 * id, title, price and description from SkuDetails.
 */
package in.garritra.models;

import com.android.billingclient.api.SkuDetails;

/**
 * One row of the purchase dialog: a header (view type 0, title only) or a subscription SKU with
 * its price and description.
 */
public class Pack {

    /**
     * getViewType returns one of these two values. Adapters use it to choose between the header
     * and SKU layouts.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private String skuId;
    private String skuType;
    private String title;
    private String price;
    private String description;
    private int viewType;

    public Pack(SkuDetails details, String skuType) {
        this.skuId = details.getSku();
        this.skuType = skuType;
        this.title = details.getTitle();
        this.price = details.getPrice();
        this.description = details.getDescription();
        this.viewType = TYPE_NORMAL;
    }

    /**
     * Header rows leave the SKU id, SKU type, price and description null.
     */
    public Pack(String title) {
        this.title = title;
        this.viewType = TYPE_HEADER;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public int getViewType() {
        return viewType;
    }
}
