/*
 * Lazily created singleton for location work that keeps a static MainActivity set by
 * initLocationInfoSdk. That call must come before any permission check, because the checks use the
 * activity as their context. getLocation hands off to doCheckLocationPermission.
 */
package com.drarorex.popx;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class LocationInfoMgr {
    private static LocationInfoMgr instance;
    public static MainActivity mainActivity;
    private LocationInfoMgr(){
    }


    public static LocationInfoMgr getInstance(){
        if (instance == null){
            instance = new LocationInfoMgr();
        }
        return instance;
    }

    public void initLocationInfoSdk(MainActivity act){
        mainActivity = act;
    }

    public void getLocation(){
        doCheckLocationPermission();
    }

    //检测权限
    static String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * The same list as permissions plus ACCESS_BACKGROUND_LOCATION, a permission that exists from
     * Android 10 (API 29).
     */
    static String[] permissionsForQ = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Returns false at the first permission not granted and true otherwise; a null or empty array
     * counts as granted. For permissionsForQ with only background location denied, the third check
     * fails and the loop stops there with false.
     */
    private static boolean checkMyPermission(String[] permissionArray) {
        boolean permissionAlready = true;
        if (permissionArray != null && permissionArray.length > 0) {
            for (String permission : permissionArray) {
                if (ContextCompat.checkSelfPermission(mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionAlready = false;
                    break;
                }

            }
        }

        return permissionAlready;
    }

    public static int REQUEST_CODE_LOCATION = 1002;

    public  void doCheckLocationPermission(){
    }

    public  void getLocationAfterGranted(){


    }

    String wxLocationAppID = "YOUR_TENCENT_LBS_KEY";
}
