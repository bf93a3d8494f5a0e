/*
 * Holds the network settings that initNetWork records at startup: the context, game id, channel
 * info, device id, and the server base URL read from the manifest meta-data. Other classes read
 * these through the getters, so initNetWork must run before any request is built.
 */
package com.drarorex.sdk;

import android.content.Context;

import com.drarorex.sdk.utils.CommUtil;

/**
 * 网络配置：SDK 服务器地址取自 AndroidManifest 的 meta-data SDK_HTTP_URL
 */
public class HttpManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final HttpManager mInstance = new HttpManager();
    private Context context;
    private int gameId;
    private String channelInfo;
    private String deviceId;
    private String http_url;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return mInstance;
    }

    public void initNetWork(Context context, int gameId, String channelInfo, String deviceId, boolean debug) {
        this.context = context;
        this.gameId = gameId;
        this.channelInfo = channelInfo;
        this.deviceId = deviceId;
        this.http_url = CommUtil.getMetaData(context, "SDK_HTTP_URL");
    }

    public String getHttp_url() {
        return http_url;
    }

    public Context getContext() {
        return context;
    }

    public int getGameId() {
        return gameId;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
