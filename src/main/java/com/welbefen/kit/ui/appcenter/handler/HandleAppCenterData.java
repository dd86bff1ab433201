/*
 * Prepares app-center data for the UI and keeps local subscription state in step with server
 * calls. A shared instance offers chainable filters, and a sort by the locally saved order, that
 * edit a caller's AppInfo list in place. It also has builders that turn AllAppInfo or database
 * rows into flat lists, per-category groups or GroupApp grids padded to a column count, plus
 * lookups by oid, app_id or name. Category entries have type 0 and list their members either as
 * numeric app oids or as non-numeric sub-category app_ids, and several methods resolve these
 * recursively. Subscribe and unsubscribe call AppCenterService first. Only on success do they
 * update ChatDatabase, unread counts and the saved display order in MXPreferenceEngine on a worker
 * thread, then broadcast refresh intents.
 */
package com.welbefen.kit.ui.appcenter.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppCategoryInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfoOrder;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.MXAllWorkBenchActivity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import unnamed.ChatDatabase;
import unnamed.PreferenceHelper;

/**
 * Holds no instance fields. All state lives in MXCacheManager, MXPreferenceEngine, ChatDatabase,
 * PreferenceHelper and the lists callers pass in, so one shared instance serves every caller.
 */
public class HandleAppCenterData {
    private static HandleAppCenterData instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The private
     * constructor leaves this as the only way to obtain one.
     */
    public static HandleAppCenterData getInstance() {
        if (instance == null) {
            instance = new HandleAppCenterData();
        }
        return instance;
    }

    private HandleAppCenterData() {

    }

    //插入添加按钮
    public HandleAppCenterData insertAddBtn(Context context, List<AppInfo> fetched_result) {
        // Appends a synthetic entry, flagged as the add button and named from a string resource,
        // after the last item. handleMainData passes such entries through without any filtering.
        // Returns this so further filters can be chained.
        AppInfo btnAddInfo = new AppInfo();
        btnAddInfo.setAppCenterAddButton(true);
        btnAddInfo.setName(context.getResources().getString(R.string.mx_app_operation_common_use));
        fetched_result.add(btnAddInfo);
        return this;
    }

    /**
     * Runs only when the app-center manager asks for network filtering, and then removes every app
     * whose intranet flag is set. Otherwise the list is left unchanged.
     */
    public HandleAppCenterData filterAppByNet(List<AppInfo> commonApps) {

        if (!MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet()) {
            //不用过滤
            return this;
        }
        // Matches are collected first and removed after the loop. Removing inside a for-each over
        // an ArrayList would throw ConcurrentModificationException.
        List<AppInfo> netEnableList = new ArrayList<AppInfo>();
        for (AppInfo app : commonApps) {
            if (app.isIntranet_enable()) {
                netEnableList.add(app);
            }
        }
        commonApps.removeAll(netEnableList);
        return this;
    }

    /**
     * 过滤掉还没有订阅的应用
     */
    public HandleAppCenterData filterNoCommonUseApps(List<AppInfo> commonApps) {
        List<AppInfo> removedApps = new ArrayList<AppInfo>();
        for (AppInfo a : commonApps) {
            if (TextUtils.equals("N", a.getCommonUse())) {
                removedApps.add(a);
            }
        }
        commonApps.removeAll(removedApps);
        return this;
    }

    /**
     * 过滤隐藏的应用
     */
    public HandleAppCenterData filterHideApps(Context context, int currentUserIdentityId, List<AppInfo> commonApps) {
        List<AppInfo> removedApps = new ArrayList<AppInfo>();
        for (AppInfo app : commonApps) {
            if (MXPreferenceEngine.getInstance(context).isAppHide(currentUserIdentityId, app.getApp_id()) || app.isHidden()) {
                removedApps.add(app);
            }
        }
        commonApps.removeAll(removedApps);
        return this;
    }

    /**
     * 排除掉分类
     */
    public HandleAppCenterData filterCategoryApps(List<AppInfo> fetched_result) {
        List<AppInfo> removedApps = new ArrayList<AppInfo>();
        for (AppInfo a : fetched_result) {
            if (a == null || a.getType() == 0) {
                removedApps.add(a);
            }
        }
        fetched_result.removeAll(removedApps);
        return this;
    }

    /**
     * 按本地保存的排序重排应用（不在排序中的应用排在前面），number > 0 时只保留前 number 个
     */
    public HandleAppCenterData sortAppListFromLocal(Context context, int currentUser, List<AppInfo> fetched_result, int number) {
        List<AppInfoOrder> localOrders = MXPreferenceEngine.getInstance(context).getAppStoreLocalDisplayOrder(currentUser);
        if (AppCenterController.getInstance().userLocalSort(context) && localOrders != null && !localOrders.isEmpty()) {
            // An entry that is null on either side is placed first. Otherwise entries go by
            // ascending localOrder, so -1 comes before 0, which comes before 3.
            Collections.sort(localOrders, (lhs, rhs) -> {

                if (lhs == null) {
                    return -1;
                }
                if (rhs == null) {
                    return -1;
                }
                return lhs.getLocalOrder() - rhs.getLocalOrder();
            });
            List<AppInfo> _result = new ArrayList<AppInfo>();
            for (AppInfoOrder order : localOrders) {
                // Saved entries whose app_id matches no app in the list are skipped. The contains
                // check keeps an app listed once even if its app_id appears twice in the saved
                // order.
                AppInfo app = getAppInfoByAppId(order.getAppId(), fetched_result);
                if (app != null && !_result.contains(app)) {
                    _result.add(app);
                }
            }
            // Removing the matched apps and appending them again moves them to the end in saved
            // order. Apps with no saved entry keep their relative order ahead of them.
            fetched_result.removeAll(_result);
            fetched_result.addAll(_result);
        }
        // Trimming collects every entry at index number or beyond and removes it. With 10 apps and
        // number 8, indices 8 and 9 go and 8 apps remain.
        if (number > 0) {
            List<AppInfo> commonApps = new ArrayList<AppInfo>();
            for (int i = 0; i < fetched_result.size(); i++) {
                AppInfo appInfo = fetched_result.get(i);
                if (i >= number) {
                    commonApps.add(appInfo);
                }
            }
            fetched_result.removeAll(commonApps);
        }
        return this;
    }

