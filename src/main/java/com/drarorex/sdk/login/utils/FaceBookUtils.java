/*
 * Keeps one eagerly created instance that wraps the Facebook SDK for login, link and photo
 * sharing, Graph profile lookup and App Events logging. FaceBookInit must run first: it stores the
 * context, initializes the SDK and creates the CallbackManager and AppEventsLogger that the other
 * methods use. ShareInit and setLoginResult register their callbacks on that CallbackManager. The
 * host activity must forward its onActivityResult here for those callbacks to fire. setLoginResult
 * must come before Login, and ShareInit before either setShareUrl.
 */
package com.drarorex.sdk.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;

public class FaceBookUtils {


    /**
     * This is created in FaceBookInit, and onActivityResult uses it without a check, so calling
     * that method before init throws NullPointerException.
     */
    private CallbackManager callbackManager;
    private AppEventsLogger eventsLogger;
    private Context myContext;
    private FacebookCallback<LoginResult> myLoginResult;
    private ShareDialog shareDialog;
    private AccessToken myAccessToken;
    String TAG = "---GoogleUtils---";
    /**
     * The instance is created at class load, so getInstance never returns null and all callers
     * share the same fields.
     */
    private static final FaceBookUtils faceBookUtils = new FaceBookUtils();
    public ProfileTracker profileTracker;

    private FaceBookUtils() {
    }

    public static FaceBookUtils getInstance() {

        return faceBookUtils;
    }


    public void FaceBookInit(Context context) {
        myContext = context;
        FacebookSdk.sdkInitialize(myContext);
        //自动初始化
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        //自动记录App事件
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        eventsLogger = AppEventsLogger.newLogger(myContext);
        // A new manager replaces the old one on each call, so callbacks registered before a
        // repeated FaceBookInit stay on the old manager and stop receiving results.
        callbackManager = CallbackManager.Factory.create();

    }


    /**
     * 设置分享
     *
     * @param activity
     * @param callback FacebookCallback<Sharer.Result> callback
     */
    public void ShareInit(Activity activity, FacebookCallback<Sharer.Result> callback) {
        // Each call replaces the previous dialog, and its result callback fires only when activity
        // results are forwarded through onActivityResult.
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, callback);
    }


    /**
     * 分享连接
     *
     * @param content
     */
    public void setShareUrl(ShareLinkContent content) {
        if (shareDialog == null) {
            throw new IllegalArgumentException("shareDialog Is no init");
        }
        // If the dialog cannot show this content type, the call returns with no dialog and no
        // callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        }
    }

    /**
     * 分享图片
     *
     * @param content
     */
    public void setShareUrl(SharePhotoContent content) {
        if (shareDialog == null) {
            throw new IllegalArgumentException("shareDialog Is no init");
        }
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        }
    }

    /**
     * 设置登入结果回调
     *
     * @param myLoginResult
     */
    public void setLoginResult(FacebookCallback<LoginResult> myLoginResult) {
        // Registration uses the current callbackManager, so FaceBookInit must have run first.
        this.myLoginResult = myLoginResult;
        //注册授权
        LoginManager.getInstance().registerCallback(callbackManager, myLoginResult);
    }

    /**
     * 登入
     */
    public void Login(Activity activity) {
        // Throws if setLoginResult was not called, because the login outcome would otherwise have
        // no receiver here.
        if (myLoginResult == null) {
            throw new IllegalArgumentException("LoginResult Is null");
        }
        //申请 "public_profile" 权限
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * 设置  回传
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 登出
     */
    public void onFaceBookLogout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * 获取用户信息
     */
    public void getLoginInfo() {
        // Uses whatever token the SDK currently holds, which is null if no user has logged in.
        myAccessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(myAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    // The parsed fields stay local to the callback, and only the name is logged.
                    String id = object.optString("id");
                    String name = object.optString("name");
                    String gender = object.optString("gender");
                    String email = object.optString("email");
                    String picture = object.optJSONObject("picture").optJSONObject("data").optString("url");
                    String locale = object.optString("locale");
                    Log.e("facebookutils", "-----getLoginInfo--------" + name);
                }
            }
        });
        Bundle parameters = new Bundle();
        //依次将请求的信息字段填写到 fields 中以 ，分割
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range" +
                ",first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * 记录事件，用于FB后台的统计
     *
     * @param eventName 记录的事件名称
     * @param parameter 事件参数
     */
    public void setAppEventsLogger(String eventName, Bundle parameter) {
        Log.d("FaceBookUtils", "setAppEventsLogger");
        eventsLogger.logEvent(eventName, parameter);
    }

    /**
     * 记录消耗点数事件
     *
     * @param parameter    事件参数
     * @param loggerFPrice 消耗数值
     */
    public void logSpendCreditsEvent(Bundle parameter, double loggerFPrice) {
        Log.d("FaceBookUtils", "logSpendCreditsEvent");
        // Logs the standard spent-credits event, with the amount as the event's value to sum.
        eventsLogger.logEvent("fb_mobile_spent_credits", loggerFPrice, parameter);
    }

    /**
     * 记录用户完成游戏教程
     *
     * @param parameter
     */
    public void logCompleteTutorialEvent(Bundle parameter) {
        Log.d("FaceBookUtils", "logCompleteTutorialEvent");
        eventsLogger.logEvent("fb_mobile_tutorial_completion", parameter);
    }

    //用于支付的事件，price 购买的价格，以日元记录
    public void setAppEventsLoggerPay(String price, Bundle parameter) {
        Log.d("FaceBookUtils", "setAppEventsLoggerPay");
        // The price must be a numeric string, so "120" is logged as 120 yen. A non-numeric string
        // throws NumberFormatException before anything is logged.
        eventsLogger.logPurchase(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(Locale.JAPAN), parameter);
    }
}
