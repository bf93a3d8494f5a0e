package com.drarorex.popx;

import stubs.analytics.Analytics;

/**
 * Single shared instance created on first use; initShushuSdk starts the analytics SDK and
 * shushuBind sets the player's account on it.
 */
public class ShushuMgr {
    private static ShushuMgr instance;
    public static MainActivity mainActivity;
    private ShushuMgr(){

    }


    public static ShushuMgr getInstance(){
        if (instance == null){
            instance = new ShushuMgr();
        }
        return instance;
    }

    //数数 app id
    static String shushuAppID = "YOUR_SHUSHU_APP_ID";

    public void initShushuSdk(MainActivity act){
        mainActivity = act;
        Analytics.init(act, shushuAppID);
    }

    public void shushuBind(String userID){
        Analytics.login(userID);
    }
}
