/*
 * Performs blocking HTTP GET requests and returns the response body as one string, either directly
 * or from a new thread that hands the result to a Handler. Failures the request method catches are
 * printed and turned into an empty string instead of being thrown.
 */
package com.drarorex.popx;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 网络通用
 */
public class NetHelper {

    /**
     * http get 请求
     */
    public static String httpStringGet(String urlStr) throws Exception {

        return httpStringGet(urlStr,"utf-8");
    }

    /**
     * Returns at once; the request runs on a new thread, and the Handler gets a Message with what
     * set to 1 and the body, or an empty string on a caught failure, in obj.
     */
    public static void httpThreadStringGet(String urlStr, Handler handler) {

       new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   String newStr = NetHelper.httpStringGet(urlStr,"utf-8");

                   Message msg = new Message();
                   msg.what = 1;
                   msg.obj = newStr;
                   // dispatchMessage handles the message right away on this worker thread instead
                   // of queueing it on the handler's Looper, so handleMessage runs off the
                   // handler's own thread.
                   handler.dispatchMessage(msg);
               } catch (Exception e) {
                   throw new RuntimeException(e);
               }
           }
       }).start();


    }


    /**
     * http get 请求，失败时返回空字符串
     */
    public static String httpStringGet(String urlStr, String coding) throws Exception {
        // 拿到 url 的连接
        HttpURLConnection connection = null;
        // 读取流
        BufferedReader reader = null;
        // An HTTP error status makes getInputStream throw IOException, so such responses also come
        // back as an empty string.
        try {
            // 实例化连接
            connection = (HttpURLConnection) new URL(urlStr).openConnection();
            // 请求方式为GET类型
            connection.setRequestMethod("GET");
            // 超时时间为5s
            connection.setConnectTimeout(5000);
            // Connecting and reading each time out after 5000 ms; a timeout is an IOException and
            // likewise yields an empty string.
            connection.setReadTimeout(5000);

            // 获取输入流
            InputStream inputStream = connection.getInputStream();
            // 实例化输入流
            reader = new BufferedReader(new InputStreamReader(inputStream, coding));
            // 实例化StringBuilder对象
            StringBuilder result = new StringBuilder();
            // 定义行
            String line;
            //若下一行不为空，则
            while((line = reader.readLine()) != null){
                // 拼接字符串
                result.append(line);
            }

            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            return String.valueOf(result);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the return above, closing the reader and its
            // stream before disconnecting.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }
}
