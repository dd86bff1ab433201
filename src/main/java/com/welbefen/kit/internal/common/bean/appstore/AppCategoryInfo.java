/*
 * Plain bean for one app-store category: an id string, a numeric oid, a name, a display order, a
 * network id and the AppInfo entries under it. The accessors only read and write fields, and the
 * int fields read 0 until set.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.util.List;

public class AppCategoryInfo {

    private String categoryAppId;
    private int oid;
    private String categoryName;
    private int disPlayOrder;
    private int netWorkId;
    /**
     * Holds the caller's list itself, not a copy; it is null until setChildApps runs, so callers
     * must check it before iterating.
     */
    private List<AppInfo> childApps;

    public String getCategoryAppId () {
        return categoryAppId;
    }

    public int getOid () {
        return oid;
    }

    public String getCategoryName () {
        return categoryName;
    }

    public int getDisPlayOrder () {
        return disPlayOrder;
    }

    public int getNetWorkId () {
        return netWorkId;
    }

    public List<AppInfo> getChildApps () {
        return childApps;
    }

    public void setCategoryAppId (String categoryAppId) {
        this.categoryAppId = categoryAppId;
    }

    public void setOid (int oid) {
        this.oid = oid;
    }

    public void setCategoryName (String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDisPlayOrder (int disPlayOrder) {
        this.disPlayOrder = disPlayOrder;
    }

    public void setNetWorkId (int netWorkId) {
        this.netWorkId = netWorkId;
    }

    public void setChildApps (List<AppInfo> childApps) {
        this.childApps = childApps;
    }


}
