package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's BillingClientStateListener (1.x API; not served here).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
