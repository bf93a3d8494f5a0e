/*
 * Wraps one Google Play BillingClient and reports every outcome to a SimpleBillingUpdateListener.
 * startServiceConnection must succeed before the other calls. Its optional Runnable lets a caller
 * queue work, such as a query, for when the connection is ready. Purchases flow from
 * launchBillingFlow into onPurchasesUpdated, and the caller then acknowledges or consumes them.
 * orderId values pass through untouched, so each callback can be matched to its order.
 */
package com.drarorex.sdk.pay.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sollazo.push.utils.PushSDkLoger;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 结算：连接、查询商品、查询历史与未消耗的购买、购买、确认、消耗
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    private final BillingClient billingClient;
    private final SimpleBillingUpdateListener listener;

    public BillingManager(Context context, SimpleBillingUpdateListener listener) {
        this.listener = listener;
        // This object is the purchases listener, so the results of launchBillingFlow come back
        // through onPurchasesUpdated; pending purchases are enabled for one-time products.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * 连接 Google Play；成功时先执行 executeOnSuccess（可为 null），再回调 onBillingClientSetupFinished
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PushSDkLoger.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (executeOnSuccess != null) {
                        // The queued work runs before onBillingClientSetupFinished is called.
                        executeOnSuccess.run();
                    }
                    listener.onBillingClientSetupFinished();
                } else {
                    listener.onPurchasesFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; reconnecting takes another
                // startServiceConnection call.
                PushSDkLoger.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    public void querySkuDetailAsyn(List<String> skuList, String skuType) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skuList) {
            // Every id is queried under the same product type, so inapp and subs ids need separate
            // calls.
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(skuType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetailsList) -> {
                    // An OK reply with no products counts as a failure and is reported with the OK
                    // code, e.g. an unknown id gives onQuerySkuDetailFailure(OK, message).
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                        listener.onQuerySkuDetailSuccess(productDetailsList);
                    } else {
                        listener.onQuerySkuDetailFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                });
    }

    /**
     * 查询历史购买记录，再把每一笔已购买未消耗的交给 onPurchaseHistoryResponse(Purchase, skuType)
     */
    public void queryConfirmHistoryPurchase(final String skuType) {
        // The history and the current purchases are two independent queries, so their callbacks
        // may arrive in either order and the same purchase can be reported by both.
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build(),
                (billingResult, records) -> {
                    // An empty history or a failed query reports nothing.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && records != null && !records.isEmpty()) {
                        listener.onPurchaseHistoryResponse(billingResult, records);
                    }
                });
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        // Only completed purchases are passed on; pending ones are left for a
                        // later query.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            listener.onPurchaseHistoryResponse(purchase, skuType);
                        }
                    }
                });
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // Subscriptions carry offer details, and the first offer's token is used; one-time
        // products have none, so no token is set for them.
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            params.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(params.build());
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build());
        // Only a failure to open the purchase screen is reported here; the purchase itself ends in
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onPurchasesFailure(result.getResponseCode(), result.getDebugMessage());
        }
    }

    public void acknowledgePurchase(final String purchaseToken, String orderId) {
        // Acknowledging keeps a non-consumable or subscription purchase, whereas consumeAsync uses
        // the purchase up so the product can be bought again.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                billingResult -> listener.onAcknowledgePurchaseResponse(purchaseToken, orderId, billingResult));
    }

    public void consumeAsync(String purchaseToken, final String orderId) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (billingResult, token) -> listener.onConsumeFinished(token, orderId, billingResult));
    }

    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // An OK code with a null list falls through to the failure branch and is reported with the
        // OK code.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onPurchasesCancel();
        } else {
            listener.onPurchasesFailure(code, billingResult.getDebugMessage());
        }
    }
}
