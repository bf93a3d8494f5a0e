/*
 * Drives Facebook login through static state and hands the result to a ThirdCallback. init must
 * run once with the Application context. It sets up the SDK, the App Events logger and a
 * CallbackManager, whose login callback reads mCallback and mActivity at the moment a result
 * arrives. login stores those two fields, then either reuses a valid saved access token or starts
 * the read-permission login. Both paths lead to getUserInfo, which fetches id, name and email from
 * the Graph API. The host activity must pass its results to onActivityResult for the login
 * callback to run.
 */
package com.drarorex.sdk.login.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.drarorex.sdk.login.utils.listener.ThirdCallback;
import com.sollazo.push.utils.PushSDkLoger;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSDK {
    private static final String TAG = "FacebookSDK";

    /**
     * This is created once in init and stays null until then, which onActivityResult checks for.
     */
    private static CallbackManager manager;

    /**
     * Each login call overwrites this, so only the most recent caller receives login outcomes.
     */
    private static ThirdCallback mCallback;
    private static Activity mActivity;
    /**
     * This flag is static and only ever set to false, so the logout-and-retry in onError happens
     * once per process, and every later error goes to onLoginFail.
     */
    private static boolean isFirstError = true;
    private Application icontext;


    public static void init(Context context) {
        // The cast requires an Application, so passing an Activity context throws
        // ClassCastException.
        Application application = (Application) context;
        FacebookSdk.sdkInitialize(application);
        //自动初始化
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        //自动记录App事件
        logger = AppEventsLogger.newLogger(application);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        manager = CallbackManager.Factory.create();
        // This callback is registered once for all logins, and it reads mCallback when a result
        // arrives rather than capturing one.
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                PushSDkLoger.d(TAG, "onSuccess");
                final AccessToken token = loginResult.getAccessToken();
                if (mCallback != null) {
                    // On success, the user info is fetched with the new token before anything
                    // reaches the callback.
                    getUserInfo(token, mCallback);
                }
            }

            @Override
            public void onCancel() {
                PushSDkLoger.d(TAG, "onCancel");
                if (mCallback != null) {
                    mCallback.onCancel(1000, "用户取消facebook登录");
                }

            }

            @Override
            public void onError(FacebookException e) {
                PushSDkLoger.e(TAG, "onError, error = " + e.toString());
                if (mCallback != null) {
                    if (!isFirstError) {
                        mCallback.onLoginFail(1000, e.toString());
                    } else {
                        //首次出错时登出并重试一次
                        isFirstError = false;
                        // Logging out clears the saved session before the retry, and the retry
                        // uses mActivity, so login must have set it.
                        LoginManager.getInstance().logOut();
                        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));

                    }

                }
            }
        });

    }

    public static void login(Activity activity, boolean forceExchange, ThirdCallback callback) {
        PushSDkLoger.d(TAG, "login ");
        mActivity = activity;
        mCallback = callback;
        // With forceExchange set, the saved token is ignored and the Facebook login flow always
        // starts.
        if (forceExchange) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
        } else {
            // A non-null, unexpired token goes straight to getUserInfo with no login UI. Otherwise
            // the login flow runs, and its result comes back through the callback registered in
            // init.
            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                PushSDkLoger.d(TAG, "access token is exist, auto login");
                getUserInfo(AccessToken.getCurrentAccessToken(), callback);
            } else {
                if (AccessToken.getCurrentAccessToken() != null) {
                    PushSDkLoger.d(TAG, "access token is expire, go to first login");
                } else {
                    PushSDkLoger.d(TAG, "access token is null, go to first login");
                }
                LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
            }
        }
    }

    private static void getUserInfo(AccessToken token, final ThirdCallback callback) {
        PushSDkLoger.d(TAG, "begin get user info");
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(
                    JSONObject object,
                    GraphResponse response) {
                // A null object means the Graph call returned no data, and the failure is passed
                // on with the response's error text.
                if (object == null) {
                    PushSDkLoger.d(TAG, "onCompleted, object = null");
                    if (callback != null) {
                        callback.onLoginFail(1000, "facebook user info: " + response.getError());
                    }
                    return;
                }

                PushSDkLoger.d(TAG, "onCompleted, object = " + object.toString());
                if (response.getError() == null) {
                    String id = "";
                    String name = "";
                    String email = "";
                    // getString throws when id is missing, and the optString lines after it are
                    // then skipped, so id, name and email all stay empty.
                    try {
                        id = object.getString("id");
                        name = object.optString("name", "");
                        email = object.optString("email", "");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The name falls back to the ID, so id "123" with an empty name gives name
                    // "123". After this, name is empty only when id is empty too.
                    if (TextUtils.isEmpty(name)) {
                        name = id;
                    }
                    PushSDkLoger.d(TAG, "onCompleted, id = " + id + ", name = " + name + ", email = " + email);


                    if (callback != null) {
                        PushSDkLoger.d(TAG, "callback != null");
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
                            PushSDkLoger.d(TAG, "info success");
                        } else {
                            PushSDkLoger.d(TAG, "info error");
                        }
                    } else {
                        PushSDkLoger.d(TAG, "callback == null");
                    }
                } else if (callback != null) {
                    // An object that arrives with a response error is still reported as a login
                    // failure.
                    callback.onLoginFail(1000, "facebook user info: " + response.getError());
                }
            }
        });
        Bundle parameters = new Bundle();
        //依次将请求的信息字段填写到 fields 中以 ，分割
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    public static void logout() {
        PushSDkLoger.d(TAG, "logout");
        LoginManager.getInstance().logOut();
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PushSDkLoger.d(TAG, "onActivityResult");
        // Results that arrive before init has created the manager are ignored.
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static AppEventsLogger logger;
}
