package com.drarorex.sdk.listener;

/**
 * 网络请求结果回调，全部在主线程回调：先 onStart，再 onSuccess 或 onFailure，最后 onFinish
 */
public interface HandleResultListener {
    void onStart();

    void onFinish();

    void onSuccess(String result);

    void onFailure(int code, Object error);
}
