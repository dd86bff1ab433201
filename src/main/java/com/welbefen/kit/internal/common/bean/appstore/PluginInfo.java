/*
 * Holds an app's plugin settings as strings plus one integer version code, with no parsing or
 * checks; every field is set and read through plain getters and setters.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * The plugin settings of an app.
 */
public class PluginInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    /**
     * The version is kept twice: a text name for display and an int code, zero until set; the
     * class does not keep the two in step.
     */
    private String versionName;
    private int versionCode;
    private String scheme_url;
    private String ocu_id;
    private String news_api;
    /**
     * Kept as text; no colour parsing happens here.
     */
    private String navBarColor;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public void setScheme_url(String scheme_url) {
        this.scheme_url = scheme_url;
    }

    public String getOcu_id() {
        return ocu_id;
    }

    public void setOcu_id(String ocu_id) {
        this.ocu_id = ocu_id;
    }

    public String getNews_api() {
        return news_api;
    }

    public void setNews_api(String news_api) {
        this.news_api = news_api;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }
}
