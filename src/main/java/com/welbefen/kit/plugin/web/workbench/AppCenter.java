package com.welbefen.kit.plugin.web.workbench;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.MXAllWorkBenchActivity;
import com.welbefen.kit.ui.appcenter.MXEditSubscribeAppActivity;
import com.welbefen.kit.ui.appcenter.MXSubscribeAppSortActivity;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatDatabase;

/**
 * 提供给H5调用的API
 */
class AppCenter {

    /**
     * Turns a list of app oids into the bare JSON array reply for the recent-use request, with no
     * code/msg envelope, unlike getCommonApps.
     */
    private void callBackRecentUseApps(Context context,
                                       int currentUserId,
                                       List<String> recentUseAppOidList,
                                       Callback callback) {
        // A null or empty oid list gives the literal "[]" without touching the database.
        if (recentUseAppOidList == null || recentUseAppOidList.isEmpty()) {
            if (callback != null) {
                callback.onResult("[]");
            }
            return;
        }
        List<AppInfo> appInfoList = new ArrayList<>();
        List<AppInfo> recentUseApps = new ArrayList<>();

        // Each oid is looked up for this user; oids with no stored app, or whose app is hidden,
        // are dropped, and the survivors keep the order of the oid list.
        for (int i = 0; i < recentUseAppOidList.size(); i++) {
            String appOid = recentUseAppOidList.get(i);
            AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo(currentUserId, appOid);
            if (appInfo != null) {
                if (!appInfo.isHidden()) {
                    appInfoList.add(appInfo);
                }
            }
        }

        for (int i = 0; i < appInfoList.size(); i++) {
            recentUseApps.add(appInfoList.get(i));
        }

        // The result may be an empty array when every oid was dropped; the caller still gets "[]"
        // in that case.
        JSONArray appDataJsonArray = parseAppDataJsonArray(context, currentUserId, recentUseApps);
        if (callback != null) {
            callback.onResult(appDataJsonArray.toJSONString());
        }
    }

    /**
     * Builds one JSON object per app with appId, appIconUrl, appName, unreadCount,
     * isDefaultInstall and isCommonUse, skipping null entries and keeping list order.
     */
    @NonNull
    private JSONArray parseAppDataJsonArray(Context context, int currentUserId, List<AppInfo> recentUseApps) {
        JSONArray recentUseAppJsonArray = new JSONArray();
        for (AppInfo appInfo : recentUseApps) {
            if (appInfo == null) {
                continue;
            }
            String app_id = appInfo.getApp_id();
            String avatar_url = appInfo.getAvatar_url();
            String appName = appInfo.getName();
            boolean isDefaultInstall = appInfo.isIs_default_install();
            // isCommonUse is true only when the stored flag is exactly "Y"; null, "N" or any other
            // value give false.
            boolean isCommonUse = TextUtils.equals(appInfo.getCommonUse(), "Y");
            // The unread count is read from preferences per app id and per user identity, so the
            // same app can show different counts for different identities.
            int appUnreadCount = MXPreferenceEngine
                    .getInstance(context)
                    .getAppUnreadCount(
                            appInfo.getApp_id(),
                            currentUserId);
            JSONObject recentUseAppJson = new JSONObject();
            recentUseAppJson.put("appId", app_id);
            recentUseAppJson.put("appIconUrl", avatar_url);
            recentUseAppJson.put("appName", appName);
            recentUseAppJson.put("unreadCount", appUnreadCount);
            recentUseAppJson.put("isDefaultInstall", isDefaultInstall);
            recentUseAppJson.put("isCommonUse", isCommonUse);
            recentUseAppJsonArray.add(recentUseAppJson);
        }
        return recentUseAppJsonArray;
    }

