/*
 * Builds and posts the two payment server requests PayClient uses: creating a Google Play order
 * and verifying a purchase saved from an earlier session. Both read the merchant id and secret key
 * from the PayClient singleton, sign with MD5 over fields joined without separators and ending in
 * the secret key, and hand the JSON body to OkHttpUtil with the caller's listener.
 */
package com.drarorex.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarorex.sdk.HttpManager;
import com.drarorex.sdk.bean.JPayInfo;
import com.drarorex.sdk.http.OkHttpUtil;
import com.drarorex.sdk.listener.HandleResultListener;
import com.drarorex.sdk.utils.CommUtil;
import com.sollazo.push.utils.PushSDkLoger;
import com.drarorex.sdk.utils.MapKeyComparator;
import com.uns.util.MD5;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Class description: 谷歌支付模块
 */
public class PayProxy {
    /**
     * 获取GOOGLE订单
     */
    protected static void getOrder(Context mContext, JPayInfo jPayInfo, HandleResultListener resultListener) {
        try {
            // The signature uses this converted price, while OrderAmt carries the raw value from
            // JPayInfo.
            String productPrice = CommUtil.getPrice(jPayInfo.getProductPrice());
            Map<String, Object> param = new HashMap<>();
            param.put("MerId", "" + PayClient.getInstance().getMerId());
            param.put("OrderSource", jPayInfo.getOrderSource());
            param.put("AccountName", jPayInfo.getAccountName());
            param.put("OrderAmt", jPayInfo.getProductPrice());
            param.put("GuId", jPayInfo.getGameGuid());
            param.put("OrderBody", jPayInfo.getProducrDescription());
            param.put("OrderTitle", jPayInfo.getProductName());
            param.put("PayType", 39);
            // Unix time in seconds.
            param.put("Timestamp", System.currentTimeMillis() / 1000);
            // Joins product id and quantity with a colon: id gem100 and quantity 2 give gem100:2.
            param.put("ItemInfo", jPayInfo.getReProductId() + ":" + jPayInfo.getQuantity());
            // Signature input is merId, account name, converted price and secret key joined in
            // that order, e.g. 10, u1, p and k give the MD5 of 10u1pk.
            param.put("sign", MD5.MD52String(PayClient.getInstance().getMerId() + jPayInfo.getAccountName() + productPrice + PayClient.getInstance().getSecretKey()));
            // A null result is replaced by the literal Extend, so the field is never absent from
            // the body.
            if (jPayInfo.getResult() == null) {
                param.put("Extend", "Extend");
            } else {
                param.put("Extend", jPayInfo.getResult());
            }
            JSONObject json = new JSONObject(param);
            PushSDkLoger.d("ContentValues",jPayInfo.getProductPrice()+"=========" + json.toString());
            //google支付创建订单
            OkHttpUtil.getInstance().doPost(mContext, HttpManager.getInstance().getHttp_url() + "/sdk/create/order/googleplay", json, resultListener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the request is reported as code -1 with the exception
            // text, so PayClient's failure path closes its dialog and calls onPayFail.
            resultListener.onFailure(-1, e.toString());
        }
    }

    /**
     * 校验订单是否有效
     */
    public static void checkOrder(Context context, String jumpOrderID, String purchase, HandleResultListener resultlistener) {
        // An empty or null purchase JSON returns without calling the listener.
        if (TextUtils.isEmpty(purchase)) {
            PushSDkLoger.d("PayProxy", "--------------------凭据参数为null");
            return;
        }
        try {
            Map<String, Object> param = new TreeMap<>(new MapKeyComparator());
            JSONObject jsonObject = new JSONObject(purchase);
            param.put("MerId", "" + PayClient.getInstance().getMerId());
            param.put("OrderSN", jumpOrderID);
            // Token, product id and package name come from the purchase JSON; optString gives an
            // empty string for any absent field.
            param.put("purchaseToken", jsonObject.optString("purchaseToken"));
            param.put("productId", jsonObject.optString("productId"));
            param.put("packageName", jsonObject.optString("packageName"));
            // Signature input is merId, jumpOrderID, package name and secret key joined in that
            // order.
            param.put("sign", MD5.MD52String(PayClient.getInstance().getMerId() + jumpOrderID + jsonObject.optString("packageName") + PayClient.getInstance().getSecretKey()));
            JSONObject json = new JSONObject(param);
            //google支付订单验证
            OkHttpUtil.getInstance().doPost(context, HttpManager.getInstance().getHttp_url() + "/sdk/iap/googleplay", json, resultlistener);
        } catch (Exception e) {
            // Exceptions here are only printed and the listener gets no callback, so PayClient
            // leaves the cached entry as it is.
            e.printStackTrace();
        }
    }
}
