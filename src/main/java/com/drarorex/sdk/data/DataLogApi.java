/*
 * Sends one analytics event to the SDK server as a JSON POST. onDataReport builds the body from
 * the caller's ids, event name, parameters and a timestamp. It posts the body to the HttpManager
 * base URL plus DATA_REPORT_URL. LogResult only logs the outcome, so callers get no result back.
 */
package com.drarorex.sdk.data;

import com.drarorex.sdk.HttpManager;
import com.drarorex.sdk.http.OkHttpUtil;
import com.drarorex.sdk.listener.HandleResultListener;
import com.sollazo.push.utils.PushSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打点数据上报到 SDK 服务器
 */
public class DataLogApi {
    private static final String TAG = "DataLogApi";
    public static final String DATA_REPORT_URL = "/sdk/data/report";

    public static void onDataReport(int gameId, String channelInfo, String deviceId, String eventName, JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("GameID", gameId);
            json.put("ChannelInfo", channelInfo);
            json.put("DeviceCode", deviceId);
            json.put("EventName", eventName);
            // Null params become an empty object, so the Params key is always present.
            json.put("Params", params == null ? new JSONObject() : params);
            // The timestamp is in seconds, not milliseconds: 1234567 ms becomes 1234 through
            // integer division.
            json.put("Timestamp", System.currentTimeMillis() / 1000);
            OkHttpUtil.getInstance().doPost(HttpManager.getInstance().getContext(),
                    HttpManager.getInstance().getHttp_url() + DATA_REPORT_URL, json, new LogResult(TAG, eventName));
        } catch (JSONException e) {
            // A JSON error drops the event after printing the stack trace, and nothing is posted.
            e.printStackTrace();
        }
    }

    /**
     * 上报结果只记录日志
     */
    public static class LogResult implements HandleResultListener {
        /**
         * tag and name are used only to label the log lines.
         */
        private final String tag;
        private final String name;

        public LogResult(String tag, String name) {
            this.tag = tag;
            this.name = name;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(String result) {
            PushSDkLoger.d(tag, name + " reported: " + result);
        }

        @Override
        public void onFailure(int code, Object error) {
            PushSDkLoger.e(tag, name + " report failed, code " + code + ": " + error);
        }
    }
}
