/*
 * Stand-in for the ThinkingData (Shushu) analytics SDK, which no registry serves: called members
 * only. It keeps the app id it was started with and the account id set on it.
 */
package stubs.analytics;

import android.content.Context;

import com.sollazo.push.utils.PushSDkLoger;

public class Analytics {
    private static String appId;
    /** the account events are sent under */
    public static String accountId;

    public static void init(Context context, String id) {
        appId = id;
        PushSDkLoger.d("Analytics", "started " + appId + " for " + context.getPackageName());
    }

    public static void login(String id) {
        accountId = id;
        PushSDkLoger.d("Analytics", "account " + accountId);
    }
}
