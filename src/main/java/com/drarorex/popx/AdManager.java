/*
 * Connects AdMob rewarded video ads to the JavaScript side: initAdSdk stores the activity and
 * starts the Mobile Ads SDK, loadRewardAd loads one ad, and showRewardAd plays it. Every load,
 * display and reward event goes to JavaScript through JSBridge.callJs under the single name
 * doLoadRewardVideoAd, with a map whose success, msg and ext entries tell the events apart. The
 * loaded ad lives in one static field that load failure, dismissal and show failure clear, so
 * loadRewardAd must run again before the next show. initAdSdk must run first, since the other
 * methods call into the stored activity.
 */
package com.drarorex.popx;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    static String TAG = "admob";

    public static MainActivity mainActivity;
    /**
     * Set to true right after MobileAds.initialize is called, not from its completion callback, so
     * it only marks that initialization was requested.
     */
    public static boolean isInitAdSDKOK = false;

    /**
     * The one ready ad, written by the load callback and cleared on load failure, dismissal or
     * show failure; null means showRewardAd has nothing to play.
     */
    private static RewardedAd mRewardedAd;

    ///admob激励视频广告位
    static String rewardVideoAdStr = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";

    /**
     * Must run before loadRewardAd or showRewardAd, which dereference mainActivity and would throw
     * NullPointerException while it is still null.
     */
    public static void initAdSdk(MainActivity activity) {
        mainActivity = activity;
        initAdmob();

    }

    ///admob初始化
    public static void initAdmob() {
        // The completion listener is empty, so nothing here waits for the SDK to finish
        // initializing before ads are requested.
        MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        isInitAdSDKOK = true;
    }


    public static void loadRewardAd() {
        // The load is posted to the UI thread, where the Mobile Ads SDK expects ads to be loaded,
        // so this method returns before the load has even started.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Each call builds a fresh default request; a second call before the first
                // finishes starts another load, and whichever callback runs last decides
                // mRewardedAd.
                RewardedAd.load(mainActivity, rewardVideoAdStr, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, loadAdError.toString());
                        // Clearing the field makes a later showRewardAd only log and return,
                        // without playing anything or notifying JavaScript.
                        mRewardedAd = null;

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("success", "failed");
                        params.put("msg", "onRewardedVideoAdFailed");
                        params.put("ext", "");
                        // JavaScript sees success "failed" with msg onRewardedVideoAdFailed; the
                        // error details reach only the log.
                        JSBridge.callJs("doLoadRewardVideoAd", params);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("success", "success");
                        params.put("msg", "onRewardedVideoAdLoaded");
                        params.put("ext", "");
                        JSBridge.callJs("doLoadRewardVideoAd", params);

                        // The full-screen callback is attached as soon as the ad loads, so it is
                        // in place before any show; its events reach the same JavaScript handler
                        // as the load result and differ only by msg.
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "Ad was clicked.");
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("success", "success");
                                params.put("msg", "onRewardedVideoAdPlayClicked");
                                params.put("ext", "");
                                JSBridge.callJs("doLoadRewardVideoAd", params);
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Cleared on dismissal so the same ad cannot be shown twice; the
                                // next show needs a new load.
                                mRewardedAd = null;

                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("success", "success");
                                params.put("msg", "onRewardedVideoAdClosed");
                                params.put("ext", "");
                                JSBridge.callJs("doLoadRewardVideoAd", params);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                // Cleared so a retry needs a new load; unlike the other events,
                                // this one also sends the AdError text in ext2.
                                mRewardedAd = null;

                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("success", "failed");
                                params.put("msg", "onRewardedVideoAdPlayFailed");
                                params.put("ext", "");
                                params.put("ext2", adError.toString());
                                JSBridge.callJs("doLoadRewardVideoAd", params);
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "Ad recorded an impression.");

                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("success", "success");
                                params.put("msg", "onRewardedVideoAdImpression");
                                params.put("ext", "");
                                // ext2 is sent here too but always as an empty string.
                                params.put("ext2", "");
                                JSBridge.callJs("doLoadRewardVideoAd", params);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad showed fullscreen content.");

                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("success", "success");
                                params.put("msg", "onRewardedVideoAdPlayStart");
                                params.put("ext", "");
                                JSBridge.callJs("doLoadRewardVideoAd", params);
                            }
                        });

                    }
                });


            }
        });
    }

    public static void showRewardAd() {
        // Readiness is checked on the calling thread, then again on the UI thread, since a show or
        // load that ran in between may have cleared the ad. If nothing is loaded, only a log line
        // results and JavaScript receives no event.
        if (mRewardedAd != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRewardedAd == null) {
                        Log.d(TAG, "The rewarded ad wasn't ready yet.");
                        return;
                    }
                    // The reward listener is passed with the show call, while the close and show
                    // events come from the callback attached at load time.
                    mRewardedAd.show(mainActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.d(TAG, "The user earned the reward.");
                            // ext carries the reward type and amount joined by a pipe: type
                            // "coins" with amount 10 is sent as "coins|10".
                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("success", "success");
                            params.put("msg", "onReward");
                            params.put("ext", rewardType + "|" + rewardAmount);
                            JSBridge.callJs("doLoadRewardVideoAd", params);
                        }
                    });
                }
            });

        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }
}
