/*
 * Small helpers for reading manifest meta-data, formatting prices, building a device id string and
 * stripping separators.
 */
package com.drarorex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Locale;

public class CommUtil {
    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有时返回空 Bundle
     */
    public static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app without meta-data gets an empty Bundle, so callers can read keys without
            // checking for null.
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * 读取一个 meta-data 的值，没有时返回 null
     */
    public static String getMetaData(Context context, String key) {
        Object value = getMetaData(context).get(key);
        // Any stored type is turned into text, so an integer meta-data value of 12 comes back as
        // "12".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 签名中使用的价格文本：两位小数，例如 0.99、6.00
     */
    public static String getPrice(double price) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so the text
        // never becomes 0,99.
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * 设备标识：品牌.型号:ANDROID_ID
     */
    public static String getfetchUdid(Context context) {
        // The brand and model come first and the ANDROID_ID last, joined by a dot and a colon.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.BRAND + "." + Build.MODEL + ":" + androidId;
    }

    /**
     * 去掉字符串中的 . 和 :
     */
    public static String GetDeletePointAndColon(String text) {
        // For example, "a.b:c" becomes "abc".
        return text.replace(".", "").replace(":", "");
    }
}
