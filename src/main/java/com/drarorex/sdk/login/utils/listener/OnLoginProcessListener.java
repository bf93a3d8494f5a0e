/*
 * Callbacks for one login attempt: success with token, account id and login type, failure with a
 * code, user cancel, or progress events.
 */
package com.drarorex.sdk.login.utils.listener;

public interface OnLoginProcessListener {
    /**
     * 登录成功的回调
     */
    void onLoginSuccess(String token, int accountId, String loginType);

    /**
     * 登录失败的回调
     */
    void onLoginFail(int code, String error);

    /**
     * 用户取消登录的回调
     */
    void onCancel();

    /**
     * 登录过程事件
     */
    void onLoginEvent(int actionType, String action);
}
