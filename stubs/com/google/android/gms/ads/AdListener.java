package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the banner and interstitial events, each a no-op
 * that a caller overrides.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
