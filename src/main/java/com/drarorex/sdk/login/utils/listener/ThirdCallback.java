package com.drarorex.sdk.login.utils.listener;

public interface ThirdCallback {
    /**
     * 渠道验证成功后返回openId调用上次登录方法重新走登录流程
     *
     * @param code 待用
     * @param msg  待用
     */
    void onCancel(int code, String msg);

    /**
     * 渠道登录失败的回调，
     * 成功的回调此模块不关心，渠道SDK本身会做处理，最终走到CalledCallback中的onLoginSuccess或onLoginFail
     */
    void onLoginFail(int code, String msg);
}
