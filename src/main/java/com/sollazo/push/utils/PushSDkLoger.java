/*
 * Wraps android.util.Log so that each level method writes only while a static flag is on. The flag
 * starts false, so nothing is logged until setLogEnabled(true) is called.
 */
package com.sollazo.push.utils;

import android.util.Log;

/**
 * Android push Log统一管理类
 */

public final class PushSDkLoger {

    private static  boolean  logEnabled = false;

    /**
     * The flag is static, so the setting applies to every later call from any caller.
     */
    public static void setLogEnabled(boolean enableLog) {
        logEnabled = enableLog;
    }

    public static void v(String tag, String msg) {
        if (logEnabled){
            Log.v(tag, msg);
        }

    }
    public static void d(String tag, String msg) {
        if (logEnabled){
            Log.d(tag, msg);
        }

    }
    public static void i(String tag, String msg) {
        if (logEnabled){
            Log.i(tag, msg);
        }

    }
    public static void w(String tag, String msg) {
        if (logEnabled){
            Log.w(tag, msg);
        }

    }
    public static void e(String tag, String msg) {
        if (logEnabled){
            Log.e(tag, msg);
        }

    }
}
