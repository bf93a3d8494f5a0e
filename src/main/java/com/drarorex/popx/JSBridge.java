/*
 * Connects a web page in a WebView to native Android services. callJava takes a method name and a
 * JSON argument string, parses the arguments and invokes the public static method of that name
 * that accepts a JSONObject. Each handler reads its fields and calls a login, payment, sharing,
 * voice, reporting or permission singleton. Where the page expects an answer, the handler fills a
 * map that callJs serializes as {"method": name, "data": {...}} and hands to the page's
 * javaCallJsWithArgs function on the main thread. Login and refresh callbacks write session values
 * into static fields, which the payment success callbacks read back. mMainActivity and mWebView
 * start null and must be assigned before handlers that use them run; initSdk's success path starts
 * the guest login and brings up the other managers.
 */
package com.drarorex.popx;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.android.billingclient.api.ProductDetails;
import com.drarorex.sdk.bean.JPayInfo;
import com.drarorex.sdk.listener.InitCallBack;
import com.drarorex.sdk.login.LoginManager;
import com.drarorex.sdk.login.utils.listener.OnBindProcessListener;
import com.drarorex.sdk.login.utils.listener.OnLoginProcessListener;
import com.drarorex.sdk.login.utils.listener.OnRefreshTokenProcessListener;
import com.drarorex.sdk.manager.PayClient;
import com.drarorex.sdk.pay.listener.OnPayProcessListener;
import com.drarorex.sdk.pay.listener.OnQuerySkuDetailsListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Every member is static, so all fields are process-wide state shared by every handler and every
 * SDK callback; nothing is kept per page or per instance.
 */
public class JSBridge {
    /**
     * Bound to the main looper, so every runnable posted through it runs on the UI thread; callJs
     * relies on this because WebView methods must be called from that thread.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
    /**
     * Passed as the Activity or Context to most SDK calls, to startActivity and to the retry
     * dialog; while it is null, those calls receive null.
     */
    public static MainActivity mMainActivity = null;
    /**
     * Target of every callJs delivery; it must be assigned before the first posted runnable
     * executes.
     */
    public static WebView mWebView = null;

    /**
     * Overwritten at the start of each callJava, before the arguments are parsed, so it names the
     * latest attempted dispatch even when that dispatch then fails.
     */
    public static String curCallMethodName = "";
    public static String TAG = "JSBridge";

    /**
     * The three login flows fill these session fields from their success callbacks, and the
     * refresh and bind handlers replace mToken. The payment success callbacks echo all of them
     * back to the page.
     */
    public static String mToken = "";
    public static String mAccountName = "";
    public static String mLoginType = "";
    public static String mOpenId = "";
    /**
     * Set to true by each login success and never set back to false in this class; payment replies
     * send it as the string "1" or "0".
     */
    public static boolean mIsActivation = false;
    public static int mAccountId = 0;
    public static boolean isTestServer = true;
    /**
     * Records the product id of the most recent doRecharge or doJServerOrderPay request, written
     * before the purchase is started.
     */
    public static String nowPayProductId = "productID";

    /**
     * Request codes handed to EasyPermissions, so the storage result and the phone-state result
     * can be told apart when they come back.
     */
    public static int REQUEST_CODE_EXTERNAL_STORAGE = 1006;
    public static int REQUEST_CODE_PHONE_STATE = 1007;

    /**
     * Becomes true only as the last step of a successful initSdk callback, after every manager has
     * been initialized; a failed init leaves it unchanged.
     */
    public static boolean isInitSDKSuccess = false;



