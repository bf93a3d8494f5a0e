/*
 * Runs the payment side of the SDK as a lazily created singleton. initSDK reads the game, merchant
 * and key values from manifest meta-data, marks the client ready and starts reconciling earlier
 * purchases. JPay first asks the server for an order number through PayProxy and then opens
 * GooglePayActivity with the JPayInfo. JServerOrderPay skips the server step and opens the
 * activity at once. Both entry points store the caller's listener, and the onPaySuccess, onPayFail
 * and onPayCancel relays forward to whichever listener was stored last. Earlier purchases are
 * matched against a cached JSON map keyed by order id, verified through PayProxy.checkOrder when
 * cached, then consumed or acknowledged, and dropped from the cache when that succeeds.
 */
package com.drarorex.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.drarorex.sdk.bean.JPayInfo;
import com.drarorex.sdk.bean.JsonMsg;
import com.drarorex.sdk.listener.HandleResultListener;
import com.drarorex.sdk.pay.google.BillingManager;
import com.drarorex.sdk.pay.google.SimpleBillingUpdateListener;
import com.drarorex.sdk.pay.listener.OnPayProcessListener;
import com.drarorex.sdk.pay.listener.OnQuerySkuDetailsListener;
import com.drarorex.sdk.pay.ui.GooglePayActivity;
import com.drarorex.sdk.utils.ActivityJump;
import com.drarorex.sdk.utils.AndroidUtils;
import com.drarorex.sdk.utils.CommUtil;
import com.drarorex.sdk.utils.JsonUtil;
import com.sollazo.push.utils.PushSDkLoger;
import com.drarorex.sdk.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayClient {
    private static final String TAG = "PayClient";
    /**
     * volatile, together with the double-checked lock in getInstance, makes the finished instance
     * visible to every thread that reads it.
     */
    private static volatile PayClient mInstance;
    private Bundle metaData;
    /**
     * Holds the application context after initSDK and is then replaced by the Activity passed to
     * JPay or JServerOrderPay; removeConsumePurchase reads preferences through whichever one is
     * current.
     */
    private Context mContext;
    /**
     * GameID, merId and SecretKey are filled only by a successful initSDK and stay 0 or null
     * before that; PayProxy reads them to build and sign its requests.
     */
    private int GameID;
    private int merId;
    private String SecretKey;

    /**
     * Shared by both payment entry points and the three relay methods; each new payment overwrites
     * it.
     */
    private OnPayProcessListener mOnPayProcessListener;//SDK支付回调

    public static PayClient getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (PayClient.class) {
                if (mInstance == null) {
                    mInstance = new PayClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Set only after all three meta-data keys are present and parsed; while it is false, JPay and
     * JServerOrderPay log and return.
     */
    private boolean isInit = false;

    public void initSDK(Context appcontext) {
        mContext = appcontext;
        metaData = CommUtil.getMetaData(appcontext);
        // Each missing key returns early, leaving isInit false and skipping purchase
        // reconciliation entirely.
        if (!metaData.containsKey("GAME_ID")) {
            PushSDkLoger.d(TAG, "AndroidManifest not configured meta-data GAME_ID");
            return;
        }
        if (!metaData.containsKey("MERID")) {
            PushSDkLoger.d(TAG, "AndroidManifest not configured meta-data MERID");
            return;
        }
        if (!metaData.containsKey("SECRETKEY")) {
            PushSDkLoger.d(TAG, "AndroidManifest not configured meta-data SECRETKEY");
            return;
        }
        // Joining with an empty string turns the stored value into text first, so an Integer 1001
        // in the bundle parses back to 1001; a non-numeric value throws NumberFormatException out
        // of initSDK before isInit is set.
        GameID = Integer.parseInt("" + metaData.get("GAME_ID"));
        merId = Integer.parseInt("" + metaData.get("MERID"));
        SecretKey = metaData.getString("SECRETKEY");
        isInit = true;
        // Reconciliation starts only on the successful path, after the merchant id and key that
        // checkOrder signs with are loaded.
        confirmHistoryPurchase(appcontext);
    }

    /**
     * Checks run in order: activity, initialization, listener, pay info; any failure only logs,
     * and the listener passed in is not called.
     */
    public void JPay(Activity mContext, JPayInfo jPayInfo, OnPayProcessListener onPayProcessListener) {
        if (mContext == null) {
            PushSDkLoger.d(TAG, "PayClient activity Is empty");
            return;
        }
        if (!isInit) {
            PushSDkLoger.d(TAG, "Payment SDK is not initialized");
            return;
        }
        if (onPayProcessListener == null) {
            PushSDkLoger.d(TAG, "PayClient onPayProcessListener Is empty");
            return;
        }
        if (jPayInfo == null) {
            PushSDkLoger.d(TAG, "PayClient pay parameter Is empty");
            return;
        }

        this.mContext = mContext;
        // Replaces any listener from an earlier payment, so the activity's later results reach
        // this caller.
        this.mOnPayProcessListener = onPayProcessListener;

        onCreateOrder(mContext, jPayInfo);
    }

    //用于CP服务器下单,不经过SDK创建订单
    public void JServerOrderPay(Activity mContext, JPayInfo jPayInfo, OnPayProcessListener onPayProcessListener) {
        if (mContext == null) {
            PushSDkLoger.d(TAG, "PayClient activity Is empty");
            return;
        }
        if (!isInit) {
            PushSDkLoger.d(TAG, "Payment SDK is not initialized");
            return;
        }
        if (onPayProcessListener == null) {
            PushSDkLoger.d(TAG, "PayClient onPayProcessListener Is empty");
            return;
        }
        if (jPayInfo == null) {
            PushSDkLoger.d(TAG, "PayClient pay parameter Is empty");
            return;
        }
        this.mContext = mContext;
        this.mOnPayProcessListener = onPayProcessListener;
        // Unlike JPay, no server order is requested; the JPayInfo goes to the activity exactly as
        // the caller built it.
        JPay(mContext, jPayInfo);
    }

    /**
     * Passes the pay info under the Bundle key JPAYINFO, so JPayInfo has to stay Serializable for
     * putSerializable to accept it.
     */
    private void JPay(Activity mContext, JPayInfo jPayInfo) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("JPAYINFO", jPayInfo);
        ActivityJump.jumpActivity(mContext, GooglePayActivity.class, mBundle);
    }

    private void onCreateOrder(final Activity activity, final JPayInfo jPayInfo) {
        // The progress dialog opened in onStart is closed in both onSuccess and onFailure rather
        // than in onFinish.
        PayProxy.getOrder(activity, jPayInfo, new HandleResultListener() {
            @Override
            public void onStart() {
                AndroidUtils.showCicleProgress(activity, "Loading...");
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String response) {
                AndroidUtils.closeCiclePorgress(activity);
                PushSDkLoger.d(TAG, "------------------response:" + response);
                JsonMsg data = JsonUtil.getJson(response);
                // State 0 means the order was created: the order number arrives in msg, is written
                // into jPayInfo, and only then does the payment activity open; any other state
                // goes to onPayFail with the server's error text.
                if (data.getState() == 0) {
                    jPayInfo.setOrderNO(data.getMsg());
                    JPay(activity, jPayInfo);
                } else {
                    if (mOnPayProcessListener != null)
                        mOnPayProcessListener.onPayFail(data.getState(), " create order fail:" + data.getError());
                }
            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                AndroidUtils.closeCiclePorgress(activity);
                PushSDkLoger.e(TAG, "error code: " + errorCode + "-----------创建订单失败:网络错误error:" + msg.toString());
                // Transport or request-building failures reach the caller as onPayFail with the
                // error code given by the HTTP layer, or -1 when PayProxy caught an exception.
                if (mOnPayProcessListener != null)
                    mOnPayProcessListener.onPayFail(errorCode, "create order fail:" + msg.toString());
            }
        });
    }

    /**
     * Relay for the payment activity to report an outcome; with no stored listener it only logs.
     */
    public void onPaySuccess() {
        if (mOnPayProcessListener == null) {
            PushSDkLoger.e(TAG,"onPaySuccess----mOnPayProcessListener Is empty");
            return;
        }
        mOnPayProcessListener.onPaySuccess();
    }

    /**
     * Passes the state and message unchanged to the stored listener.
     */
    public void onPayFail(int state, String msg) {
        if (mOnPayProcessListener == null) {
            PushSDkLoger.e(TAG,"onPayFail----mOnPayProcessListener Is empty");
            return;
        }
        mOnPayProcessListener.onPayFail(state, msg);
    }

    public void onPayCancel() {
        if (mOnPayProcessListener == null) {
            PushSDkLoger.e(TAG,"onPayCancel----mOnPayProcessListener Is empty");
            return;
        }
        mOnPayProcessListener.onPayCancel();
    }

    /**
     * Read by PayProxy for the MerId field and for both request signatures.
     */
    public int getGameID() {
        return GameID;
    }

    public int getMerId() {
        return merId;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    /**
     * Used only by querySkuDetailAsyn; each call destroys the previous manager before creating a
     * new one, so at most one query connection is held here.
     */
    private BillingManager billing;

    /**
     * 在监听的接口中有成功和失败的回调本地商品信息，如果不需要查询商品信息，不要调用此接口
     *
     * @param activity
     * @param skuList
     * @param skuType
     * @param listener
     */
    public void querySkuDetailAsyn(final Activity activity, final List<String> skuList, final String skuType, final OnQuerySkuDetailsListener listener) {
        // A null or empty list, or a null listener, returns without calling the listener.
        if (skuList == null || skuList.size() == 0) {
            PushSDkLoger.d(TAG, "querySkuDetailAsyn skuList is null");
            return;
        }
        if (listener == null) {
            PushSDkLoger.d(TAG, "OnQuerySkuDetailsListener is null");
            return;
        }
        if (billing != null) billing.destroy();
        // The connection is asynchronous, so the query is sent from onBillingClientSetupFinished
        // once the client is ready, not right after construction.
        billing = new BillingManager(activity, new SimpleBillingUpdateListener() {
            @Override
            public void onBillingClientSetupFinished() {
                billing.querySkuDetailAsyn(skuList, skuType);
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

            }

            @Override
            public void onPurchasesFailure(int responseCode, String message) {
                // Connection or purchase failures are passed on as query failures.
                if (listener != null) listener.onQuerySkuDetailFailure(responseCode, message);
            }

            @Override
            public void onPurchasesCancel() {

            }

            @Override
            public void onQuerySkuDetailSuccess(List<ProductDetails> skuDetailsList) {
                // The listener is notified first and the manager destroyed afterwards, for both
                // success and failure.
                if (listener != null) listener.onQuerySkuDetailSuccess(skuDetailsList);
                if (billing != null) billing.destroy();
            }

            @Override
            public void onQuerySkuDetailFailure(int responseCode, String message) {
                if (listener != null) listener.onQuerySkuDetailFailure(responseCode, message);
                if (billing != null) billing.destroy();
            }
        });
        billing.startServiceConnection(null);
    }

    /***
     * 在SDK初始化的时候，查询未确认的历史订单，并进行确认
     */
    private BillingManager billingManager;

    /**
     * Uses its own BillingManager, kept in billingManager, so onCheckOrder and the callbacks below
     * can acknowledge or consume through the same connection.
     */
    private void confirmHistoryPurchase(final Context context) {
        billingManager = new BillingManager(context, new SimpleBillingUpdateListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Only the inapp type is queried here; the subs branches below run only if the
                // manager reports a purchase with that type.
                if (billingManager != null)
                    billingManager.queryConfirmHistoryPurchase("inapp");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                PushSDkLoger.d(TAG, "-------------异步查询历史：onPurchasesUpdated");
            }

            @Override
            public void onPurchasesFailure(int responseCode, String message) {
            }

            @Override
            public void onPurchasesCancel() {

            }

            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                super.onPurchaseHistoryResponse(result, purchaseHistoryRecordList);
                PushSDkLoger.d(TAG, "-------------异步查询历史：" + purchaseHistoryRecordList.get(0).toString());
            }

            @Override
            public void onPurchaseHistoryResponse(Purchase purchase, final String skuType) {
                super.onPurchaseHistoryResponse(purchase, skuType);
                PushSDkLoger.d(TAG, "-------------异步查询历史：" + purchase.toString());

                // NOT_CONSUME_PURCHASE in shared preferences is a JSON object mapping order id to
                // a saved record, from which jumpOrderId is read; null or empty means nothing is
                // cached.
                String NOT_CONSUME_PURCHASE = SpUtils.getString(context, "NOT_CONSUME_PURCHASE", null);
                // With no cache, each returned purchase is finished directly: subs are
                // acknowledged, inapp consumed, and any other type is left untouched.
                if (TextUtils.isEmpty(NOT_CONSUME_PURCHASE)) {//没获取到未消耗成功的历史消耗订单
                    //继续进行常规消耗订单
                    if ("subs".equals(skuType)) {
                        //确认订阅
                        billingManager.acknowledgePurchase(purchase.getPurchaseToken(), purchase.getOrderId());
                        PushSDkLoger.d(TAG, "acknowledgePurchase success >>> [orderId：" + purchase.getOrderId() + "]");
                    } else if ("inapp".equals(skuType)) {
                        //消耗
                        billingManager.consumeAsync(purchase.getPurchaseToken(), purchase.getOrderId());
                        PushSDkLoger.d(TAG, "consumeAsync success >>> [orderId：" + purchase.getOrderId() + "]");
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(NOT_CONSUME_PURCHASE);
                        // Only purchases whose order id is a key in the cache get server
                        // verification first; with only order A cached, a purchase for order B
                        // takes the direct path.
                        JSONObject notConsumePurchase = jsonObject.optJSONObject(purchase.getOrderId());//按Orderid查找缓存中未消耗的订单
                        if (notConsumePurchase == null) {//缓存中没有该订单
                            //继续进行常规消耗订单
                            if ("subs".equals(skuType)) {
                                //确认订阅
                                billingManager.acknowledgePurchase(purchase.getPurchaseToken(), purchase.getOrderId());
                                PushSDkLoger.d(TAG, "acknowledgePurchase success >>> [orderId：" + purchase.getOrderId() + "]");
                            } else if ("inapp".equals(skuType)) {
                                //消耗
                                billingManager.consumeAsync(purchase.getPurchaseToken(), purchase.getOrderId());
                                PushSDkLoger.d(TAG, "consumeAsync success >>> [orderId：" + purchase.getOrderId() + "]");
                            }
                        } else {//上次未消耗成功的订单
                            // A cached order is finished only after the server confirms it in
                            // onCheckOrder.
                            onCheckOrder(context, purchase, skuType, notConsumePurchase);
                        }

                    } catch (JSONException e) {
                        // Unparseable cached JSON is only printed, so this purchase is neither
                        // verified nor finished in this run.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAcknowledgePurchaseResponse(String purchaseToken, String orderId, BillingResult billingResult) {
                super.onAcknowledgePurchaseResponse(purchaseToken, orderId, billingResult);
                PushSDkLoger.d(TAG, "------------------订阅code:" + billingResult.getResponseCode());
                // Only an OK response removes the order id from the cache; any other code leaves
                // the entry in place.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PushSDkLoger.d(TAG, "------------------订阅");
                    // 从缓存中移除确认成功的订阅
                    removeConsumePurchase(orderId);
                }
            }


            @Override
            public void onConsumeFinished(String purchaseToken, String orderId, BillingResult billingResult) {
                super.onConsumeFinished(purchaseToken, orderId, billingResult);
                // Removal happens on the consume callback, not when consumeAsync is called, so a
                // failed consume keeps its cache entry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 从缓存中移除消耗成功的订单
                    removeConsumePurchase(orderId);
                }
            }
        });
        // Starts the connection; the history query runs only when setup finishes.
        billingManager.startServiceConnection(null);

    }

    /**
     * Sends the cached jumpOrderId and the purchase's original JSON to the server for verification
     * before finishing the purchase.
     */
    private void onCheckOrder(final Context context, final Purchase purchase, final String skuType, JSONObject notConsumePurchase) {
        PayProxy.checkOrder(context, notConsumePurchase.optString("jumpOrderId"), purchase.getOriginalJson(), new HandleResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String response) {
                JsonMsg data = JsonUtil.getJson(response);
                // State 0 leads to acknowledge or consume, whose callbacks then clear the cache
                // entry; state 839 clears the entry at once without finishing the purchase; any
                // other state or a network failure leaves the entry cached.
                if (data.getState() == 0) {//校验成功
                    if ("subs".equals(skuType)) {
                        //确认订阅
                        billingManager.acknowledgePurchase(purchase.getPurchaseToken(), purchase.getOrderId());
                        PushSDkLoger.d(TAG, "acknowledgePurchase success >>> [orderId：" + purchase.getOrderId() + "]");
                    } else if ("inapp".equals(skuType)) {
                        //消耗
                        billingManager.consumeAsync(purchase.getPurchaseToken(), purchase.getOrderId());
                        PushSDkLoger.d(TAG, "consumeAsync success >>> [orderId：" + purchase.getOrderId() + "]");
                    }
                } else if (data.getState() == 839) {
                    // 订单已被处理过，从缓存中移除
                    removeConsumePurchase(purchase.getOrderId());
                    PushSDkLoger.e(TAG, "The order has been consumed");
                } else {
                    PushSDkLoger.e(TAG, "补单服务器订单校验错误" + data.getError());
                }
            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                // Network failures only log; the purchase stays unfinished and its cache entry
                // stays.
                PushSDkLoger.e(TAG, "补单服务器订单校验code:" + errorCode + "----error:" + msg.toString());
            }
        });
    }


    /**
     * Drops the order id from the cached map if present and writes the JSON back; an unknown id
     * rewrites the cache unchanged, and an empty or missing cache is not written.
     */
    public void removeConsumePurchase(String orderId) {
        // Reads through mContext, which is the application context after initSDK or the Activity
        // from the latest payment call.
        String NOT_CONSUME_PURCHASE = SpUtils.getString(mContext, "NOT_CONSUME_PURCHASE", null);
        try {
            PushSDkLoger.d(TAG, "-------------orderId：" + orderId);
            JSONObject jsonObjectItem;
            if (!TextUtils.isEmpty(NOT_CONSUME_PURCHASE)) {
                jsonObjectItem = new JSONObject(NOT_CONSUME_PURCHASE);
                if (jsonObjectItem.has(orderId)) {
                    PushSDkLoger.d(TAG, "-------------清除：");
                    jsonObjectItem.remove(orderId);
                }
                SpUtils.putString(mContext, "NOT_CONSUME_PURCHASE", jsonObjectItem.toString());
                PushSDkLoger.d(TAG, "-------------消耗成功缓存json：" + jsonObjectItem.toString());
            }
        } catch (JSONException e) {
            // A parse failure is only printed and leaves the stored cache as it was.
            e.printStackTrace();
        }
    }


}
