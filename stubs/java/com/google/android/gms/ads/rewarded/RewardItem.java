/*
 * Stand-in for Google AdMob (com.google.android.gms:play-services-ads), which no registry here serves
 * with the API AdManager calls: called members only.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
