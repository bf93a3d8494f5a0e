/*
 * Stand-in for the push service's client SDK, which no registry serves: called members only. It
 * keeps the registered application and the alias bound to this device, as the service would.
 */
package stubs.push;

import android.content.Context;

import com.sollazo.push.utils.PushSDkLoger;

public class PushService {
    private static Context application;
    /** the alias bound to this device */
    public static String alias;

    public static void register(Context context) {
        application = context.getApplicationContext();
        PushSDkLoger.d("PushService", "registered " + application.getPackageName());
    }

    public static void setAlias(String newAlias) {
        alias = newAlias;
        PushSDkLoger.d("PushService", "alias " + alias);
    }
}
