/*
 * Holds the shared constants for SDK login requests: endpoint paths that UserProxy appends to the
 * base HTTP URL, and the JSON field names under which it puts request values. The integer codes
 * below it mark login and bind screen events.
 */
package com.drarorex.sdk.login.http;

public interface API {
    /**
     * Each path starts with a slash because it is concatenated directly onto the base URL from
     * HttpManager.
     */
    String GUEST_LOGIN_URL = "/sdk/v2/guest.login";
    /**
     * The JSON key is "DeviceCode", but the value stored under it is the Android ID from
     * LoginManager.
     */
    String ANDROID_ID = "DeviceCode";
    String TOKEN = "Token";
    String ACCESSTOKEN = "AccessToken";
    String GAMEID = "GameID";
    String USERID = "UserId";
    String IDTOKEN = "IdToken";
    String MERID = "MerId";
    String GUESTACCOUNTNAME = "GuestAccountName";
    String CHANNEL_ID = "ChannelID";
    String FACEBOOK_LOGIN_URL = "/sdk/usrlogin.facebook";
    String GOOGLE_LOGIN_URL = "/sdk/usrlogin.google";
    String GUEST_EXCHANGE_FACEBOOK_URL = "/sdk/guestexchange.facebook";
    String GUEST_EXCHANGE_GOOGLE_URL = "/sdk/guestexchange.google";
    String TOKEN_LOGIN_VERIFY = "/sdk/v2/token.login";
    String SIGN = "Sign";
    String INNERSOURCE = "InnerSource";

    //点击游客按钮
    int CLICK_GUEST_LOGIN_BUTTON = 60002;
    //点击谷歌按钮
    int CLICK_GOOGLE_LOGIN_BUTTON = 60003;
    //点击FaceBook按钮
    int CLICK_FACEBOOK_LOGIN_BUTTON = 60004;
    //打开登录界面成功。
    int OPEN_LOGIN_VIEW_SUCCESS = 60001;
    //打开绑定界面成功。
    int OPEN_BIND_VIEW_SUCCESS = 60011;
    //点击绑定谷歌按钮
    int CLICK_GOOGLE_BIND_BUTTON = 60012;
    //点击绑定FaceBook按钮
    int CLICK_FACEBOOK_BIND_BUTTON = 60013;

}