    /**
     * Builds a flat list for a four-column grid. Each category contributes a header (the category
     * itself), its visible member apps, padding placeholders up to a multiple of four, and a
     * no-data item when no member is left. Members are looked up in fetched_result by numeric oid.
     * Non-numeric entries, which are sub-category ids, are skipped. A big placeholder follows the
     * last category.
     */
    public List<AppInfo> prepareCategoryAppData(Context context, List<AppInfo> fetched_result, List<AppInfo> categoryList) {

        List<AppInfo> listData_temp = new ArrayList<AppInfo>();
        AppInfo category;
        LinkedList<AppInfo> itemData;
        for (int i = 0; i < categoryList.size(); i++) {
            category = categoryList.get(i);
            category.setBelongCategoryAppId(category.getApp_id());
            itemData = new LinkedList<AppInfo>();
            List<String> appOids = category.getApps();
            if (appOids != null && !appOids.isEmpty()) {
                for (String oid : appOids) {
                    if (!oid.matches("[0-9]+")) {
                        continue;
                    }
                    AppInfo memberApp = getAppInfoByOid(oid, fetched_result);
                    // Skips members that are not in fetched_result, are hidden by the server, or
                    // are hidden locally under the app's own current_user_id.
                    if (memberApp == null || memberApp.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(memberApp.getCurrent_user_id(), memberApp.getApp_id())) {
                        continue;
                    }
                    try {
                        // A clone is stored, so setting belongCategoryAppId does not touch the
                        // AppInfo in fetched_result. An app listed in two categories therefore
                        // yields two items with different owners. If clone throws, that member is
                        // left out.
                        AppInfo clonedApp = ((AppInfo) memberApp.clone());
                        clonedApp.setBelongCategoryAppId(category.getApp_id());
                        itemData.add(clonedApp);
                    } catch (Exception e) {

                    }
                }
                // When every member was filtered out, one no-data item starts the row. 1 % 4 = 1,
                // so addPlaceHolder adds 3 more, and then the header is put in front.
                if (itemData.isEmpty()) {
                    AppInfo noAppItem = new AppInfo();
                    noAppItem.setNoDataPlaceHolder(true);
                    noAppItem.setName(context.getString(R.string.mx_all_bench_two_level_cate_no_app));
                    category.setBelongCategoryAppId(category.getApp_id());
                    itemData.add(noAppItem);
                    addPlaceHolder(itemData, context, 4);
                    itemData.addFirst(category);
                    listData_temp.addAll(itemData);

                    // The i == 0 case is reached only when the category is not also the last one.
                    // So the first category's header is removed unless it is the only category, in
                    // which case the header stays and the big placeholder is appended.
                    if (i == categoryList.size() - 1) {
                        AppInfo bigPlaceholder = new AppInfo();
                        bigPlaceholder.setBigPlaceHolder(true);
                        listData_temp.add(bigPlaceholder);
                    } else if (i == 0) {
                        // At this point the first element of listData_temp is the first category's
                        // header, so remove(0) drops exactly that header.
                        listData_temp.remove(0);
                    }
                } else {
                    addPlaceHolder(itemData, context, 4);
                    itemData.addFirst(category);
                    listData_temp.addAll(itemData);

                    if (i == categoryList.size() - 1) {
                        AppInfo bigPlaceholder = new AppInfo();
                        bigPlaceholder.setBigPlaceHolder(true);
                        listData_temp.add(bigPlaceholder);
                        // Records how many rows of four the last category's items fill, not
                        // counting the header. Example: 5 apps padded to 8, plus the header, gives
                        // 9, and (9 - 1) / 4 = 2. This is a static field of
                        // MXAllWorkBenchActivity, and it is set only when the last category has
                        // visible members.
                        MXAllWorkBenchActivity.lastNum = (itemData.size() - 1) / 4;
                    } else if (i == 0) {
                        listData_temp.remove(0);
                    }
                }
            } else {
                // A category with no member list at all gets the same no-data row, padding and
                // header as one whose members were all filtered out.
                AppInfo noAppItem = new AppInfo();
                noAppItem.setNoDataPlaceHolder(true);
                noAppItem.setName(context.getString(R.string.mx_all_bench_two_level_cate_no_app));
                category.setBelongCategoryAppId(category.getApp_id());
                itemData.add(noAppItem);
                addPlaceHolder(itemData, context, 4);
                itemData.addFirst(category);
                listData_temp.addAll(itemData);

                if (i == categoryList.size() - 1) {
                    AppInfo bigPlaceholder = new AppInfo();
                    bigPlaceholder.setBigPlaceHolder(true);
                    listData_temp.add(bigPlaceholder);
                } else if (i == 0) {
                    listData_temp.remove(0);
                }
            }
        }
        return listData_temp;
    }


    //筛选首页展示的常用应用和类别
    public List<AppInfo> handleMainData(Context context, List<AppInfo> commonApps) {
        List<AppInfo> mainData = new ArrayList<>();

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null)
            return mainData;
        int currentUserIdentityId = user.getCurrentIdentity().getId();

