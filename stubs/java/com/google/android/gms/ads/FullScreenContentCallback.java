/*
 * Stand-in for the Google Mobile Ads SDK (not available here): the callback a full-screen ad
 * (rewarded or interstitial) reports its show to. Every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

/**
 * Receives the events of a full-screen ad's show.
 */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
