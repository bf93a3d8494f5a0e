/*
 * Stand-in for Google AdMob (com.google.android.gms:play-services-ads), which no registry here serves
 * with the API AdManager calls: called members only.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
