/*
 * Holds token fields and fills them from a JSON string through convert, which uses fastjson to
 * read each field by its key. The getters and setters store and return the fields without checks.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UserToken implements Serializable {
    private static final long serialVersionUID = -6532567907205766252L;
    private String access_token;
    private String token_type;
    /**
     * Stored exactly as read. This class never converts it into an absolute time.
     */
    private long expires_in;
    private String refresh_token;
    private String mqtt_password;
    private String mqtt_client_broadcast;

    /**
     * Leaves every field unchanged for null or empty text, or when parsing yields no object.
     * Malformed JSON makes fastjson throw, and the exception reaches the caller.
     */
    public void convert(String token) {
        if (token == null || "".equals(token)) {
            return;
        } else {
            JSONObject object = JSON.parseObject(token);
            if (object == null) {
                return;
            } else {
                // Missing keys give null for the string fields and 0 for expires_in. For example,
                // {"access_token":"a","expires_in":3600} sets access_token to a and expires_in to
                // 3600, and sets token_type, refresh_token and mqtt_password to null.
                this.setAccess_token(object.getString("access_token"));
                this.setToken_type(object.getString("token_type"));
                this.setExpires_in(object.getLongValue("expires_in"));
                this.setRefresh_token(object.getString("refresh_token"));
                this.setMqtt_password(object.getString("mqtt_password"));
                // Unlike the other fields, this one is overwritten only when its key is present,
                // so a previous value survives a response that omits the key.
                if (object.containsKey("mqtt_client_broadcast")) {
                    this.setMqtt_client_broadcast(object.getString("mqtt_client_broadcast"));
                }
            }
        }
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public String getMqtt_client_broadcast() {
        return mqtt_client_broadcast;
    }

    public String getMqtt_password() {
        return mqtt_password;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public void setMqtt_client_broadcast(String mqtt_client_broadcast) {
        this.mqtt_client_broadcast = mqtt_client_broadcast;
    }

    public void setMqtt_password(String mqtt_password) {
        this.mqtt_password = mqtt_password;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }
}
