package in.garritra.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import in.garritra.Helpers.PreferenceHelper;
import in.garritra.utils.Settings2;

import java.util.List;

/**
 * Keeps the subscription state that BillingHelper reports and passes it on to the screen's
 * callback: once the set-up is done, and after every query or purchase flow, the callback gets
 * the latest purchase (or null when nothing is owned). result is true only for a purchase that a
 * purchase flow started from the dialog has just made.
 */
public class BillingConfig {

    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = "BillingConfig";

    /**
     * onDialogClosed comes once the billing set-up is done, so a purchase dialog opened before it
     * can get its billing host.
     */
    public interface BillingCallback {
        void onPurchaseResult(Purchase purchase, boolean result);

        void onDialogClosed();
    }

    private final Activity activity;
    private final UpdateListener updateListener = new UpdateListener();
    private BillingCallback callback;
    private boolean monthlySubscribed;
    private boolean weeklySubscribed;
    private boolean purchaseStarted;

    public BillingConfig(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(BillingCallback callback) {
        this.callback = callback;
    }

    public BillingHelper.BillingUpdatesListener getBillingClient() {
        return updateListener;
    }

    /** The monthly subscription is owned. */
    public boolean isPurchased() {
        return monthlySubscribed;
    }

    /** The weekly subscription is owned. */
    public boolean isSubscribed() {
        return weeklySubscribed;
    }

    /** A buy button was pressed: the next purchase the flow reports is a fresh one. */
    public void onPurchaseStarted() {
        purchaseStarted = true;
    }

    /** The purchase dialog or its confirmation closed: no flow is waited for any more. */
    public void onDismissed() {
        purchaseStarted = false;
    }

    private class UpdateListener implements BillingHelper.BillingUpdatesListener {

        @Override
        public void onBillingClientSetupFinished() {
            // Skipped while the activity is finishing, so a closing screen is never called back.
            if (callback != null && !activity.isFinishing()) {
                callback.onDialogClosed();
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases, boolean fresh) {
            // Both flags are cleared before the scan, so a plan missing from this report reads as
            // not owned. An empty list leaves both false and latest null.
            monthlySubscribed = false;
            weeklySubscribed = false;
            Purchase latest = null;
            for (Purchase purchase : purchases) {
                if ("monthly".equals(purchase.getSku())) {
                    monthlySubscribed = true;
                } else if ("weekly".equals(purchase.getSku())) {
                    weeklySubscribed = true;
                }
                // The comparison is strict, so on equal purchase times the entry earlier in the
                // list is kept.
                if (latest == null || purchase.getPurchaseTime() > latest.getPurchaseTime()) {
                    latest = purchase;
                }
            }

            // All three must hold: the list came from a purchase flow, a buy button was pressed
            // and not dismissed, and something is owned. Clearing purchaseStarted makes one press
            // yield at most one true result.
            boolean result = fresh && purchaseStarted && latest != null;
            if (result) {
                purchaseStarted = false;
                // kept for the server: SplashActivity sends it with UpdateTransactionInfo
                new PreferenceHelper().setPurchaseToken(new Gson().toJson(new in.garritra.models.Purchase(
                        latest.getOrderId(), latest.getPackageName(), latest.getSku(), latest.getPurchaseTime(),
                        0, latest.getPurchaseToken(), Settings2.deviceId)));
            }
            Log.d(TAG, "purchases updated: " + purchases.size() + ", fresh purchase " + result);

            // The callback also gets latest when result is false, so the screen always sees
            // current ownership.
            if (callback != null && !activity.isFinishing()) {
                callback.onPurchaseResult(latest, result);
            }
        }
    }
}
