/*
 * Stand-in for the Google Mobile Ads SDK (not available here): the callback RewardedAd.load
 * reports to. Both methods do nothing unless overridden.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the result of RewardedAd.load.
 */
public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
