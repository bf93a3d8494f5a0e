/*
 * Reports SDK initialisation: onSuccess with no data, or onFail with an error message.
 */
package com.drarorex.sdk.listener;

/**
 * SDK初始化回调
 */
public interface InitCallBack {
    void onSuccess();

    void onFail(String error);
}
