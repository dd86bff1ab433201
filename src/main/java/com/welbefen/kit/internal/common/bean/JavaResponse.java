/*
 * Carries the three parts of a server reply as set from outside: an integer code, the message text
 * and the data as a fastjson JSONArray.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

/**
 * A server reply of the form {code, msg, data}.
 */
public class JavaResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String msg;
    /**
     * Kept as an untyped fastjson array, so callers read and convert its items themselves; null
     * until set.
     */
    private JSONArray data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
