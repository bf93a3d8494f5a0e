/*
 * Result of a token refresh: either the new token, or a code and an error.
 */
package com.drarorex.sdk.login.utils.listener;

public interface OnRefreshTokenProcessListener {
    void onRefreshTokenSuccess(String token);

    void onRefreshTokenFail(int code, String error);
}
