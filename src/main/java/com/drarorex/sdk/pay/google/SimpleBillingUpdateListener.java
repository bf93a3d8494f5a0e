/*
 * Receives the billing manager's results. GooglePayActivity's anonymous subclass shows the usual
 * split: it implements the required connection, purchase, failure and cancel methods, overrides
 * the product query, acknowledge and consume hooks, and leaves both history hooks empty.
 */
package com.drarorex.sdk.pay.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * BillingManager 的回调：前四个每个使用者都要实现，其余默认不处理
 */
public abstract class SimpleBillingUpdateListener {
    /**
     * 与 Google Play 连接成功
     */
    public abstract void onBillingClientSetupFinished();

    /**
     * 购买完成
     */
    public abstract void onPurchasesUpdated(List<Purchase> purchases);

    /**
     * 连接、查询或购买失败
     */
    public abstract void onPurchasesFailure(int responseCode, String message);

    /**
     * 用户取消购买
     */
    public abstract void onPurchasesCancel();

    /**
     * Receives the products a query returned. The default ignores them, so any flow that starts a
     * purchase from the query has to override this.
     */
    public void onQuerySkuDetailSuccess(List<ProductDetails> productDetailsList) {
    }

    public void onQuerySkuDetailFailure(int responseCode, String message) {
    }

    /**
     * 历史购买记录（不为空时回调）
     */
    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
    }

    /**
     * 每一笔未消耗的购买
     */
    public void onPurchaseHistoryResponse(Purchase purchase, String skuType) {
    }

    /**
     * Acknowledge and consume results both carry the purchase token and order id, so one handler
     * can close out either kind of purchase.
     */
    public void onAcknowledgePurchaseResponse(String purchaseToken, String orderId, BillingResult billingResult) {
    }

    public void onConsumeFinished(String purchaseToken, String orderId, BillingResult billingResult) {
    }
}
