/*
 * Login screen that offers Google, Facebook and guest sign-in, and reports each outcome to the
 * LoginManager singleton. onCreate sets up both third-party SDKs and the Facebook callback first,
 * then wires the buttons, the consent checkbox and the clickable agreement text. Each path ends by
 * posting a credential to the server through UserProxy: a Google ID token, a Facebook user id and
 * token, or a guest account name made on the device. A JsonMsg with state 0 goes to
 * onLoginSuccess, which reports the token and account id and closes the screen. Any other state,
 * or any exception, is reported through onLoginFail and leaves the screen open.
 */
package com.drarorex.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.drarorex.sdk.bean.JsonMsg;
import com.drarorex.sdk.listener.HandleResultListener;
import com.drarorex.sdk.login.http.API;
import com.drarorex.sdk.login.http.UserProxy;
import com.drarorex.sdk.utils.ActivityJump;
import com.drarorex.sdk.utils.AndroidUtils;
import com.drarorex.sdk.utils.CommUtil;
import com.drarorex.sdk.utils.JsonUtil;
import com.drarorex.sdk.utils.DrarorexTouchableSpan;
import com.sollazo.push.utils.PushSDkLoger;
import com.drarorex.sdk.utils.ResourseIdUtils;
import com.drarorex.sdk.utils.SpUtils;
import com.drarorex.sdk.utils.ToastUtils;
import com.uns.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class JLoginActivity extends Activity {

    private static final String TAG =  JLoginActivity.class.getName();
    private LinearLayout drarorex_google_bt;
    private LinearLayout drarorex_facebook_bt;
    private LinearLayout drarorex_youke_bt;
    private TextView tv_agree;
    private CheckBox drarorex_check;

    /**
     * Results arriving in onActivityResult with this request code go to Google sign-in handling;
     * results with any other code go to the Facebook SDK.
     */
    private final int CODE_SIGN_IN = 1001;
    private FacebookCallback<LoginResult> faceBookloginResult;
    /**
     * Prefix of every generated guest account name; doAccountGeneration adds a 16-character digest
     * slice to it.
     */
    private String account_key = "GTourist";
    /**
     * Mirrors the consent checkbox and starts true, so the buttons work until the user unticks the
     * box; each click handler checks it before doing anything.
     */
    private boolean mIsChecked = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourseIdUtils.getLayoutId(this,"drarorex_login_activity"));
        // The SDKs are set up and the Facebook callback is registered before the buttons exist, so
        // no click can start a login before its SDK is ready.
        initLoginSDK();
        initView();
        onDataReport();
    }

    /**
     * Sends the screen-opened event twice: once as a login event with an API code, and once as a
     * data report with no extra payload.
     */
    private void onDataReport() {
        LoginManager.getInstance().onLoginEvent(API.OPEN_LOGIN_VIEW_SUCCESS,"打开登录界面成功");
        LoginManager.getInstance().onSDKDataReport("打开登录界面成功", null);
    }

    /**初始化sdk**/
    private void initLoginSDK() {
        // Any exception during SDK setup is reported once as failure code 1001; the screen stays
        // open with its buttons live.
        try{
            //初始化Google
            LoginManager.getInstance().googleSignIn(this);
            //初始化Facebook
            LoginManager.getInstance().FacebookInit(this);
            //Facebook登录回调
            faceBookloginResult = new FacebookCallback<LoginResult>() {
                // On a Facebook success the user id and access token go to the server for
                // verification, and the logged-in state comes from that server reply.
                @Override
                public void onSuccess(LoginResult loginResult) {
                    //登录成功
                    AccessToken accessToken= loginResult.getAccessToken();
                    //连接服务器登录
                    doFacebooKVerify(accessToken.getUserId(),accessToken.getToken());
                    PushSDkLoger.d(TAG,"faceBook登录成功"+accessToken.getUserId());
                }

                // A Facebook cancel is reported as a cancel, not a failure, so no error code is
                // sent.
                @Override
                public void onCancel() {
                    PushSDkLoger.d(TAG,"faceBook登录取消");
                    LoginManager.getInstance().onSDKDataReport("faceBook登录取消", null);
                    LoginManager.getInstance().onCancel();
                }

                // A Facebook SDK error is always reported with the fixed code 1000 plus the
                // exception text.
                @Override
                public void onError(FacebookException error) {
                    //登录失败
                    PushSDkLoger.e(TAG,"faceBook登录错误"+error.toString());
                    LoginManager.getInstance().onSDKErrorDesc("faceBook登录失败", error.toString());
                    LoginManager.getInstance().onLoginFail(1000,"faceBook登录失败:"+error.toString());
                }
            };
            //保存回调
            LoginManager.getInstance().setFacebookLoginResult(faceBookloginResult);
        }catch (Exception e) {
            e.printStackTrace();
            PushSDkLoger.e(TAG,"===========init Exception:"+e.getMessage());
            LoginManager.getInstance().onSDKErrorDesc("初始化google faceBook失败", e.toString());
            LoginManager.getInstance().onLoginFail(1001,"初始化google faceBook失败:"+e.toString());
        }

    }


    /**
     * Each login button disables all three buttons before it starts, so a second tap cannot start
     * a parallel login; each catch turns them back on.
     */
    private void initView() {
        drarorex_google_bt = findViewById(ResourseIdUtils.getId(this,"drarorex_google_bt"));
        drarorex_facebook_bt = findViewById(ResourseIdUtils.getId(this,"drarorex_facebook_bt"));
        drarorex_youke_bt = findViewById(ResourseIdUtils.getId(this,"drarorex_youke_bt"));
        tv_agree = findViewById(ResourseIdUtils.getId(this,"tv_agree"));
        drarorex_check = findViewById(ResourseIdUtils.getId(this,"drarorex_check"));

        //google登录
        drarorex_google_bt.setOnClickListener(v -> {
            // The consent check comes before setClickable(false), so a refused tap shows a toast
            // and leaves the buttons enabled.
            if (!mIsChecked) {
                ToastUtils.showCenterToast(JLoginActivity.this, "Please agree to the Terms of Service and Privacy Policy before proceeding.");
                return;
            }
            try{
                setClickable(false);
                LoginManager.getInstance().onLoginEvent(API.CLICK_GOOGLE_LOGIN_BUTTON,"点击google登录按钮");
                LoginManager.getInstance().onSDKErrorDesc("点击登录按钮","GOOGLEPLAY");
                LoginManager.getInstance().googleLogin(JLoginActivity.this);
            }catch (Exception e) {
                e.printStackTrace();
                PushSDkLoger.e(TAG,"===========google Exception:"+e.getMessage());
                setClickable(true);
            }
        });

        //facebook登录
        drarorex_facebook_bt.setOnClickListener(v -> {
            if (!mIsChecked) {
                ToastUtils.showCenterToast(JLoginActivity.this, "Please agree to the Terms of Service and Privacy Policy before proceeding.");
                return;
            }
            try{
                setClickable(false);
                LoginManager.getInstance().onLoginEvent(API.CLICK_FACEBOOK_LOGIN_BUTTON,"点击facebook登录按钮");
                LoginManager.getInstance().onSDKErrorDesc("点击登录按钮","FACEBOOK");
                LoginManager.getInstance().facebookLogin(JLoginActivity.this);
            }catch (Exception e) {
                e.printStackTrace();
                PushSDkLoger.e(TAG,"=====================facebook Exception:"+e.getMessage());
                setClickable(true);
            }
        });

        //游客登录
        drarorex_youke_bt.setOnClickListener(v -> {
            if (!mIsChecked) {
                ToastUtils.showCenterToast(JLoginActivity.this, "Please agree to the Terms of Service and Privacy Policy before proceeding.");
                return;
            }
            try{
                setClickable(false);
                LoginManager.getInstance().onLoginEvent(API.CLICK_GUEST_LOGIN_BUTTON,"点击Guest登录按钮");
                LoginManager.getInstance().onSDKErrorDesc("点击登录按钮","GUESTUSER");
                // Guest login needs no third-party SDK; the account name is made locally and sent
                // straight to the server.
                doAccountGeneration();
            }catch (Exception e) {
                e.printStackTrace();
                PushSDkLoger.e(TAG,"=====================guest Exception:"+e.getMessage());
                setClickable(true);
            }
        });

        // Only the flag changes here; the buttons stay clickable and each click rechecks the flag.
        drarorex_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked = isChecked;
            }
        });
        tv_agree.setText(initAgreementText());
        // Without LinkMovementMethod the TextView does not pass touches to the clickable spans, so
        // the agreement links would not respond.
        tv_agree.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the consent text and makes every occurrence of the user-agreement title and the
     * privacy title clickable, each opening JAgreementActivity with that document's URL and title.
     * If anything in the loops throws, the text is returned with whatever spans were already set.
     */
    private SpannableString initAgreementText() {
        String content = JAgreementManager.getAgreement_content();
        SpannableString spanableInfo = new SpannableString(content);
        try {
            int start = 0;
            int index = -1;
            // start moves past each match, so repeats are all found and never overlap. For
            // example, with content "Read Terms and Terms" and title "Terms", spans cover 5 to 10
            // and then 15 to 20.
            while((index = content.indexOf(JAgreementManager.getUser_agreement_title(), start)) > -1){
                start = index + JAgreementManager.getUser_agreement_title().length();
                // The span runs from index to start, the title's own range. INCLUSIVE_EXCLUSIVE
                // means text inserted at the start edge would join the span, but text inserted at
                // the end edge would not.
                spanableInfo.setSpan(new DrarorexTouchableSpan(getResources().getColor(ResourseIdUtils.getColorId(this,"drarorex_red")),
                                getResources().getColor(ResourseIdUtils.getColorId(this,"drarorex_red")),
                                getResources().getColor(ResourseIdUtils.getColorId(this,"color_f5f5f5")),
                                getResources().getColor(ResourseIdUtils.getColorId(this,"color_f5f5f5"))) {
                    @Override
                    public void onSpanClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", JAgreementManager.getUser_agreement());
                        bundle.putString("AGREEMENT_TITLE", JAgreementManager.getUser_agreement_title());
                        ActivityJump.jumpActivity(JLoginActivity.this,JAgreementActivity.class,bundle);
                    }
                },
                index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // The counters are reset so the privacy title is searched from the start of the text,
            // independent of the first loop.
            start= 0;
            index = -1;
            while((index = content.indexOf(JAgreementManager.getPrivacy_agreement_title(), start)) > -1){
                start = index + JAgreementManager.getPrivacy_agreement_title().length();
                spanableInfo.setSpan(new DrarorexTouchableSpan(getResources().getColor(ResourseIdUtils.getColorId(this,"drarorex_red")),
                                getResources().getColor(ResourseIdUtils.getColorId(this,"drarorex_red")),
                                getResources().getColor(ResourseIdUtils.getColorId(this,"color_f5f5f5")),
                        getResources().getColor(ResourseIdUtils.getColorId(this,"color_f5f5f5"))) {
                    @Override
                    public void onSpanClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", JAgreementManager.getPrivacy_agreement());
                        bundle.putString("AGREEMENT_TITLE", JAgreementManager.getPrivacy_agreement_title());
                        ActivityJump.jumpActivity(JLoginActivity.this,JAgreementActivity.class,bundle);
                    }
                },
                index, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return spanableInfo;
    }

    /**
     * 注册游客账号
     */
    private void doAccountGeneration(){
        // The guest name is stable per device and game: it is read from storage if saved, or else
        // rebuilt from the same inputs.
        try{
            String quick_name = SpUtils.getString(this,"quick_accountname_key",null);
            // The name is saved only after a successful guest login, so until then every attempt
            // takes this branch.
            if (quick_name == null){
                String d_udid = CommUtil.GetDeletePointAndColon(CommUtil.getfetchUdid(this));
                // The device id, passed through GetDeletePointAndColon, is joined with the game id
                // and hashed. Characters 8 to 23 of the digest, 16 in all, are appended to
                // "GTourist", giving a 24-character name.
                quick_name = account_key + MD5.MD52String(d_udid + LoginManager.getInstance().getGameID()).substring(8, 24);
            }else{
                // This reads the same key again, so the value is the one already found to be
                // non-null.
                quick_name = SpUtils.getString(this,"quick_accountname_key",null);
            }
            PushSDkLoger.d(TAG,"----------------quick_name:"+quick_name);
            doGuestLogin(quick_name);
        } catch (Exception e) {
            e.printStackTrace();
            setClickable(true);
            // Failures while building the name get their own code, 1004; the buttons are enabled
            // again first so the user can retry.
            LoginManager.getInstance().onLoginFail(1004,"游客登录异常:doAccountGeneration"+e.toString());
        }
    }

    /**
     * 是否可用
     */
    private void setClickable(boolean clickable) {
        // All three buttons always switch together, so any one login in progress blocks the other
        // two.
        drarorex_google_bt.setClickable(clickable);
        drarorex_facebook_bt.setClickable(clickable);
        drarorex_youke_bt.setClickable(clickable);
    }

    /**
     * 游客登录
     */
    private void doGuestLogin(String account){
        // The buttons are enabled again before the request is sent, so protection against repeat
        // taps ends here, not when the reply comes.
        setClickable(true);
        try{
            UserProxy.doGuestLogin(JLoginActivity.this, account, new HandleResultListener() {
                @Override
                public void onStart() {
                    // The progress dialog opened here is closed at the start of both onSuccess and
                    // onFailure.
                    AndroidUtils.showCicleProgress(JLoginActivity.this,getResources().getString(ResourseIdUtils.getStringId(JLoginActivity.this,"drarorex_login_loading_tip")));
                }

                @Override
                public void onSuccess(String content) {
                    try{
                        PushSDkLoger.d(TAG,"-----------response received");
                        AndroidUtils.closeCiclePorgress(JLoginActivity.this);
                        // A state of 0 means success; any other state is passed on as the failure
                        // code together with the server's error text.
                        JsonMsg jsonMsg = JsonUtil.getJson(content);
                        //游客登录成功
                        if(jsonMsg.getState() == 0){
                            // The name is saved only now, after the server accepts it, so later
                            // guest logins reuse it; true marks this as a guest login.
                            SpUtils.putString(JLoginActivity.this,"quick_accountname_key",account);
                            onLoginSuccess(jsonMsg,true,"GUESTUSER");
                        }else{
                            LoginManager.getInstance().onSDKErrorDesc("guestuser登录失败", jsonMsg.getError());
                            LoginManager.getInstance().onLoginFail(jsonMsg.getState(),"guestuser登录失败:"+jsonMsg.getError());
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("guestuser登录失败", "Exception:"+e.getMessage());
                        // Exceptions while handling the reply, including ones from onLoginSuccess,
                        // are reported with the generic code 101.
                        LoginManager.getInstance().onLoginFail(101,"guestuser登录失败:Exception:"+e.getMessage());
                        PushSDkLoger.e(TAG,"==============Exception:"+e.getMessage());
                    }

                }

                @Override
                public void onFailure(int errorCode, Object content) {
                    try {
                        AndroidUtils.closeCiclePorgress(JLoginActivity.this);
                        // A null content makes toString throw here; the catch below then reports
                        // it as code 101 instead of the transport error code.
                        PushSDkLoger.e(TAG,"error code: " + errorCode+"msg:"+content.toString());
                        LoginManager.getInstance().onSDKErrorDesc("guestuser登录失败", content.toString());
                        LoginManager.getInstance().onLoginFail(errorCode,"guestuser登录失败："+content.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("guestuser登录失败", "Exception:"+e.getMessage());
                        LoginManager.getInstance().onLoginFail(101,"guestuser登录失败:Exception:"+e.getMessage());
                    }

                }

                @Override
                public void onFinish() {

                }
            });


        }catch (Exception e) {
            e.printStackTrace();
            PushSDkLoger.e(TAG,"=====================游客登录请求网络 Exception:"+e.getMessage());
            LoginManager.getInstance().onSDKErrorDesc("guestuser登录失败", "Exception:"+e.getMessage());
            LoginManager.getInstance().onLoginFail(101,"guestuser登录失败:Exception:"+e.getMessage());
        }
    }




    /**
     * facebook登录
     */
    private void doFacebooKVerify(String faceBookID,String faceBookToken){
        // As with guest login, the buttons are enabled again before the network call.
        setClickable(true);
        try{
            UserProxy.doFaceBookLogin(JLoginActivity.this, faceBookID,faceBookToken, new HandleResultListener() {
                @Override
                public void onStart() {
                    AndroidUtils.showCicleProgress(JLoginActivity.this,getResources().getString(ResourseIdUtils.getStringId(JLoginActivity.this,"drarorex_login_loading_tip")));
                }

                @Override
                public void onSuccess(String content) {
                    try{
                        PushSDkLoger.d(TAG,"-----------response received");
                        AndroidUtils.closeCiclePorgress(JLoginActivity.this);
                        JsonMsg jsonMsg = JsonUtil.getJson(content);
                        //facebook登录成功
                        if(jsonMsg.getState() == 0){
                            // Facebook logins pass false, so the stored guest flag is cleared on
                            // success.
                            onLoginSuccess(jsonMsg,false,"FACEBOOK");
                        }else{
                            LoginManager.getInstance().onSDKErrorDesc("facebook登录失败", jsonMsg.getError());
                            LoginManager.getInstance().onLoginFail(jsonMsg.getState(),"facebook登录失败:"+jsonMsg.getError());
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("facebook登录失败", "Exception:"+e.getMessage());
                        LoginManager.getInstance().onLoginFail(101,"facebook登录失败:Exception:"+e.getMessage());
                        PushSDkLoger.e(TAG,"==============doFacebooKVerify Exception:"+e.getMessage());
                    }

                }

                @Override
                public void onFailure(int errorCode, Object content) {
                    try {
                        AndroidUtils.closeCiclePorgress(JLoginActivity.this);
                        PushSDkLoger.e(TAG,"error code: " + errorCode);
                        LoginManager.getInstance().onSDKErrorDesc("facebook登录失败", "code:"+content.toString());
                        // The transport error code is passed through unchanged; only exceptions
                        // inside this handler become 101.
                        LoginManager.getInstance().onLoginFail(errorCode,"facebook登录失败:"+content.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("facebook登录失败", "Exception:"+e.getMessage());
                        LoginManager.getInstance().onLoginFail(101,"facebook登录失败:Exception:"+e.getMessage());
                    }

                }

                @Override
                public void onFinish() {

                }
            });

        }catch (Exception e) {
            e.printStackTrace();
            PushSDkLoger.e(TAG,"=====================facebook登录请求网络 Exception:"+e.getMessage());
            LoginManager.getInstance().onSDKErrorDesc("facebook登录失败", "Exception:"+e.getMessage());
            LoginManager.getInstance().onLoginFail(101,"facebook登录失败:Exception:"+e.getMessage());
        }
    }

    /**登录成功**/
    private void onLoginSuccess(JsonMsg jsonMsg,boolean isGTourLogin,String type){
        // Expects getMsg() to be a JSON object holding an "AccessToken" string and a "Data" object
        // with "AccountID". finish() runs only when these parse, so a failed parse leaves the
        // login screen showing.
        try {
            // The flag is written before the reply is parsed, so it changes even if parsing then
            // fails.
            SpUtils.putBoolean(this,"is_GTourist_Login",isGTourLogin);
            JSONObject result = new JSONObject(jsonMsg.getMsg());
            String access = result.optString("AccessToken");
            // optString gives "" for a missing AccessToken, but a missing "Data" object makes data
            // null. The NullPointerException is not a JSONException, so it escapes to the caller's
            // catch and is reported as code 101, not 102.
            JSONObject data = result.optJSONObject("Data");
            // optInt gives 0 when AccountID is missing or not numeric, and 0 would then be
            // reported as the user id.
            int newUserID = data.optInt("AccountID");
            LoginManager.getInstance().onSDKErrorDesc("登录成功", type);
            LoginManager.getInstance().onLoginSuccess(access, newUserID, type);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("登录失败", "Exception:"+e.getMessage());
            // Code 102 is used only for a msg that is not valid JSON; other parse problems reach
            // the caller's catch.
            LoginManager.getInstance().onLoginFail(102,"登录失败:Exception:"+e.getMessage());
        }
    }

    /**
     * google登录
     */
    private void doGooglePlayVerify(String googlePlayIdToken){
        // Called from handleSignInResult with the Google ID token; the buttons are enabled again
        // before the server request, as in the other paths.
        setClickable(true);
        try{
            UserProxy.doGooglePalyLogin(JLoginActivity.this, googlePlayIdToken, new HandleResultListener() {
                @Override
                public void onStart() {
                    AndroidUtils.showCicleProgress(JLoginActivity.this,getResources().getString(ResourseIdUtils.getStringId(JLoginActivity.this,"drarorex_login_loading_tip")));
                }

                @Override
                public void onSuccess(String content) {
                    try{
                        PushSDkLoger.d(TAG,"-----------response received");
                        AndroidUtils.closeCiclePorgress(JLoginActivity.this);
                        JsonMsg jsonMsg = JsonUtil.getJson(content);
                        if(jsonMsg.getState() == 0){
                            // Google logins also pass false, so a success here clears the guest
                            // flag.
                            onLoginSuccess(jsonMsg,false,"GOOGLEPLAY");
                        }else{
                            LoginManager.getInstance().onSDKErrorDesc("google登录失败", jsonMsg.getError());
                            LoginManager.getInstance().onLoginFail(jsonMsg.getState(),"google登录失败:"+jsonMsg.getError());
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("google登录失败", "Exception:"+e.getMessage());
                        LoginManager.getInstance().onLoginFail(101,"google登录失败:Exception:"+e.getMessage());
                    }

                }

                @Override
                public void onFailure(int errorCode, Object content) {
                    try {
                        AndroidUtils.closeCiclePorgress(JLoginActivity.this);
                        PushSDkLoger.e(TAG,"error code: " + errorCode);
                        LoginManager.getInstance().onSDKErrorDesc("google登录失败", content.toString());
                        LoginManager.getInstance().onLoginFail(errorCode,"google登录失败:"+content.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("google登录失败", "Exception:"+e.getMessage());
                        LoginManager.getInstance().onLoginFail(101,"google登录失败:Exception:"+e.getMessage());
                    }

                }

                @Override
                public void onFinish() {

                }
            });

        }catch (Exception e) {
            e.printStackTrace();
            PushSDkLoger.e(TAG,"=====================google登录请求网络 Exception:"+e.getMessage());
            LoginManager.getInstance().onSDKErrorDesc("google登录失败", "Exception:"+e.getMessage());
            LoginManager.getInstance().onLoginFail(101,"google登录失败:Exception:"+e.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PushSDkLoger.d(TAG,"----------------onActivityResult:"+requestCode);
        // The buttons are enabled again for every returned result, whether it succeeded, was
        // cancelled or failed.
        setClickable(true);
        try {
            if (requestCode == CODE_SIGN_IN){
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }else{
                // Every request code other than CODE_SIGN_IN goes to the Facebook SDK, which in
                // turn drives the callback registered in initLoginSDK.
                LoginManager.getInstance().onFacebookActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("登录失败", "Exception:"+e.getMessage());
            LoginManager.getInstance().onLoginFail(101,"登录失败:Exception:"+e.getMessage());
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in did not succeed, so the lines after it
            // run only with a real account.
            GoogleSignInAccount account= task.getResult(ApiException.class);
            // This string is built only for the debug log below; none of these profile fields go
            // to the server.
            String info="获取登录信息成功："+
                    "\nID："+account.getId()+
                    "\nphotoUrl："+account.getPhotoUrl()+
                    "\ndisplayName："+account.getDisplayName()+
                    "\nfamilyName："+account.getFamilyName()+
                    "\nemail："+account.getEmail()+
                    "\ngivenName："+account.getGivenName();

            // Only the ID token is sent; the server verifies it and sends back the session data
            // read in onLoginSuccess.
            doGooglePlayVerify(account.getIdToken());
            PushSDkLoger.d(TAG,"---------------info:"+info);
        } catch (ApiException e) {
            PushSDkLoger.d(TAG,"---------------"+e.toString());
            PushSDkLoger.d(TAG,"---------------"+e.getStatusCode());
            // A user cancel is reported as a cancel; every other Google status code becomes the
            // failure code itself.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                LoginManager.getInstance().onSDKErrorDesc("google取消登录", e.toString());
                LoginManager.getInstance().onCancel();
            } else {
                LoginManager.getInstance().onSDKErrorDesc("google登录失败", e.toString());
                LoginManager.getInstance().onLoginFail(e.getStatusCode(),"google登录失败:"+e.toString());
            }
            e.printStackTrace();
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
        //限制系统字体大小,就算系统字体大小改变,以下不受影响
        Resources resources = super.getResources();
        // Called on every resource lookup, including each colour lookup in initAgreementText, so
        // the override applies to all strings, colours and layouts of this screen.
        Configuration configuration = new Configuration();
        // setToDefaults sets fontScale to 1.0, so text keeps its default size even when the system
        // font size is larger or smaller.
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed, so the user cannot leave this screen with back; a login result
        // or other code must close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        // Other keys return false without calling super.onKeyDown, so Activity's own key handling
        // is skipped for them as well.
        return false;


    }
}
