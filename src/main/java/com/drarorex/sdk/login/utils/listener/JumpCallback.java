/*
 * Callback interface with one no-argument notification method, onCallBack.
 */
package com.drarorex.sdk.login.utils.listener;

public interface JumpCallback {

    /**
     * 注销账号成功
     */
    void onCallBack();
}
