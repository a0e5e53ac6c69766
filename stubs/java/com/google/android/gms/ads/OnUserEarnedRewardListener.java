/*
 * Stand-in for the Google Mobile Ads SDK (not available here): told when the user has earned the
 * reward of a rewarded ad, during RewardedAd.show.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Receives the reward of a rewarded ad.
 */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
