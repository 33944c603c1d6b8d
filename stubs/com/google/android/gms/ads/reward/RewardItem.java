package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' RewardItem, the reward handed to onRewarded (the app reads none
 * of its members).
 */
public interface RewardItem {
}