    /**
     * Builds the categorised app list: one {"tabName","apps"} object per non-empty category,
     * followed by one "others" tab.
     */
    @NonNull
    private JSONArray querySurplusApps(Context context,
                                       int currentUserId,
                                       int recentUseAppsCount) {
        List<AppInfo> allApps2 = ChatDatabase
                .getInstance(context)
                .getApps2(currentUserId);
        // This is the only path that returns an empty array, because the others tab is appended on
        // every other path; getSurplusAppInfo relies on that emptiness to decide on a server
        // fetch.
        if (allApps2.isEmpty()) {
            return new JSONArray();
        }
        List<AppInfo> assembleData = new ArrayList<>();
        // 遍历所有的应用，找出类型为0的应用分类
        for (AppInfo appInfo : allApps2) {
            if (appInfo != null && appInfo.getType() == 0) {
                assembleData.add(appInfo);
            }
        }

        // 排序
        Collections.sort(assembleData, (o1, o2) -> {
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return -1;
            }
            // Sorts categories by app_order, largest first: orders 1, 5, 3 come out as 5, 3, 1.
            int app_order = o1.getApp_order();
            return o2.getApp_order() - app_order;
        });

        JSONArray assembleDataJSONArray = new JSONArray();

        // 循环查找应用分类，如果分类里面有应用，就加入集合。如果一个分类中，都找不到应用，这个分类就不能显示出来
        for (AppInfo category : assembleData) {
            if (category == null) {
                continue;
            }
            // The tab object is built before the app checks, but it is added to the result only
            // after the category yields at least one visible app.
            String tabName = category.getName();
            JSONObject tabNameAndTabAppsData = new JSONObject();
            tabNameAndTabAppsData.put("tabName", tabName);

            List<String> apps = category.getApps();
            if (apps == null || apps.isEmpty()) {
                continue;
            }
            StringBuilder appSqlLite = new StringBuilder();
            for (int i = 0; i < apps.size(); i++) {
                String appOid = apps.get(i);
                // Only non-empty, all-digit oids go into the comma-separated list: ["12", "",
                // "ab", "7"] becomes "12, 7".
                if (TextUtils.isEmpty(appOid) || !TextUtils.isDigitsOnly(appOid)) {
                    continue;
                }
                // The separator goes before every entry except the first, so no leading or
                // trailing comma appears.
                if (appSqlLite.length() != 0) {
                    appSqlLite.append(", ");
                }
                if (!TextUtils.isEmpty(appOid)) {
                    appSqlLite.append(appOid);
                }
            }

            // The category's apps are fetched in one query from the joined oid string, then hidden
            // apps are filtered out of that same list.
            List<AppInfo> tabApps2 = ChatDatabase
                    .getInstance(context)
                    .queryAppsByOids(currentUserId,
                            appSqlLite);
            HandleAppCenterData
                    .getInstance()
                    .filterHideApps(context,
                            currentUserId,
                            tabApps2);
            // The emptiness check comes after hide filtering, so a category whose apps are all
            // hidden is left out like one with no apps.
            if (tabApps2.isEmpty()) {
                continue;
            }
            JSONArray tabAppsData = parseAppDataJsonArray(context, currentUserId, tabApps2);
            tabNameAndTabAppsData.put("apps", tabAppsData);
            assembleDataJSONArray.add(tabNameAndTabAppsData);
        }

        // The others tab uses a localized name and is appended even when it ends up with no apps.
        JSONObject restTabNameAndTabAppsData = new JSONObject();
        restTabNameAndTabAppsData
                .put("tabName",
                        context.getString(R.string.mx_app_category_others));

