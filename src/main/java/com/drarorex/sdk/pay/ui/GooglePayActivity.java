/*
 * Runs one Google Play purchase on its own screen. The intent carries the pay info. The billing
 * connection triggers a product query, and a matching product launches the purchase flow. A bought
 * item is recorded locally, checked with the SDK server, and then consumed or acknowledged.
 * Outcomes go to the PayClient singleton before the screen finishes, and onDestroy releases the
 * billing manager.
 */
package com.drarorex.sdk.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.drarorex.sdk.bean.JPayInfo;
import com.drarorex.sdk.bean.JsonMsg;
import com.drarorex.sdk.listener.HandleResultListener;
import com.drarorex.sdk.manager.PayClient;
import com.drarorex.sdk.manager.PayProxy;
import com.drarorex.sdk.pay.google.BillingManager;
import com.drarorex.sdk.pay.google.SimpleBillingUpdateListener;
import com.drarorex.sdk.utils.AndroidUtils;
import com.drarorex.sdk.utils.JsonUtil;
import com.drarorex.sdk.utils.SpUtils;
import com.sollazo.push.utils.PushSDkLoger;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 支付界面：查询商品，发起购买，购买成功后先缓存到 NOT_CONSUME_PURCHASE（按 orderId，记录 jumpOrderId），
 * 由服务器校验后消耗（inapp）或确认（subs），再从缓存移除，结果通过 PayClient 回调
 */
public class GooglePayActivity extends Activity {
    private static final String TAG = "GooglePayActivity";
    /**
     * Read from the intent in onCreate. Its product id drives the query and the match, its sku
     * type picks the query and the closing call, and its order number goes to the server check and
     * the local record.
     */
    private JPayInfo payInfo;
    /**
     * Created in onCreate and released in onDestroy. The anonymous listener reaches it through
     * this field to query, launch, consume and acknowledge.
     */
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers must put a JPayInfo under the key JPAYINFO, because every callback below reads
        // it.
        payInfo = (JPayInfo) getIntent().getSerializableExtra("JPAYINFO");
        billingManager = new BillingManager(this, new SimpleBillingUpdateListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Once connected, this asks only for the one product the payment is for, under the
                // pay info's sku type.
                billingManager.querySkuDetailAsyn(Collections.singletonList(payInfo.getReProductId()), payInfo.getSkuType());
            }

