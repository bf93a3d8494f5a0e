/*
 * Typed getters and setters over one preferences file. GooglePayActivity keeps its
 * NOT_CONSUME_PURCHASE JSON here.
 */
package com.drarorex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地存储，全部在一个 SharedPreferences 文件中
 */
public class SpUtils {
    private static final String FILE_NAME = "drarorex_sdk";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background. A read right after the put still sees the new
        // value, because the in-memory copy is updated at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
