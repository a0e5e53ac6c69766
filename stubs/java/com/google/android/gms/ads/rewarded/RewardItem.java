/*
 * Stand-in for the Google Mobile Ads SDK (not available here): the reward a watched rewarded ad
 * gives. The app grants its own fixed time for it, so the item carries nothing.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Reward handed to OnUserEarnedRewardListener.
 */
public class RewardItem {
    RewardItem() {
    }
}
