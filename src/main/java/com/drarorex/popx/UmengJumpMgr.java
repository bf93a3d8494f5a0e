package com.drarorex.popx;

/**
 * Single shared instance created on first use; initUmengJumpMgr stores the activity for later
 * calls.
 */
public class UmengJumpMgr {
    private static UmengJumpMgr instance;
    public static MainActivity mainActivity;
    private UmengJumpMgr(){

    }


    public static UmengJumpMgr getInstance(){
        if (instance == null){
            instance = new UmengJumpMgr();
        }
        return instance;
    }

    public void initUmengJumpMgr(MainActivity act){
        mainActivity = act;
    }
}
