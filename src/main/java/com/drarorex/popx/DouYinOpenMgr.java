/*
 * Lazily created singleton that keeps the MainActivity passed to initDouYinOpenSDK in a static
 * field, alongside share entry points.
 */
package com.drarorex.popx;

public class DouYinOpenMgr {
    private static DouYinOpenMgr instance;
    public static MainActivity mainActivity;
    private DouYinOpenMgr(){

    }


    public static DouYinOpenMgr getInstance(){
        if (instance == null){
            instance = new DouYinOpenMgr();
        }
        return instance;
    }

    public void initDouYinOpenSDK(MainActivity act){
        mainActivity = act;
    }

    public void shareDataDouYin(boolean isShareImage, String sharePathUrl, String caption, String title, String coverTsp, String shareExtra){

    }

    public void shareEasyDataDouYin(){

    }

}
