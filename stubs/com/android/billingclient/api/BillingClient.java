package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient (1.x API; Play Billing is not served here).
 * It answers unpaid: the set-up succeeds, queryPurchases finds nothing, and every purchase flow
 * ends with USER_CANCELED and no purchase. Only a test's own call to
 * {@link #addPurchaseForTest(String, Purchase)} puts a purchase into it. The subscriptions
 * "weekly" and "monthly" are its SKU catalogue, with their prices. Results arrive on the main
 * thread, as from the real client.
 */
public class BillingClient {

    /** Response codes. */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** SKU types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<SkuDetails> CATALOGUE = Arrays.asList(
            new SkuDetails("weekly", SkuType.SUBS, "Weekly Premium", "₹49.00",
                    "All premium templates and stickers, no ads, for one week"),
            new SkuDetails("monthly", SkuType.SUBS, "Monthly Premium", "₹149.00",
                    "All premium templates and stickers, no ads, for one month"));

    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<String> testPurchaseTypes = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the stand-in then owns this purchase of the given SKU type. */
    public static void addPurchaseForTest(String skuType, Purchase purchase) {
        synchronized (testPurchases) {
            testPurchases.add(purchase);
            testPurchaseTypes.add(skuType);
        }
    }

    /** For tests only: forgets every purchase added by addPurchaseForTest. */
    public static void clearPurchasesForTest() {
        synchronized (testPurchases) {
            testPurchases.clear();
            testPurchaseTypes.clear();
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> owned = new ArrayList<>();
        synchronized (testPurchases) {
            for (int i = 0; i < testPurchases.size(); i++) {
                if (testPurchaseTypes.get(i).equals(skuType)) {
                    owned.add(testPurchases.get(i));
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (SkuDetails sku : CATALOGUE) {
            if (sku.getType().equals(params.getSkuType()) && params.getSkusList().contains(sku.getSku())) {
                details.add(sku);
            }
        }
        final int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(code, code == BillingResponse.OK ? details : null);
            }
        });
    }

    /**
     * The flow starts (OK) and then ends as if the user closed it: USER_CANCELED, no purchase.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
