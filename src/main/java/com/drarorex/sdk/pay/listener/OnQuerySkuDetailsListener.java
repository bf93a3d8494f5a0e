/*
 * Receives the outcome of a product query: the product details, or a failure code and message.
 */
package com.drarorex.sdk.pay.listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface OnQuerySkuDetailsListener {
    void onQuerySkuDetailSuccess(List<ProductDetails> productDetailList);

    void onQuerySkuDetailFailure(int code, String error);
}
