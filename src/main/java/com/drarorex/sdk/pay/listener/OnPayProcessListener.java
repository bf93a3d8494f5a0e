/*
 * Reports how a payment ended: success, failure with a code and message, or cancel.
 */
package com.drarorex.sdk.pay.listener;

public interface OnPayProcessListener {
    void onPaySuccess();

    void onPayFail(int code, String error);

    void onPayCancel();
}