            @Override
            public void onQuerySkuDetailSuccess(List<ProductDetails> productDetailsList) {
                for (ProductDetails productDetails : productDetailsList) {
                    // The first product whose id equals the wanted id starts the purchase and
                    // returns. For example, with a result of [a, b] and product id b, b is
                    // launched.
                    if (productDetails.getProductId().equals(payInfo.getReProductId())) {
                        billingManager.launchBillingFlow(GooglePayActivity.this, productDetails);
                        return;
                    }
                }
                // Reached when the list is empty or has no match, so a missing product is reported
                // as ITEM_UNAVAILABLE with the id appended.
                payFail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "product not found:" + payInfo.getReProductId());
            }

            @Override
            public void onQuerySkuDetailFailure(int responseCode, String message) {
                payFail(responseCode, "query product fail:" + message);
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    // Only purchases in the PURCHASED state are recorded and checked. Any other
                    // state is reported as a failure, with the state number used as the code.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Recorded before the server check, so the order is already in
                        // NOT_CONSUME_PURCHASE if the check or the consume does not complete.
                        keepNotConsumePurchase(purchase.getOrderId());
                        checkOrder(purchase);
                    } else {
                        payFail(purchase.getPurchaseState(), "purchase not completed:" + purchase.getOrderId());
                    }
                }
            }

            @Override
            public void onPurchasesFailure(int responseCode, String message) {
                payFail(responseCode, "google pay fail:" + message);
            }

            @Override
            public void onPurchasesCancel() {
                // Cancellation goes to PayClient's cancel callback rather than payFail, so nothing
                // is logged as an error.
                PayClient.getInstance().onPayCancel();
                finish();
            }

            @Override
            public void onConsumeFinished(String purchaseToken, String orderId, BillingResult billingResult) {
                // Consume (for anything other than subs) and acknowledge (for subs) end the same
                // way. Both pass the order id, so the matching cache entry can be removed.
                onPurchaseDone(orderId, billingResult);
            }

            @Override
            public void onAcknowledgePurchaseResponse(String purchaseToken, String orderId, BillingResult billingResult) {
                onPurchaseDone(orderId, billingResult);
            }
        });
        // Starts the connection. The product query, and everything after it, follows from
        // onBillingClientSetupFinished.
        billingManager.startServiceConnection(null);
    }

    /**
     * 服务器校验购买：成功后消耗或确认；839 表示订单已处理过，从缓存移除
     */
    private void checkOrder(final Purchase purchase) {
        // Sends the SDK order number and the purchase's original JSON to the server. The progress
        // dialog shown in onStart is closed by onSuccess or onFailure, since onFinish does
        // nothing.
        PayProxy.checkOrder(this, payInfo.getOrderNO(), purchase.getOriginalJson(), new HandleResultListener() {
            @Override
            public void onStart() {
                AndroidUtils.showCicleProgress(GooglePayActivity.this, "Loading...");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String response) {
                AndroidUtils.closeCiclePorgress(GooglePayActivity.this);
                JsonMsg data = JsonUtil.getJson(response);
                // A state of 0 lets the purchase close. The sku type then picks the call:
                // acknowledge for subs, consume for any other type.
                if (data.getState() == 0) {
                    if ("subs".equals(payInfo.getSkuType())) {
                        billingManager.acknowledgePurchase(purchase.getPurchaseToken(), purchase.getOrderId());
                    } else {
                        billingManager.consumeAsync(purchase.getPurchaseToken(), purchase.getOrderId());
                    }
                } else {
                    if (data.getState() == 839) {
                        // Only for this state is the cached order dropped here, because the
                        // consume or acknowledge path that would remove it is not taken. Any other
                        // non-zero state keeps its entry.
                        PayClient.getInstance().removeConsumePurchase(purchase.getOrderId());
                    }
                    payFail(data.getState(), "check order fail:" + data.getError());
                }
            }

            @Override
            public void onFailure(int errorCode, Object msg) {
                AndroidUtils.closeCiclePorgress(GooglePayActivity.this);
                // Transport failures report the error code but leave the cached entry in place.
                payFail(errorCode, "check order fail:" + msg);
            }
        });
    }

    /**
     * Only an OK result clears the cached order and reports success. Any other code is reported as
     * a consume failure, and the cache entry stays.
     */
    private void onPurchaseDone(String orderId, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            PayClient.getInstance().removeConsumePurchase(orderId);
            PayClient.getInstance().onPaySuccess();
            finish();
        } else {
            payFail(billingResult.getResponseCode(), "consume fail:" + billingResult.getDebugMessage());
        }
    }

    /**
     * 缓存未消耗的购买，SDK 初始化时再次校验
     */
    private void keepNotConsumePurchase(String orderId) {
        try {
            // The cache is one JSON object keyed by Google order id. A missing or empty value
            // starts a new object.
            String cache = SpUtils.getString(this, "NOT_CONSUME_PURCHASE", null);
            JSONObject notConsume = TextUtils.isEmpty(cache) ? new JSONObject() : new JSONObject(cache);
            // Each entry maps the Google order id to the SDK order number, for example {"o1":
            // {"jumpOrderId": "n1"}}. Saving the same order id again overwrites its entry.
            notConsume.put(orderId, new JSONObject().put("jumpOrderId", payInfo.getOrderNO()));
            SpUtils.putString(this, "NOT_CONSUME_PURCHASE", notConsume.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the code and message, reports them to PayClient and closes the screen. The code may be
     * a billing response code, a purchase state or a server state, depending on the caller.
     */
    private void payFail(int code, String message) {
        PushSDkLoger.e(TAG, "code:" + code + " " + message);
        PayClient.getInstance().onPayFail(code, message);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity's own teardown.
        billingManager.destroy();
        super.onDestroy();
    }
}
