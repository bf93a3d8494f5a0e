/*
 * Stand-in for Google AdMob (com.google.android.gms:play-services-ads), which no registry here serves
 * with the API AdManager calls: called members only.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
