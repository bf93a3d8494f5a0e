/*
 * Holds the data report module's version as a constant and returns it.
 */
package com.drarorex.sdk.utils;

public class DeviceUtils {
    /**
     * 数据上报模块（DataLogApi）的版本
     */
    private static final String DATA_SDK_VERSION = "1.0.0";

    public static String getDataSdkVersion() {
        return DATA_SDK_VERSION;
    }
}