        // 其他应用
        List<AppInfo> otherApps = new ArrayList<>();
        // Others are apps whose type is not 0 and that belong to no category; category entries
        // themselves (type 0) are skipped.
        for (AppInfo appObject : allApps2) {
            if (appObject == null) {
                continue;
            }
            if (appObject.getType() == 0) {
                continue;
            }
            List<String> categories = appObject.getCategories();
            if (categories == null || categories.isEmpty()) {
                otherApps.add(appObject);
            }
        }
        HandleAppCenterData
                .getInstance()
                .filterHideApps(context,
                        currentUserId,
                        otherApps);
        // When a saved order exists, saved oids come first in saved order and the remaining others
        // follow in their stored order. For example, others with oids 3, 8, 5 and a saved order
        // ["5", "9", "3"] end up as 5, 3, 8; "9" matches nothing.
        List<String> restOrder = MXPreferenceEngine.getInstance(context).getAppStoreOthersOrder(currentUserId);
        if (!restOrder.isEmpty()) {
            List<AppInfo> apps = new ArrayList<>();
            for (String appId : restOrder) {
                for (AppInfo appInfo : otherApps) {
                    if (appInfo == null) {
                        continue;
                    }
                    long oid = appInfo.getOid();
                    String oidString = String.valueOf(oid);
                    // The saved order holds oid strings, so each app's numeric oid is turned into
                    // a string before comparing.
                    if (oidString.equals(appId)) {
                        // The contains check keeps an app from being added twice if its oid
                        // repeats in the saved order.
                        if (!apps.contains(appInfo)) {
                            apps.add(appInfo);
                            break;
                        }
                    }
                }
            }
            // Apps not named in the saved order are appended afterwards, so saving an order never
            // drops an app.
            for (AppInfo appInfo : otherApps) {
                if (appInfo != null) {
                    if (!apps.contains(appInfo)) {
                        apps.add(appInfo);
                    }
                }
            }
            otherApps = apps;
        }
        JSONArray restTabAppsData = parseAppDataJsonArray(context, currentUserId, otherApps);
        restTabNameAndTabAppsData.put("apps", restTabAppsData);
        assembleDataJSONArray.add(restTabNameAndTabAppsData);
        return assembleDataJSONArray;
    }

    /**
     * 获取常用应用数据
     * paramsJson: {"fromServer":true}
     */
    void getCommonApps(Context context,
                       String updatedParamsJsonString,
                       Callback callback) {

        // The reply envelope is shared by every path of this call; only the data field changes.
        JSONObject commonAppsDataJson = new JSONObject();
        commonAppsDataJson.put("code", 0);
        commonAppsDataJson.put("msg", "");

        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // With no logged-in identity, the reply is an empty data array and nothing is queried.
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            commonAppsDataJson.put("data", new JSONArray());
            if (callback != null) {
                callback.onResult(commonAppsDataJson.toJSONString());
            }
            return;
        }
        int currentUserId = currentUser.getCurrentIdentity().getId();

        // A missing, malformed or non-object params string leaves fromServer false, since parse
        // errors are swallowed.
        boolean fromServer = false;
        if (updatedParamsJsonString != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(updatedParamsJsonString);
                if (jsonObject != null) {
                    fromServer = jsonObject.getBooleanValue("fromServer");
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // The subscription limit is read once here and captured by both the local and the server
        // branches.
        int subscribeAppMaxNum =
                MXUIEngine
                        .getInstance()
                        .getAppCenterManager()
                        .getSubscribeAppMaxNum();

        List<AppInfo> subscribeAppList =
                ChatDatabase
                        .getInstance(context)
                        .queryCommonApps(currentUserId);
        // The server is used when the local common-app list is null or empty, or when the page
        // forces it with fromServer.
        if (subscribeAppList == null ||
                subscribeAppList.isEmpty()
                || fromServer) {
            AppCenterController
                    .getInstance()
                    .loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE,
                            currentUserId,
                            -1, new WBViewCallBack(context) {
                        @Override
                        public void failure(MXError mxError) {
                            // A server failure answers with an empty data array, even if local
                            // data existed and fromServer only forced the refresh.
                            super.failure(mxError);
                            commonAppsDataJson.put("data", new JSONArray());
                            if (callback != null) {
                                callback.onResult(commonAppsDataJson.toJSONString());
                            }
                        }

                        @Override
                        public void success(Object data) {
                            super.success(data);
                            List<AppInfo> serverSubscribedAppList
                                    = (List<AppInfo>) data;
                            // An empty server list answers with empty data and leaves the local
                            // store untouched.
                            if (serverSubscribedAppList == null
                                    || serverSubscribedAppList.isEmpty()) {
                                commonAppsDataJson.put("data", new JSONArray());
                                if (callback != null) {
                                    callback.onResult(commonAppsDataJson.toJSONString());
                                }
                                return;
                            }
                            // The sync and the database reread run inside the runOnWorker task, so
                            // the callback on this path fires from that task rather than from the
                            // network callback.
                            ThreadHelper.runOnWorker(() -> {
                                HandleAppCenterData
                                        .getInstance()
                                        .syncLocalSubscribeApp(
                                                getContext(),
                                                currentUserId,
                                                serverSubscribedAppList);
                                // The list is reread from the database after syncing, so the reply
                                // reflects the stored result rather than the raw server list.
                                List<AppInfo> subscribeAppList =
                                        ChatDatabase
                                                .getInstance(getContext())
                                                .queryCommonApps(currentUserId);
                                // Only this server path applies filterCategoryApps before hide
                                // filtering and sorting; the local path below skips it.
                                HandleAppCenterData
                                        .getInstance()
                                        .filterCategoryApps(subscribeAppList)
                                        .filterHideApps(
                                                getContext(),
                                                currentUserId,
                                                subscribeAppList)
                                        .sortAppListFromLocal(
                                                getContext(),
                                                currentUserId,
                                                subscribeAppList,
                                                subscribeAppMaxNum
                                        );

                                JSONArray subscribeAppJsonArray = parseAppDataJsonArray(context, currentUserId, subscribeAppList);
                                commonAppsDataJson.put("data", subscribeAppJsonArray);
                                if (callback != null) {
                                    callback.onResult(commonAppsDataJson.toJSONString());
                                }
                            });
                        }
                    });
            return;
        }
        // Local path: hidden apps are filtered and the list is sorted with the subscription limit,
        // then answered at once.
        HandleAppCenterData
                .getInstance()
                .filterHideApps(
                        context,
                        currentUserId,
                        subscribeAppList)
                .sortAppListFromLocal(
                        context,
                        currentUserId,
                        subscribeAppList,
                        subscribeAppMaxNum
                );
        JSONArray subscribeAppJsonArray = parseAppDataJsonArray(context, currentUserId, subscribeAppList);
        commonAppsDataJson.put("data", subscribeAppJsonArray);
        if (callback != null) {
            callback.onResult(commonAppsDataJson.toJSONString());
        }
    }

    /**
     * 获取最近常用应用数据
     * paramsJson: {"fromServer":true}
     */
    void getRecentUseApps(Context context,
                          String paramsJson,
                          Callback callback) {

        UserAccount currentUser =
                MXCacheManager
                        .getInstance()
                        .getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        int currentUserId = currentUser.getCurrentIdentity().getId();
        // fromServer defaults to false, and any parse error keeps that default.
        boolean bFromServer = false;
        if (paramsJson != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(paramsJson);
                if (jsonObject != null) {
                    bFromServer = jsonObject.getBooleanValue("fromServer");
                }
            } catch (Exception e) {
                // ignore exception
            }
        }
        // The recent-use oids are kept in preferences per identity, and this local copy decides
        // whether the server is asked.
        List<String> recentUseAppOidList = MXPreferenceEngine.getInstance(context).getAppStoreLocalRecentUse(currentUserId);

        if (recentUseAppOidList == null
                || recentUseAppOidList.isEmpty()
                || bFromServer) {
            AppCenterService service = new AppCenterService();
            service.requestRecentUseAppOidList(new WBViewCallBack(context) {
                @Override
                public void success(Object data) {
                    super.success(data);
                    JSONArray dataJSONArray = (JSONArray) data;
                    if (dataJSONArray != null) {
                        // A non-null server array replaces the stored recent-use list as its JSON
                        // text; a null result leaves the previous list in place.
                        MXPreferenceEngine.getInstance(context).saveAppStoreLocalRecentUse(
                                currentUserId,
                                dataJSONArray.toJSONString());
                    }
                    // The list is read back from preferences after saving, so the reply uses the
                    // stored form, or the old list when nothing was saved.
                    List<String> localRecentUseAppOidList = MXPreferenceEngine
                            .getInstance(context)
                            .getAppStoreLocalRecentUse(currentUserId);
                    callBackRecentUseApps(context, currentUserId, localRecentUseAppOidList, callback);
                }

                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                    // On failure the reply falls back to the list read before the request, which
                    // gives "[]" if it was empty.
                    callBackRecentUseApps(context, currentUserId, recentUseAppOidList, callback);
                }
            });
        }else {
        callBackRecentUseApps(context, currentUserId, recentUseAppOidList, callback);
    }
    }

    /**
     * 获取剩余的应用数据
     * paramsJson: {"fromServer":true,"recentUseAppsCount":5}
     * */
    void getSurplusAppInfo(Context context,
                           String updatedParamsJsonString,
                           Callback callback) {
        UserAccount currentUser =
                MXCacheManager
                        .getInstance()
                        .getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            if (callback != null) {
                callback.onResult("[]");
            }
            return;
        }
        int currentUserId = currentUser.getCurrentIdentity().getId();
        // The params may carry fromServer and recentUseAppsCount; both keep their defaults of
        // false and 0 when the params are missing or malformed.
        boolean forceSync = false;
        int recentUseAppsCount = 0;
        if (updatedParamsJsonString != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(updatedParamsJsonString);
                if (jsonObject != null) {
                    forceSync = jsonObject.getBooleanValue("fromServer");
                    recentUseAppsCount = jsonObject.getIntValue("recentUseAppsCount");
                }
            } catch (Exception e) {
                // ignore exception
            }
        }

        // The local result is built first so it can be answered directly or used as the fallback
        // when loading fails.
        JSONArray appsData = querySurplusApps(context, currentUserId, recentUseAppsCount);

        // A server load happens when no apps are stored at all (the only empty case of
        // querySurplusApps) or when fromServer forces it.
        if (appsData.isEmpty() || forceSync) {
            // A final copy is needed because the anonymous callbacks below can only capture
            // effectively final locals, and recentUseAppsCount is reassigned above.
            int finalRecentUseAppsCount = recentUseAppsCount;
            AppCenterService service = new AppCenterService();
            service.loadAllApps(new WBViewCallBack(context) {
                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                    // If loading all apps fails, the page gets the local result computed before
                    // the request.
                    if (callback != null) {
                        callback.onResult(appsData.toJSONString());
                    }
                }

                @Override
                public void updateDbComplete(Object data) {
                    // After the app database update, the recent-use oids are refreshed too; the
                    // surplus list is then queried again from the updated database whether that
                    // request succeeds or fails.
                    super.updateDbComplete(data);
                    // 获取最近的常用应用
                    new AppCenterService().requestRecentUseAppOidList(new WBViewCallBack(context) {
                        @Override
                        public void success(Object data) {
                            super.success(data);
                            JSONArray dataJSONArray = (JSONArray) data;
                            if (dataJSONArray != null) {
                                // The server's recent-use array is stored as JSON text for this
                                // identity before the surplus list is rebuilt.
                                MXPreferenceEngine.getInstance(context).saveAppStoreLocalRecentUse(
                                        currentUserId,
                                        dataJSONArray.toJSONString());
                            }

                            JSONArray appsData = querySurplusApps(context, currentUserId, finalRecentUseAppsCount);
                            MXLog.log("mxdebug", "[AppCenterService][getSurplusAppInfo] apps: " + appsData.toString());
                            if (callback != null) {
                                callback.onResult(appsData.toJSONString());
                            }
                        }

                        @Override
                        public void failure(MXError mxError) {
                            super.failure(mxError);
                            // A failed recent-use request still answers with a fresh query,
                            // because the app database was already updated.
                            JSONArray apps2 = querySurplusApps(context, currentUserId, finalRecentUseAppsCount);
                            if (callback != null) {
                                callback.onResult(apps2.toJSONString());
                            }
                        }
                    });
                }
            });
            return;
        }
        if (callback != null) {
            callback.onResult(appsData.toJSONString());
        }
    }

    void launchApp(Context context,
                   String params) {
        // Null or malformed params, or any launch error, end in the catch below, and nothing is
        // launched.
        try {
            JSONObject jsonObject = JSON.parseObject(params);
            String appId = jsonObject.getString("appId");
            String param = jsonObject.getString("param");
            NativeOperation nativeOperation = new NativeOperation();
            String launchAppUrl = "launchApp://" + appId;
            if (!TextUtils.isEmpty(param)) {
                launchAppUrl += "?" + param;
            }
            nativeOperation.construct(launchAppUrl);
            nativeOperation.setScenarioId(1302);
            UrlAppLaunchHelper
                    .getInstance()
                    .launchAnyUrl(context,
                            nativeOperation,
                            launchAppUrl,
                            null,
                            false);
        } catch (Exception e) {
            // ignore exception
        }
    }

    void openAppSortPage(Context context) {
        MXSubscribeAppSortActivity.start(context);
    }

    void openEditAppPage(Context context) {
        MXEditSubscribeAppActivity.start(context);
    }

    /**
     * Opens the full workbench screen directly with an Intent instead of a start helper.
     */
    void openAllAppPage(Context context) {
        Intent intent = new Intent(context, MXAllWorkBenchActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity;
        // setFlags replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds the app named by appId to the user's common apps and answers {"onSuccess":"true"} or
     * {"onSuccess":"false"}, with string values rather than booleans.
     */
    void subscribeApp(Context context,
                      String paramsJson,
                      Callback callback) {
        UserAccount currentUser =
                MXCacheManager
                        .getInstance()
                        .getCurrentUser();
        if (currentUser == null ||
                currentUser.getCurrentIdentity() == null) {
            return;
        }
        // 解析appId并查找对应的应用，出错时忽略
        try {
            JSONObject jsonObject = JSON.parseObject(paramsJson);
            String appId = jsonObject.getString("appId");
            int currentUserId = currentUser.getCurrentIdentity().getId();
            // The app is looked up with getAppInfo3 by the page's appId; an unknown app returns
            // without any reply.
            AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo3(currentUserId, appId);
            if (appInfo == null) {
                return;
            }
            // The configured subscription limit is passed so addCommonUseApp can report failure
            // through mxError.
            int maxNum = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();
            HandleAppCenterData
                    .getInstance()
                    .addCommonUseApp(context,
                            appInfo,
                            maxNum,
                            new MXCommonCallBack() {
                                @Override
                                public void mxError(Object data) {
                                    if (callback != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("onSuccess", "false");
                                        callback.onResult(jsonObject.toJSONString());
                                    }
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    if (callback != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("onSuccess", "true");
                                        callback.onResult(jsonObject.toJSONString());
                                    }
                                }
                            });
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Removes the app named by appId from the common apps; the reply arrives only through the
     * callback handed to showDeleteDialog, in the same onSuccess string shape as subscribeApp.
     */
    void unsubscribeApp(Context context,
                        String paramsJson,
                        Callback callback) {
        UserAccount currentUser =
                MXCacheManager
                        .getInstance()
                        .getCurrentUser();
        if (currentUser == null ||
                currentUser.getCurrentIdentity() == null) {
            return;
        }
        // 解析appId并查找对应的应用，出错时忽略
        try {
            JSONObject jsonObject = JSON.parseObject(paramsJson);
            String appId = jsonObject.getString("appId");
            int currentUserId = currentUser.getCurrentIdentity().getId();
            // An unknown appId returns without any reply, and so does any parse error caught
            // below.
            AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo3(currentUserId, appId);
            if (appInfo == null) {
                return;
            }
            HandleAppCenterData
                    .getInstance()
                    .showDeleteDialog(context,
                            appInfo,
                            new MXCommonCallBack() {
                                @Override
                                public void mxError(Object data) {
                                    if (callback != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("onSuccess", "false");
                                        callback.onResult(jsonObject.toJSONString());
                                    }
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    if (callback != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("onSuccess", "true");
                                        callback.onResult(jsonObject.toJSONString());
                                    }
                                }
                            });
        } catch (Exception e) {
            // ignore exception
        }
    }
}
