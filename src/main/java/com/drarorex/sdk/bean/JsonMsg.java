/*
 * Immutable holder of one server reply, with all three values fixed by the constructor; callers
 * check state before reading msg or error.
 */
package com.drarorex.sdk.bean;

/**
 * 服务器返回：state 为 0 表示成功，msg 为内容，error 为错误描述
 */
public class JsonMsg {
    private final int state;
    private final String msg;
    private final String error;

    public JsonMsg(int state, String msg, String error) {
        this.state = state;
        this.msg = msg;
        this.error = error;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
