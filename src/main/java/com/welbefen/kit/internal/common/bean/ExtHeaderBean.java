/*
 * Carries one header definition: a key and value with expiry and duration, plus a refresh key,
 * token and their own expiry and duration. parseJson fills all nine fields from a fastjson object,
 * and the rest of the class is plain accessors and a toString.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ExtHeaderBean implements Serializable {
    private String type;
    private String key;
    private String value;
    /**
     * expireAt, duration and their refresh counterparts are raw longs; no unit or conversion is
     * applied here.
     */
    private long expireAt;
    private long duration;
    private String refreshKey;
    private String refreshToken;
    private long refreshTokenExpireAt;
    private long refreshTokenDuration;

    /**
     * A null object yields an empty bean with null strings and zero longs, never null. fastjson's
     * getString gives null for a missing key and getLongValue gives 0, so absent fields look the
     * same as explicit zeros.
     */
    public static ExtHeaderBean parseJson(JSONObject jsonObject){
        ExtHeaderBean extHeader = new ExtHeaderBean();
        if (null != jsonObject){
            extHeader.setType(jsonObject.getString("type"));
            extHeader.setKey(jsonObject.getString("key"));
            extHeader.setValue(jsonObject.getString("value"));
            extHeader.setExpireAt(jsonObject.getLongValue("expireAt"));
            extHeader.setDuration(jsonObject.getLongValue("duration"));
            extHeader.setRefreshKey(jsonObject.getString("refreshKey"));
            extHeader.setRefreshToken(jsonObject.getString("refreshToken"));
            extHeader.setRefreshTokenExpireAt(jsonObject.getLongValue("refreshTokenExpireAt"));
            extHeader.setRefreshTokenDuration(jsonObject.getLongValue("refreshTokenDuration"));
        }
        return extHeader;
    }

    public long getDuration() {
        return duration;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getKey() {
        return key;
    }

    public String getRefreshKey() {
        return refreshKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getRefreshTokenDuration() {
        return refreshTokenDuration;
    }

    public long getRefreshTokenExpireAt() {
        return refreshTokenExpireAt;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRefreshKey(String refreshKey) {
        this.refreshKey = refreshKey;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setRefreshTokenDuration(long refreshTokenDuration) {
        this.refreshTokenDuration = refreshTokenDuration;
    }

    public void setRefreshTokenExpireAt(long refreshTokenExpireAt) {
        this.refreshTokenExpireAt = refreshTokenExpireAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Prints every field as it stands, refreshToken and value included, so any place this text is
     * written to also receives those strings.
     */
    @Override
    public String toString() {
        return "ExtHeaderBean{" +
                "type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", expireAt=" + expireAt +
                ", duration=" + duration +
                ", refreshKey='" + refreshKey + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", refreshTokenExpireAt=" + refreshTokenExpireAt +
                ", refreshTokenDuration=" + refreshTokenDuration +
                '}';
    }
}
