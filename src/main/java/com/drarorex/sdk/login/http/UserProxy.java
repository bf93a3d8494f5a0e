/*
 * Builds and sends the signed JSON login requests for guest, Google, Facebook,
 * guest-to-third-party exchange and saved-token logins. Each static method reads merchant, game,
 * channel and device values from the LoginManager singleton at call time. It concatenates a subset
 * of them with the merchant secret key and takes the MD5 of that string as the signature. It then
 * posts a JSONObject through OkHttpUtil to the HttpManager base URL plus a path from API. The
 * methods return nothing, so the outcome reaches the caller only through the supplied
 * HandleResultListener.
 */
package com.drarorex.sdk.login.http;

import android.app.Activity;

import com.drarorex.sdk.HttpManager;
import com.drarorex.sdk.http.OkHttpUtil;
import com.drarorex.sdk.listener.HandleResultListener;
import com.drarorex.sdk.login.LoginManager;
import com.sollazo.push.utils.PushSDkLoger;
import com.uns.util.MD5;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserProxy {

    public void onGuestLogin(Activity activity, String accountName, HandleResultListener handleResultListener) {
    }

    /**
     * 谷歌登录
     *
     * @param activity
     * @param idtoken
     * @param handleResultListener
     */
    public static void doGooglePalyLogin(Activity activity, String idtoken, HandleResultListener handleResultListener) {
        String deviceCode = LoginManager.getInstance().getAndroidId(activity);
        String paramMerId = String.valueOf(LoginManager.getInstance().getMerId());

        //加密验证
        StringBuilder sbsign = new StringBuilder();
        // The signature input is the merchant ID, then the Google ID token, then the secret key,
        // with no separators. For merchant 12 and token "abc", the MD5 is taken over "12abc"
        // followed by the key. The server has to rebuild this string in the same order, so
        // reordering these appends breaks verification.
        sbsign.append(paramMerId);//商户编号
        sbsign.append(idtoken);//授权码
        sbsign.append(LoginManager.getInstance().getSecretKey());//商户密钥

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(API.MERID, paramMerId);//商户编号
        map.put(API.IDTOKEN, idtoken);//授权码
        // The channel info is URL-encoded before it goes into the JSON, so the server receives the
        // encoded form rather than the raw text.
        map.put(API.INNERSOURCE, URLEncoder.encode(LoginManager.getInstance().getChannelInfo()));//渠道商信息
        map.put(API.ANDROID_ID, deviceCode);//设备编码
        // The secret key goes only into the hashed string, never into the map, so only its MD5
        // combination with the other fields is sent.
        map.put("sign", MD5.MD52String(sbsign.toString()));//用户签名
        JSONObject json = new JSONObject(map);
        OkHttpUtil.getInstance().doPost(activity, HttpManager.getInstance().getHttp_url() + API.GOOGLE_LOGIN_URL, json, handleResultListener);


    }

    /**
     * 游客转谷歌登录
     *
     * @param activity
     * @param idtoken              谷歌token
     * @param accountName          游客帐号
     * @param handleResultListener
     */
    public static void doGuestChangeGooglePaly(Activity activity, String idtoken, String accountName, HandleResultListener handleResultListener) {
        String deviceCode = LoginManager.getInstance().getAndroidId(activity);
        String paramMerId = String.valueOf(LoginManager.getInstance().getMerId());
        int gameId = LoginManager.getInstance().getGameID();
        int channelId = LoginManager.getInstance().getChannelId();
        //加密验证
        StringBuilder sbsign = new StringBuilder();
        // The exchange signature covers the channel ID, the game ID and the guest account name,
        // but not the Google token or the merchant ID. Integers append as decimal text, so channel
        // 3, game 101 and account "g1" give "3101g1" plus the key.
        sbsign.append(channelId);//渠道标识
        sbsign.append(gameId);//游戏编号
        sbsign.append(accountName);
        sbsign.append(LoginManager.getInstance().getSecretKey());//商户密钥
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(API.MERID, paramMerId);//商户编号
        map.put(API.ANDROID_ID, deviceCode);//设备码
        map.put(API.INNERSOURCE, URLEncoder.encode(LoginManager.getInstance().getChannelInfo()));//渠道商信息
        map.put(API.IDTOKEN, idtoken);
        // The channel and game IDs go into the JSON as numbers, while MerId is sent as a string
        // built with String.valueOf.
        map.put(API.CHANNEL_ID, channelId);//渠道标识
        map.put(API.GUESTACCOUNTNAME, accountName);//游客帐号
        map.put(API.GAMEID, gameId);//游戏编号
        map.put("sign", MD5.MD52String(sbsign.toString()));//用户签名
        JSONObject json = new JSONObject(map);
        OkHttpUtil.getInstance().doPost(activity, HttpManager.getInstance().getHttp_url() + API.GUEST_EXCHANGE_GOOGLE_URL, json, handleResultListener);
    }

    /**
     * FaceBook登录
     */
    public static void doFaceBookLogin(Activity activity, String userId, String token, HandleResultListener handleResultListener) {
        String deviceCode = LoginManager.getInstance().getAndroidId(activity);
        String paramMerId = String.valueOf(LoginManager.getInstance().getMerId());

        //加密验证
        StringBuilder sbsign = new StringBuilder();
        // This is signed like the Google login, with the Facebook token in place of the ID token;
        // the Facebook user ID is sent but is not part of the hash.
        sbsign.append(paramMerId);//商户编号
        sbsign.append(token);//授权码
        sbsign.append(LoginManager.getInstance().getSecretKey());//商户密钥

        Map<String, Object> map = new HashMap<String, Object>();
        map.put(API.MERID, paramMerId);//商户编号
        map.put(API.TOKEN, token);//授权码
        map.put(API.USERID, userId);//当前用户标识
        map.put(API.ANDROID_ID, deviceCode);//设备码
        map.put("sign", MD5.MD52String(sbsign.toString()));//用户签名
        JSONObject json = new JSONObject(map);
        // This logs the whole request body through PushSDkLoger, including the token and the
        // signature.
        PushSDkLoger.d("doFaceBookLogin------------------", json.toString());
        OkHttpUtil.getInstance().doPost(activity, HttpManager.getInstance().getHttp_url() + API.FACEBOOK_LOGIN_URL, json, handleResultListener);
    }

    /**
     * 游客登录请求
     *
     * @param activity
     * @param accountName          游客帐号
     * @param handleResultListener 请求结果监听器
     */
    public static void doGuestLogin(Activity activity, String accountName, HandleResultListener handleResultListener) {
        String deviceCode = LoginManager.getInstance().getAndroidId(activity);
        int gameId = LoginManager.getInstance().getGameID();
        int channelId = LoginManager.getInstance().getChannelId();//渠道标识
        //加密验证
        StringBuilder sbsign = new StringBuilder();
        // This uses the same signature layout as both guest exchange methods, so for one account,
        // game and channel the guest login and the exchanges hash the same string.
        sbsign.append(channelId);//渠道标识
        sbsign.append(gameId);//游戏编号
        sbsign.append(accountName);
        sbsign.append(LoginManager.getInstance().getSecretKey());//商户密钥
        Map<String, Object> map = new HashMap<>();
        map.put(API.GAMEID, gameId);//游戏编号
        map.put(API.CHANNEL_ID, channelId);//渠道标识
        map.put(API.GUESTACCOUNTNAME, accountName);//游客帐号
        map.put(API.INNERSOURCE, URLEncoder.encode(LoginManager.getInstance().getChannelInfo()));//渠道商信息
        map.put(API.ANDROID_ID, deviceCode);//设备码
        map.put("sign", MD5.MD52String(sbsign.toString()));//用户签名
        JSONObject json = new JSONObject(map);
        OkHttpUtil.getInstance().doPost(activity, HttpManager.getInstance().getHttp_url() + API.GUEST_LOGIN_URL, json, handleResultListener);

    }

    /**
     * 游客转FaceBook用户
     *
     * @param userId               FaceBook用户ID
     * @param token                FaceBook授权码
     * @param accountName          游客帐号
     * @param handleResultListener
     */
    public static void doGuestChangeFacebook(Activity activity, String userId, String token, String accountName, HandleResultListener handleResultListener) {
        String deviceCode = LoginManager.getInstance().getAndroidId(activity);
        String paramMerId = String.valueOf(LoginManager.getInstance().getMerId());
        int gameId = LoginManager.getInstance().getGameID();
        int channelId = LoginManager.getInstance().getChannelId();
        //加密验证
        StringBuilder sbsign = new StringBuilder();
        // Only the channel, game, account name and key are hashed here; the Facebook user ID and
        // token are sent unsigned.
        sbsign.append(channelId);//渠道标识
        sbsign.append(gameId);//游戏编号
        sbsign.append(accountName);
        sbsign.append(LoginManager.getInstance().getSecretKey());//商户密钥
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(API.MERID, paramMerId);//商户编号
        map.put(API.ANDROID_ID, deviceCode);//设备码
        map.put(API.TOKEN, token);//FB 授权码
        map.put(API.INNERSOURCE, URLEncoder.encode(LoginManager.getInstance().getChannelInfo()));//渠道商信息
        map.put(API.USERID, userId);//FB 用户标识
        map.put(API.CHANNEL_ID, channelId);//渠道标识
        map.put(API.GUESTACCOUNTNAME, accountName);//游客帐号
        map.put(API.GAMEID, gameId);//游戏编号
        map.put("sign", MD5.MD52String(sbsign.toString()));//用户签名

        JSONObject json = new JSONObject(map);
        OkHttpUtil.getInstance().doPost(activity, HttpManager.getInstance().getHttp_url() + API.GUEST_EXCHANGE_FACEBOOK_URL, json, handleResultListener);
    }

    /**
     * 使用Token 自动登录
     *
     * @param activity
     * @param token
     * @param handleResultListener
     */
    public static void doTokenLogin(Activity activity, String token, HandleResultListener handleResultListener) {
        String deviceCode = LoginManager.getInstance().getAndroidId(activity);
        //加密验证
        StringBuilder sbsign = new StringBuilder();
        // getMerId() is appended directly here, where other methods use String.valueOf, and both
        // give the same decimal text. The hashed order is merchant ID, token, device code, game
        // ID, then key.
        sbsign.append(LoginManager.getInstance().getMerId());//商户编号
        sbsign.append(token);//用户Token
        sbsign.append(deviceCode);//设备码
        sbsign.append(LoginManager.getInstance().getGameID());//游戏编号
        sbsign.append(LoginManager.getInstance().getSecretKey());//商户密钥
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(API.MERID, String.valueOf(LoginManager.getInstance().getMerId()));//商户编号
        map.put(API.ACCESSTOKEN, token);//用户Token
        map.put(API.ANDROID_ID, deviceCode);//设备码
        map.put(API.INNERSOURCE, URLEncoder.encode(LoginManager.getInstance().getChannelInfo()));//渠道商信息
        // The signature goes under API.SIGN ("Sign") and the token under AccessToken; these keys
        // differ from the ones the other requests use.
        map.put(API.SIGN, MD5.MD52String(sbsign.toString()));//签名
        JSONObject json = new JSONObject(map);
        OkHttpUtil.getInstance().doPost(activity, HttpManager.getInstance().getHttp_url() + API.TOKEN_LOGIN_VERIFY, json, handleResultListener);
    }
}
