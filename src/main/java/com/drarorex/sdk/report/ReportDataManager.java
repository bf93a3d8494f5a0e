/*
 * Posts the player's in-game location to the SDK server's online endpoint through the shared HTTP
 * client. Each post is tagged with the game id, channel info and device code held by HttpManager.
 */
package com.drarorex.sdk.report;

import com.drarorex.sdk.HttpManager;
import com.drarorex.sdk.data.DataLogApi;
import com.drarorex.sdk.http.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户游戏在线位置上报到 SDK 服务器
 */
public class ReportDataManager {
    private static final String TAG = "ReportDataManager";
    public static final String ONLINE_DATA_URL = "/sdk/data/online";
    private static final ReportDataManager mInstance = new ReportDataManager();

    private ReportDataManager() {
    }

    public static ReportDataManager getInstance() {
        return mInstance;
    }

    /**
     * The type goes out as AreaType and the value as AreaValue; the tests send 555 and arena. A
     * JSON error skips the post, and the reply goes to a log callback labelled "online " plus the
     * type.
     */
    public void setGameOnlineData(int type, String value) {
        HttpManager http = HttpManager.getInstance();
        try {
            JSONObject json = new JSONObject();
            json.put("GameID", http.getGameId());
            json.put("ChannelInfo", http.getChannelInfo());
            json.put("DeviceCode", http.getDeviceId());
            json.put("AreaType", type);
            json.put("AreaValue", value);
            OkHttpUtil.getInstance().doPost(http.getContext(), http.getHttp_url() + ONLINE_DATA_URL, json,
                    new DataLogApi.LogResult(TAG, "online " + type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
