/*
 * Plain holder for the app-store listing: two lists of string ids, for added and recently used
 * apps, plus the full app list and the category list as AppInfo items. Setters keep the caller's
 * list object itself and getters hand it back, so edits to a returned list are seen by every
 * holder. Each getter returns null until its setter runs.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.util.List;

/**
 * 所有APP列表的数据对象
 */
public class AllAppInfo{

    //表示已添加到“我的APP”的app_id的列表.
    private List<String> addAppOids;
    //最近使用的列表
    private List<String> recentUseAppOidList;
    //所有的APP列表
    private List<AppInfo> allAppList;
    //所有APP的分类
    private List<AppInfo> allCategoryList;

    public List<String> getAddAppOids() {
        return addAppOids;
    }

    public List<AppInfo> getAllAppList() {
        return allAppList;
    }

    public List<AppInfo> getAllCategoryList() {
        return allCategoryList;
    }


    public List<String> getRecentUseAppOidList() {
        return recentUseAppOidList;
    }

    public void setAddAppOids(List<String> addAppOids) {
        this.addAppOids = addAppOids;
    }

    public void setAllAppList(List<AppInfo> allAppList) {
        this.allAppList = allAppList;
    }

    public void setAllCategoryList(List<AppInfo> allCategoryList) {
        this.allCategoryList = allCategoryList;
    }


    public void setRecentUseAppOidList(List<String> recentUseAppOidList) {
        this.recentUseAppOidList = recentUseAppOidList;
    }



}