    public static void hideSplash(){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void setFontColor(String str){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void setTips(JSONArray tips){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    String[] tipsArray = new String[tips.length()];
                    // 遍历JSONArray
                    for (int i = 0; i < tips.length(); i++) {
                        // 获取JSONArray中每个元素的值
                        String value = tips.getString(i);

                        tipsArray[i] =value;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }
    public static void bgColor(String str){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    public static void loading(double value){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void showTextInfo(boolean isJum){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {


            }
        });
    }




    /*************************************************js主动调用java*************************************************************/
    public static void doSetUserGameOnlinelocationData(JSONObject jobj) throws JSONException {
        // getString throws JSONException if either key is missing; callJava then surfaces it
        // wrapped in a RuntimeException.
        String userGuidStr = jobj.getString("guid");
        String userLocation = jobj.getString("user_location");


        int userGuid = 0;
        try {
            // A guid that is not a valid int, such as "12a" or "3000000000", is swallowed and
            // leaves 0 as the value sent.
            userGuid = Integer.valueOf(userGuidStr);
        }catch (Exception e){}

        LoginManager.getInstance().setUserGameOnlinelocationData(userGuid,userLocation);

    }

    /**
     * Ignores its argument. The JS reply comes later, from whichever listener method the login
     * flow invokes, always under the method name "doLogin".
     */
    public static void doLogin(JSONObject jobj) throws JSONException {

        // Created per call and captured by the anonymous listener; it stays empty until one of the
        // callbacks fills it and passes it to callJs.
        Map<String, Object> map = new HashMap<>();

        LoginManager.getInstance().JLogin(mMainActivity, new OnLoginProcessListener() {
            @Override
            public void onLoginSuccess(String token, int accountId, String loginType) {
                // 处理登陆成功后的业务逻辑
                mToken = token;

                // The numeric account id is stored as text in both mAccountName and mOpenId, so
                // accountId 1001 yields "1001" for both.
                mAccountName = ""+accountId;
                mLoginType = loginType;
                mOpenId = ""+accountId;
                mIsActivation = true;
                map.put("success","success");
                map.put("token",token);
                map.put("accountName",mAccountName);
                map.put("loginType",loginType);
                map.put("openId",mOpenId);
                map.put("isActivation",mIsActivation);
                map.put("isTestServer","3");

                // Fetched from the login singleton at reply time and sent beside the session
                // fields, so the page gets the device id with every successful login.
                String deviceId = LoginManager.getInstance().getAndroidId(mMainActivity);
                map.put("deviceId",deviceId);


                callJs("doLogin", map);

            }

            // Failure and cancel both use the "failed" marker; a cancel is told apart only by code
            // 0 and error "cancel".
            @Override
            public void onLoginFail(int errcode, String error) {
                // 处理登陆失败后的业务逻辑
                map.put("success","failed");
                // The SDK error code goes in as an Integer and reaches the page as a JSON number.
                map.put("code",errcode);
                map.put("error",error);
                callJs("doLogin", map);
                System.out.println("-------doLogin---onLoginFail---"+error+"   code="+errcode);
            }

            @Override
            public void onCancel() {
                // 取消
                map.put("success","failed");
                map.put("code",0);
                map.put("error","cancel");
                callJs("doLogin", map);

            }

            @Override
            public void onLoginEvent(int actionType, String action) {
                // 数据上报
            }


        });


    }

    /**
     * Same reply shape as doLogin, but starts the account-switch flow and replies under
     * "doSwitchAccount". Session fields change only on success, so a failed or cancelled switch
     * keeps the previous account's values.
     */
    public static void doSwitchAccount(JSONObject jobj) throws JSONException {

        Map<String, Object> map = new HashMap<>();

        LoginManager.getInstance().JSwitchAccount(mMainActivity, new OnLoginProcessListener() {
            @Override
            public void onLoginSuccess(String token, int accountId, String loginType) {
                // 处理登陆成功后的业务逻辑
                mToken = token;
                mAccountName = ""+accountId;
                mLoginType = loginType;
                mOpenId = ""+accountId;
                mIsActivation = true;
                map.put("success","success");
                map.put("token",token);
                map.put("accountName",mAccountName);
                map.put("loginType",loginType);
                map.put("openId",mOpenId);
                map.put("isActivation",mIsActivation);
                map.put("isTestServer","3");

                String deviceId = LoginManager.getInstance().getAndroidId(mMainActivity);
                map.put("deviceId",deviceId);

                callJs("doSwitchAccount", map);
            }

            @Override
            public void onLoginFail(int errcode, String error) {
                // 处理登陆失败后的业务逻辑
                map.put("success","failed");
                map.put("code",errcode);
                map.put("error",error);
                callJs("doSwitchAccount", map);
            }

            @Override
            public void onCancel() {
                // 取消
                map.put("success","failed");
                map.put("code",0);
                map.put("error","cancel");
                callJs("doSwitchAccount", map);
            }

            @Override
            public void onLoginEvent(int actionType, String action) {
                // 数据上报
            }
        });



    }

    public static void doWXLogin(JSONObject jobj) throws JSONException {

        Map<String, Object> map = new HashMap<>();




    }


    public static void doAppleLogin(JSONObject jobj) throws JSONException {



    }
    public static void doDouYinLogin(JSONObject jobj) throws JSONException {

        Map<String, Object> map = new HashMap<>();


    }
    /**
     * Also called by initSdk with null after a successful init, so the page receives a
     * doGuestLogin reply without having asked for one.
     */
    public static void doGuestLogin(JSONObject jobj) throws JSONException {

        // A non-null argument must carry an integer quick_channel_id, or getInt throws
        // JSONException before the login starts; the read value is not passed on, so it only acts
        // as a presence check.
        if(jobj!=null){
            jobj.getInt("quick_channel_id");
        }

        Map<String, Object> map = new HashMap<>();

        LoginManager.getInstance().JGuestLogin(mMainActivity, new OnLoginProcessListener() {
            @Override
            public void onLoginSuccess(String token, int accountId, String loginType) {
                // 处理登陆成功后的业务逻辑
                mToken = token;
                mAccountName = ""+accountId;
                mLoginType = loginType;
                mOpenId = ""+accountId;
                mIsActivation = true;

                map.put("success","success");
                map.put("token",token);
                map.put("accountName",mAccountName);
                map.put("loginType",loginType);
                map.put("openId",mOpenId);
                map.put("isActivation",mIsActivation);
                map.put("isTestServer","3");

                String deviceId = LoginManager.getInstance().getAndroidId(mMainActivity);
                map.put("deviceId",deviceId);


                callJs("doGuestLogin", map);
            }

            @Override
            public void onLoginFail(int errcode, String error) {
                // 处理登陆失败后的业务逻辑
                map.put("success","failed");
                map.put("code",errcode);
                map.put("error",error);

                callJs("doGuestLogin", map);
            }

            @Override
            public void onCancel() {
                // 取消
                map.put("success","failed");
                map.put("code",0);
                map.put("error","cancel");
                callJs("doGuestLogin", map);
            }

            @Override
            public void onLoginEvent(int actionType, String action) {
                // 数据上报
            }
        });

    }

    /**
     * Replies at once under "getDeviceID", without waiting on any SDK callback.
     */
    public static void getDeviceID(JSONObject jobj) throws JSONException {
        String deviceId = LoginManager.getInstance().getAndroidId(mMainActivity);
        Map<String, Object> map = new HashMap<>();
        map.put("success","success");
        map.put("deviceId",deviceId);


        callJs("getDeviceID", map);


    }

    public static void getVerifyCode(JSONObject jobj) throws JSONException {

    }

    public static void doActivation(JSONObject jobj) throws JSONException {
        String cdk = jobj.getString("cdk");
        mAccountName = jobj.getString("accountName");
        int guid = jobj.getInt("guid");
        Map<String, Object> map = new HashMap<>();

    }

    /**
     * All nine keys are required, and a missing one throws JSONException before anything reaches
     * the payment client. The description is read from the key "producrDesc" exactly as spelled,
     * so the page must send that spelling.
     */
    public static void doRecharge(JSONObject jobj) throws JSONException {

        String account_name = jobj.getString("accountName");//用户帐号
        String game_guid = jobj.getString("gameGuid"); //角色id
        String jPrice = jobj.getString("amount"); //充值金额
        String productID = jobj.getString("productID"); //生成订单的 id
        String isOrderType = jobj.getString("isOrderType"); //是否生成订单
        String jServerOrderID = jobj.getString("drarorex_order_id"); //服务端订单id
        String product_name = jobj.getString("productName"); //商品名称
        String product_desc = jobj.getString("producrDesc"); //商品描述
        String paysign = jobj.getString("passingParam"); //支付透传参数
        // Rounds to two decimals: "9.999" becomes 999.9, rounds to 1000 and ends as 10.0. A
        // non-numeric amount makes parseDouble throw NumberFormatException, which callJava
        // surfaces wrapped in a RuntimeException.
        double price = Math.round(Double.parseDouble(jPrice) * 100.0) / 100.0;  //充值金额

        int game_guid_int = 0;
        try {
            // An unparsable or out-of-range guid silently falls back to 0.
            game_guid_int = Integer.valueOf(game_guid);
        }catch (Exception e){}

        nowPayProductId = productID;
        String jppOrderID = "";
        if(jServerOrderID!=null){
            if(jServerOrderID!=null && !jServerOrderID.trim().equals("")){
                jppOrderID = jServerOrderID;
            }
        }

        Map<String, Object> map = new HashMap<>();

        // The sku type "inapp" matches the Play Billing in-app product type. Quantity is fixed at
        // 1 per purchase, and the passingParam value travels through setResult.
        JPayInfo payInfo = new JPayInfo();
        payInfo.setAccountName(account_name);
        //商品id
        payInfo.setReProductId(productID);
        //充值类型
        payInfo.setSkuType("inapp");
        //货币价格
        payInfo.setProductPrice(price);
        //商品名称
        payInfo.setProductName(product_name);
        //商品描述
        payInfo.setProducrDescription(product_desc);
        payInfo.setGameGuid(game_guid_int);
        //要充值的货币的数量
        payInfo.setQuantity(1);
        //不必填的扩展参数
        payInfo.setResult(paysign);


        // Each outcome replies under "doRecharge". Success echoes the stored session fields rather
        // than purchase data, so a page that never logged in gets the initial empty strings back.
        PayClient.getInstance().JPay(mMainActivity, payInfo, new OnPayProcessListener() {

            @Override
            public void onPaySuccess() {
                // 充值成功回调
                map.put("success","success");
                map.put("token",mToken);
                map.put("accountName",mAccountName);
                map.put("loginType",mLoginType);
                map.put("openId",mOpenId);
                // Sent here as the string "1" or "0", whereas the login replies send isActivation
                // as a JSON boolean; page code that reads both must accept both forms.
                String isActivationStr = "0";
                if(mIsActivation){
                    isActivationStr = "1";
                }
                map.put("isActivation",isActivationStr);


                callJs("doRecharge", map);
            }
            @Override
            public void onPayFail(int errcode, String error) {
                // 充值失败回调
                System.out.println("====================onPayFail:"+errcode);
                System.out.println("====================error:"+error);
                map.put("success","failed");
                map.put("code",errcode);
                map.put("error",error);


                callJs("doRecharge", map);
            }
            @Override
            public void onPayCancel() {
                // 取消
                map.put("success","failed");
                map.put("code",0);
                map.put("error","cancel");


                callJs("doRecharge", map);
            }
        });


    }

    /**
     * Pays against an order that already exists on the server. Only the sku type, product id and
     * order number reach the payment client, but all four keys must be present or getString
     * throws.
     */
    public static void doJServerOrderPay(JSONObject jobj) throws JSONException {

        String game_guid = jobj.getString("gameGuid"); //角色id
        String jPrice = jobj.getString("amount"); //充值金额
        String productID = jobj.getString("productID"); //生成订单的 id
        String jServerOrderID = jobj.getString("drarorex_order_id"); //服务端订单id

        double price = Math.round(Double.parseDouble(jPrice) * 100.0);  //充值金额

        int game_guid_int = 0;
        try {
            game_guid_int = Integer.valueOf(game_guid);
        }catch (Exception e){}

        nowPayProductId = productID;
        // Falls back to the game guid text when the server order id is blank: gameGuid "42" with
        // an order id of "  " gives orderNo "42".
        String orderNo = game_guid;

        if(jServerOrderID!=null){
            if(jServerOrderID!=null && !jServerOrderID.trim().equals("")){
                orderNo = jServerOrderID;
            }
        }

        Map<String, Object> map = new HashMap<>();

        JPayInfo payInfo = new JPayInfo();


        //充值类型
        payInfo.setSkuType("inapp");
        //商品id
        payInfo.setReProductId(productID);
        //订单号
        payInfo.setOrderNO(orderNo);



        // Replies mirror doRecharge, including the string form of isActivation, under the name
        // "doJServerOrderPay".
        PayClient.getInstance().JServerOrderPay(mMainActivity, payInfo, new OnPayProcessListener() {

            @Override
            public void onPaySuccess() {
                // 充值成功回调
                map.put("success","success");
                map.put("token",mToken);
                map.put("accountName",mAccountName);
                map.put("loginType",mLoginType);
                map.put("openId",mOpenId);
                String isActivationStr = "0";
                if(mIsActivation){
                    isActivationStr = "1";
                }
                map.put("isActivation",isActivationStr);


                callJs("doJServerOrderPay", map);
            }
            @Override
            public void onPayFail(int errcode, String error) {
                // 充值失败回调
                System.out.println("====================onPayFail:"+errcode);
                System.out.println("====================error:"+error);
                map.put("success","failed");
                map.put("code",errcode);
                map.put("error",error);


                callJs("doJServerOrderPay", map);
            }
            @Override
            public void onPayCancel() {
                // 取消
                map.put("success","failed");
                map.put("code",0);
                map.put("error","cancel");


                callJs("doJServerOrderPay", map);
            }
        });

    }

    /**
     * All four product keys must be present, or JSONException is thrown before the query. The ids
     * are queried together as in-app products.
     */
    public static void doQuerySkuDetailAsyn(JSONObject jobj) throws JSONException {

        String proList_id1 = jobj.getString("product1_id"); //商品id
        String proList_id2 = jobj.getString("product2_id"); //商品id
        String proList_id3 = jobj.getString("product3_id"); //商品id
        String proList_id4 = jobj.getString("product4_id"); //商品id

        Map<String, Object> map = new HashMap<>();

        // The list order follows product1_id through product4_id; the ids are passed exactly as
        // read, including any that are empty strings.
        List<String> productIDs = new ArrayList<String>();
        productIDs.add(proList_id1);
        productIDs.add(proList_id2);
        productIDs.add(proList_id3);
        productIDs.add(proList_id4);


        PayClient.getInstance().querySkuDetailAsyn(mMainActivity, productIDs, "inapp", new OnQuerySkuDetailsListener() {
            @Override
            public void onQuerySkuDetailSuccess(List<ProductDetails> productDetailList) {
                System.out.println("==========================onQuerySkuDetailSuccess");

                // Appends each ProductDetails.toString() followed by "|||", so two results give
                // "A|||B|||" and an empty list gives "". The page has to split on the separator
                // and drop the trailing empty piece.
                String  productDetailStrs = "";
                for(ProductDetails pd: productDetailList){
                    System.out.println("=================="+":"+pd.toString());
                    productDetailStrs = productDetailStrs + pd.toString()+"|||";
                }

                map.put("success","success");
                map.put("productDetails",productDetailStrs);
                callJs("doQuerySkuDetailAsyn", map);

            }
            @Override
            public void onQuerySkuDetailFailure(int errcode, String error) {
                // 查询失败回调
                map.put("success","failed");
                map.put("code",errcode);
                map.put("error",error);


                callJs("doQuerySkuDetailAsyn", map);
            }
        });




    }

    /**
     * The reply carries only sdkVersion, with no success key, unlike the other replies.
     */
    public static void doGetSdkVersion(JSONObject jobj) throws JSONException {


        String sdkVersion = LoginManager.getInstance().getSdkVersion();

        Map<String, Object> map = new HashMap<>();
        map.put("sdkVersion",sdkVersion);


        callJs("doGetSdkVersion", map);


    }

    /**
     * Requires a token key. The supplied token is stored first, so after a failure mToken still
     * holds the page's token; on success it is replaced with the refreshed one.
     */
    public static void refreshToken(JSONObject jobj) throws JSONException {

        mToken = jobj.getString("token"); //发起请求 token

        Map<String, Object> map = new HashMap<>();
        LoginManager.getInstance().onRefreshToken(mMainActivity, mToken, new OnRefreshTokenProcessListener() {
            @Override
            public void onRefreshTokenSuccess(String token) {

                mToken = token;
                // The refreshed token goes both into mToken, for later payment replies, and into
                // this reply.
                map.put("token",token);
                map.put("success","success");
                callJs("refreshToken", map);
            }

            @Override
            public void onRefreshTokenFail(int errcode, String error) {

                map.put("success","failed");
                map.put("code",errcode);
                map.put("error",error);
                callJs("refreshToken", map);
            }
        });


    }

    /**
     * Returns the tourist flag as the string "1" or "0", not as a boolean.
     */
    public static void doGetIsTourist(JSONObject jobj) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        boolean isTourist = LoginManager.getInstance().isTourist();
        String isTouristStr = "0";
        if(isTourist){
            isTouristStr = "1";
        }
        map.put("isTourist",isTouristStr);
        callJs("doGetIsTourist", map);

    }

    /**
     * Dispatches on reportEventName. Names other than the four handled ones are ignored and get no
     * reply. Compound data carries its fields separated by "<:>".
     */
    public static void reportLog(JSONObject jobj) throws JSONException {

        String reportEventName = jobj.getString("reportEventName"); //事件名
        String reportEventData = jobj.getString("reportEventData"); //事件数据


        if(reportEventName.equals("onLoginEvents")){
            JSONObject json = new JSONObject();

            // The whole data string becomes the guid field, without splitting.
            json.put("guid", reportEventData);
            LoginManager.getInstance().onDataReport(reportEventName,json);
        }else if(reportEventName.equals("onCustomEvents")){
            // Needs at least four fields: "u1<:>77<:>r9<:>12" yields uid u1, guid 77, role_id r9
            // and role_lv 12. Fewer throw ArrayIndexOutOfBoundsException. split drops trailing
            // empty pieces, so "u1<:>77<:>r9<:>" has only three.
            String[] resultStrArr =  reportEventData.split("<:>");
            String userID = resultStrArr[0];
            String userGuid = resultStrArr[1];
            String roleID = resultStrArr[2];
            String roleLevel = resultStrArr[3];

            JSONObject json = new JSONObject();
            try {
                json.put("uid",userID);
                json.put("guid",userGuid);
                json.put("role_id",roleID);
                json.put("role_lv",roleLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reported under the name "custom_event", not under the incoming event name.
            LoginManager.getInstance().onDataReport("custom_event",json);
        }else if(reportEventName.equals("setAccountProperty_event")){
            String[] resultStrArr =  reportEventData.split("<:>");
            String pname = resultStrArr[0];
            // The second field must be an integer: "level<:>1<:>5" gives type 1, while
            // "level<:>x<:>5" throws NumberFormatException out of the handler.
            int ptype = Integer.valueOf(resultStrArr[1]);
            String pvalue = resultStrArr[2];

            JSONObject json = new JSONObject();
            try {
                json.putOpt("param_name",pname );
                json.putOpt("param_type",ptype );
                json.putOpt("param_value",pvalue );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoginManager.getInstance().onDataReport(reportEventName,json);

        }else if(reportEventName.equals("changeAccountProperty_event")){
            String[] resultStrArr =  reportEventData.split("<:>");
            String pname = resultStrArr[0];
            int ptype = Integer.valueOf(resultStrArr[1]);
            String pvalue = resultStrArr[2];

            JSONObject json = new JSONObject();
            try {
                json.putOpt("param_name",pname );
                // Same three-field layout as the property-set event, but the integer goes under
                // add_sub instead of param_type.
                json.putOpt("add_sub",ptype );
                json.putOpt("param_value",pvalue );
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoginManager.getInstance().onDataReport(reportEventName,json);
        }


    }

    public static void queryRealNameStatus(JSONObject jobj) throws JSONException {

        mAccountName = jobj.getString("accountName");//用户帐号
        int checkType = jobj.getInt("checkType");

        Map<String, Object> map = new HashMap<>();



    }
    public static void doGetIdentityVerifyCodeForRealName(JSONObject jobj) throws JSONException {

        mAccountName = jobj.getString("accountName");//用户帐号
        String phoneNumer = jobj.getString("phoneNumer");//手机号


        Map<String, Object> map = new HashMap<>();




    }

    public static void doBindOnlyRealName(JSONObject jobj) throws JSONException {

        mToken = jobj.getString("token");
        mAccountName = jobj.getString("accountName");//用户帐号
        String identityVerificationCode = jobj.getString("verificationCode");//验证码
        String identityCardName = jobj.getString("idName");//用户名称
        String identityCardCode = jobj.getString("idNumber");//身份证号码

        Map<String, Object> map = new HashMap<>();



    }

    public static void doBindOnlySecurityMobile(JSONObject jobj) throws JSONException {

        mAccountName = jobj.getString("accountName");//用户帐号
        String securePhone = jobj.getString("phoneNumer");
        String secureIdentityCode = jobj.getString("verificationCode");//验证码

        Map<String, Object> map = new HashMap<>();

    }
    public static void doBindSecurityMobileAndRealName(JSONObject jobj) throws JSONException {

        mToken = jobj.getString("token");
        mAccountName = jobj.getString("accountName");//用户帐号
        String securePhone = jobj.getString("phoneNumber");
        String secureIdentityCode = jobj.getString("verificationCode");
        String identityCardName = jobj.getString("idName");
        String identityCardCode = jobj.getString("idNumber");

        Map<String, Object> map = new HashMap<>();



    }

    /**
     * Requires token, accountId, idName and idNumber. The token and account id are stored before
     * the bind flow opens, so they change even if the bind later fails.
     */
    public static void doBindRealNameWithAccountId(JSONObject jobj) throws JSONException {

        mToken = jobj.getString("token");
        mAccountId = jobj.getInt("accountId");//用户帐号
        String identityCardName = jobj.getString("idName");
        String identityCardCode = jobj.getString("idNumber");

        Map<String, Object> map = new HashMap<>();

        LoginManager.getInstance().JBind(mMainActivity, new OnBindProcessListener() {
            @Override
            public void onSuccess(String token, int accountId, String data) {

                mToken = token;
                map.put("success","success");
                map.put("token",mToken);
                // isActivation is an Integer 1 here, a third form beside the login boolean and the
                // payment string.
                map.put("isActivation",1);


                callJs("doBindRealNameWithAccountId", map);
            }

            @Override
            public void onFail(int code, String error) {

                // Failure and cancel replies follow the login pattern, with cancel marked by code
                // 0 and error "cancel".
                map.put("success","failed");
                map.put("code",code);
                map.put("error",error);
                callJs("doBindRealNameWithAccountId", map);


            }

            @Override
            public void onCancel() {
                //取消

                map.put("success","failed");
                map.put("code",0);
                map.put("error","cancel");
                callJs("doBindRealNameWithAccountId", map);
            }

            @Override
            public void onBindEvent(int actionType, String action) {

            }
        });

    }

    public static void passNewbie(){


    }

    /**
     * Requires a url key. Uri.parse accepts any text, so a malformed url only shows up when the
     * system looks for an app to handle it.
     */
    public static void openUrlWithBrowser(JSONObject jobj) throws JSONException {
        String url = jobj.getString("url");

        Uri uri = Uri.parse(url);
        // ACTION_VIEW lets the system pick the handling app. If none can handle the Uri,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // With no activity assigned, the call does nothing and sends no reply.
        if(mMainActivity!=null){
            mMainActivity.startActivity(intent);
        }

    }

    public static void exitGame(JSONObject jobj) throws JSONException {
        // Ends the process at once, without activity lifecycle callbacks and without any reply to
        // the page.
        System.exit(0);
    }

    /**
     * Ignores its argument, which lets the retry dialog call it with null. Success runs a fixed
     * startup sequence; failure replies "failed" and offers a retry.
     */
    public static void initSdk(JSONObject jobj) throws JSONException {

        Map<String, Object> map = new HashMap<>();
        LoginManager.getInstance().initSDK(mMainActivity, true,new InitCallBack() {
            @Override
            public void onSuccess() {
                // The outer catch prints and swallows any report error, including the
                // RuntimeException rethrown from the inner catch, so a failing init report never
                // stops the startup sequence below.
                try {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("guid", "123456");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    LoginManager.getInstance().onDataReport("init success", json);


                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // With a null argument the channel check in doGuestLogin is skipped, so no
                    // JSONException can arise here.
                    doGuestLogin(null);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // 发送游戏在线状态
                LoginManager.getInstance().setUserGameOnlinelocationData(0,"game hall");

                // The payment client is initialized only on this path.
                PayClient.getInstance().initSDK(mMainActivity);


                // The reply is only posted here. If this callback runs on the main thread, the
                // page receives it after the manager setup below has finished.
                map.put("success","success");
                callJs("initSdk", map);

                System.out.println("初始化成功");

                // Device identifiers are gathered here; doGetIDFA and doReportAdsEventsByJump
                // later read them from DeviceInfoMgr's static fields.
                DeviceInfoMgr.getInstance().initDeviceInfoMgr(mMainActivity);
                DeviceInfoMgr.getInstance().getDeviceIds(mMainActivity.getApplicationContext());


                AdManager.initAdSdk(mMainActivity);

                QCloudVoiceRecognizerMgr.getInstance().initVoiceRecognizerSdk(mMainActivity);

                ShushuMgr.getInstance().initShushuSdk(mMainActivity);

                WXOpenMgr.getInstance().initWXOpenSDK(mMainActivity);

                DouYinOpenMgr.getInstance().initDouYinOpenSDK(mMainActivity);


                LocationInfoMgr.getInstance().initLocationInfoSdk(mMainActivity);

                AdPoolReportMgr.getInstance().initAdPoolReportMgrSdk(mMainActivity);

                YouMeVoiceMgr.getInstance().initYouMeSdk(mMainActivity);

				PushMgr.getInstance().initPushMgr(mMainActivity);

                UmengJumpMgr.getInstance().initUmengJumpMgr(mMainActivity);

                isInitSDKSuccess = true;
            }

            @Override
            public void onFail(String error) {
                // The failure reply carries only success "failed", with no code or error text; the
                // error string goes to standard output.
                map.put("success","failed");

                callJs("initSdk", map);

                //SDK初始化失败的回调，弹窗提示用户重试
                System.out.println("initSdk初始化失败 " + error);
                // The dialog uses mMainActivity as its context and has a single OK button that
                // reruns initSdk, so each repeated failure brings the prompt back.
                AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
                builder.setTitle("init failed").setMessage("retry?");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlgInterface, int i) {
                        dlgInterface.cancel();
                        try {
                            initSdk(null);
                        } catch (JSONException e) {
                            System.out.println(e.getMessage());
                        }
                    }
                }); // 设置点击事件
                AlertDialog alert = builder.create();
                // Touches outside the dialog do not dismiss it, so the prompt stays until OK is
                // pressed or it is cancelled some other way.
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        } );
    }

    public static void doLoadRewardVideoAd(JSONObject jobj) throws JSONException {
        // Loading and showing are delegated to AdManager; neither handler replies from here.
        AdManager.loadRewardAd();
    }

    public static void doShowRewardVideoAd(JSONObject jobj) throws JSONException {
        AdManager.showRewardAd();
    }

    public static void doStartRecordVoiceOneSentence(JSONObject jobj) throws JSONException {
         // Only starts the record-permission check. Any recognition result comes from the
         // recognizer manager, not from this method.
         QCloudVoiceRecognizerMgr.getInstance().doCheckRecordPermission();
    }

    public static void doStopRecordVoiceOneSentence(JSONObject jobj) throws JSONException {
        QCloudVoiceRecognizerMgr.getInstance().stopRecord();
    }

    /**
     * shareAct selects the branch, and unknown values do nothing.
     */
    public static void doWXShare(JSONObject jobj) throws JSONException {

        String shareAct = jobj.getString("shareAct");//分享类型
        String WXScene = jobj.getString("WXScene");//分享的对话
        // The scene value must be an integer string; otherwise NumberFormatException is thrown
        // before any share branch runs.
        int WXSceneInt = Integer.valueOf(WXScene);

        // Each branch reads only its own keys, and every key it reads is required.
        if(shareAct.equals("shareText")){
            String text = jobj.getString("text");

            WXOpenMgr.getInstance().shareWXText(text,WXSceneInt);
        }else if(shareAct.equals("shareImg")){
            String shareImgUrl = jobj.getString("shareImgUrl");//分享图片地址
            String shareThumbImgUrl = jobj.getString("shareThumbImgUrl");//分享缩率地址

            WXOpenMgr.getInstance().shareWXImageData(shareImgUrl,shareThumbImgUrl,WXSceneInt);
        }else if(shareAct.equals("shareLinkURL")){
            String linkURL = jobj.getString("linkURL");
            String linkTagName = jobj.getString("linkTagName");
            String linkTitle = jobj.getString("linkTitle");
            String linkDescription = jobj.getString("linkDescription");//描述
            String shareThumbImgUrl = jobj.getString("shareThumbImgUrl");//分享缩率地址

            WXOpenMgr.getInstance().shareWXLinkURL(linkURL,linkTagName,linkTitle,linkDescription,shareThumbImgUrl,WXSceneInt);

        }else if(shareAct.equals("shareVideoURL")){
            String videoURL = jobj.getString("videoURL");
            String videoLowBandUrl = jobj.getString("videoLowBandUrl");
            String videoTitle = jobj.getString("videoTitle");
            String videoDescription = jobj.getString("videoDescription");
            String shareThumbImgUrl = jobj.getString("shareThumbImgUrl");//分享缩率地址

            WXOpenMgr.getInstance().shareVideoURL(videoURL,videoLowBandUrl,videoTitle,videoDescription,shareThumbImgUrl,WXSceneInt);

        }else if(shareAct.equals("shareMiniProgram")){
            String miniProgramType = jobj.getString("miniProgramType");

            String shareThumbImgUrl = jobj.getString("shareThumbImgUrl");//分享缩率地址
            String shareHDImgUrl = jobj.getString("shareHDImgUrl");
            String webURL = jobj.getString("webURL");
            String brandUserName = jobj.getString("brandUserName");
            String brandPath = jobj.getString("brandPath");
            String miniProgramTitle = jobj.getString("miniProgramTitle");
            String miniProgramDesc = jobj.getString("miniProgramDesc");

        }


    }

    public static void doWXSubscription(JSONObject jobj) throws JSONException {
        String sceneValue = jobj.getString("sceneValue");
        String templateId = jobj.getString("templateId");

        // sceneValue must parse as an int, or NumberFormatException ends the call before the
        // subscription request.
        int sceneInt = Integer.valueOf(sceneValue);

        WXOpenMgr.getInstance().wxSubscription(sceneInt,templateId);


    }

    public static void doWXOpenCustomerService(JSONObject jobj) throws JSONException {
        String corpId = jobj.getString("corpId");
        String customerServiceUrl = jobj.getString("customerServiceUrl");

        // Both strings are forwarded unchanged; no reply is sent from here.
        WXOpenMgr.getInstance().wxOpenCustomerService(corpId,customerServiceUrl);


    }



    public static void doDouYinShare(JSONObject jobj) throws JSONException {

        String douYinShareAct = jobj.getString("douYinShareAct");

        // The simple action needs no extra keys. Unknown action values are ignored.
        if(douYinShareAct.equals("shareEasyDataDouYin")){
            DouYinOpenMgr.getInstance().shareEasyDataDouYin();
        }else if(douYinShareAct.equals("shareDataDouYin")){
            String isPublishStory = jobj.getString("isPublishStory");
            String shareID = jobj.getString("shareID");
            String miniProgramAppID = jobj.getString("miniProgramAppID");
            String miniProgramTitle = jobj.getString("miniProgramTitle");
            String miniProgramDesc = jobj.getString("miniProgramDesc");
            String miniProgramPageURL = jobj.getString("miniProgramPageURL");

            boolean isPublish = true;

            // Only "0" turns publishing off; "1", "" or any other value leaves it true.
            if(isPublishStory.equals("0")){
                isPublish = false;

            }
            DouYinOpenMgr.getInstance().shareDataDouYin(isPublish,shareID,miniProgramAppID,miniProgramTitle,miniProgramDesc,miniProgramPageURL);
        }

    }

    /**
     * Every key is optional, and every exception is caught and printed, so this handler never
     * makes the callJava dispatch fail.
     */
    public static void doGetPlayerInfo(JSONObject jobj) throws JSONException {
        try {
            String cusLoginType = "";
            String AccountID = "";
            String userID = "";

            if(jobj.has("cusLoginType")){
                cusLoginType = jobj.getString("cusLoginType");
            }

            if(jobj.has("AccountID")){
                AccountID = jobj.getString("AccountID");

                // A non-empty AccountID sets the push alias; an empty value is skipped.
                if(AccountID!=null && !AccountID.equals("")){
                    PushMgr.getInstance().setAlias(AccountID);
                }
            }

            if(jobj.has("userID")){
                userID = jobj.getString("userID");

                // A non-empty userID binds the analytics user; an empty value is skipped.
                if(userID!=null && !userID.equals("")){
                    ShushuMgr.getInstance().shushuBind(userID);
                }
            }





        }catch (Exception e){
            System.out.println("doGetPlayerInfo err = "+e.toString());
        }
    }

    public static void doLocationInfo(JSONObject jobj) throws JSONException {

        // Any location result is delivered by the location manager itself, not by this handler.
        LocationInfoMgr.getInstance().getLocation();


    }



    /**
     * The three join handlers differ only in the manager method they call; both userID and roomID
     * are required.
     */
    public static void doJoinYouMeAnchorMode(JSONObject jobj) throws JSONException {
        String userID = jobj.getString("userID");
        String roomID = jobj.getString("roomID");

        YouMeVoiceMgr.getInstance().joinYouMeAnchorMode(userID,roomID);
    }

    public static void doJoinYouMeListenAnchorMode(JSONObject jobj) throws JSONException {
        String userID = jobj.getString("userID");
        String roomID = jobj.getString("roomID");

        YouMeVoiceMgr.getInstance().joinYouMeListenAnchorMode(userID,roomID);
    }

    public static void doJoinYouMeNormalRoomMode(JSONObject jobj) throws JSONException {
        String userID = jobj.getString("userID");
        String roomID = jobj.getString("roomID");

        YouMeVoiceMgr.getInstance().joinYouMeNormalRoomMode(userID,roomID);
    }

    public static void doLeaveYouMeChannelAll(JSONObject jobj) throws JSONException {


        YouMeVoiceMgr.getInstance().leaveYouMeChannelAll();
    }

    public static void doSetYouMeHeadsetMonitorMicOn(JSONObject jobj) throws JSONException {
        String isOnStr = jobj.getString("isOn");
        boolean isOn = false;
        // Only "1" turns the flag on; "true", "0" or "" all give false. The same rule applies to
        // every isOn, mute and notifyMemChange key in the handlers below.
        if(isOnStr.equals("1")){
            isOn = true;
        }

        YouMeVoiceMgr.getInstance().setYouMeHeadsetMonitorMicOn(isOn);
    }

    public static void doSetYouMeMicrophoneOn(JSONObject jobj) throws JSONException {
        String isOnStr = jobj.getString("isOn");
        boolean isOn = false;
        if(isOnStr.equals("1")){
            isOn = true;
        }

        YouMeVoiceMgr.getInstance().setYouMeMicrophoneOn(isOn);
    }

    public static void doGetIsYouMeMicrophoneOn(JSONObject jobj) throws JSONException {
        boolean isOn  = YouMeVoiceMgr.getInstance().getIsYouMeMicrophoneOn();
        String isOnStr = "0";
        if(isOn){
            isOnStr = "1";
        }

        Map<String, Object> map = new HashMap<>();
        map.put("success","success");
        map.put("isYouMeMicrophoneOn",isOnStr);
        // The microphone state is sent as the string "1" or "0".
        callJs("doGetIsYouMeMicrophoneOn", map);
    }
    public static void doSetYouMeSpeakerOn(JSONObject jobj) throws JSONException {
        String isOnStr = jobj.getString("isOn");
        boolean isOn = false;
        if(isOnStr.equals("1")){
            isOn = true;
        }

        YouMeVoiceMgr.getInstance().setYouMeSpeakerOn(isOn);
    }
    public static void doGetIsYouMeSpeakerOn(JSONObject jobj) throws JSONException {
        boolean isOn  = YouMeVoiceMgr.getInstance().getIsYouMeSpeakerOn();
        String isOnStr = "0";
        if(isOn){
            isOnStr = "1";
        }

        Map<String, Object> map = new HashMap<>();
        map.put("success","success");
        map.put("isYouMeSpeakerOn",isOnStr);
        callJs("doGetIsYouMeSpeakerOn", map);
    }

    public static void doSetYouMeVolume(JSONObject jobj) throws JSONException {
        String volumeStr = jobj.getString("volume");

        // Falls back to 70 when the text is not an integer, so "loud" sets the volume to 70.
        int volume = 70;
        try {
            volume = Integer.valueOf(volumeStr);
        }catch (Exception e){

        }

        YouMeVoiceMgr.getInstance().setYouMeVolume(volume);
    }

    public static void doGetYouMeVolume(JSONObject jobj) throws JSONException {
        int volume  = YouMeVoiceMgr.getInstance().getYouMeVolume();

       

        Map<String, Object> map = new HashMap<>();
        map.put("success","success");
        // The volume is sent as text, so 70 arrives at the page as "70".
        map.put("volume",""+volume);
        callJs("doGetYouMeVolume", map);
    }

    public static void doSetYouMeOtherMicMute(JSONObject jobj) throws JSONException {
        String userID = jobj.getString("userID");
        String muteStr = jobj.getString("mute");
        boolean mute = false;
        if(muteStr.equals("1")){
            mute = true;
        }

        YouMeVoiceMgr.getInstance().setYouMeOtherMicMute(userID,mute);
    }

    public static void doSetYouMeOtherSpeakerMute(JSONObject jobj) throws JSONException {
        String userID = jobj.getString("userID");
        String muteStr = jobj.getString("mute");
        boolean mute = false;
        if(muteStr.equals("1")){
            mute = true;
        }

        YouMeVoiceMgr.getInstance().setYouMeOtherSpeakerMute(userID,mute);
    }

    public static void doSetYouMeListenOtherVoice(JSONObject jobj) throws JSONException {
        String userID = jobj.getString("userID");
        String isOnStr = jobj.getString("isOn");
        boolean isOn = false;
        if(isOnStr.equals("1")){
            isOn = true;
        }

        YouMeVoiceMgr.getInstance().setYouMeListenOtherVoice(userID,isOn);
    }

    public static void doGetYouMeChannelUserList(JSONObject jobj) throws JSONException {
        String roomID = jobj.getString("roomID");
        String maxCountStr = jobj.getString("maxCount");
        String notifyMemChangeStr = jobj.getString("notifyMemChange");

        // An unparsable maxCount passes -1 on to the manager.
        int maxCount = -1;
        try {
            maxCount = Integer.valueOf(maxCountStr);
        }catch (Exception e){}


        boolean notifyMemChange = false;
        if(notifyMemChangeStr.equals("1")){
            notifyMemChange = true;
        }

        YouMeVoiceMgr.getInstance().getYouMeChannelUserList(roomID,maxCount,notifyMemChange);
    }

    /**
     * The reply key is idfa, but the value is the DEVICE_OAID static field, read as it stands
     * without a fresh lookup.
     */
    public static void doGetIDFA(JSONObject jobj) throws JSONException {


        Map<String, Object> map = new HashMap<>();
        map.put("success","success");
        map.put("idfa",DeviceInfoMgr.DEVICE_OAID);
        callJs("doGetIDFA", map);
    }

    public static void doOceanengineCallback(JSONObject jobj) throws JSONException {
        String callbackStr = jobj.getString("callbackStr");
        String eventTypeStr = jobj.getString("eventTypeStr");
        String idfa = jobj.getString("idfa");
        String muid = jobj.getString("muid");
        String caid1 = jobj.getString("caid1");
    }

    /**
     * Every key is required. projectID, eventType, eventTimestamp, amount and replenish must each
     * fit an int, so a 13-digit value or non-numeric text throws NumberFormatException before the
     * request is sent.
     */
    public static void doTaptapDeepCallback(JSONObject jobj) throws JSONException {
        String trackID = jobj.getString("trackID");
        String projectID = jobj.getString("projectID");
        String eventType = jobj.getString("eventType");
        String eventTimestamp = jobj.getString("eventTimestamp");
        String amount = jobj.getString("amount");

        String androidID = jobj.getString("androidID");
        String oaid = jobj.getString("oaid");
        String ipv4 = jobj.getString("ipv4");
        String ipv6 = jobj.getString("ipv6");
        String ua = jobj.getString("ua");
        String deviceModel = jobj.getString("deviceModel");
        String deviceBrand = jobj.getString("deviceBrand");
        String osVersion = jobj.getString("osVersion");

        String replenishStr = jobj.getString("replenish");

        // Only an exactly empty replenish becomes "0"; whitespace such as " " still fails to
        // parse.
        if(replenishStr.equals("")){
            replenishStr = "0";
        }

        int projectID_Int = Integer.valueOf(projectID);
        int eventType_Int = Integer.valueOf(eventType);
        int eventTimestamp_Int = Integer.valueOf(eventTimestamp);
        int amount_Int = Integer.valueOf(amount);
        int replenish_Int = Integer.valueOf(replenishStr);


        AdPoolReportMgr.getInstance().sendTapTapDeepCallbackRequest(trackID,projectID_Int,eventType_Int,eventTimestamp_Int,amount_Int,
                androidID, oaid, ipv4,ipv6, ua, deviceModel, deviceBrand,osVersion,replenish_Int );
    }



    public static void doReportTrackingioRegNew(JSONObject jobj) throws JSONException {
        String accountId = jobj.getString("accountId");

        // The account id is forwarded as text, without parsing.
        AdPoolReportMgr.getInstance().reportTrackingioRegNew(accountId);
    }

    public static void doReportTrackingioLogin(JSONObject jobj) throws JSONException {
        String accountId = jobj.getString("accountId");

        AdPoolReportMgr.getInstance().reportTrackingioLogin(accountId);
    }

    public static void doReportTrackingioPayment(JSONObject jobj) throws JSONException {
        String transactionId = jobj.getString("transactionId");
        String paymentType = jobj.getString("paymentType");
        String currencyType = jobj.getString("currencyType");
        String currencyAmount = jobj.getString("currencyAmount");

        // An unparsable amount is reported as 0.0 rather than failing the call.
        float currency_Amount = 0f;

        try {
            currency_Amount = Float.valueOf(currencyAmount);
        }catch (Exception e){}

        AdPoolReportMgr.getInstance().reportTrackingioPayment(transactionId, paymentType, currencyType, currency_Amount);
    }

    public static void doReportTrackingioEvent(JSONObject jobj) throws JSONException {
        String eventName = jobj.getString("eventName");

        Map<String, Object> map = new HashMap<>();

        // Runs from param1 to param10. All ten keys are required, and their values go into the map
        // as strings.
        for(int i = 1;i<11;i++){
            String key = "param"+i;
            String value = jobj.getString(key);

            map.put(key,value);
        }


        AdPoolReportMgr.getInstance().reportTrackingioEvent(eventName,map);
    }

    public static void doReportAdsEventsByJump(JSONObject jobj) throws JSONException {
        String eventType = jobj.getString("eventType");
        String payAmount = jobj.getString("pay_amount");


        int eventType_int = 0;
        int payAmount_int = 0;

        // Both parses share one try. eventType "x" leaves payAmount at 0 even if its text is
        // valid, while payAmount "x" keeps the already parsed eventType.
        try {
            eventType_int = Integer.valueOf(eventType);
            payAmount_int = Integer.valueOf(payAmount);
        }catch (Exception e){}

        // Device identifiers come from DeviceInfoMgr static fields filled during init.
        AdPoolReportMgr.getInstance().reportAdsEventsByJump(eventType_int,payAmount_int, DeviceInfoMgr.DEVICE_IMEI, DeviceInfoMgr.DEVICE_OAID, DeviceInfoMgr.DEVICE_CAID);
    }


    public static void doStoragePermission(JSONObject jobj) throws JSONException {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A reply is posted only when both storage permissions are already held.
        if (EasyPermissions.hasPermissions(mMainActivity, perms)) {
            Map<String, Object> map = new HashMap<>();
            map.put("success","success");

            callJs("doStoragePermission", map);
        } else {
            // On this branch the method posts nothing itself; the outcome of the system prompt is
            // identified by REQUEST_CODE_EXTERNAL_STORAGE.
            EasyPermissions.requestPermissions(mMainActivity, "需要存储权限", REQUEST_CODE_EXTERNAL_STORAGE, perms);
        }

    }

    public static void doReadPhoneStatePermission(JSONObject jobj) throws JSONException {
        String[] perms = {Manifest.permission.READ_PHONE_STATE};
        // Same pattern as the storage check: an immediate reply only if the permission is already
        // granted, otherwise a request under REQUEST_CODE_PHONE_STATE and no reply from here.
        if (EasyPermissions.hasPermissions(mMainActivity, perms)) {
            Map<String, Object> map = new HashMap<>();
            map.put("success","success");

            callJs("doReadPhoneStatePermission", map);
        } else {
            EasyPermissions.requestPermissions(mMainActivity, "需要读取设备状态", REQUEST_CODE_PHONE_STATE, perms);
        }

    }




    /**
     * getMethod finds the handler by exact name, so only public static methods that take a single
     * JSONObject are reachable; methods of this class with other signatures cannot be invoked this
     * way.
     */
    public static void callJava(String methodName, String jsonArgs){
        curCallMethodName = methodName;

        Log.i(TAG+"_callJava", "methodName_"+methodName+"_"+jsonArgs);
        try {
            // The argument string must hold a JSON object; "" or "[]" makes the constructor throw
            // JSONException.
            JSONObject jobj = new JSONObject(jsonArgs);
            // invoke uses a null target, which works because every reachable handler is static.
            // Exceptions thrown inside a handler arrive wrapped in InvocationTargetException.
            JSBridge.class.getMethod(methodName, JSONObject.class).invoke(null, jobj);
        } catch (NoSuchMethodException e) {
            // Every failure is rethrown unchecked, so the caller sees a RuntimeException and the
            // page receives no reply for that call.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Can be called from any thread, because the serialization and the loadUrl call happen inside
     * the runnable posted to the main looper.
     */
    public static void callJs(String methodName, Map<String, Object> jsonArgs){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // A JSONException while building this object is only printed, and whatever was
                // built so far is still sent.
                JSONObject javaCallObj = new JSONObject();
                try {
                    //设置方法名
                    javaCallObj.put("method", methodName);

                    //得到参数json对象
                    JSONObject dataObj = new JSONObject();

                    // A null map still produces a reply with an empty data object.
                    if (jsonArgs!=null){
                        Set<Map.Entry<String, Object>> entries = jsonArgs.entrySet( ) ;
                        // 对set集合进行遍历，得到每条entry
                        for ( Map.Entry<String, Object> entry : entries ) {
                            // JSONObject.put keeps each value's JSON type, so code 0 arrives as a
                            // number and isActivation true as a boolean.
                            dataObj.put(entry.getKey(), entry.getValue());
                        }
                    }

                    javaCallObj.put("data", dataObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // 转义反斜杠和单引号，避免参数内容跳出js字符串，json 的转义原样到达页面
                String jsArg = javaCallObj.toString().replace("\\", "\\\\").replace("'", "\\'");
                // Example: data {"error":"a'b"} is sent as
                // javaCallJsWithArgs('{"method":"doLogin","data":{"error":"a\'b"}}'), and the JS
                // literal decodes back to the JSON text.
                mWebView.loadUrl("javascript:javaCallJsWithArgs('" + jsArg +"')");

            }
        });
    }
}
