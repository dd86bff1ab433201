/*
 * Describes one share target by its type, icon string, name and key. It can be built empty or from
 * type, icon and name.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.Constant;

public class ShareAppInfo {

    /**
     * Leaves every field null.
     */
    public ShareAppInfo(){
    }

    /**
     * Sets type, icon and name but leaves key null, so setKey must be called if a key is needed.
     */
    public ShareAppInfo(Constant.ShareAppInfo_Type appType, String appicon, String appName){
        this.appType = appType;
        this.appicon = appicon;
        this.appName = appName;
    }

    /**
     * The fields are declared after the constructors, but Java initialises them to null before any
     * constructor body runs.
     */
    private String appName;
    private Constant.ShareAppInfo_Type appType;
    private String appicon;
    private String key;

    public String getAppName() {
        return appName;
    }

    public Constant.ShareAppInfo_Type getAppType() {
        return appType;
    }

    public String getAppicon() {
        return appicon;
    }

    public String getKey() {
        return key;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(Constant.ShareAppInfo_Type appType) {
        this.appType = appType;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
