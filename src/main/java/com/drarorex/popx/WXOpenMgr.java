/*
 * Shares content to WeChat through its open SDK and also sends subscription and customer-service
 * requests. initWXOpenSDK must run first because it creates the api handle that every send uses.
 * Text, subscription and customer-service requests are sent on the caller's thread. Image, link
 * and video shares start a new thread, because they download their pictures over HTTP first. All
 * media shares go through sendMessage, which stamps a transaction id, and then through send, which
 * only logs whether the SDK accepted the request.
 */
package com.drarorex.popx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Single shared instance created on first use; initWXOpenSDK registers the app with WeChat. Each
 * share builds its WeChat request and sends it; images and thumbnails are fetched from their URLs
 * on a new thread first.
 */
public class WXOpenMgr {
    private static WXOpenMgr instance;
    public static MainActivity mainActivity;
    static String TAG = "WXOpenMgr";

    //微信开放平台 app id
    static String wxAppID = "YOUR_WECHAT_APP_ID";
    /**
     * Edge length in pixels of the square thumbnail that thumbData produces.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI api;

    private WXOpenMgr(){

    }


    public static WXOpenMgr getInstance(){
        if (instance == null){
            instance = new WXOpenMgr();
        }
        return instance;
    }

    public void initWXOpenSDK(MainActivity act){
        mainActivity = act;
        api = WXAPIFactory.createWXAPI(act, wxAppID, false);
        api.registerApp(wxAppID);
    }

    public void shareWXText(String text, int scene){
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        // The same text is also used as the message description.
        msg.description = text;
        sendMessage(msg, "text", scene);
    }

    public void shareWXImageData(String imgUrl, String thumbImgUrl, int scene){
        // Runs off the caller's thread because fetchBitmap does blocking network I/O.
        new Thread(() -> {
            Bitmap image = fetchBitmap(imgUrl);
            if (image == null) {
                // Without the main image nothing is sent; the failure shows only in the log
                // written by fetchBitmap.
                return;
            }
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(image));
            // A missing or failed thumbnail leaves thumbData null, and the share still goes out.
            msg.thumbData = thumbData(fetchBitmap(thumbImgUrl));
            sendMessage(msg, "img", scene);
        }).start();
    }

    public void shareWXLinkURL(String linkURL, String tagName, String title, String description, String thumbImgUrl, int scene){
        new Thread(() -> {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkURL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.mediaTagName = tagName;
            msg.thumbData = thumbData(fetchBitmap(thumbImgUrl));
            sendMessage(msg, "webpage", scene);
        }).start();
    }

    public void shareVideoURL(String videoURL, String videoLowBandUrl, String title, String description, String thumbImgUrl, int scene){
        new Thread(() -> {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = videoURL;
            video.videoLowBandUrl = videoLowBandUrl;
            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = title;
            msg.description = description;
            msg.thumbData = thumbData(fetchBitmap(thumbImgUrl));
            sendMessage(msg, "video", scene);
        }).start();
    }

    public void wxSubscription(int scene, String templateId){
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        req.templateID = templateId;
        send(req);
    }

    public void wxOpenCustomerService(String corpId, String url){
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = corpId;
        req.url = url;
        send(req);
    }

    private void sendMessage(WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is the kind plus the current milliseconds, e.g. "img" and 1234 give "img1234",
        // which labels each request with its kind and send time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        send(req);
    }

    private void send(BaseReq req) {
        // sendReq only says whether the request was handed to WeChat; the user's outcome is not
        // seen here, and the flag is only logged.
        boolean sent = api.sendReq(req);
        Log.d(TAG, req.getClass().getName() + " sent: " + sent);
    }

    /**
     * Downloads an image; null when the URL is empty or the download fails.
     */
    private static Bitmap fetchBitmap(String url) {
        // A null or empty URL means no image, so an optional thumbnail can be skipped by passing
        // an empty string.
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Five-second limits on the connect and on each read keep a stalled server from
            // holding the worker thread for long.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream yields null for data that is not a decodable image, and callers
                // treat that like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "image download failed: " + url, e);
            return null;
        }
    }

    /**
     * The thumbnail as WeChat takes it: a small JPEG.
     */
    private static byte[] thumbData(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Scales to exactly 150 by 150 without keeping the aspect ratio, so a 600 by 300 image is
        // shrunk fourfold across but only twofold down; filtering smooths the result.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85 keeps the thumbnail byte array small.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
