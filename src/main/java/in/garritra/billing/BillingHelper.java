package in.garritra.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Play Billing client: connects on creation, then queries the owned subscriptions and
 * hands them to the listener; starts a purchase flow for an SKU. getResponseCode is -1 until the
 * set-up has finished, then the set-up's response code (0 = OK).
 */
public class BillingHelper implements PurchasesUpdatedListener {

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private static final String TAG = "BillingHelper";

    /**
     * Purchases go out with fresh=true only when they come from a purchase flow.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases, boolean fresh);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    private int responseCode = BILLING_MANAGER_NOT_INITIALIZED;

    public BillingHelper(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) routes purchase-flow results to onPurchasesUpdated(int, List) in this
        // class.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int code) {
                Log.d(TAG, "Setup finished. Response code: " + code);
                // Stored before the listener is told, so getResponseCode already holds the set-up
                // code inside onBillingClientSetupFinished.
                responseCode = code;
                // Set-up is reported before any purchases, so the dialog has its host before the
                // first onPurchasesUpdated arrives.
                BillingHelper.this.listener.onBillingClientSetupFinished();
                if (code == BillingResponse.OK) {
                    queryPurchases();
                } else {
                    // no billing: report that nothing is owned, so the screen can go on
                    BillingHelper.this.listener.onPurchasesUpdated(new ArrayList<Purchase>(), false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // From here getResponseCode reports the disconnect instead of the set-up code.
                responseCode = BillingResponse.SERVICE_DISCONNECTED;
            }
        });
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Reports the owned subscriptions (none when the query fails).
     */
    public void queryPurchases() {
        // A synchronous call, so the listener runs on the caller's thread before this method
        // returns.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> purchases = new ArrayList<>();
        if (result.getResponseCode() == BillingResponse.OK && result.getPurchasesList() != null) {
            purchases.addAll(result.getPurchasesList());
        } else {
            Log.w(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
        }
        // fresh is always false here, so a plain query can never make BillingConfig report a new
        // purchase.
        listener.onPurchasesUpdated(purchases, false);
    }

    public void startPurchase(String skuId, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build();
        int code = billingClient.launchBillingFlow(activity, params);
        if (code != BillingResponse.OK) {
            Log.w(TAG, "launchBillingFlow() failed with code " + code);
            // A flow that failed to launch takes the failed-flow path: a null list leads to
            // queryPurchases, so the listener still hears what is owned.
            onPurchasesUpdated(code, null);
        }
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener detailsListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
        // The result arrives later, on detailsListener, not through the updates listener.
        billingClient.querySkuDetailsAsync(params, detailsListener);
    }

    /**
     * End of a purchase flow. Only an OK result carries new purchases; a cancelled or failed flow
     * reports the subscriptions owned before it.
     */
    @Override
    public void onPurchasesUpdated(int code, List<Purchase> purchases) {
        // OK with a null list is treated as a failure and re-queried.
        if (code == BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases, true);
        } else {
            Log.i(TAG, "onPurchasesUpdated() ended without a purchase, code: " + code);
            queryPurchases();
        }
    }
}
