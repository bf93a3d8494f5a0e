/*
 * Starts another activity from a given activity, copying an optional bundle into the intent's
 * extras.
 */
package com.drarorex.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityJump {
    public static void jumpActivity(Activity activity, Class<? extends Activity> cls) {
        jumpActivity(activity, cls, null);
    }

    public static void jumpActivity(Activity activity, Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }
}
