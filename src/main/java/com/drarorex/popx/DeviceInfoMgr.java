/*
 * Keeps device identifier values and timing in static fields behind a lazily created singleton
 * whose initDeviceInfoMgr stores the activity. The one-argument getDeviceIds asks for OAID, IMEI
 * and CAID by passing true for all three flags to the four-argument overload, then records
 * endTimeMillis.
 */
package com.drarorex.popx;

import android.content.Context;

public class DeviceInfoMgr {
    private static DeviceInfoMgr instance;
    public static MainActivity mainActivity;

    public static final int HELPER_VERSION_CODE = 20230516;

    private boolean isCertInit = false;
    private boolean isArchSupport = false;
    public boolean isSDKLogOn = true;

    public static final  String TAG = "DeviceInfoMgr";

    public static String DEVICE_CAID = "";//获取的CAID
    public static String DEVICE_OAID = "";//获取的OAID
    public static String DEVICE_IMEI = "";//获取的IMEI

    public static long startTimeMillis;//获取设备信息的开始时间
    public static long endTimeMillis;//获取设备信息的结束时间

    public static String oaid_lib = "msaoaidsec";//oaid的so库的名字


    /**
     * The instance is created on the first call and reused afterwards; the class declares no
     * constructor, so the default public one stays available.
     */
    public static DeviceInfoMgr getInstance() {
        if (instance == null) {
            instance = new DeviceInfoMgr();
        }
        return instance;
    }

    public void initDeviceInfoMgr(MainActivity act){
        mainActivity = act;
    }


    public void getDeviceIds(Context context){
        //改成自己想要获取的
        getDeviceIds(context,true,true,true);

        // Recorded only after the overload returns, so it marks when that whole call finished.
        endTimeMillis = System.currentTimeMillis();

    }

    public void getDeviceIds(Context context, boolean willUseOAID, boolean willUseIMEI, boolean willUseCAID){
    }


    //证书文件
    public static final String ASSET_FILE_NAME_CERT = "com.drarorex.popx.cert.pem";
}
