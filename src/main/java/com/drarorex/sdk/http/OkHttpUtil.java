/*
 * Sends a JSON body by HTTP POST using one shared OkHttpClient and reports back through a
 * HandleResultListener on the main thread. onStart is posted before the call is queued. finish
 * later posts the outcome and onFinish as one task, so on the single main looper they run in that
 * order.
 */
package com.drarorex.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drarorex.sdk.listener.HandleResultListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * POST JSON 请求；回调全部在主线程：onStart，然后 onSuccess(返回内容) 或 onFailure(状态码, 描述)，最后 onFinish。
 * 连接失败时状态码为 -1。
 */
public class OkHttpUtil {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpUtil mInstance = new OkHttpUtil();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtil() {
    }

    public static OkHttpUtil getInstance() {
        return mInstance;
    }

    public void doPost(Context context, String url, JSONObject json, final HandleResultListener listener) {
        mainHandler.post(listener::onStart);
        Request request = new Request.Builder().url(url).post(RequestBody.create(json.toString(), JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection-level failures carry code -1 together with the exception text.
                finish(listener, -1, e.toString(), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // A non-2xx reply goes to onFailure with its status code and status message; the
                // body is read either way but used only on success.
                finish(listener, response.code(), response.isSuccessful() ? body : response.message(), response.isSuccessful());
            }
        });
    }

    private void finish(final HandleResultListener listener, final int code, final String content, final boolean success) {
        // onFinish follows the success or failure call inside the same posted task, so it never
        // runs before it.
        mainHandler.post(() -> {
            if (success) {
                listener.onSuccess(content);
            } else {
                listener.onFailure(code, content);
            }
            listener.onFinish();
        });
    }
}
