/*
 * Keeps at most one non-cancelable progress dialog for the whole process, in a static field.
 * Showing a new one closes the old one first.
 */
package com.drarorex.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class AndroidUtils {
    private static ProgressDialog progressDialog;

    /**
     * 显示加载框，同一时间只有一个
     */
    public static void showCicleProgress(Activity activity, String message) {
        closeCiclePorgress(activity);
        // A finishing activity gets no dialog, but by this point the old one has already been
        // closed and the field cleared.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 关闭加载框
     */
    public static void closeCiclePorgress(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
