package com.drarorex.popx;

import stubs.push.PushService;

/**
 * Single shared instance created on first use; initPushMgr registers with the push service and
 * setAlias binds the player's account to this device there.
 */
public class PushMgr {
    private static PushMgr instance;
    public static MainActivity mainActivity;
    private PushMgr(){

    }


    public static PushMgr getInstance(){
        if (instance == null){
            instance = new PushMgr();
        }
        return instance;
    }

    public void initPushMgr(MainActivity act){
        mainActivity = act;
        PushService.register(act);
    }

    public void setAlias(String alias){
        PushService.setAlias(alias);
    }
}
