/*
 * Wraps the Mobile Ads SDK for banner, interstitial and rewarded ads behind one lazily created
 * object whose constructor initializes the SDK with the app ID. An interstitial is either shown as
 * soon as it loads or preloaded and shown later by showInterstitial. Both paths use one
 * interstitialAd field, so a new load replaces the old ad. The rewarded ad reports its load,
 * reward and close events to one ViewStateListener, which each loadRewardedAd call replaces, and
 * it shows itself as soon as it loads.
 */
package in.garritra.Helpers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import logging.Logger;
import in.garritra.Garritra;
import in.garritra.R;
import in.garritra.listeners.ViewStateListener;
import in.garritra.utils.Utils;

public class AdMobHelper implements RewardedVideoAdListener {
    private final String tag = "AdMobHelper";

    /**
     * Created on the first getInstance call. Its constructor runs MobileAds.initialize, so the SDK
     * is initialized once while this instance lives.
     */
    private static AdMobHelper instance;

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    private ViewStateListener rewardListener;

    public static AdMobHelper getInstance() {
        if (instance == null) {
            instance = new AdMobHelper(Garritra.getInstance());
        }
        return instance;
    }

    private AdMobHelper(Context context) {
        MobileAds.initialize(context, context.getResources().getString(R.string.App_ID));
    }

    public void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.Interstetial_Id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad the moment it loads, so a successful load leads straight to a
                // full-screen ad.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Utils.log(tag, "Ad Failed TO Load");
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadRewardedAd(Context context, ViewStateListener rewardListener) {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        this.rewardListener = rewardListener;
        rewardedAd.loadAd(context.getResources().getString(R.string.Rewarded_Id), new AdRequest.Builder().build());
    }

    public void loadBanner(AdView mAdView) {
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Utils.log(tag, "onAdFailedToLoad");
            }

            @Override
            public void onAdLoaded() {
                Utils.log(tag, "onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Utils.log(tag, "onAdClosed");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Utils.log(tag, "onAdClicked");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Utils.log(tag, "onAdImpression");
            }
        });
        mAdView.loadAd(adRequest);

    }

    /**
     * Loads into the same field as loadInterstitialAd but does nothing on load, leaving the ad for
     * showInterstitial.
     */
    public void preloadInterstitial(Context context) {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.Interstetial_Id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Utils.log(tag, "Ad Failed TO Load");
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * rewardedAd is null until loadRewardedAd has run, so that call must come first.
     */
    public void showRewarded() {
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    public void showInterstitial() {
        // Does nothing when no interstitial was requested or it has not finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Logger.log(tag, "Ad Loaded");
        if (rewardListener != null) {
            rewardListener.setVisible(true);
        }
        // instance is this object, since the constructor is only called from getInstance; the
        // rewarded ad is shown right after it loads.
        instance.showRewarded();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (rewardListener != null) {
            rewardListener.setVisible(false);
        }
        ToastHelper.showLongToast("Failed To load Ad");
        Logger.log(tag, "Ad Failed " + errorCode);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The loading state shown here for the earned reward is hidden again in
        // onRewardedVideoAdClosed.
        if (rewardListener != null) {
            rewardListener.showLoading();
        }
        ToastHelper.showLongToast("Image will be saved without watermark");
        Logger.log(tag, "Rewarded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Logger.log(tag, "Ad Opened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Logger.log(tag, "Ad Started");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Logger.log(tag, "Ad Closed");
        if (rewardListener != null) {
            rewardListener.hideLoading();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Logger.log(tag, "Ad Left");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
