/*
 * Turns a server reply string into a JsonMsg.
 */
package com.drarorex.sdk.utils;

import com.drarorex.sdk.bean.JsonMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * 解析服务器返回 {"state":0,"msg":"...","error":""}；不是这个格式时抛出 IllegalArgumentException
     */
    public static JsonMsg getJson(String content) {
        try {
            JSONObject object = new JSONObject(content);
            // state is required and read as an int. msg and error fall back to empty strings when
            // absent.
            return new JsonMsg(object.getInt("state"), object.optString("msg"), object.optString("error"));
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("bad reply: " + content, e);
        }
    }
}
