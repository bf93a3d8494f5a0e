/*
 * Coordinates login for the SDK through one shared instance. initSDK reads manifest meta-data into
 * fields, starts HttpManager and sets isInit, which the login, refresh, bind and report entry
 * points check. Public calls store the calling Activity and listener in fields, then either send a
 * request through UserProxy (guest login, token refresh) or open JLoginActivity or
 * JBindingActivity. Results come back through the protected onLogin and onBind methods, which
 * forward to the listener stored by the most recent call and only log when none is set. Guest
 * state and a device id are kept through SpUtils, and reports carry GameID, channelInfo and an MD5
 * of that id.
 */
package com.drarorex.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.drarorex.sdk.HttpManager;
import com.drarorex.sdk.bean.JsonMsg;
import com.drarorex.sdk.data.DataLogApi;
import com.drarorex.sdk.listener.HandleResultListener;
import com.drarorex.sdk.listener.InitCallBack;
import com.drarorex.sdk.login.http.UserProxy;
import com.drarorex.sdk.login.utils.FaceBookUtils;
import com.drarorex.sdk.login.utils.listener.OnBindProcessListener;
import com.drarorex.sdk.login.utils.listener.OnLoginProcessListener;
import com.drarorex.sdk.login.utils.listener.OnRefreshTokenProcessListener;
import com.drarorex.sdk.report.ReportDataManager;
import com.drarorex.sdk.utils.ActivityJump;
import com.drarorex.sdk.utils.CommUtil;
import com.drarorex.sdk.utils.DeviceUtils;
import com.drarorex.sdk.utils.JsonUtil;
import com.sollazo.push.utils.PushSDkLoger;
import com.drarorex.sdk.utils.ResourseIdUtils;
import com.drarorex.sdk.utils.SpUtils;
import com.uns.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every caller shares one instance, so a second login or bind call replaces the Activity and
 * listener stored by the first, and earlier pending results then reach the newer listener.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    /**
     * volatile makes the double-checked locking in getInstance correct, because another thread
     * cannot see the reference before the constructor has finished.
     */
    private static  volatile  LoginManager mInstance;
    private Activity mContext;
    /**
     * Static and overwritten by every getAndroidId call; it holds the raw id, while callers
     * receive its MD5.
     */
    private static String ANDROID_ID = "";
    private String SecretKey;
    private int GameID;
    private int merId;
    private boolean isInit;
    private int channelId ;
    private String channelInfo;
    private String google_web_client_id;
    /**
     * Request code passed to startActivityForResult by googleLogin; onActivityResult sends only
     * this code to Google handling and every other code to the Facebook helper.
     */
    private final int CODE_SIGN_IN = 1001;
    private GoogleSignInClient mGoogleSignInClient;
    private OnLoginProcessListener mOnLoginProcessListener;
    private  OnBindProcessListener mOnBindProcessListener;
    /**
     * Prefix of every generated guest account name.
     */
    private String account_key = "GTourist";
    private Bundle metaData;//获取manifast 的配置数据

    private LoginManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static LoginManager getInstance(){
        if(mInstance==null){
            synchronized (LoginManager.class){
                if(mInstance==null){
                    mInstance=new LoginManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * SDK初始化
     * @param activity 应用的上下文
     * @param _Debug true为测试模式,false为正式模式
     * @param mCallBack 可以接受SDK初始化的成功与失败的回调
     */
    public void initSDK(Context activity, boolean _Debug, InitCallBack mCallBack) {

        // The cast means initSDK must be given an Activity; any other Context throws
        // ClassCastException here, before any callback runs.
        this.mContext = (Activity) activity;
        // Runs before the meta-data checks, so the agreement texts are loaded even when
        // initialisation then fails.
        initAgreementContent(activity);
        PushSDkLoger.setLogEnabled(_Debug);
        initSDKParams(mCallBack,_Debug);
    }
    /**
     * Keys are checked in this order, and the first missing one is reported through back.onFail.
     * In that case no field is assigned and isInit stays false.
     */
    private void initSDKParams(InitCallBack back, boolean _debug) {
         metaData = CommUtil.getMetaData(mContext);

        if (!metaData.containsKey("GAME_ID")) {
            back.onFail("AndroidManifest not configured meta-data GAME_ID");
            return;
        }
        if (!metaData.containsKey("MERID")) {
            back.onFail("AndroidManifest not configured meta-data MERID");
            return;
        }
        if (!metaData.containsKey("SECRETKEY")) {
            back.onFail("AndroidManifest not configured meta-data SECRETKEY");
            return;
        }
        if (!metaData.containsKey("CHANNEL_ID")) {
            back.onFail("AndroidManifest not configured meta-data CHANNEL_ID");
            return;
        }
        if (!metaData.containsKey("GOOGLE_CLIENT_ID")) {
            back.onFail("AndroidManifest not configured meta-data GOOGLE_CLIENT_ID");
            return;
        }
        if (!metaData.containsKey("CHANNEL_INFO")) {
            back.onFail("AndroidManifest not configured meta-data CHANNEL_INFO");
            return;
        }
        // Android stores numeric manifest meta-data as Integer, so prefixing "" turns either an
        // Integer or a String into text before parsing, e.g. 1024 becomes "1024" and then 1024.
        // Non-numeric text throws NumberFormatException out of initSDK, and neither onFail nor
        // onSuccess is called.
        GameID = Integer.parseInt("" + metaData.get("GAME_ID"));
        merId = Integer.parseInt("" + metaData.get("MERID"));
        channelId = Integer.parseInt("" + metaData.get("CHANNEL_ID"));
        // Bundle.getString returns null when the stored value is not a String, so a purely numeric
        // SECRETKEY, GOOGLE_CLIENT_ID or CHANNEL_INFO would be read as null.
        SecretKey = metaData.getString("SECRETKEY");
        google_web_client_id = metaData.getString("GOOGLE_CLIENT_ID");
        channelInfo = metaData.getString("CHANNEL_INFO");
        // getAndroidId needs an Activity, which is why mContext is assigned in initSDK before this
        // method runs.
        HttpManager.getInstance().initNetWork(mContext,GameID,channelInfo, getAndroidId(mContext),_debug);
        // isInit gates every public entry point. It is set only after HttpManager has been
        // initialised, so no request can start before the network layer exists.
        isInit = true;
        back.onSuccess();
    }


    /**
     *  读取用户协议与隐私协议的内容
     * @param context android.content.Context
     */
    private void initAgreementContent(Context context){
        // Strings are looked up by resource name at run time, so all three names must be defined
        // in the app's resources for these calls to succeed.
        String agreement_content=context.getString(ResourseIdUtils.getStringId(context,"agreement_content"));
        String user_agreement_title=context.getString(ResourseIdUtils.getStringId(context,"user_agreement_title"));
        String privacy_agreement_title=context.getString(ResourseIdUtils.getStringId(context,"privacy_agreement_title"));
        JAgreementManager.setAgreement_content(agreement_content);
        JAgreementManager.setUser_agreement_title(user_agreement_title);
        JAgreementManager.setPrivacy_agreement_title(privacy_agreement_title);
    }

    public int getChannelId() {
        return channelId;
    }

    private void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getGameID() {
        return GameID;
    }

    private void setGameID(int gameID) {
        GameID = gameID;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public int getMerId() {
        return merId;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    /**
     * 设置用户游戏地区数据
     * @param area_type                             数据类型
     * @param area_value                            对应类型的值
     */
    public void setUserGameOnlinelocationData(int area_type,String area_value){
        // Has no isInit check and passes the values straight to ReportDataManager.
        ReportDataManager.getInstance().setGameOnlineData(area_type,area_value);
    }

    /**
     * 游客登陆
     * @param activity  当前Activity
     * @param onLoginProcessListener 登陆过程中回调
     */
    public void JGuestLogin(Activity activity , OnLoginProcessListener onLoginProcessListener){
        // Missing arguments throw at once, while an uninitialised SDK reports code 100 through the
        // listener and returns without storing anything.
        if(activity==null){
            throw new IllegalArgumentException("LoginManager activity Is empty");
        }
        if(onLoginProcessListener==null){
            throw new IllegalArgumentException("LoginManager onLoginProcessListener Is empty");
        }
        if (!isInit) {
            onLoginProcessListener.onLoginFail(100, "JGuestLogin SDK is not initialized");
            PushSDkLoger.d(TAG, "SDK is not initialized");
            return;
        }
        // Both fields are stored before the request starts, because the asynchronous result is
        // delivered through onLoginSuccess or onLoginFail, which read mOnLoginProcessListener.
        this.mContext=activity;
        this.mOnLoginProcessListener = onLoginProcessListener;
         doAccountGeneration(activity);
    }
    /**
     *  生成账号
     */
    private void doAccountGeneration(Activity context) {
        String quick_name;
        // A name is saved under this key only after a successful guest login, so later guest
        // logins on this device reuse it even if the device udid would now give a different hash.
        if (SpUtils.getString(context,"quick_accountname_key",null)!=null){
            quick_name=SpUtils.getString(context,"quick_accountname_key",null);
        }else{
            String udid = CommUtil.GetDeletePointAndColon(CommUtil.getfetchUdid(context));
            // The name is account_key followed by characters 8 to 23 of the MD5 of the cleaned
            // udid joined with GameID, i.e. 16 hash characters; including GameID gives the same
            // device a different guest name per game.
            quick_name = account_key + MD5.MD52String(udid+getInstance().getGameID()).substring(8, 24);
        }
        PushSDkLoger.i(TAG,"----------------quick_name:"+quick_name);
        // Reported through the error channel, with "GUESTUSER" as the error field, to mark the
        // start of a silent guest login.
        LoginManager.getInstance().onSDKErrorDesc("游客静默登录","GUESTUSER");
        doGuestLogin(quick_name);
    }

    /**
     * 切换账号，跳转到登录界面
     */
    public void JSwitchAccount(Activity mContext, OnLoginProcessListener onLoginProcessListener){
        // Goes through the public JLogin, so it has the same argument checks and isInit check and
        // opens the same login screen.
        JLogin(mContext,onLoginProcessListener);
    }

    /**
     *  登陆
     * @param activity  当前Activity
     * @param onLoginProcessListener 登陆过程中回调
     */
    public void JLogin(Activity activity , OnLoginProcessListener onLoginProcessListener){
        if(activity==null){
            throw new IllegalArgumentException("LoginManager activity Is empty");
        }

        if(onLoginProcessListener==null){
            throw new IllegalArgumentException("LoginManager onLoginProcessListener Is empty");
        }
        if (!isInit) {
            onLoginProcessListener.onLoginFail(100, "JLogin SDK is not initialized");
            PushSDkLoger.d(TAG, "SDK is not initialized");
            return;
        }
        this.mContext=activity;
        this.mOnLoginProcessListener = onLoginProcessListener;
         // Calls the protected overload, which only opens the screen; the outcome arrives later
         // through the protected onLogin methods.
         JLogin(activity);
    }

    /**
     *  跳转到登陆界面
     * @param activity  当前Activity
     */
    protected  void JLogin( Activity activity){
        ActivityJump.jumpActivity(activity, JLoginActivity.class);
    }

    /**
     * 使用当前token获取新的token
     * @param activity 当前上下文对象
     * @param currentToken 当前token
     * @param onRefreshTokenProcessListener 刷新结果回调
     */
    public void onRefreshToken(Activity activity, String currentToken , OnRefreshTokenProcessListener onRefreshTokenProcessListener){
        if(activity==null){
            throw new IllegalArgumentException("LoginManager activity Is empty");
        }
        if(TextUtils.isEmpty(currentToken)){
            throw new IllegalArgumentException("LoginManager token Is empty");
        }
        if(onRefreshTokenProcessListener==null){
            throw new IllegalArgumentException("LoginManager onRefreshTokenProcessListener Is empty");
        }
        if (!isInit) {
            onRefreshTokenProcessListener.onRefreshTokenFail(100, "onRefreshToken SDK is not initialized");
            PushSDkLoger.d(TAG, "SDK is not initialized");
            return;
        }
        this.mContext=activity;
        LoginManager.getInstance().onSDKDataReport("token刷新开始", null);
        // The refresh listener is captured by the anonymous class instead of stored in a field, so
        // each refresh reports to its own listener even while a login is in progress.
        UserProxy.doTokenLogin(activity, currentToken, new HandleResultListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JsonMsg json = JsonUtil.getJson(result);
                    // State 0 means success; any other state is passed on as the failure code
                    // together with json.getError().
                    if (json.getState() == 0) {
                        String msg = json.getMsg();
                        // The msg field is itself JSON text, so it is parsed a second time to
                        // reach AccessToken; optString yields an empty string if that key is
                        // absent, and success is still reported.
                        JSONObject object = new JSONObject(msg);
                        String AccessToken = object.optString("AccessToken");
                        if(onRefreshTokenProcessListener!=null) {
                            onRefreshTokenProcessListener.onRefreshTokenSuccess(AccessToken);
                            LoginManager.getInstance().onSDKDataReport("token刷新成功", null);
                        }
                    } else {
                        if(onRefreshTokenProcessListener!=null) {
                            LoginManager.getInstance().onSDKErrorDesc("token刷新失败", json.getError());
                            onRefreshTokenProcessListener.onRefreshTokenFail(json.getState(), json.getError());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginManager.getInstance().onSDKErrorDesc("token刷新失败", "Exception:" + e.getMessage());
                    if(onRefreshTokenProcessListener!=null) {
                        onRefreshTokenProcessListener.onRefreshTokenFail(101, "Exception:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int responseCode, Object error) {
                // Transport failures pass responseCode through unchanged as the refresh failure
                // code.
                PushSDkLoger.e(TAG, "error code: " + responseCode);
                LoginManager.getInstance().onSDKErrorDesc("token刷新失败", "code:" +  responseCode + "error:" +  error);
                if(onRefreshTokenProcessListener!=null)
                    onRefreshTokenProcessListener.onRefreshTokenFail(responseCode, error.toString());
            }

            @Override
            public void onFinish() {

            }
        });
    }
    /**
     * 登陆失败回调
     * @param errorCode 错误码
     * @param errorMsg 错误描述
     */
    protected void onLoginFail( int errorCode, String errorMsg) {
        // Delivers to whichever listener the last JLogin, JSwitchAccount or JGuestLogin call
        // stored; before any such call it only logs.
        if (mOnLoginProcessListener == null) {
            PushSDkLoger.e(TAG, "onLoginFail----mOnLoginProcessListener Is empty");
            return;
        }
        mOnLoginProcessListener.onLoginFail(errorCode, errorMsg);
    }

    /**
     * 登录过程事件回调
     * @param errorCode 事件码
     * @param errorMsg 事件描述
     */
    protected void onLoginEvent( int errorCode, String errorMsg) {
        // Unlike the success and fail forwarders, an exception thrown by the listener is caught
        // here and only printed, so it never reaches the code that raised the event.
        try {
            if (mOnLoginProcessListener == null) {
                PushSDkLoger.e(TAG, "onLoginEvent----mOnLoginProcessListener Is empty");
                return;
            }
            mOnLoginProcessListener.onLoginEvent(errorCode, errorMsg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 登陆成功回调
     * @param accessToken 登陆成功token
     * @param accountId 用户id
     * @param loginType 登录类型标识，游客登录时为 GUESTUSER
     */
    protected void onLoginSuccess( String accessToken ,int accountId , String loginType) {
        if (mOnLoginProcessListener == null) {
            PushSDkLoger.e(TAG, "onLoginSuccess----mOnLoginProcessListener Is empty");
            return;
        }
        mOnLoginProcessListener.onLoginSuccess(accessToken,accountId,loginType);
    }

    /**
     * 用户在登陆界面主动取消登陆回调
     */
    protected void onCancel() {
        if (mOnLoginProcessListener == null) {
            PushSDkLoger.e(TAG, "onCancel----mOnLoginProcessListener Is empty");
            return;
        }
        mOnLoginProcessListener.onCancel();
    }

       /**
     * 绑定账号
     * @param activity  当前Activity
     * @param onBindProcessListener 游客绑定过程中回调
     */
    public void JBind(Activity activity , OnBindProcessListener onBindProcessListener){

        if(activity==null){
            throw new IllegalArgumentException("LoginManager activity Is empty");
        }

        if(onBindProcessListener==null){
            throw new IllegalArgumentException("LoginManager onBindProcessListener Is empty");
        }
        // The tourist check comes before the isInit check, and both early returns only log; the
        // listener receives no callback in either case.
        if(!isTourist()){
            PushSDkLoger.d(TAG, "the currently logged in account is not a tourist");
            return;
        }
        if (!isInit) {

            PushSDkLoger.d(TAG, "SDK is not initialized");
            return;
        }
        this.mContext=activity;
        // Stored before the bind screen opens, since the bind results are forwarded later through
        // onBindSuccess, onBindFail, onBindCancel and onBindEvent.
        this.mOnBindProcessListener = onBindProcessListener;
        JBind(activity);
    }

    /**
     *  跳转到绑定界面
     * @param activity  当前Activity
     */
    protected  void JBind( Activity activity){
        ActivityJump.jumpActivity(activity, JBindingActivity.class);
    }

    /**
     * 获取是否游客登录
     * @return true 是游客
     */
    public boolean isTourist(){
        // Reads the flag doGuestLogin sets to true after a successful guest login, using the
        // Context stored by the last entry-point call.
        return SpUtils.getBoolean(mContext,"is_GTourist_Login",false);
    }

    /**
     * 游客账号绑定失败回调
     * @param errorCode 错误码
     * @param errorMsg 错误描述
     */
    protected void onBindFail( int errorCode, String errorMsg) {
        // Each bind forwarder, like the login ones, only logs when no bind listener has been
        // stored.
        if (mOnBindProcessListener == null) {
            PushSDkLoger.e(TAG, "onBindFail----mOnBindProcessListener Is empty");
            return;
        }
        mOnBindProcessListener.onFail(errorCode, errorMsg);
    }

    /**
     * 游客账号绑定成功回调
     * @param accessToken 登陆token
     * @param accountId 用户id
     * @param way 绑定方式，FACEBOOK 或 GOOGLEPLAY
     */
    protected void onBindSuccess( String accessToken ,int accountId , String way) {
        if (mOnBindProcessListener == null) {
            PushSDkLoger.e(TAG, "onBindSuccess----mOnBindProcessListener Is empty");
            return;
        }
        mOnBindProcessListener.onSuccess(accessToken,accountId,way);
    }

    /**
     * 用户在登陆界面主动取消游客账号绑定回调
     */
    protected void onBindCancel() {
        if (mOnBindProcessListener == null) {
            PushSDkLoger.e(TAG, "onBindCancel----mOnBindProcessListener Is empty");
            return;
        }
        mOnBindProcessListener.onCancel();

    }

    /**
     * 绑定过程事件回调
     * @param errorCode 事件码
     * @param errorMsg 事件描述
     */
    protected void onBindEvent( int errorCode, String errorMsg) {
        // Exceptions thrown by the listener's onBindEvent are caught and printed, matching
        // onLoginEvent.
        try {
            if (mOnBindProcessListener == null) {
                PushSDkLoger.e(TAG, "onLoginEvent----mOnBindProcessListener Is empty");
                return;
            }
            mOnBindProcessListener.onBindEvent(errorCode, errorMsg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getAndroidId(Activity context) {
        // Reads the value stored under "deviceid_key" on every call and overwrites the static
        // ANDROID_ID. When it is absent or empty, a fresh id is derived and stored. Every call
        // answers the MD5 of the stored id, so the id is the same on the first call and after.
        ANDROID_ID = SpUtils.getString(context,"deviceid_key",null);
        // "".equals(null) is false, so a missing value is caught by the second test without a
        // NullPointerException.
        if ("".equals(ANDROID_ID)||ANDROID_ID==null){
            ANDROID_ID = getAndroid_Id(context);
        }
        return MD5.MD52String(ANDROID_ID);
    }

    /**
     * Derives a device id, stores it under "deviceid_key" and returns it unhashed. The cleaned
     * udid from CommUtil is tried first; if that throws, Settings.Secure.ANDROID_ID is used, and
     * if that is empty a time-based value is used instead.
     */
    private String getAndroid_Id(Context context) {
        String deviceId;
        try {
            if(context==null){
                // Math.rint(10000000) is the double 1.0E7, so this id is the current millisecond
                // count followed by the text "1.0E7", e.g. 1234 gives "12341.0E7".
                deviceId = "" + System.currentTimeMillis() + Math.rint(10000000);
            }else {
                deviceId = CommUtil.GetDeletePointAndColon(CommUtil.getfetchUdid(context));
            }
            SpUtils.putString(mContext,"deviceid_key", deviceId);
            return deviceId;
        }catch (Exception e){
            e.printStackTrace();
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)){
                deviceId = "" + System.currentTimeMillis() + Math.rint(10000000);
            }
            SpUtils.putString(context,"deviceid_key", deviceId);
            return deviceId;
        }
    }

    public String getSdkVersion() {
        // The version reported is this SDK's fixed prefix followed by an underscore and the data
        // SDK's version.
        return "2.0.3.5_"+ DeviceUtils.getDataSdkVersion();
    }
    /**
     * 初始化登陆SDK
     */
    private void initLoginSDK(){

        getInstance().googleSignIn(mContext);
        getInstance().FacebookInit(mContext);
        getInstance().setFacebookLoginResult(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                //facebook登陆成功 获取access token
                loginResult.getAccessToken();
                PushSDkLoger.d(TAG, "faceBook登录成功");

            }
            @Override
            public void onCancel() {
                PushSDkLoger.d(TAG, "faceBook登录取消");
                LoginManager.getInstance().onCancel();
            }
            @Override
            public void onError(FacebookException error) {
                PushSDkLoger.e(TAG,"faceBook登录错误"+ error.toString());
                LoginManager.getInstance().onLoginFail(1000,error.toString());
            }
        });
    }
   /**
     * 登录页面返回结果处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CODE_SIGN_IN is treated as a Google result; every other request code goes to the
        // Facebook helper.
        if (requestCode == CODE_SIGN_IN) {
            // Google登录结果
            GoogleSignIn.getSignedInAccountFromIntent(data);
        }else{
            //FaceBook登录结果
            onFacebookActivityResult(requestCode, resultCode, data);
        }
    }

/**
     * facebook初始化
     */
    protected void FacebookInit(Context context) {
        FaceBookUtils.getInstance().FaceBookInit(context);
    }
    /**
     * facebook 登陆回调
     */
    protected void setFacebookLoginResult(FacebookCallback<LoginResult> loginResultCallback) {
        FaceBookUtils.getInstance().setLoginResult(loginResultCallback);
    }
    /**
     * facebook 登陆回调
     */
    protected void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        FaceBookUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * facebook 登陆
     */
    protected void facebookLogin(Activity context) {
        FaceBookUtils.getInstance().Login(context);
    }

    /**
     * 初始化google登录客户端
     * @param context 当前上下文
     */
    protected void googleSignIn(Activity context) {
        try {
            // If init has not filled google_web_client_id, the id is read straight from meta-data,
            // so this also works when called before initSDK.
            if(TextUtils.isEmpty(google_web_client_id)){
                google_web_client_id = CommUtil.getMetaData(context,"GOOGLE_CLIENT_ID");
            }
            // With no client id the login listener gets code 199129, the error is reported, and
            // mGoogleSignInClient stays unset, so a later googleLogin throws.
            if(TextUtils.isEmpty(google_web_client_id)){
                PushSDkLoger.e(TAG,"google_web_client_id is empty or null");
                onLoginFail(199129,"googleSignIn google_web_client_id is empty or null");
                LoginManager.getInstance().onSDKErrorDesc("google初始化失败","google_web_client_id is empty or null");
                return;
            }
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(google_web_client_id)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * google登陆,弹出google绑定的帐号选择窗口
     * @param context 当前上下文
     */
    protected void googleLogin(Activity context) {
        // googleSignIn must have built the client first; otherwise this throws instead of
        // reporting through the listener.
        if (null != mGoogleSignInClient) {
            context.startActivityForResult(mGoogleSignInClient.getSignInIntent(), CODE_SIGN_IN);
        } else {
            throw new IllegalArgumentException("LoginManager mGoogleSignInClient is not init");
        }
    }

    /**
     *  google 登出
     */
    protected void GooglePlayLogout(Activity context){
        // Does nothing if no Google client was built; the completion listener takes no action, so
        // sign-out is not awaited.
        if (mGoogleSignInClient == null ){
            return;
        }
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * FaceBook 登出
     */
    protected void FaceBookLogout(){
        FaceBookUtils.getInstance().onFaceBookLogout();
    }

    /**
     * 数据上报
     * @param dot_name                              事件名称
     * @param params                                参数
     */
    public void onDataReport(String dot_name,JSONObject params){
        // Game-side events go out under GameID itself, unlike the SDK's own events in
        // onSDKDataReport.
        if (!isInit) {
            PushSDkLoger.d(TAG, "SDK is not initialized");
            return;
        }
        DataLogApi.onDataReport(GameID,channelInfo,getAndroidId(mContext),dot_name,params);
    }

    /**
     * SDK运行错误描述数据上报
     */
    protected void onSDKErrorDesc(String error_key,String error_desc){
        // Wraps error_desc as {"error": error_desc} and sends it as an SDK event; it is also used
        // for non-error events such as the start of a guest login. A JSONException is only
        // printed.
        try{
            JSONObject obj = new JSONObject();
            obj.put("error", error_desc);
            getInstance().onSDKDataReport(error_key,obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * SDK自动数据上报
     */
    protected void onSDKDataReport(String dot_name,JSONObject params){
        if (!isInit) {
            PushSDkLoger.d(TAG, "SDK is not initialized");
            return;
        }
        // SDK events use GameID * 100 + 1 as the id, e.g. GameID 57 reports as 5701, while
        // onDataReport uses 57.
        DataLogApi.onDataReport(GameID * 100 + 1,channelInfo,getAndroidId(mContext),dot_name,params);
    }

    /**
     * 执行游客登陆操作
     */
    private void doGuestLogin(final String quick_name) {
        try {
            UserProxy.doGuestLogin(mContext, quick_name, new HandleResultListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        PushSDkLoger.d(TAG,"-----------response received");
                        JsonMsg json = JsonUtil.getJson(result);
                        if (json.getState() == 0) {
                            // Saving the name here is what lets doAccountGeneration reuse it next
                            // time. Both writes happen before msg is parsed, so they persist even
                            // if the parsing below throws and a failure is reported.
                            SpUtils.putString(mContext,"quick_accountname_key", quick_name);
                            // 标记当前为游客登录
                            SpUtils.putBoolean(mContext,"is_GTourist_Login", true);
                            JSONObject msgObject = new JSONObject(json.getMsg());
                            String AccessToken = msgObject.optString("AccessToken");
                            // optJSONObject returns null when Data is absent, and the next line
                            // then throws; the catch below reports that as code 101.
                            JSONObject data = msgObject.optJSONObject("Data");
                             int AccountID = data.optInt("AccountID");
                            LoginManager.getInstance().onSDKErrorDesc("游客静默登录成功","GUESTUSER");
                            getInstance().onLoginSuccess(AccessToken,AccountID,"GUESTUSER");
                        } else {
                            LoginManager.getInstance().onSDKErrorDesc("游客静默登录失败","code:" +  json.getState() + "error:" +  json.getError());
                            getInstance().onLoginFail(json.getState(), "游客静默登录失败:"+ json.getError());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginManager.getInstance().onSDKErrorDesc("游客静默登录失败","Exception:" +e.getMessage());
                        getInstance().onLoginFail(101, "游客静默登录失败:"+ "Exception:" +e.getMessage());
                        PushSDkLoger.e(TAG,"=============="+ "Exception:" +e.getMessage());
                    }
                }

                @Override
                public void onFailure(int responseCode, Object error) {
                    try {
                        PushSDkLoger.e(TAG, "error code: " + responseCode);
                        LoginManager.getInstance().onSDKErrorDesc("游客静默登录失败","code:" +  responseCode + "error:" +  error.toString());
                        getInstance().onLoginFail(responseCode, "游客静默登录失败："+ error.toString());
                    } catch (Exception e) {
                        LoginManager.getInstance().onSDKErrorDesc("游客静默登录失败","Exception:" +e.getMessage());
                        getInstance().onLoginFail(101, "游客静默登录失败:"+ "Exception:" +e.getMessage());
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoginManager.getInstance().onSDKErrorDesc("游客静默登录失败","Exception:" +e.getMessage());
            getInstance().onLoginFail(101, "游客静默登录失败:"+ "Exception:" +e.getMessage());
            PushSDkLoger.e(TAG,"=====================游客登录请求网络 Exception:" +e.getMessage());
        }
    }

}
