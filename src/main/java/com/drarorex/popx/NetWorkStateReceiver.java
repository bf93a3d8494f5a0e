/*
 * Handles connectivity broadcasts by working out whether any network is connected, then drives the
 * network dialog flow of the MainActivity held in the activity field. Below API 21 it checks only
 * the Wi-Fi and mobile types; from API 21 it scans every network ConnectivityManager reports. When
 * offline it calls settingNetwork if isOpenNetwork reports no network and shows a toast. When
 * online it closes an open network alert and reports a cancelled settings result. While activity
 * is null, each broadcast only prints and computes the state.
 */
package com.drarorex.popx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

public class NetWorkStateReceiver extends BroadcastReceiver {

    /**
     * Never assigned inside this class, so it stays null until set from outside; each activity
     * step below is skipped while it is null.
     */
    MainActivity activity = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("网络状态发生变化");
        // Stays true in the old branch unless neither type is connected; the newer branch resets
        // it to false and sets it true for any connected network.
        boolean isConnected = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //API level 小于21
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 没有移动网络或 wifi 的设备取到的是 null，按未连接处理
            boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
            boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
            if (wifiConnected && mobileConnected) {
                //wifi和移动网络都已连接
            } else if (wifiConnected && !mobileConnected) {
                //只有wifi已连接
            } else if (!wifiConnected && mobileConnected) {
                //只有移动网络已连接
            } else {
                isConnected = false;
            }
        } else {
            System.out.println("API level 大于23");
            isConnected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            // 任一网络已连接即视为有网络
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo mNetworkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    isConnected = true;
                }
            }
        }

        // With no activity, a disconnect falls through to the second block, which also needs the
        // activity, so nothing more happens.
        if (!isConnected) {
            //监听到网络断开
            if (activity != null){
                if (!activity.isOpenNetwork(activity)){
                    //如果网络没有开启的话,就直接调用settingNetwork方法
                    activity.settingNetwork(activity, MainActivity.NET_REQUEST_CODE);
                }

                Toast.makeText(context, "网络已断开", Toast.LENGTH_SHORT).show();

                // Returning here means a disconnect never reaches the alert dismissal below.
                return;
            }
        }

        if (activity != null){
            //当提示框显示且又有网络的时候，直接关闭提示框
            if (activity.netalertdlg != null && activity.netalertdlg.isShowing()) {
                activity.netalertdlg.dismiss();
                // After dismissing the alert, this passes NET_REQUEST_CODE with RESULT_CANCELED and
                // null data to onActivityResult, as if returning from the settings screen.
                activity.onActivityResult(MainActivity.NET_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            }
        }
    }


}
