/*
 * Keeps the agreement texts set during SDK initialisation in static fields, and builds the two
 * agreement page addresses from the server base URL.
 */
package com.drarorex.sdk.login;

import com.drarorex.sdk.HttpManager;

/**
 * 用户协议与隐私协议：文字在 SDK 初始化时设置，协议页面在 SDK 服务器上
 */
public class JAgreementManager {
    private static final String USER_AGREEMENT_PATH = "/agreement/user.html";
    private static final String PRIVACY_AGREEMENT_PATH = "/agreement/privacy.html";
    /**
     * These fields are static, so the values are shared across the process and last until they are
     * overwritten.
     */
    private static String agreement_content;
    private static String user_agreement_title;
    private static String privacy_agreement_title;

    public static String getAgreement_content() {
        return agreement_content;
    }

    public static void setAgreement_content(String content) {
        agreement_content = content;
    }

    public static String getUser_agreement_title() {
        return user_agreement_title;
    }

    public static void setUser_agreement_title(String title) {
        user_agreement_title = title;
    }

    public static String getPrivacy_agreement_title() {
        return privacy_agreement_title;
    }

    public static void setPrivacy_agreement_title(String title) {
        privacy_agreement_title = title;
    }

    public static String getUser_agreement() {
        // Built from the HttpManager base URL plus the fixed path, so initNetWork must have run
        // first; the address is rebuilt on each call rather than cached.
        return HttpManager.getInstance().getHttp_url() + USER_AGREEMENT_PATH;
    }

    public static String getPrivacy_agreement() {
        return HttpManager.getInstance().getHttp_url() + PRIVACY_AGREEMENT_PATH;
    }
}
