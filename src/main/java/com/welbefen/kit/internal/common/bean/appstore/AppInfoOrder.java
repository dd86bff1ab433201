/*
 * Plain holder pairing an app's numeric oid and string app_id with an integer position. The fields
 * read 0 and null until set, and the accessors only read and write them.
 */
package com.welbefen.kit.internal.common.bean.appstore;

/**
 * 用于本地排序（移动，新建，删除的时候排序）
 */
public class AppInfoOrder {

    //app的oid
    private int appOid;
    //app的appId
    private String appId;
    //排序
    private int localOrder;

    public String getAppId () {
        return appId;
    }

    public int getAppOid() {
        return appOid;
    }

    public int getLocalOrder() {
        return localOrder;
    }

    public void setAppId (String appId) {
        this.appId = appId;
    }

    public void setAppOid(int appOid) {
        this.appOid = appOid;
    }

    public void setLocalOrder(int localOrder) {
        this.localOrder = localOrder;
    }
}