        for (AppInfo app : commonApps) {
            //单有类别下的应用全被隐藏或者禁用掉,隐藏掉一级类别
            if (app.isAppCenterAddButton()) {
                mainData.add(app);
            } else {
                // The stored boolean falls back to false when the key is absent, so by default
                // categories are shown.
                if (PreferenceHelper.getBoolean(context, "mx_appcenter_no_category_show_all", false)) {
                    //关闭类别显示
                    if (app.getType() != 0) {
                        if (!app.isHidden() && "Y".equals(app.getCommonUse()) && !MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                            mainData.add(app);
                        }
                    }
                } else {
                    if ((app.getType() == 0)) {
                        if (app.getDepth() == 0) {
                            // recursionCategoryIsEmpty reads ChatDatabase for each member and
                            // nested sub-category. The cost of this check therefore grows with the
                            // size of the category tree.
                            boolean isEmpty = recursionCategoryIsEmpty(context, currentUserIdentityId, app);
                            if (!isEmpty) {
                                mainData.add(app);
                            }
                        }
                    } else {
                        // A null or empty categories list counts as uncategorized. An app that
                        // sits in a category reaches the main grid only through that category's
                        // tile.
                        if ((app.getCategories() == null || app.getCategories().isEmpty()) && "Y".equals(app.getCommonUse())) {
                            mainData.add(app);
                        }
                    }
                }
            }
        }
        return mainData;
    }

    /**
     * Returns false as soon as one member counts as shown. That is a numeric oid that resolves
     * through ChatDatabase to an app that is not hidden by the server, is subscribed "Y", is not
     * hidden locally, and is not removed by the intranet filter. Non-numeric entries are
     * sub-category app_ids, resolved by getAppInfo2 and checked recursively. A null app, a null or
     * empty member list, or members that never resolve all give true.
     */
    public boolean recursionCategoryIsEmpty(Context context, int currentUserIdentityId, AppInfo app) {

        if (app == null || app.getApps() == null || app.getApps().isEmpty()) {
            return true;
        }
        AppInfo subCategory;
        boolean flag;
        for (String oid : app.getApps()) {
            if (oid.matches("[0-9]+")) {
                AppInfo childApp = ChatDatabase.getInstance(context).getAppInfo(currentUserIdentityId, oid);
                if (childApp != null && !childApp.isHidden() && "Y".equals(childApp.getCommonUse()) && !MXPreferenceEngine.getInstance(context).isAppHide(childApp.getCurrent_user_id(), childApp.getApp_id())) {
                    // Passes when network filtering is off, or when the app lacks the intranet
                    // flag. This is the same rule filterAppByNet applies to whole lists.
                    if (!MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet() || !childApp.isIntranet_enable()) {
                        return false;
                    }
                }
            } else {
                subCategory = ChatDatabase.getInstance(context).getAppInfo2(currentUserIdentityId, oid);
                if (subCategory != null) {
                    // A non-empty sub-category ends the search at once. An empty or unresolved one
                    // lets the loop go on to the next member.
                    flag = recursionCategoryIsEmpty(context, currentUserIdentityId, subCategory);
                    if (!flag) {
                        return flag;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 保存应用排序集合
     */
    public void saveLocalSort(Context context, List<AppInfo> fetched_result) {

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null)
            return;
        int currentUserIdentityId = user.getCurrentIdentity().getId();
        AppInfo itemApp;
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < fetched_result.size(); i++) {
            itemApp = fetched_result.get(i);
            if (itemApp != null) {
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                object.put("appId", itemApp.getApp_id());
                object.put("appOid", itemApp.getOid());
                object.put("localOrder", i);
                array.add(object);
            }
        }
        String jsonString = array.toJSONString();
        MXPreferenceEngine.getInstance(context).saveAppStoreLocalDisplayOrder(currentUserIdentityId, jsonString);
    }

    /**
     * 保存应用排序集合
     */
    public void saveLocalSortByOrder(Context context, List<AppInfoOrder> localOrders) {

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null)
            return;
        int currentUserIdentityId = user.getCurrentIdentity().getId();
        AppInfoOrder itemApp;
        com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
        for (int i = 0; i < localOrders.size(); i++) {
            itemApp = localOrders.get(i);
            if (itemApp != null) {
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                object.put("appId", itemApp.getAppId());
                object.put("appOid", itemApp.getAppOid());
                object.put("localOrder", itemApp.getLocalOrder());
                array.add(object);
            }
        }
        String jsonString = array.toJSONString();
        MXPreferenceEngine.getInstance(context).saveAppStoreLocalDisplayOrder(currentUserIdentityId, jsonString);
    }

    /**
     * For a category (type 0), resolves its members through getAppInfoByCategoryId and joins their
     * app_ids with commas, for example "a1,a2,a3". A shown sub-category contributes its own
     * app_id, not those of its children. For any other app, returns its own app_id. A null app
     * gives an empty string.
     */
    public String getAppIds(Context context, AppInfo app) {
        if (app == null) return "";
        StringBuilder appid_builder = new StringBuilder();
        if (app.getType() == 0) {
            List<AppInfo> apps = getAppInfoByCategoryId(context, app.getApps());
            for (int i = 0; i < apps.size(); i++) {
                if (i == 0) {
                    appid_builder.append(apps.get(i).getApp_id());
                } else {
                    appid_builder.append(",");
                    appid_builder.append(apps.get(i).getApp_id());
                }
            }
            return appid_builder.toString();
        } else {
            return app.getApp_id();
        }
    }

    /**
     * Pads the list in place to a multiple of column and returns the same list. Example: 6 items
     * with column 4 leave remainder 2, so 2 placeholders make 8. With 8 items nothing is added.
     * column must be positive because the remainder divides by it.
     */
    public List<AppInfo> addPlaceHolder(List<AppInfo> list, Context context, int column) {
        int remain = list.size() % column;
        int number = 0;
        if (remain > 0) {
            number = column - remain;
        }
        for (int i = 0; i < number; i++) {
            AppInfo a = new AppInfo();
            a.setPlaceHolder(true);
            list.add(a);
        }
        return list;
    }

    /**
     * Pads the same way as addPlaceHolder, but each placeholder copies the category oid and name
     * of the first element, so padding cells stay tagged with that group. An empty list is
     * returned untouched, since there is no first element to copy.
     */
    private List<GroupApp> addGroupPlaceHolder(List<GroupApp> list, Context context, int column) {

        if (list.isEmpty()) {
            return list;
        }
        int remain = list.size() % column;
        int number = 0;
        if (remain > 0) {
            number = column - remain;
        }

        for (int i = 0; i < number; i++) {
            GroupApp app = new GroupApp();
            app.setCategoryOid(list.get(0).getCategoryOid());
            app.setCategoryName(list.get(0).getCategoryName());
            app.setPlaceHolder(true);
            list.add(app);
        }
        return list;
    }

    /**
     * 根据oid查找应用
     */
    public AppInfo getAppInfoByOid(String oid, List<AppInfo> apps) {
        for (AppInfo a : apps) {
            if (TextUtils.equals(oid, String.valueOf(a.getOid()))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose name equals the given text. TextUtils.equals treats two nulls
     * as equal, so a null name matches the first entry with no name.
     */
    public AppInfo getAppInfoByName(String name, List<AppInfo> apps) {
        for (int i = 0; i < apps.size(); i++) {
            if (TextUtils.equals(name, apps.get(i).getName())) {
                return apps.get(i);
            }
        }
        return null;
    }

    /**
     * Serves both app lists and category lists, because a category's app_id is the non-numeric key
     * its parents list as a member. Null elements are skipped, and the first match or null is
     * returned.
     */
    public AppInfo getAppInfoByAppId(String appId, List<AppInfo> apps) {
        for (int i = 0; i < apps.size(); i++) {
            AppInfo a = apps.get(i);
            if (a != null && TextUtils.equals(appId, a.getApp_id())) {
                return apps.get(i);
            }
        }
        return null;
    }

    /**
     * Collects, in the order of getAddAppOids, every app from the full list that has a matching
     * oid and is visible. An oid listed twice adds its app twice. Returns an empty list when the
     * result, its app list or its added-oid list is missing or empty.
     */
    public List<AppInfo> getAddedApps(Context context, AllAppInfo result) {
        List<AppInfo> list = new ArrayList<>();
        if (result == null || result.getAllAppList() == null || result.getAllAppList().isEmpty()) {
            return list;
        }

        List<String> appOids = result.getAddAppOids();
        if (appOids == null || appOids.isEmpty()) {
            return list;
        }

        for (String oid : appOids) {
            for (AppInfo appInfo : result.getAllAppList()) {
                if (TextUtils.equals(oid, String.valueOf(appInfo.getOid())) && !appInfo.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(appInfo.getCurrent_user_id(), appInfo.getApp_id())) {
                    list.add(appInfo);
                }
            }
        }
        return list;
    }

    /**
     * Reports whether any member, directly or through nested categories, is flagged
     * default-install. Numeric ids are looked up by oid in allApp. Other ids are category app_ids,
     * looked up in allCategory, whose members are searched recursively. Unknown ids are ignored,
     * and a null or empty appsOid gives false.
     */
    public boolean containDefautalInstallApp(List<String> appsOid, List<AppInfo> allApp, List<AppInfo> allCategory) {
        if (appsOid == null || appsOid.isEmpty()) {
            return false;
        }
        AppInfo a;
        for (String oid : appsOid) {
            if (oid.matches("[0-9]+")) {
                a = getAppInfoByOid(oid, allApp);
                if (a != null && a.isIs_default_install()) {
                    return true;
                }
            } else {
                a = getAppInfoByAppId(oid, allCategory);
                if (a != null && containDefautalInstallApp(a.getApps(), allApp, allCategory)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps members whatever their subscription flag is.
     */
    public List<AppInfo> getAppInfoByCategoryId(Context context, List<String> ids) {
        return getAppInfoByCategoryId(context, ids, false);
    }

    /**
     * 根据分类下的应用oid或子分类app_id转换成应用
     *
     * @param ids 分类下的应用oid或子分类app_id
     * @return 应用类别的多个应用
     */
    public List<AppInfo> getAppInfoByCategoryId(Context context, List<String> ids, boolean containCommonApps) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        List<AppInfo> result = new ArrayList<>();

        int currentUserIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        for (String oid : ids) {
            if (oid.matches("[0-9]+")) {
                AppInfo appInfoByOid = ChatDatabase.getInstance(context).getAppInfo(currentUserIdentityId, oid);

                if (appInfoByOid != null && MXUIEngine.getInstance().getAppCenterManager().isNeedFilterByNet() && appInfoByOid.isIntranet_enable()) {
                    continue;
                }

                if (appInfoByOid != null && !appInfoByOid.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(appInfoByOid.getCurrent_user_id(), appInfoByOid.getApp_id())) {

                    if (containCommonApps) {
                        if (TextUtils.equals("Y", appInfoByOid.getCommonUse())) {
                            result.add(appInfoByOid);
                        }
                    } else {
                        result.add(appInfoByOid);
                    }
                }
            } else {
                //剔除掉空的分类
                AppInfo appInfoByOid = ChatDatabase.getInstance(context).getAppInfo2(currentUserIdentityId, oid);
                if (!recursionCategoryIsEmpty(context, currentUserIdentityId, appInfoByOid)) {
                    if (appInfoByOid != null) {
                        result.add(appInfoByOid);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resolves against the given list instead of the database. Null or empty ids return every
     * visible concrete app whose categories list is null. Here an empty categories list does not
     * count as uncategorized. Otherwise the first visible match is taken for each id, in the order
     * of ids. Returns null when commonApps is null or empty.
     */
    public List<AppInfo> getAppInfoByCategoryId(Context context, List<String> ids, List<AppInfo> commonApps) {
        if (commonApps == null || commonApps.isEmpty()) {
            return null;
        }
        List<AppInfo> result = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            //无分类的应用
            for (AppInfo a : commonApps) {

                if (a.getType() == 0 || a.getCategories() != null || a.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(a.getCurrent_user_id(), a.getApp_id())) {
                    continue;
                }
                result.add(a);
            }
        } else {
            //有分类的应用
            for (String oid : ids) {
                for (AppInfo a : commonApps) {
                    if (TextUtils.equals(String.valueOf(a.getOid()), oid) && !a.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(a.getCurrent_user_id(), a.getApp_id())) {
                        result.add(a);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unsubscribes without showing a success toast.
     */
    public void showDeleteDialog(Context context, AppInfo app, MXCommonCallBack callBack) {
        showDeleteDialog(context, app, false, callBack);
    }

    /**
     * Unsubscribes an app, or a category tile, on the server through AppCenterService, while
     * WBViewCallBack shows a progress dialog. Nothing changes locally until the request succeeds.
     * The ids sent come from getAppIds, so a category sends the comma-joined app_ids of its shown
     * members. No request is made when no identity is current.
     */
    public void showDeleteDialog(Context context, AppInfo app, boolean showToashText, MXCommonCallBack callBack) {

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null)
            return;

        String appids = HandleAppCenterData.getInstance().getAppIds(context, app);
        new AppCenterService().deleteApp(appids, new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title),
                context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                // Local updates run on a worker thread. The current identity is read again at
                // completion, so they apply to whichever identity is current then, and are skipped
                // if none is.
                ThreadHelper.runOnWorker(() -> {
                    UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                    if (user == null || user.getCurrentIdentity() == null)
                        return;
                    int currentUserIdentityId = user.getCurrentIdentity().getId();
                    MXPreferenceEngine.getInstance(context).saveCommonAppsLocalChanged(true);
                    List<String> refreshcategoryOids = new ArrayList<String>();

                    // Clears any pending unread badge so an unsubscribed app leaves no count
                    // behind. The same happens below for each member of a removed category.
                    int appUnreadCount = MXPreferenceEngine.getInstance(context).getAppUnreadCount(app.getApp_id(),
                            currentUserIdentityId);
                    if (appUnreadCount > 0) {
                        // 设置0
                        MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, app.getApp_id(), 0);
                    }

                    // Changes the AppInfo the caller passed in, so any list still holding it sees
                    // it as unsubscribed before the refresh broadcasts are sent.
                    app.setCommonUse("N");
                    ChatDatabase.getInstance(mContext).removeCommonApp(app.getApp_id(), currentUserIdentityId);

                    if (app.getType() == 0) {
                        // Members are resolved through getAppInfoByCategoryId. Only the members it
                        // returns have their badges cleared and their common entries removed.
                        List<AppInfo> list = HandleAppCenterData.getInstance().getAppInfoByCategoryId(mContext, app.getApps());
                        for (AppInfo a : list) {
                            int childUnreadCount = MXPreferenceEngine.getInstance(context).getAppUnreadCount(a.getApp_id(),
                                    currentUserIdentityId);
                            if (childUnreadCount > 0) {
                                // 设置0
                                MXUIEngine.getInstance().getAppCenterManager().setAppUnreadCount(context, a.getApp_id(), 0);
                            }
                            ChatDatabase.getInstance(mContext).removeCommonApp(a.getApp_id(), currentUserIdentityId);
                        }
                    }

                    // If a saved order exists, only the unsubscribed app's entry is dropped, and
                    // the others keep their localOrder values. Otherwise a fresh order is built
                    // from the database's common apps, which no longer include the removed app.
                    // Hidden apps are filtered out and the rest are saved by index.
                    // sortAppListFromLocal finds no saved order in that case, so the database
                    // order is kept.
                    List<AppInfoOrder> localOrders = MXPreferenceEngine.getInstance(context).getAppStoreLocalDisplayOrder(currentUserIdentityId);
                    if (localOrders != null && !localOrders.isEmpty()) {
                        AppInfoOrder target = null;
                        for (AppInfoOrder item : localOrders) {
                            if (item != null && TextUtils.equals(item.getAppId(), app.getApp_id())) {
                                target = item;
                                break;
                            }
                        }
                        if (target != null) {
                            localOrders.remove(target);
                        }
                        HandleAppCenterData.getInstance().saveLocalSortByOrder(context, localOrders);
                    } else {
                        List<AppInfo> localApps = ChatDatabase.getInstance(context).queryCommonApps(currentUserIdentityId);
                        HandleAppCenterData.getInstance().filterHideApps(context, currentUserIdentityId, localApps).sortAppListFromLocal(context,
                                currentUserIdentityId, localApps, -1);
                        HandleAppCenterData.getInstance().saveLocalSort(context, localApps);
                    }

                    // The local refresh broadcast is sent before the tab refresh. The tab refresh
                    // carries the oids of the categories to reload, or the others-group oid when
                    // the app had no categories.
                    Intent localRefreshIntent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                    context.sendBroadcast(localRefreshIntent);

                    if (app.getCategories() != null) {
                        refreshcategoryOids.addAll(app.getCategories());
                    } else {
                        // 无分类
                        refreshcategoryOids.add(mContext.getString(R.string.mx_app_category_others_app_oid));
                    }

                    Intent tabRefreshIntent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                    // The raw cast works because refreshcategoryOids was created as an ArrayList
                    // above, and the extra requires that type.
                    tabRefreshIntent.putStringArrayListExtra("refresh_category_oids", (ArrayList) refreshcategoryOids);
                    context.sendBroadcast(tabRefreshIntent);

                    // The optional toast and then the callback's onSuccess(null) run on the worker
                    // thread, after both broadcasts have been sent.
                    if (showToashText) {
                        WBSysUtils.shortToast(context, context.getString(R.string.mx_app_un_subscribe_success));
                    }
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                });
            }
        });
    }

    /**
     * 订阅应用为常用应用，maxNumber > 0 时常用应用数量达到上限则提示并返回
     */
    public void addCommonUseApp(Context context, AppInfo app, int maxNumber, MXCommonCallBack callBack) {

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null)
            return;
        int currentUserIdentityId = user.getCurrentIdentity().getId();

        List<AppInfo> commonApps = ChatDatabase.getInstance(context).queryCommonApps(currentUserIdentityId);
        HandleAppCenterData.getInstance().filterHideApps(context, currentUserIdentityId, commonApps).sortAppListFromLocal(context,
                currentUserIdentityId, commonApps, -1);
        if (maxNumber > 0 && commonApps.size() >= maxNumber) {
            WBSysUtils.shortToast(context, context.getString(R.string.mx_app_subscribe_app_max_num_tip, maxNumber));
            return;
        }

        String appId = app.getApp_id();
        MXLog.log("apps", "HandleAppCenterData AddApp app_id: " + appId);
        // On success, super.success runs first. The local changes then run on a worker thread,
        // using the identity that is current when the request completes.
        new AppCenterService().AddApp(appId, currentUserIdentityId, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                ThreadHelper.runOnWorker(() -> {
                    UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                    if (user == null || user.getCurrentIdentity() == null)
                        return;
                    int currentUserIdentityId = user.getCurrentIdentity().getId();
                    MXPreferenceEngine.getInstance(context).saveCommonAppsLocalChanged(true);
                    ArrayList<String> refreshcategoryOids = new ArrayList<String>();

                    app.setCommonUse("Y");
                    // When the order is always taken from the server (the preference is on), the
                    // app is stored through saveAppOrder instead of addCommonApp.
                    if (!PreferenceHelper.getBoolean(mContext, "mx_appcenter_display_order_by_server_forever", false)) {
                        ChatDatabase.getInstance(context).addCommonApp(app.getApp_id(), currentUserIdentityId);
                    } else {
                        List<AppInfo> savedApps = new ArrayList<>();
                        savedApps.add(app);
                        ChatDatabase.getInstance(context).saveAppOrder(savedApps, null);
                    }

                    List<String> categories = app.getCategories();
                    // For each stored category the app belongs to, the app's oid is added to that
                    // category's member list unless it is already there, so the category tile
                    // shows it without a server reload. A null member list is replaced by a
                    // one-element list. Categories not found in the database are skipped and are
                    // not included in the refresh.
                    if (categories != null && !categories.isEmpty()) {
                        // 把应用加入所属分类的子应用列表
                        for (String categoryOid : categories) {
                            AppInfo category = ChatDatabase.getInstance(context).queryAppInfo(currentUserIdentityId, categoryOid);
                            if (category == null) {
                                continue;
                            }
                            refreshcategoryOids.add(categoryOid);
                            List<String> childOids = category.getApps();
                            String oid = String.valueOf(app.getOid());
                            if (childOids != null) {
                                if (!childOids.contains(oid)) {
                                    childOids.add(oid);
                                    ChatDatabase.getInstance(mContext).updateCategoryApps(category.getApp_id(), childOids, currentUserIdentityId);
                                }
                                continue;
                            }
                            List<String> newChildOids = new ArrayList<>();
                            newChildOids.add(oid);
                            ChatDatabase.getInstance(mContext).updateCategoryApps(category.getApp_id(), newChildOids, currentUserIdentityId);
                        }
                    } else {
                        // 无分类
                        refreshcategoryOids.add(mContext.getString(R.string.mx_app_category_others_app_oid));
                    }

                    // Without a saved order, one is built from the database's common apps with the
                    // new app moved to index 0, then saved by index. The loop removes an existing
                    // entry with the same oid, so the app appears only once. With a saved order,
                    // the new entry is added to the saved entries instead.
                    List<AppInfoOrder> localOrders = MXPreferenceEngine.getInstance(context).getAppStoreLocalDisplayOrder(currentUserIdentityId);
                    if (localOrders == null || localOrders.isEmpty()) {
                        List<AppInfo> localApps = ChatDatabase.getInstance(context).queryCommonApps(currentUserIdentityId);
                        HandleAppCenterData.getInstance().filterHideApps(context, currentUserIdentityId, localApps).sortAppListFromLocal(context,
                                currentUserIdentityId, localApps, -1);
                        for (int i = 0; i < localApps.size(); i++) {
                            if (localApps.get(i) != null && localApps.get(i).getOid() == app.getOid()) {
                                localApps.remove(i);
                                break;
                            }
                        }
                        // 新订阅的应用排在最前面
                        localApps.add(0, app);
                        HandleAppCenterData.getInstance().saveLocalSort(context, localApps);
                    } else {
                        Collections.sort(localOrders, (lhs, rhs) -> {
                            if (lhs == null) {
                                return -1;
                            }
                            if (rhs == null) {
                                return -1;
                            }
                            return lhs.getLocalOrder() - rhs.getLocalOrder();
                        });
                        // After the ascending sort, element 0 holds the smallest localOrder.
                        // Subtracting one puts the new app ahead of every saved entry: if the
                        // first order is 0, the new app gets -1.
                        AppInfoOrder first = localOrders.get(0);
                        AppInfoOrder item = new AppInfoOrder();
                        item.setAppId(app.getApp_id());
                        item.setAppOid(app.getOid());
                        item.setLocalOrder(first.getLocalOrder() - 1);
                        localOrders.add(0, item);
                        HandleAppCenterData.getInstance().saveLocalSortByOrder(context, localOrders);
                    }

                    Intent localRefreshIntent = new Intent("com.welbefen.action.APPCENTER_COMMON_APPS_LOCAL_REFRESH");
                    context.sendBroadcast(localRefreshIntent);

                    Intent tabRefreshIntent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");
                    tabRefreshIntent.putStringArrayListExtra("refresh_category_oids", refreshcategoryOids);
                    context.sendBroadcast(tabRefreshIntent);

                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                });
            }
        });
    }

    /**
     * Groups subscribed categories (type 0, "Y") with their visible members taken from allApps,
     * and skips categories whose members resolve to nothing. Subscribed, visible apps with a null
     * categories list go into a synthetic others group. Returns null for null or empty commonApps,
     * and an empty list when no identity is current.
     */
    public List<AppCategoryInfo> getCategoryApps(Context context, List<AppInfo> commonApps, List<AppInfo> allApps) {
        List<AppCategoryInfo> list = null;
        if (commonApps == null || commonApps.isEmpty()) {
            return list;
        }
        list = new ArrayList<>();

        AppCategoryInfo appInfo2 = new AppCategoryInfo();
        // The others group's display order is Integer.MAX_VALUE when
        // mx_appcenter_other_position_first is enabled, and -1 otherwise. Separately, the same
        // flag puts the group at index 0 or at the end of the returned list.
        if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
            appInfo2.setDisPlayOrder(Integer.MAX_VALUE);
        } else {
            appInfo2.setDisPlayOrder(-1);
        }

        // 无分类的应用归入“其他”分类，子类是集合形式
        appInfo2.setCategoryName(context.getString(R.string.mx_app_category_others));
        appInfo2.setCategoryAppId(context.getString(R.string.mx_app_category_others_app_id));
        // Integer.valueOf parses the oid string resource, so that resource must hold a decimal
        // integer or NumberFormatException is thrown.
        appInfo2.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        appInfo2.setChildApps(new ArrayList<>());

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null)
            return list;
        for (AppInfo app : commonApps) {
            if (app.getType() == 0) {
                if (!TextUtils.equals("Y", app.getCommonUse())) {
                    continue;
                }
                AppCategoryInfo info = new AppCategoryInfo();
                info.setCategoryName(app.getName());
                info.setDisPlayOrder(app.getApp_order());
                info.setCategoryAppId(app.getApp_id());
                info.setNetWorkId(app.getNetwork_id());
                info.setOid(app.getOid());
                List<AppInfo> apps = HandleAppCenterData.getInstance().getAppInfoByCategoryId(context, app.getApps(), allApps);
                if (apps == null || apps.isEmpty()) {
                    continue;
                }
                info.setChildApps(apps);
                list.add(info);
            } else {
                if (app.getCategories() == null && TextUtils.equals("Y", app.getCommonUse()) && !app.isHidden() && !MXPreferenceEngine
                        .getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                    appInfo2.getChildApps().add(app);
                }
            }
        }

        // When no subscribed uncategorized app was found, the others group falls back to every
        // visible uncategorized app in allApps, whatever its subscription. This fallback is null
        // when allApps is null or empty.
        if (appInfo2.getChildApps().isEmpty()) {
            appInfo2.setChildApps(HandleAppCenterData.getInstance().getAppInfoByCategoryId(context, null, allApps));
        }

        if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
            list.add(0, appInfo2);
        } else {
            list.add(appInfo2);
        }
        return list;
    }

    /**
     * Groups the same way as the overload above, with four differences. Apps are read through
     * AppCenterService.loadAppList for the current identity. Only top-level categories (depth 0)
     * are used. Only subscribed members are kept, via getAppInfoByCategoryId(..., true). The
     * others group is added only when it has members.
     */
    public List<AppCategoryInfo> getCategoryApps(Context context) {
        List<AppCategoryInfo> list = new ArrayList<>();

        AppCategoryInfo appInfo2 = new AppCategoryInfo();
        if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
            appInfo2.setDisPlayOrder(Integer.MAX_VALUE);
        } else {
            appInfo2.setDisPlayOrder(-1);
        }
        // 无分类的应用归入“其他”分类，子类是集合形式
        appInfo2.setCategoryName(context.getString(R.string.mx_app_category_others));
        appInfo2.setCategoryAppId(context.getString(R.string.mx_app_category_others_app_id));
        appInfo2.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        appInfo2.setChildApps(new ArrayList<>());

        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null)
            return list;
        int currentUserIdentityId = user.getCurrentIdentity().getId();
        List<AppInfo> commonApps = new AppCenterService().loadAppList(context, currentUserIdentityId);
        for (AppInfo app : commonApps) {
            if (app.getType() == 0) {
                if (app.getDepth() != 0 || !TextUtils.equals("Y", app.getCommonUse())) {
                    continue;
                }

                AppCategoryInfo info = new AppCategoryInfo();
                info.setCategoryName(app.getName());
                info.setDisPlayOrder(app.getApp_order());
                info.setCategoryAppId(app.getApp_id());
                info.setNetWorkId(app.getNetwork_id());
                info.setOid(app.getOid());
                List<AppInfo> apps = HandleAppCenterData.getInstance().getAppInfoByCategoryId(context, app.getApps(), true);
                if (apps == null || apps.isEmpty()) {
                    continue;
                }
                info.setChildApps(apps);
                list.add(info);
            } else {
                if (app.getCategories() == null && TextUtils.equals("Y", app.getCommonUse()) && !app.isHidden() && !MXPreferenceEngine
                        .getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                    appInfo2.getChildApps().add(app);
                }
            }
        }

        if (!appInfo2.getChildApps().isEmpty()) {
            if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
                list.add(0, appInfo2);
            } else {
                list.add(appInfo2);
            }
        }

        return list;
    }

    /**
     * Selects subscribed apps of type 3; anything other than "N" counts as subscribed. An app is
     * included when the installed version reported by the app-center manager is 0 or below the
     * published version_code. Example: installed 5 and published 7 is included, while installed 7
     * and published 7 is not.
     */
    public List<AppInfo> getAutoUpgradeOrInstallApp(Context context) {

        List<AppInfo> list = new ArrayList<>();
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return list;
        }
        int currentUserIdentityId = user.getCurrentIdentity().getId();
        List<AppInfo> commonApps = new AppCenterService().loadAppList(context, currentUserIdentityId);
        for (AppInfo app : commonApps) {
            if (TextUtils.equals(app.getCommonUse(), "N")) {
                continue;
            }
            if (app.getType() == 0) {
                continue;
            }
            if (app.getType() != 3) {
                continue;
            }
            // 安装的版本
            int currentVersion = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(context, app);
            // 已发布的版本
            int versionCode = app.getVersion_code();
            if (currentVersion == 0) {
                list.add(app);
            } else {
                if (versionCode > currentVersion) {
                    list.add(app);
                }
            }
        }
        return list;
    }

    /**
     * Returns one list per category from getAllCategoryList, or only for the category whose oid
     * text equals oid when oid is not null. A list of visible uncategorized apps is added either
     * first or last. A category with no member oids yields no list. A category whose members are
     * all hidden yields an empty list.
     */
    public List<List<AppInfo>> getChildListApps(Context context, AllAppInfo result, String oid) {
        List<List<AppInfo>> list = new ArrayList<>();
        if (result == null || result.getAllAppList() == null || result.getAllAppList().isEmpty()) {
            return list;
        }

        // 获取所有的 应用
        List<AppInfo> allAppList = result.getAllAppList();
        List<AppInfo> originList = new ArrayList<>();
        for (AppInfo app : allAppList) {
            if (app.getCategories() == null && !app.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                originList.add(app);
            }
        }
        // Uncategorized visible apps are removed from the list returned by getAllAppList. Member
        // lookups below therefore search only the remaining apps.
        allAppList.removeAll(originList);

        // 获取所有的 应用类别
        List<AppInfo> allCategoryList = result.getAllCategoryList();
        for (AppInfo category : allCategoryList) {
            int categoryOid = category.getOid();
            if (oid == null || oid.equals(String.valueOf(categoryOid))) {
                List<AppInfo> itemApps = new ArrayList<>();
                List<String> categoryAppOids = category.getApps();
                if (categoryAppOids == null || categoryAppOids.isEmpty()) {
                    continue;
                }
                for (String appoid : categoryAppOids) {
                    AppInfo _origin = getAppInfoByOid(appoid, allAppList);
                    if (_origin == null || _origin.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(_origin.getCurrent_user_id(), _origin
                            .getApp_id())) {
                        continue;
                    }
                    itemApps.add(_origin);
                }
                list.add(itemApps);
            }
        }

        // The uncategorized list is added even when oid selects a single category, so the result
        // then holds two lists.
        if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
            list.add(0, originList);
        } else {
            list.add(originList);
        }
        return list;
    }

    /**
     * 获取应用分组集合
     */
    public List<GroupApp> getGroupApps(Context context, AllAppInfo result) {
        List<GroupApp> list = new ArrayList<>();
        if (result == null) {
            return list;
        }

        GroupApp info = new GroupApp();
        info.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        info.setName(context.getString(R.string.mx_app_category_others));
        info.setHidden(false);

        if (PreferenceHelper.getBoolean(context, "mx_appcenter_category_show", true) || !PreferenceHelper.getBoolean(context,
                "mx_appcenter_no_category_show_all", false)) {
            if ((result.getAllCategoryList() == null || result.getAllCategoryList().isEmpty())) {
                if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
                    list.add(0, info);
                } else {
                    list.add(info);
                }
                return list;
            }

            for (AppInfo app : result.getAllCategoryList()) {
                if (app.getApps() == null || app.getApps().isEmpty())
                    continue;
                GroupApp a = parseGroupApp(app);
                list.add(a);
            }
        }

        if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
            list.add(0, info);
        } else {
            list.add(info);
        }
        return list;
    }

    /**
     * 构建全部应用列表：最近使用、各分类及其应用、其他（无分类）应用
     */
    public List<AppInfo> buildAllAppList(Context context, AllAppInfo result) {
        if (result == null) {
            return null;
        }
        List<AppInfo> list = new ArrayList<>();

        AppInfo othersCategory = new AppInfo();
        othersCategory.setOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
        othersCategory.setName(context.getString(R.string.mx_app_category_others));
        othersCategory.setHidden(false);

        // 最近使用
        AppInfo recentCategory = new AppInfo();
        recentCategory.setOid(-100);
        recentCategory.setName(context.getString(R.string.mx_app_recent_use_title));
        recentCategory.setHidden(false);
        recentCategory.setRecently(true);

        List<AppInfo> allCategoryList = result.getAllCategoryList();
        List<AppInfo> allAppList = result.getAllAppList();
        List<String> recentUseAppOids = result.getRecentUseAppOidList();
        if (allAppList == null || allAppList.isEmpty()) {
            return null;
        }

        List<AppInfo> recentApps = new ArrayList<>();
        if (recentUseAppOids != null && !recentUseAppOids.isEmpty()) {
            for (String oid : recentUseAppOids) {
                AppInfo recentApp = getAppInfoByOid(oid, allAppList);
                // A recent oid is skipped when it resolves to no app or to an app hidden by the
                // server. The rest keep the order of getRecentUseAppOidList.
                if (recentApp == null || recentApp.isHidden()) {
                    continue;
                }
                recentApps.add(recentApp);
            }
        }
        if (!recentApps.isEmpty()) {
            list.add(recentCategory);
            list.addAll(recentApps);
        }

        if (allCategoryList != null && !allCategoryList.isEmpty()) {
            for (AppInfo category : allCategoryList) {
                if (category == null) {
                    continue;
                }
                List<String> appOids = category.getApps();
                if (appOids == null || appOids.isEmpty()) {
                    continue;
                }
                List<AppInfo> categoryApps = new ArrayList<>();
                for (String oid : appOids) {
                    // Non-numeric members are sub-category app_ids. They are not expanded here, so
                    // sub-category contents appear only under their own category entry.
                    if (!oid.matches("[0-9]+")) {
                        continue;
                    }
                    AppInfo origin = getAppInfoByOid(oid, allAppList);
                    if (origin != null && !origin.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(origin.getCurrent_user_id(), origin.getApp_id())) {
                        categoryApps.add(origin);
                    }
                }
                if (categoryApps.isEmpty()) {
                    continue;
                }
                list.add(category);
                list.addAll(categoryApps);
            }

            // Here an empty categories list also counts as uncategorized. When no such app is
            // visible, the others header is left out.
            List<AppInfo> noCategoryApps = new ArrayList<>();
            for (AppInfo app : allAppList) {
                if (app == null) {
                    continue;
                }
                List<String> categories = app.getCategories();
                if ((categories != null && !categories.isEmpty()) || app.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                    continue;
                }
                noCategoryApps.add(app);
            }
            if (noCategoryApps.isEmpty()) {
                return list;
            }
            list.add(othersCategory);
            list.addAll(noCategoryApps);
            return list;
        }

        // With no categories at all, every visible app goes under the others header. The header is
        // added even if no app is visible.
        list.add(othersCategory);
        for (AppInfo app : allAppList) {
            if (app != null && !app.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                list.add(app);
            }
        }
        return list;
    }

    /**
     * Copies AppInfo values into a new GroupApp one field at a time. Values not copied here are
     * not carried into grouped views. Callers set categoryOid, categoryName and the placeholder
     * flag afterwards.
     */
    private GroupApp parseGroupApp(AppInfo parent) {
        GroupApp itemApp = new GroupApp();
        itemApp.setAndroid_launcher(parent.getAndroid_launcher());
        itemApp.setApp_id(parent.getApp_id());
        itemApp.setType(parent.getType());
        itemApp.setDescription(parent.getDescription());
        itemApp.setId(parent.getId());
        itemApp.setOid(parent.getOid());
        itemApp.setAvatar_url(parent.getAvatar_url());
        itemApp.setIs_default_install(parent.isIs_default_install());
        itemApp.setName(parent.getName());
        itemApp.setNetwork_id(parent.getNetwork_id());
        itemApp.setPackage_name(parent.getPackage_name());
        itemApp.setUpgrade_info_url(parent.getUpgrade_info_url());
        itemApp.setUrl(parent.getUrl());
        itemApp.setCurrent_user_id(parent.getCurrent_user_id());

        itemApp.setApp_order(parent.getApp_order());
        itemApp.setShow_in_flipper(parent.getShow_in_flipper());
        itemApp.setVersion(parent.getVersion());
        itemApp.setVersion_code(parent.getVersion_code());
        itemApp.setMax_version_fingerprint(parent.getMax_version_fingerprint());
        itemApp.setMax_version_size(parent.getMax_version_size());
        itemApp.setAuth_enable(parent.isAuth_enable());
        itemApp.setApps(parent.getApps());
        itemApp.setBundled_install(parent.isBundled_install());
        itemApp.setCategories(parent.getCategories());
        itemApp.setFlipper_avatar_url(parent.getFlipper_avatar_url());

        itemApp.setProgressText(parent.getProgressText());
        itemApp.setHidden(parent.isHidden());
        itemApp.setInternet_enable(parent.isInternet_enable());
        itemApp.setIntranet_enable(parent.isIntranet_enable());
        itemApp.setCommonUse(parent.getCommonUse());

        return itemApp;
    }

    /**
     * 按分类分组应用，每组按列数补齐占位
     */
    public List<GroupApp> handleGroupApps(Context context, AllAppInfo allAppInfos, int column) {
        List<GroupApp> gruopAppList = new ArrayList<>();
        if (allAppInfos == null) {
            return gruopAppList;
        }

        if (allAppInfos.getAllAppList() == null || allAppInfos.getAllAppList().isEmpty()) {
            return gruopAppList;
        }

        List<GroupApp> noCategoryApp = new ArrayList<>();
        for (AppInfo appInfo : allAppInfos.getAllAppList()) {
            GroupApp app = parseGroupApp(appInfo);
            // Uncategorized apps are tagged with the others oid and name before the visibility
            // check. Padding placeholders then inherit that tag from the first element of the
            // block.
            if (appInfo.getCategories() == null || allAppInfos.getAllAppList().isEmpty()) {
                app.setCategoryOid(Integer.valueOf(context.getString(R.string.mx_app_category_others_app_oid)));
                app.setCategoryName(context.getString(R.string.mx_app_category_others));
                if (!app.isHidden() && !MXPreferenceEngine.getInstance(context).isAppHide(app.getCurrent_user_id(), app
                        .getApp_id())) {
                    noCategoryApp.add(app);
                }
            }
        }

        List<List<GroupApp>> appList = new ArrayList<>();
        if (allAppInfos.getAllCategoryList() != null && !allAppInfos.getAllCategoryList().isEmpty()) {
            List<GroupApp> _item_array;
            AppInfo rawApp;
            for (AppInfo appInfo : allAppInfos.getAllCategoryList()) {
                _item_array = new ArrayList<>();
                if (appInfo.getApps() == null || appInfo.getApps().isEmpty()) {
                    continue;
                }

                if (appInfo.getDepth() > 0) {
                    continue;
                }
                // 具体的应用
                for (String oid : appInfo.getApps()) {
                    // A non-numeric member is a sub-category app_id. It is looked up among
                    // categories and added to this block as one cell, without visibility checks.
                    if (!oid.matches("[0-9]+")) {
                        rawApp = getAppInfoByAppId(oid, allAppInfos.getAllCategoryList());
                        if (rawApp == null)
                            continue;
                        GroupApp child = parseGroupApp(rawApp);
                        child.setCategoryOid(appInfo.getOid());
                        child.setCategoryName(appInfo.getName());
                        _item_array.add(child);
                        continue;
                    }

                    AppInfo origin = getAppInfoByOid(oid, allAppInfos.getAllAppList());
                    if (origin == null || origin.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(origin.getCurrent_user_id(), origin
                            .getApp_id())) {
                        continue;
                    }
                    GroupApp a = parseGroupApp(origin);
                    a.setCategoryOid(appInfo.getOid());
                    a.setCategoryName(appInfo.getName());
                    _item_array.add(a);
                }
                // A block can be empty when all its members were hidden. addGroupPlaceHolder then
                // adds nothing, so that category contributes no cells.
                appList.add(_item_array);
            }
        }

        for (List<GroupApp> _item_array : appList) {
            gruopAppList.addAll(addGroupPlaceHolder(_item_array, context, column));
        }

        if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
            gruopAppList.addAll(0, addGroupPlaceHolder(noCategoryApp, context, column));
        } else {
            gruopAppList.addAll(addGroupPlaceHolder(noCategoryApp, context, column));
        }
        return gruopAppList;
    }

    /**
     * 不区分分类，将所有应用合并为一组并按列数补齐占位
     */
    public List<GroupApp> handleAppsForNoCategoryShowAll(Context context, AllAppInfo allAppInfos, int column) {
        List<GroupApp> gruopAppList = new ArrayList<>();
        if (allAppInfos == null) {
            return gruopAppList;
        }

        if (allAppInfos.getAllAppList() == null || allAppInfos.getAllAppList().isEmpty()) {
            return gruopAppList;
        }

        List<GroupApp> noCategoryApp = new ArrayList<>();
        for (AppInfo appInfo : allAppInfos.getAllAppList()) {
            GroupApp app = parseGroupApp(appInfo);
            if ((appInfo.getCategories() == null || allAppInfos.getAllAppList().isEmpty()) && !app.isHidden() && !MXPreferenceEngine
                    .getInstance(context).isAppHide(app.getCurrent_user_id(), app.getApp_id())) {
                noCategoryApp.add(app);
            }
        }

        List<List<GroupApp>> appList = new ArrayList<>();
        if (allAppInfos.getAllCategoryList() != null && !allAppInfos.getAllCategoryList().isEmpty()) {
            List<GroupApp> _item_array;
            for (AppInfo appInfo : allAppInfos.getAllCategoryList()) {
                _item_array = new ArrayList<>();
                if (appInfo.getApps() == null || appInfo.getApps().isEmpty()) {
                    continue;
                }

                //具体的应用
                for (String oid : appInfo.getApps()) {
                    AppInfo origin = getAppInfoByOid(oid, allAppInfos.getAllAppList());
                    if (origin == null || origin.isHidden() || MXPreferenceEngine.getInstance(context).isAppHide(origin.getCurrent_user_id(), origin.getApp_id())) {
                        continue;
                    }
                    GroupApp a = parseGroupApp(origin);
                    _item_array.add(a);
                }
                appList.add(_item_array);
            }
        }

        List<GroupApp> totalList = new ArrayList<>();
        for (List<GroupApp> _item_array : appList) {
            totalList.addAll(_item_array);
        }
        if (PreferenceHelper.isEnabled(context, "mx_appcenter_other_position_first")) {
            totalList.addAll(0, noCategoryApp);
        } else {
            totalList.addAll(noCategoryApp);
        }

        gruopAppList.addAll(addGroupPlaceHolder(totalList, context, column));

        return gruopAppList;
    }

    /**
     * 用服务端的应用列表更新本地数据库，并删除本地存在但服务端已没有的应用
     */
    public void syncLocalSubscribeApp(Context context, int currentUserIdentityId, List<AppInfo> serverApps) {
        List<AppInfo> localApps = ChatDatabase.getInstance(context).getApps2(currentUserIdentityId);
        List<AppInfo> updateApps = new ArrayList<>();
        for (int i = 0; i < serverApps.size(); i++) {
            AppInfo app = serverApps.get(i);
            String appId = app.getApp_id();
            if (localApps != null && !localApps.isEmpty()) {
                for (int j = 0; j < localApps.size(); j++) {
                    AppInfo localApp = localApps.get(j);
                    if (!TextUtils.isEmpty(localApp.getApp_id()) && localApp.getApp_id().equals(appId)) {
                        // At most one local entry is taken out per server app. So when a local
                        // app_id occurs more than once, its other copies stay in the remaining
                        // list.
                        localApps.remove(localApp);
                        break;
                    }
                }
            }
            updateApps.add(app);
        }
        if (!updateApps.isEmpty()) {
            AppCenterController.getInstance().updateAppList(context, updateApps);
        }
        if (localApps != null) {
            ChatDatabase.getInstance(context).saveAppInfoList(localApps);
        }
    }

    /**
     * 加入常用应用到已有的排序里（追加到sort order文件开头）。
     */
    public void prependNewAppsToLocalOrder(Context context, int currentUserIdentityId,
                                           List<AppInfo> newApps) {
        if (newApps == null || newApps.isEmpty()) {
            return;
        }
        if (!AppCenterController.getInstance().userLocalSort(context)) {
            return;
        }
        List<AppInfoOrder> localOrders = MXPreferenceEngine.getInstance(context)
                .getAppStoreLocalDisplayOrder(currentUserIdentityId);
        if (localOrders == null || localOrders.isEmpty()) {
            return;
        }
        Set<String> existingIds = new HashSet<>();
        for (AppInfoOrder order : localOrders) {
            if (order != null && !TextUtils.isEmpty(order.getAppId())) {
                existingIds.add(order.getAppId());
            }
        }
        List<AppInfoOrder> newOrders = new ArrayList<>();
        for (AppInfo app : newApps) {
            // Categories (type 0), apps without an app_id, and apps already in the saved order are
            // skipped. Calling this twice with the same apps therefore adds nothing the second
            // time.
            if (app == null || app.getType() == 0) {
                continue;
            }
            String appId = app.getApp_id();
            if (TextUtils.isEmpty(appId) || existingIds.contains(appId)) {
                continue;
            }
            AppInfoOrder item = new AppInfoOrder();
            item.setAppId(appId);
            item.setAppOid(app.getOid());
            newOrders.add(item);
        }
        if (newOrders.isEmpty()) {
            return;
        }
        // Scans for the smallest localOrder instead of trusting list position, because the saved
        // list is not sorted here.
        int minLocalOrder = localOrders.get(0).getLocalOrder();
        for (AppInfoOrder order : localOrders) {
            if (order != null && order.getLocalOrder() < minLocalOrder) {
                minLocalOrder = order.getLocalOrder();
            }
        }
        // 本次新增集合内部保持 newApps 顺序，作为一个整体 prepend 到开头
        for (int i = 0; i < newOrders.size(); i++) {
            // Example: a minimum of 0 and new apps [X, Y] give X -1 and Y -2. Every new value is
            // therefore below every existing order.
            newOrders.get(i).setLocalOrder(minLocalOrder - 1 - i);
        }
        List<AppInfoOrder> merged = new ArrayList<>(newOrders);
        // merged places the new entries before the old ones in the JSON array. Readers order
        // entries by localOrder, not by position.
        merged.addAll(localOrders);
        saveLocalSortByOrder(context, merged);
    }

}
