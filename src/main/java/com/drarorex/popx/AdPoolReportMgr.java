package com.drarorex.popx;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Single shared instance, created on the first getInstance call.
 */
public class AdPoolReportMgr {
    private static AdPoolReportMgr instance;
    public static MainActivity mainActivity;

    //巨量引擎
    static String JuLiang_APPID = "YOUR_JULIANG_APPID";
    static String JuLiang_Channel = "pp_juliang";

    //广点通
    static String GDT_ActionSetID = "";
    static String GDT_AppSecretKey = "";

    //快手
    public static String kuaishou_Channel = "pp_kuaishou";
    public static String kuaishou_AppName = "popx";
    public static String kuaishou_AppID = "YOUR_KUAISHOU_APPID";

    //TrackingIO
    public static String trackingio_Channel = "_default_";
    public static String trackingio_AppKey = "YOUR_TRACKINGIO_APPKEY";

    private Handler handler = null;

    private AdPoolReportMgr(){

    }

    //获取单例
    public static AdPoolReportMgr getInstance(){
        if (instance == null){
            instance = new AdPoolReportMgr();
        }
        return instance;
    }

    /**
     * Stores the activity before the per-network init calls run.
     */
    public void initAdPoolReportMgrSdk(MainActivity act){
        mainActivity = act;
        initBytedance();
        initGDT();
        initTrackingio();
        initKuaiShou();

    }

    public void initBytedance(){
    }

    public void reportAdBytedancePurchase(String product_name,String payment_type,int payment_amount){

    }


    public void reportAdBytedanceReg(String registeration_method){
    }



    public void reportAdsEventsByJump(int event_timestamp, int uid,String event_name,String channel,String txtDesc){

    }


    public void initGDT(){

    }

    public void reportGDT(){

    }

    public void initKuaiShou(){

    }

    //TapTap 深度转化回调
    public void sendTapTapDeepCallbackRequest(String tap_track_id, int tap_project_id,
                                              int event_type, int event_timestamp, int amount,
                                              String md5_android_id, String md5_oaid,
                                              String ipv4, String ipv6, String ua,
                                              String device_model, String device_brand,
                                              String os_version, int replenish) {
        // 拼接 URL，并对可选参数进行转义
        String base_url = "https://dcc.iem.taptap.cn/v1/deep/callback";
        // The four required parameters are always present. tap_track_id goes in without escaping,
        // so it must already be URL-safe.
        String url = String.format("%s?tap_project_id=%d&tap_track_id=%s&event_type=%d&event_timestamp=%d",
                                   base_url, tap_project_id, tap_track_id, event_type, event_timestamp);

        // 如果 amount 大于 0，则在 URL 中添加 amount 参数
        // An amount of zero or less leaves the parameter out; amount 600 appends "&amount=600".
        if (amount > 0){
            url += String.format("&amount=%d",amount);
        }

        // 如果不为空，则在 URL 中添加 md5_android_id 参数
        // Each optional string is added only when it is non-null and non-empty, and it is
        // URL-encoded. For example, ua "Mozilla/5.0 (Linux)" becomes "Mozilla%2F5.0+%28Linux%29".
        if (md5_android_id != null && !md5_android_id.isEmpty()) {
            url += String.format("&md5_android_id=%s",URLEncoder.encode(md5_android_id));
        }

        // 如果 OAID 不为空，则在 url 中添加 oaid 参数
        if (md5_oaid != null && !md5_oaid.isEmpty()) {
            url += String.format("&md5_oaid=%s", URLEncoder.encode(md5_oaid));
        }

        // 如果 ipv4 不为空，则在 URL 中添加 ipv4 参数
        if (ipv4 != null && !ipv4.isEmpty()) {
            url += String.format("&ipv4=%s", URLEncoder.encode(ipv4));
        }

        // 如果 ipv6 不为空，则在 URL 中添加 ipv6 参数
        if (ipv6 != null && !ipv6.isEmpty()) {
            url += String.format("&ipv6=%s", URLEncoder.encode(ipv6));
        }

        // 如果 UA 不为空，则在 URL 中添加 UA 参数
        if (ua != null && !ua.isEmpty()) {
            url += String.format("&ua=%s", URLEncoder.encode(ua));
        }

        // 如果设备型号不为空，则在 URL 中添加设备型号参数
        if (device_model != null && !device_model.isEmpty()) {
            url += String.format("&device_model=%s", URLEncoder.encode(device_model));
        }

        // 如果设备品牌不为空，则在 URL 中添加设备品牌参数
        if (device_brand != null && !device_brand.isEmpty()) {
            url += String.format("&device_brand=%s", URLEncoder.encode(device_brand));
        }

        // 如果系统版本不为空，则在 URL 中添加系统版本参数
        if (os_version != null && !os_version.isEmpty()) {
            url += String.format("&os_version=%s",URLEncoder.encode(os_version));
        }

        // 如果 replenish 等于 1，则在 URL 中添加 replenish 参数
        if (replenish == 1) {
            url += String.format("&replenish=%d", replenish);
        }

        // The request runs off the calling thread. This method returns before it completes and
        // never reports a result.
        SendRequestTask task = new SendRequestTask();
        task.execute(url);

    }

    // 异步发送请求的任务
    private static class SendRequestTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Only the first URL passed to execute is used.
            String url = params[0];
            HttpURLConnection conn = null;
            try {
                // 发送 GET 请求
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Opening the stream waits for the response, and the body is discarded. An HTTP
                // error status makes getInputStream throw, which is only printed below and never
                // retried. The connection is released either way.
                InputStream stream = conn.getInputStream();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }


    /////////////////// TrackingIO
    public void initTrackingio(){


    }

    public void reportTrackingioLogin(String account_id){

    }

    public void reportTrackingioRegNew(String account_id){

    }

    public void reportTrackingioPayment(String account_id, String amount, String paymentType,float totalAmount){

    }

    public void reportTrackingioEvent(String eventId, Map<String, Object> properties){

    }
}
