/*
 * Runs a screen that binds the current guest account to a Google or Facebook sign-in and reports
 * each outcome to LoginManager. onCreate sets up both sign-in SDKs and registers a Facebook
 * callback, then wires two buttons. A button press disables both buttons and starts that
 * provider's login, whose result returns through onActivityResult: request code 1001 goes to
 * Google handling, and any other code is forwarded to LoginManager for Facebook. Either path ends
 * in a UserProxy call that sends the provider credential and the account name stored under
 * "quick_accountname_key". A response state of 0 leads to onBindSuccess, and other outcomes lead
 * to onBindFail or onBindCancel, most of which also finish the activity.
 */
package com.drarorex.sdk.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.drarorex.sdk.bean.JsonMsg;
import com.drarorex.sdk.listener.HandleResultListener;
import com.drarorex.sdk.login.http.API;
import com.drarorex.sdk.login.http.UserProxy;
import com.drarorex.sdk.utils.AndroidUtils;
import com.drarorex.sdk.utils.JsonUtil;
import com.sollazo.push.utils.PushSDkLoger;
import com.drarorex.sdk.utils.ResourseIdUtils;
import com.drarorex.sdk.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JBindingActivity extends Activity {

    private static final String TAG = JBindingActivity.class.getName();
    /**
     * Request code that marks a Google sign-in result: onActivityResult parses only this code as
     * Google and hands every other code to the Facebook path, and signIn launches its intent with
     * it.
     */
    private final int CODE_SIGN_IN = 1001;

    /**
     * Both buttons are switched together by setClickable, so one provider's login cannot be
     * started while another is still in progress.
     */
    private LinearLayout drarorex_google_bt, drarorex_facebook_bt;
    /**
     * Kept as a field and handed to LoginManager in initLoginSDK; it is the route by which a
     * finished Facebook login reaches doBindFacebooK.
     */
    private FacebookCallback<LoginResult> faceBookloginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name at runtime through ResourseIdUtils, not through a
        // generated R constant.
        setContentView(ResourseIdUtils.getLayoutId(this, "drarorex_bind_activity"));
        // SDK setup and the Facebook callback registration run before initView, so the providers
        // are ready before either button can be tapped.
        initLoginSDK();
        initView();
        onDataReport();
    }

    private void onDataReport() {
        LoginManager.getInstance().onBindEvent(API.OPEN_BIND_VIEW_SUCCESS, "打开绑定界面成功");
        LoginManager.getInstance().onSDKDataReport("打开绑定界面成功", null);
    }

    private void initLoginSDK() {
        // One try covers both SDK inits and the callback registration; a failure reports code 1001
        // but leaves the activity open with its buttons active.
        try{
            LoginManager.getInstance().googleSignIn(this);
            LoginManager.getInstance().FacebookInit(this);

            faceBookloginResult = new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult result) {
                    // The Facebook user id and the access-token string are what the server bind
                    // call needs; they are passed on unchanged.
                    AccessToken token = result.getAccessToken();
                    String accountId = token.getUserId();
                    String tokens = token.getToken();
                    doBindFacebooK(accountId, tokens);
                    PushSDkLoger.d(TAG, "faceBook登录成功" + accountId);
                }

                @Override
                public void onCancel() {
                    PushSDkLoger.d(TAG, "faceBook取消绑定");
                    LoginManager.getInstance().onSDKDataReport("faceBook取消绑定", null);
                    // A Facebook cancel is reported as a cancel, not a failure, and the screen
                    // closes.
                    LoginManager.getInstance().onBindCancel();
                    finish();
                }

                @Override
                public void onError(FacebookException exception) {
                    PushSDkLoger.e(TAG, "faceBook绑定错误" + exception.toString());
                    LoginManager.getInstance().onSDKErrorDesc("faceBook绑定失败", exception.toString());
                    // Code 1000 is used for errors raised by the Facebook SDK itself, as opposed
                    // to server-side bind failures.
                    LoginManager.getInstance().onBindFail(1000, "faceBook绑定失败:"+exception.toString());
                    finish();
                }
            };
            LoginManager.getInstance().setFacebookLoginResult(faceBookloginResult);
        }catch (Exception e){
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("初始化gp fb失败", e.toString());
            LoginManager.getInstance().onBindFail(1001, "初始化gp fb失败:"+e.toString());
        }
    }

    private void initView() {
        drarorex_google_bt = findViewById(ResourseIdUtils.getId(this, "drarorex_google_bt"));
        drarorex_facebook_bt = findViewById(ResourseIdUtils.getId(this, "drarorex_facebook_bt"));

        drarorex_google_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Buttons are disabled before the login starts. They are enabled again by
                    // onActivityResult, by the bind methods, or by the catch below if starting the
                    // login throws.
                    setClickable(false);
                    LoginManager.getInstance().onBindEvent(API.CLICK_GOOGLE_BIND_BUTTON, "点击google绑定按钮");
                    // onSDKErrorDesc is used here as an event log that records which provider was
                    // chosen, not as an error.
                    LoginManager.getInstance().onSDKErrorDesc("点击绑定按钮", "GOOGLEPLAY");
                    LoginManager.getInstance().googleLogin(JBindingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    setClickable(true);
                    LoginManager.getInstance().onSDKErrorDesc("点击google绑定按钮失败", "Exception:" + e.getMessage());
                    // Code 114 means the provider login could not be started; the activity stays
                    // open so the user can retry.
                    LoginManager.getInstance().onBindFail(114, "点击google绑定按钮失败:Exception:" + e.getMessage());
                }
            }
        });

        drarorex_facebook_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    setClickable(false);
                    LoginManager.getInstance().onBindEvent(API.CLICK_FACEBOOK_BIND_BUTTON, "点击FaceBook绑定按钮");
                    LoginManager.getInstance().onSDKErrorDesc("点击绑定按钮", "FACEBOOK");
                    LoginManager.getInstance().facebookLogin(JBindingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    setClickable(true);
                    LoginManager.getInstance().onSDKErrorDesc("点击facebook绑定按钮失败", "Exception:" + e.getMessage());
                    LoginManager.getInstance().onBindFail(114, "点击facebook绑定按钮失败:Exception:" + e.getMessage());
                }
            }
        });
    }

    private void setClickable(boolean clickable) {
        drarorex_google_bt.setClickable(clickable);
        drarorex_facebook_bt.setClickable(clickable);
    }

    private void doBindFacebooK(String accountId, String tokens) {
        try {
            // Buttons are enabled again before the network call, so a failed request that does not
            // finish the activity still leaves them usable.
            setClickable(true);
            // Sends the Facebook user id, the token, and the stored guest account name; null is
            // the default passed to SpUtils when no name is stored.
            UserProxy.doGuestChangeFacebook(JBindingActivity.this, accountId, tokens, SpUtils.getString(JBindingActivity.this, "quick_accountname_key", null), new HandleResultListener() {
                @Override
                public void onStart() {
                    // The progress dialog opened here is closed in onSuccess or onFailure;
                    // onFinish does nothing.
                    AndroidUtils.showCicleProgress(JBindingActivity.this, getResources().getString(ResourseIdUtils.getStringId(JBindingActivity.this, "drarorex_login_loading_tip")));
                }

                @Override
                public void onSuccess(String content) {
                    try {
                        PushSDkLoger.d(TAG, "-----------response:" + content);
                        AndroidUtils.closeCiclePorgress(JBindingActivity.this);
                        JsonMsg resultMsg = JsonUtil.getJson(content);
                        // State 0 is the only success value. Any other state is forwarded as the
                        // fail code together with the server's error text, so a state of 3 becomes
                        // onBindFail(3, "facebook绑定失败:" + error).
                        if (resultMsg.getState() == 0) {
                            onBindSuccess(resultMsg, "FACEBOOK");
                        } else {
                            LoginManager.getInstance().onSDKErrorDesc("facebook绑定失败", resultMsg.getError());
                            LoginManager.getInstance().onBindFail(resultMsg.getState(), "facebook绑定失败:" + resultMsg.getError());
                            finish();
                        }
                    } catch (Exception e) {
                        // A parsing or handling exception reports code 110, but unlike the
                        // branches above it does not finish the activity.
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("facebook绑定失败", "Exception:doBindFacebooK" + e.getMessage());
                        LoginManager.getInstance().onBindFail(110, "facebook绑定失败:Exception:doBindFacebooK" + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(int erroCode, Object msg) {
                    try {
                        AndroidUtils.closeCiclePorgress(JBindingActivity.this);
                        // If msg is null, toString throws, and the catch below reports code 110
                        // without finishing.
                        PushSDkLoger.e(TAG, "error code: " + erroCode + "-----error:" + msg.toString());
                        LoginManager.getInstance().onSDKErrorDesc("facebook绑定失败:", msg.toString());
                        LoginManager.getInstance().onBindFail(erroCode, "facebook绑定失败:" + msg.toString());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("facebook绑定失败", "Exception:doBindFacebooK" + e.getMessage());
                        LoginManager.getInstance().onBindFail(110, "facebook绑定失败:Exception:doBindFacebooK" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("facebook绑定失败", "Exception:doBindFacebooK" + e.getMessage());
            LoginManager.getInstance().onBindFail(110, "facebook绑定失败:Exception:doBindFacebooK" + e.getMessage());
        }
    }

    /**
     * Turns a successful server reply into the new token and account id and forwards them together
     * with the provider name.
     */
    private void onBindSuccess(JsonMsg resultMsg, String way) {
        try {
            // The guest flag is cleared before parsing, so it stays false even if the reply turns
            // out to be malformed.
            SpUtils.putBoolean(this, "is_GTourist_Login", false);

            // The reply's msg field holds a JSON string, for example
            // {"AccessToken":"t","Data":{"AccountID":42}}, which gives onBindSuccess("t", 42,
            // way).
            JSONObject result = new JSONObject(resultMsg.getMsg());
            String newToken = result.optString("AccessToken");
            // A missing AccessToken yields "" and a missing AccountID yields 0. A missing Data
            // object makes optJSONObject return null, and the resulting NullPointerException
            // escapes this method's JSONException catch and reaches the caller's catch as code
            // 110.
            int newAccountId = result.optJSONObject("Data").optInt("AccountID");

            LoginManager.getInstance().onSDKErrorDesc("绑定成功", way);
            LoginManager.getInstance().onBindSuccess(newToken, newAccountId, way);
            finish();
        } catch (JSONException e) {
            // A malformed reply reports code 112 and leaves the activity open.
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("绑定失败", "Exception:onBindSuccess" + e.getMessage());
            LoginManager.getInstance().onBindFail(112, "绑定失败:Exception:onBindSuccess" + e.getMessage());
        }
    }

    /**
     * Follows the same steps as doBindFacebooK for Google, but sends only one credential: the ID
     * token passed in from handleSignInResult.
     */
    private void doGooglePlay(String userId) {
        try {
            setClickable(true);
            UserProxy.doGuestChangeGooglePaly(JBindingActivity.this, userId, SpUtils.getString(JBindingActivity.this, "quick_accountname_key", null), new HandleResultListener() {
                @Override
                public void onStart() {
                    AndroidUtils.showCicleProgress(JBindingActivity.this, getResources().getString(ResourseIdUtils.getStringId(JBindingActivity.this, "drarorex_login_loading_tip")));
                }

                @Override
                public void onSuccess(String content) {
                    try {
                        PushSDkLoger.d(TAG, "-----------response:" + content);
                        AndroidUtils.closeCiclePorgress(JBindingActivity.this);
                        JsonMsg resultMsg = JsonUtil.getJson(content);
                        // Same rule as the Facebook path: state 0 binds, and any other state is
                        // forwarded as the fail code.
                        if (resultMsg.getState() == 0) {
                            onBindSuccess(resultMsg, "GOOGLEPLAY");
                        } else {
                            LoginManager.getInstance().onSDKErrorDesc("google绑定失败", resultMsg.getError());
                            LoginManager.getInstance().onBindFail(resultMsg.getState(), "google绑定失败:" + resultMsg.getError());
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("google绑定失败", "Exception:" + e.getMessage());
                        LoginManager.getInstance().onBindFail(110, "google绑定失败:Exception:" + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(int erroCode, Object msg) {
                    try {
                        AndroidUtils.closeCiclePorgress(JBindingActivity.this);
                        // Only the code is logged here; the message text goes to LoginManager
                        // below.
                        PushSDkLoger.e(TAG, "error code: " + erroCode);
                        LoginManager.getInstance().onSDKErrorDesc("google绑定失败", msg.toString());
                        LoginManager.getInstance().onBindFail(erroCode, "google绑定失败:" + msg.toString());
                        finish();
                    } catch (Exception e) {
                        LoginManager.getInstance().onSDKErrorDesc("google绑定失败", "Exception:" + e.getMessage());
                        LoginManager.getInstance().onBindFail(110, "google绑定失败:Exception:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("google绑定失败", "Exception:" + e.getMessage());
            LoginManager.getInstance().onBindFail(110, "google绑定失败:Exception:" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PushSDkLoger.d(TAG, "----------------onActivityResult" + ":" + requestCode);
        // Any returning activity result enables the buttons again, whichever provider it belongs
        // to.
        setClickable(true);
        try {
            if (requestCode == CODE_SIGN_IN) {
                // getSignedInAccountFromIntent returns a Task that is already complete, which lets
                // handleSignInResult read it synchronously with getResult.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                // Non-Google request codes are forwarded so the Facebook login started by
                // facebookLogin can finish and reach faceBookloginResult.
                LoginManager.getInstance().onFacebookActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // An exception while routing the result reports code 111 without finishing.
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("绑定失败", "Exception:" + e.getMessage());
            LoginManager.getInstance().onBindFail(111, "绑定失败:Exception:" + e.getMessage());
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            String info;
            // getResult throws ApiException when sign-in failed or was cancelled, and that
            // exception selects the catch branch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The profile summary is built only for the debug log and is not sent anywhere.
            info = "获取登录信息成功：" + "\n" +
                    "ID：" + account.getId() + "\n" +
                    "photoUrl：" + account.getPhotoUrl() + "\n" +
                    "displayName：" + account.getDisplayName() + "\n" +
                    "familyName：" + account.getFamilyName() + "\n" +
                    "email：" + account.getEmail() + "\n" +
                    "givenName：" + account.getGivenName();
            // The ID token, not the account id, is what the server binds; getIdToken returns null
            // when the sign-in options did not request an ID token.
            doGooglePlay(account.getIdToken());
            PushSDkLoger.d(TAG, "---------------info:" + info);
        } catch (ApiException e) {
            PushSDkLoger.d(TAG, "---------------" + e.toString());
            PushSDkLoger.d(TAG, "---------------" + e.getStatusCode());
            // SIGN_IN_CANCELLED is treated as the user backing out: it is reported through
            // onBindCancel, not onBindFail, and the status code is not forwarded.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                LoginManager.getInstance().onSDKErrorDesc("取消google绑定", e.toString());
                LoginManager.getInstance().onBindCancel();
            } else {
                LoginManager.getInstance().onSDKErrorDesc("google绑定失败", e.toString());
                LoginManager.getInstance().onBindFail(e.getStatusCode(), "google绑定失败:" + e.toString());
            }
            // Cancel and failure both close the screen once they have been reported.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public Resources getResources() {
        //限制字体大小
        Resources res = super.getResources();
        // setToDefaults resets fields such as fontScale to 1, so text sizes ignore the system font
        // setting. This runs on every getResources call, including the one that loads the progress
        // text.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * google授权 新api
     */
    private void signIn() {
        // Builds a sign-in request through the Identity API; the server client id sets the
        // audience of the returned ID token.
        GetSignInIntentRequest signInRequest = GetSignInIntentRequest.builder()
                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").build();

        Identity.getSignInClient(this)
                .getSignInIntent(signInRequest)
                .addOnSuccessListener(new OnSuccessListener<PendingIntent>() {
                    @Override
                    public void onSuccess(PendingIntent pendingIntent) {
                        try {
                            // Launching the pending intent with CODE_SIGN_IN sends its result into
                            // the Google branch of onActivityResult.
                            startIntentSenderForResult(
                                    pendingIntent.getIntentSender(),
                                    CODE_SIGN_IN,
                                    null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            // A failed launch is only logged here; nothing is reported to
                            // LoginManager and the activity stays open.
                            Log.e(TAG, "Google Sign-in failed");
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                }).addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                    }
                });
    }
}
