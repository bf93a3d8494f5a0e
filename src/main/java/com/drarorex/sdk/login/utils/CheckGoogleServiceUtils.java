/*
 * Wraps GoogleApiAvailability so callers can get the Google Play services status code for an
 * activity and ask the platform to prompt the user to install or update the services.
 */
package com.drarorex.sdk.login.utils;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;

public class CheckGoogleServiceUtils {

    public static void onCheckGooglePlayServices(Activity activity, int servicesExists) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        api.makeGooglePlayServicesAvailable(activity);
        api.isUserResolvableError(servicesExists);
    }

    public static int checkGooglePlayServiceExist(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(activity);
    }
}
