/*
 * Fetches and updates app store data for the app center. Each public method fills a
 * RequestBuilder2 with the HTTP method, interface, query pairs and auth flags, then does one of
 * two things. Most hand it to a RequestExecutor with an ApiCallback that turns the JSON reply into
 * AppInfo, AppUpgradeInfo, banner or workbench beans for the given WBViewCallBack. The sync*
 * methods and requestWorkbenchList instead call MXHttpClient.requestSafely on the caller's thread
 * and throw MXException when it returns an MXError. loadAllApps and loadCurrentNetworkApps also
 * reconcile the reply with apps stored in ChatDatabase, write ordering and recent-use lists
 * through MXPreferenceEngine, and send refresh broadcasts.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AllAppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ChatDatabase;
import unnamed.DateUtils2;
import unnamed.MXHttpClient;
import unnamed.RequestBuilder2;
import unnamed.RequestExecutor;

/**
 * The parse pool is the only instance state, so one instance can serve many overlapping requests.
 * Handlers that need the user read it from MXCacheManager when the reply arrives, not when the
 * request was sent.
 */
public class AppCenterService{


    /**
     * A fixed pool of three threads, created per service instance. Only loadAllApps submits to it,
     * two tasks per call. Extra tasks from overlapping loads queue until a thread is free, and
     * loadAllApps blocks on its latch until its own pair has run.
     */
    private Executor parseAppInfoExecutor=Executors.newFixedThreadPool(3);

    /**
     * Converts each entry of the categories array into an AppInfo with category-only fields (id,
     * name, depth, bundled_install and the list of child app ids) and appends it to the caller's
     * list, in array order.
     */
    class CategoryParseTask implements Runnable{

        private CountDownLatch latch;
        private JSONArray categories;
        /**
         * The caller's list. This task is its only writer, and loadAllApps reads it only after
         * latch.await returns; the latch's happens-before guarantee makes the additions visible to
         * that thread.
         */
        private List<AppInfo> apps;
        private UserAccount user;

        /**
         * The latch is shared with one AppParseTask, and each task counts it down exactly once,
         * when its whole loop has finished or has thrown. That is why loadAllApps creates the latch
         * with a count of 2.
         */
        CategoryParseTask(CountDownLatch latch, List<AppInfo> apps, JSONArray categories, UserAccount user) {
            this.latch = latch;
            this.apps = apps;
            this.categories = categories;
            this.user = user;
        }

        @Override
        public void run() {
            try {
            // If categories is null or an entry cannot be read, the exception leaves the loop and
            // the finally block still counts down. loadAllApps then carries on with the categories
            // appended so far.
            for (int i = 0; i < categories.size(); i++) {
                AppInfo info = new AppInfo();
                JSONObject jsonObject = categories.getJSONObject(i);
                info.setApp_id(jsonObject.getString("app_id"));
                info.setOid(jsonObject.getIntValue("id"));
                info.setName(jsonObject.getString("name"));
                info.setDescription(jsonObject.getString("description"));
                info.setNetwork_id(jsonObject.getIntValue("network_id"));
                info.setAvatar_url(jsonObject.getString("avatar_url"));
                info.setApp_order(jsonObject.getIntValue("display_order"));
                // The owner id comes from the UserAccount passed in, not from a fresh cache read,
                // so every entry of one load carries the same identity even if the cached user
                // changes during parsing.
                info.setCurrent_user_id(user.getCurrentIdentity().getId());
                try {
                    // A failure while reading or applying depth is only logged. The category is
                    // still built and added, with depth left at the AppInfo default.
                    info.setDepth(jsonObject.getInteger("depth"));
                } catch (Exception e) {
                    MXLog.log("apps", "[AppCenterService][loadAllApps] set depth exception");
                }
                info.setBundled_install(jsonObject.getBooleanValue("bundled_install"));
                List<String> tmp_apps = new ArrayList<>();
                JSONArray json_apps = jsonObject.getJSONArray("apps");

                // When the category has no apps array, the category gets an empty list, never
                // null.
                if (json_apps != null) {
                    for (int j = 0; j < json_apps.size(); j++) {
                        tmp_apps.add(json_apps.getString(j));
                    }
                }
                info.setApps(tmp_apps);
                apps.add(info);
            }
            } finally {
                // Runs on success and on failure alike; without it latch.await in loadAllApps
                // would wait forever.
                latch.countDown();
            }
        }
    }

    /**
     * Converts each entry of the apps array into a full AppInfo with launch, version, package,
     * flipper, category and network fields. It then trims addedOids in place to the ids that
     * really appear among the parsed apps.
     */
    class AppParseTask implements Runnable{

        private CountDownLatch latch;
        private List<AppInfo> apps;
        private JSONArray appsJson;
        private UserAccount user;
        /**
         * Shared with loadAllApps, which filled it from the reply's added array and reads it again
         * after the latch. This task reads it for every entry and rewrites it at the end, so no
         * other task may touch it meanwhile.
         */
        private List<String> addedOids;

        AppParseTask(CountDownLatch latch, List<AppInfo> apps, JSONArray json_apps, UserAccount user, List<String> addedOids) {
            this.latch = latch;
            this.apps = apps;
            this.appsJson = json_apps;
            this.user = user;
            this.addedOids=addedOids;
        }

        @Override
        public void run() {
            try {
            for (int i = 0; i < appsJson.size(); i++) {
                AppInfo info = new AppInfo();
                JSONObject jsonObject = appsJson.getJSONObject(i);
                // 就算设置字段和api定义的对应关系
                info.setType(jsonObject.getIntValue("type"));

                info.setApp_id(jsonObject.getString("app_id"));

                info.setOid(jsonObject.getIntValue("id"));
                // 是否常用
                if (!addedOids.contains(String.valueOf(info.getOid()))) {
                    info.setCommonUse("N");
                }

                info.setName(jsonObject.getString("name"));
                info.setDescription(jsonObject.getString("description"));
                info.setNetwork_id(jsonObject.getIntValue("network_id"));
                info.setAvatar_url(jsonObject.getString("avatar_url"));
                info.setApp_order(jsonObject.getIntValue("display_order"));
                info.setCurrent_user_id(user.getCurrentIdentity().getId());
                // A missing auth_enable gives null from getBoolean, and the app is then stored as
                // not auth-enabled.
                if (jsonObject.getBoolean("auth_enable") != null) {
                    info.setAuth_enable(jsonObject.getBoolean("auth_enable"));
                } else {
                    info.setAuth_enable(false);
                }
                info.setAndroid_launcher(jsonObject.getString("android_launcher"));
                // getBooleanValue and getIntValue give false and 0 for absent keys, so a missing
                // is_default_install, display_order or version_code reads as false or 0 rather
                // than failing.
                info.setIs_default_install(jsonObject.getBooleanValue("is_default_install"));
                info.setPackage_name(jsonObject.getString("package_name"));
                info.setUpgrade_info_url(jsonObject.getString("upgrade_info_url"));
                info.setUrl(jsonObject.getString("url"));
                info.setVersion(jsonObject.getString("version"));
                info.setVersion_code(jsonObject.getIntValue("version_code"));

                info.setShow_in_flipper(jsonObject.getIntValue("show_in_flipper"));
                info.setFlipper_avatar_url(jsonObject.getString("flipper_avatar_url"));
                try {
                    // A failure while reading or applying hidden is logged and the entry keeps the
                    // AppInfo default, so one bad flag does not drop the app.
                    info.setHidden(jsonObject.getBoolean("hidden"));
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                List<String> categories = new ArrayList<String>();
                JSONArray jaCategories = jsonObject.getJSONArray("categories");
                // Without a categories array, setCategories is never called. The later "others"
                // step in loadAllApps then sees whatever AppInfo holds by default and checks it
                // for null as well as emptiness.
                if (jaCategories != null) {
                    for (int j = 0; j < jaCategories.size(); j++) {
                        categories.add(jaCategories.getString(j));
                    }
                    info.setCategories(categories);
                }
                info.setMax_version_fingerprint(jsonObject.getString("max_version_fingerprint"));
                // The size arrives as a string. "20480" becomes 20480L. A value such as "12.5"
                // throws NumberFormatException, which is logged, and the size is left unset; an
                // empty or null string skips parsing.
                String mxSize = jsonObject.getString("max_version_size");
                if (!TextUtils.isEmpty(mxSize)) {
                    try {
                        info.setMax_version_size(Long.parseLong(mxSize));
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                // 字段：intranet_enable、internet_enable
                boolean intranet_enable = true;
                try {
                    intranet_enable = jsonObject.getBoolean("intranet_enable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                boolean internet_enable = true;
                try {
                    internet_enable = jsonObject.getBoolean("internet_enable");
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                info.setIntranet_enable(intranet_enable);
                info.setInternet_enable(internet_enable);
                apps.add(info);
            }

            // Keeps only ids that occur among the parsed apps, in app order rather than the added
            // order. Example: added ["5","9","12"] and apps with ids 9 then 5 leave addedOids as
            // ["9","5"].
            List<String> next = new ArrayList<>();
            for (AppInfo appInfo : apps) {
                String oid = String.valueOf(appInfo.getOid());
                if (addedOids.contains(oid)) {
                    next.add(oid);
                }
            }
            // Cleared and refilled rather than replaced, because loadAllApps holds the same list
            // object and reads the trimmed content after the latch.
            addedOids.clear();
            addedOids.addAll(next);
            } finally {
                // Counted down even if parsing threw, so loadAllApps never hangs on this task.
                latch.countDown();
            }
        }
    }

    /**
     * Builds one AppInfo from an app detail object with the same field rules as AppParseTask,
     * marks it not common, and writes it to ChatDatabase before returning it. Both
     * requestAppInfoByAppId and syncAppInfoByAppId go through it, so both persist the result.
     */
    private AppInfo handleAppInfoResult(Context mContext, JSONObject jsonObject) {
        // The current user and its identity are dereferenced below to set current_user_id, so this
        // needs a logged-in user with an identity.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();

        AppInfo appInfo = new AppInfo();
        appInfo.setType(jsonObject.getIntValue("type"));
        appInfo.setApp_id(jsonObject.getString("app_id"));
        appInfo.setOid(jsonObject.getIntValue("id"));

        appInfo.setCommonUse("N");//默认都为非常用
        appInfo.setName(jsonObject.getString("name"));
        appInfo.setDescription(jsonObject.getString("description"));

        appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
        appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
        appInfo.setApp_order(jsonObject.getIntValue("display_order"));

        appInfo.setCurrent_user_id(user.getCurrentIdentity().getId());

        if (jsonObject.getBoolean("auth_enable") != null) {
            appInfo.setAuth_enable(jsonObject.getBoolean("auth_enable"));
        } else {
            appInfo.setAuth_enable(false);
        }
        appInfo.setAndroid_launcher(jsonObject.getString("android_launcher"));
        appInfo.setIs_default_install(jsonObject.getBooleanValue("is_default_install"));
        appInfo.setPackage_name(jsonObject.getString("package_name"));
        appInfo.setUpgrade_info_url(jsonObject.getString("upgrade_info_url"));
        appInfo.setUrl(jsonObject.getString("url"));
        appInfo.setVersion(jsonObject.getString("version"));
        appInfo.setVersion_code(jsonObject.getIntValue("version_code"));

        appInfo.setShow_in_flipper(jsonObject.getIntValue("show_in_flipper"));
        appInfo.setFlipper_avatar_url(jsonObject.getString("flipper_avatar_url"));

	    try
	    {
		    appInfo.setHidden(jsonObject.getBoolean("hidden"));
	    } catch (Exception e)
	    {
		    MXLog.e("mx_app_warning",e);
	    }

        List<String> categories = new ArrayList<String>();
        JSONArray jaCategories = jsonObject.getJSONArray("categories");
        if (jaCategories != null) {
            for (int j = 0; j < jaCategories.size(); j++) {
                categories.add(jaCategories.getString(j));
            }
            appInfo.setCategories(categories);
        }
        appInfo.setMax_version_fingerprint(jsonObject.getString("max_version_fingerprint"));
        String mxSize = jsonObject.getString("max_version_size");
        if (!TextUtils.isEmpty(mxSize)) {
            try {
                appInfo.setMax_version_size(Long.parseLong(mxSize));
            } catch (Exception e) {
                MXLog.e("mx_app_warning",e);
            }
        }
        // 字段：intranet_enable、internet_enable
        boolean intranet_enable = true;
        try
        {
	        intranet_enable = jsonObject.getBoolean("intranet_enable");
        } catch (Exception e)
        {
	        MXLog.e("mx_app_warning",e);
        }
        boolean internet_enable = true;
        try
        {
	        internet_enable = jsonObject.getBoolean("internet_enable");
        } catch (Exception e)
        {
	        MXLog.e("mx_app_warning",e);
        }
        appInfo.setIntranet_enable(intranet_enable);
        appInfo.setInternet_enable(internet_enable);

        List<AppInfo> appInfos = new ArrayList<>();
        appInfos.add(appInfo);
        // Persisted as a one-element list, which saveAppInfos expects. The call runs on whatever
        // thread delivered the reply.
        ChatDatabase.getInstance(mContext).saveAppInfos(appInfos);
        return appInfo;
    }

    /**
     * Turns an upgrade reply into an AppUpgradeInfo. Details are filled in only when the server's
     * version_code is strictly greater than the local one; otherwise the bean is returned as
     * freshly constructed.
     */
    private AppUpgradeInfo handleAppUpgradeInfo(Object result, int version_code) {

        AppUpgradeInfo appInfo = new AppUpgradeInfo();

        if (result != null) {
            JSONObject jsonObject = (JSONObject) result;
            int new_version_code = jsonObject.getIntValue("version_code");

            // Example: local 12, server 15 gives needUpgrade true with all fields. Server 12, or a
            // missing version_code that reads as 0, returns the plain new bean. A null result also
            // returns it.
            if (new_version_code > version_code) {

                appInfo.setNeedUpgrade(true);

                appInfo.setApp_name(jsonObject.getString("app_name"));

                String updateTime = jsonObject.getString("created_at");

                // created_at is passed to DateUtils2.reformatIsoString with the pattern yyyy-M-d.
                appInfo.setUpdateTime(DateUtils2.reformatIsoString(updateTime, "yyyy-M-d"));

                appInfo.setSize(jsonObject.getLongValue("size"));

                appInfo.setFingerprint(jsonObject.getString("fingerprint"));

                appInfo.setVersion(jsonObject.getString("version"));

                appInfo.setVersion_code(new_version_code);

                appInfo.setDescription(jsonObject.getString("description"));

                appInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));

                appInfo.setApp_id(jsonObject.getString("app_id"));

                //获取自动升级标志
                boolean mendatory_upgrade = jsonObject
		                .getBooleanValue("mandatory_upgrade");

                appInfo.setMandatoryUpgrade(mendatory_upgrade);

                // Smart upgrade data is taken only when smart_url is present and not empty; then
                // smart_size is read and smartUpgrade is set true.
                if (jsonObject.getString("smart_url")!=null&&!"".equals(jsonObject.getString("smart_url")))
                {
                    appInfo.setSmart_url(jsonObject.getString("smart_url"));
                    appInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                    appInfo.setSmartUpgrade(true);
                }
            }
        }
        return appInfo;
    }

    /**
     * Shorthand for the four-argument AddApp, always sending full as false.
     */
    public void AddApp(String app_id, int app_order, final WBViewCallBack callback) {
       AddApp(app_id,app_order,false,callback);
    }

    /**
     * Sends a DELETE with appId placed into the interface through insertParam. The request carries
     * no params, headers or entity.
     */
    public void deleteApp(final String appId, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.DELETE);
        builder.setParams(null);
        builder.setInterface(MXInterface.APPSTORE_APPS_MINE_DELETE.insertParam(appId));
        builder.setHeaders(null);
        builder.setEntity(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                // The local app config is removed only when a user with an identity is cached. The
                // success is forwarded either way, after the removal so listeners see updated
                // local state.
                if (MXCacheManager.getInstance().getCurrentUser() != null && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()!=null) {
                    //删除我的应用内存中的常用应用数据
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    int userId = currentUser.getCurrentIdentity().getId();
                    AppCenterController.getInstance().removeAppconfig(appId, userId);
                }
                mCallBack.success(data);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * Fetches the list of upgrade records for an app id and delivers a List of AppUpgradeInfo, or
     * null when the reply is null.
     */
    public void getAppAutoUpdateInfo(String app_id, final WBViewCallBack callback) {
        RequestBuilder2 mRequestBuilder2 = new RequestBuilder2();
        try {
            // The id is URL-encoded before it goes into the interface path, so "a b" becomes
            // "a+b". If encoding throws, the raw id is used and the error is logged.
            app_id = URLEncoder.encode(app_id, "UTF-8");
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }

        mRequestBuilder2.setMethod(MXMethod.GET);
        mRequestBuilder2.setParams(null);
        mRequestBuilder2.setInterface(MXInterface.APPSTORE_UPDATE_INFO_LIST.insertParam(app_id));
        mRequestBuilder2.setHeaders(null);
        mRequestBuilder2.setEntity(null);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(data);
                    return;
                }
                JSONArray json_data = (JSONArray) data;
                List<AppUpgradeInfo> appUpgradeInfos = new ArrayList<AppUpgradeInfo>();
                for (int i = 0; i < json_data.size(); i++) {
                    JSONObject jsonObject = json_data.getJSONObject(i);
                    AppUpgradeInfo appInfo = new AppUpgradeInfo();
                    // Every entry the server lists is marked as needing an upgrade. Unlike
                    // handleAppUpgradeInfo, no version comparison happens here.
                    appInfo.setNeedUpgrade(true);
                    appInfo.setApp_name(jsonObject.getString("app_name"));
                    String updateTime = jsonObject.getString("created_at");
                    appInfo.setUpdateTime(DateUtils2.reformatIsoString(updateTime, "yyyy-M-d"));

                    appInfo.setSize(jsonObject.getLongValue("size"));

                    appInfo.setFingerprint(jsonObject.getString("fingerprint"));

                    appInfo.setVersion(jsonObject.getString("version"));

                    appInfo.setVersion_code(jsonObject.getIntValue("version_code"));

                    appInfo.setDescription(jsonObject.getString("description"));

                    appInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));

                    appInfo.setApp_id(jsonObject.getString("app_id"));

                    //获取自动升级标志
                    boolean mendatory_upgrade = jsonObject
				                    .getBooleanValue("mandatory_upgrade");
                    appInfo.setMandatoryUpgrade(mendatory_upgrade);

                    // As in handleAppUpgradeInfo, smart fields are filled only for a non-empty
                    // smart_url.
                    if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                        appInfo.setSmart_url(jsonObject.getString("smart_url"));
                        appInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                        appInfo.setSmartUpgrade(true);
                    }

                    appUpgradeInfos.add(appInfo);

                }
                mCallBack.success(appUpgradeInfos);

            }
        };
        apiCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(mRequestBuilder2);
    }

    /**
     * 获取AppSSOToken
     */
    public void getAppSSOToken(String app_id, WBViewCallBack callback) {

        // A token is cached under the current identity id and the app id before the callback gets
        // it. A null reply or an empty token gives success(null) and caches nothing.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                JSONObject json_data = (JSONObject) data;
                String sso_token = null;
                if (json_data != null) {
                    sso_token = json_data.getString("sso_token");
                    if (sso_token == null || "".equals(sso_token)) {
                        mCallBack.success(null);
                        return;
                    }

                    // The user is read when the reply arrives; if nobody is logged in by then, the
                    // token is neither cached nor delivered.
                    UserAccount userAccount = MXCacheManager.getInstance()
                            .getCurrentUser();


                    if (userAccount == null) {
                        return;
                    }

                    int current_user_id = userAccount.getCurrentIdentity()
                            .getId();

                    MXCacheManager.getInstance().cacheAppSSOToken(
                            current_user_id, app_id, sso_token);
                    mCallBack.success(sso_token);
                } else {
                    mCallBack.success(null);
                }
            }
        };

        RequestBuilder2 builder = new RequestBuilder2();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // app_id is sent as a POST parameter, not in the path.
        nameValuePairs.add(new BasicNameValuePair("app_id", app_id));

        builder.setHeaders(null);
        builder.setEntity(null);

        builder.setParams(nameValuePairs);

        builder.setMethod(MXMethod.POST);
        builder.setInterface(MXInterface.APP_SSO_TOKEN);


        apiCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * 获取应用升级信息
     */
    public void getAppUpgradeInfo(String app_id, final int version_code, WBViewCallBack callBack) {

        // version_code goes as a query parameter and app_id into the interface path.
        // handleAppUpgradeInfo later compares the reply against the same version_code, captured as
        // final for the callback.
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("version_code", String
                .valueOf(version_code)));

        builder.setParams(nameValuePairs);

        builder.setInterface(MXInterface.COMMON_SERVER_REQUEST.insertParam(app_id));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                // Delivers an AppUpgradeInfo even for a null reply; callers tell the cases apart
                // through needUpgrade.
                mCallBack.success(handleAppUpgradeInfo(data, version_code));
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * 获取可自动更新应用列表
     */
    public void getNoauthAppUpdateInfos(String app_id, final WBViewCallBack callback) {

        // Same reply shape and parsing as getAppAutoUpdateInfo, but sent on a different interface
        // without user auth, with the kit's client id instead.
        RequestBuilder2 mRequestBuilder2 = new RequestBuilder2();
        try {
            app_id = URLEncoder.encode(app_id, "UTF-8");
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }

        mRequestBuilder2.setMethod(MXMethod.GET);
        mRequestBuilder2.setParams(null);
        mRequestBuilder2.setInterface(MXInterface.APPSTORE_NOAUTH_UPDATE_INFO_LIST.insertParam(app_id));

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The client id comes from the kit configuration. This list replaces the null params set a
        // few lines earlier, so client_id is the only query parameter.
        nameValuePairs.add(new BasicNameValuePair("client_id", MXKit.getInstance().getKitConfiguration().getAppClientId()));

        mRequestBuilder2.setParams(nameValuePairs);
        mRequestBuilder2.setHeaders(null);
        mRequestBuilder2.setEntity(null);
        // Marks the request as needing no user auth, so it can run before login.
        mRequestBuilder2.setNoAuth(true);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(data);
                    return;
                }
                JSONArray json_data = (JSONArray) data;
                List<AppUpgradeInfo> appUpgradeInfos = new ArrayList<AppUpgradeInfo>();
                for (int i = 0; i < json_data.size(); i++) {
                    JSONObject jsonObject = json_data.getJSONObject(i);
                    AppUpgradeInfo appInfo = new AppUpgradeInfo();
                    appInfo.setNeedUpgrade(true);
                    appInfo.setApp_name(jsonObject.getString("app_name"));
                    String updateTime = jsonObject.getString("created_at");
                    appInfo.setUpdateTime(DateUtils2.reformatIsoString(updateTime, "yyyy-M-d"));

                    appInfo.setSize(jsonObject.getLongValue("size"));

                    appInfo.setFingerprint(jsonObject.getString("fingerprint"));

                    appInfo.setVersion(jsonObject.getString("version"));

                    appInfo.setVersion_code(jsonObject.getIntValue("version_code"));

                    appInfo.setDescription(jsonObject.getString("description"));

                    appInfo.setUpgrade_url(jsonObject.getString("upgrade_url"));

                    appInfo.setApp_id(jsonObject.getString("app_id"));

                    //获取自动升级标志
                    boolean mendatory_upgrade = jsonObject
			                    .getBooleanValue("mandatory_upgrade");
                    appInfo.setMandatoryUpgrade(mendatory_upgrade);

                    if (jsonObject.getString("smart_url") != null && !"".equals(jsonObject.getString("smart_url"))) {
                        appInfo.setSmart_url(jsonObject.getString("smart_url"));
                        appInfo.setSmart_size(jsonObject.getLongValue("smart_size"));
                        appInfo.setSmartUpgrade(true);
                    }

                    appUpgradeInfos.add(appInfo);

                }
                mCallBack.success(appUpgradeInfos);

            }
        };

        apiCallback.setViewCallBack(callback);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(mRequestBuilder2);
    }

    /**
     * 获取应用中心 Banner
     */
    public void getOcusImages(WBViewCallBack callBack) {
        // Fetches the app center banner without user auth. setNoAuth is called twice with the same
        // value; one call is enough for the flag to hold.
        RequestBuilder2 builder = new RequestBuilder2();

        builder.setMethod(MXMethod.GET);
        builder.setParams(null);

        builder.setNoAuth(true);
        builder.setInterface(MXInterface.APPCENTER_OCU_BANNER);

        builder.setNoAuth(true);

        builder.setHeaders(null);
        builder.setEntity(null);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object result) {


                // A null reply reaches neither success nor failure of the view callback.
                if (result != null) {
                    JSONObject jsonObject = (JSONObject) result;
                    String last_timestamps = jsonObject.getString("last_timestamps");
                    OcuImageInfo imageInfo = new OcuImageInfo();
                    imageInfo.setLast_timestamps(last_timestamps);
                    List<OcuImgItemInfo> itemInfos = new ArrayList<OcuImgItemInfo>();

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // A missing or empty data array still yields an OcuImageInfo with an empty
                    // list, so the UI can clear its banner.
                    if (jsonArray != null && jsonArray.size() != 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            OcuImgItemInfo itemInfo = new OcuImgItemInfo();
                            JSONObject jsonItemObject = jsonArray.getJSONObject(i);
                            itemInfo.setPic_url(jsonItemObject.getString("pic_url"));
                            itemInfo.setTitle(jsonItemObject.getString("title"));
                            itemInfo.setUrl(jsonItemObject.getString("url"));
                            // app_url is copied only when the key exists; otherwise the item keeps
                            // the OcuImgItemInfo default.
                            if (jsonItemObject.containsKey("app_url")) {
                                itemInfo.setApp_url(jsonItemObject.getString("app_url"));
                            }
                            itemInfos.add(itemInfo);
                        }
                    }
                    imageInfo.setData(itemInfos);
                    mCallBack.success(imageInfo);
                }
            }

        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * 获取全部应用
     */
    public void loadAllApps(WBViewCallBack callBack) {
        // Loads the full app store view (categories, apps, the user's added ids and recent-use
        // ids) in one request. It shows the result first and then syncs it into local storage.
        RequestBuilder2 builder = new RequestBuilder2();

        builder.setMethod(MXMethod.GET);
        builder.setInterface(MXInterface.APPSTORE_ALL_APPS);
        builder.setParams(null);

        builder.setHeaders(null);
        builder.setEntity(null);
        // The request demands a session. The params list below replaces the null set earlier, so
        // the query holds only include_hidden_apps=true and multi_level_category=true.
        builder.setRequireSession(true);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("include_hidden_apps", String
                .valueOf(true)));
        params.add(new BasicNameValuePair("multi_level_category", String
                .valueOf(true)));
        builder.setParams(params);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(final Object data) {
                MXLog.log("mxdebug", "[AppCenterService] loadAllApps   request All Apps Data Complete");
                if (data != null) {
                    final UserAccount user = MXCacheManager.getInstance().getCurrentUser();

                    // With no logged-in identity at reply time the view gets success(null) and
                    // nothing is parsed or stored.
                    if (user == null || user.getCurrentIdentity() == null) {
                        mCallBack.success(null);
                        return;
                    }

                    // 在异步线程中跑该流程，不占用界面显示(获取到数据后就可以显示了)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 当用户退出 + 数据回来（如果此时退出了就闪退，因此需要增加逻辑判断，退出了就无需跑了。）
                            final UserAccount cUser = MXCacheManager
                                    .getInstance().getCurrentUser();
                            // The user is checked again on this thread because a logout can happen
                            // between the reply and the thread start. This path reports through
                            // callBack, the method parameter, not mCallBack; mContext here is the
                            // ApiCallback's own member.
                            if (cUser == null || cUser.getCurrentIdentity() == null) {
                                callBack.success(null);
                                return;
                            }
                            int userId = cUser.getCurrentIdentity().getId();

                            // The reply object is expected to hold the arrays added, apps,
                            // categories and, optionally, recent_used_apps.
                            JSONObject json_data = (JSONObject) data;
                            JSONArray json_added = json_data
                                    .getJSONArray("added");
                            final JSONArray json_apps = json_data
                                    .getJSONArray("apps");
                            final JSONArray json_categories = json_data
                                    .getJSONArray("categories");

                            final JSONArray json_recent_used_apps = json_data.getJSONArray("recent_used_apps");
                            final List<String> addedOids = new ArrayList<>();
                            for (int i = 0; i < json_added.size(); i++) {
                                addedOids.add(json_added.getString(i));
                            }

                            final List<String> recentUseAppOidList = new ArrayList<>();
                            // The server's recent list overwrites the stored one only when
                            // present. Without recent_used_apps the saved preference is kept and
                            // the delivered recent list is empty.
                            if (json_recent_used_apps != null) {
                                for (int i = 0; i < json_recent_used_apps.size(); i++) {
                                    recentUseAppOidList.add(json_recent_used_apps
                                            .getString(i));
                                }
                                MXPreferenceEngine.getInstance(mContext).saveAppStoreLocalRecentUse(userId, json_recent_used_apps.toJSONString());
                            }

                            final List<AppInfo> mAppCategories = new ArrayList<>();
                            final List<AppInfo> mAllApps = new ArrayList<>();

                            try {
                                // Count 2 matches the two tasks submitted next; each counts down
                                // once in its finally block. await therefore returns only after
                                // both lists are complete and addedOids has been trimmed.
                                CountDownLatch latch = new CountDownLatch(2);
                                parseAppInfoExecutor.execute(new CategoryParseTask(latch, mAppCategories, json_categories, cUser));

                                parseAppInfoExecutor.execute(new AppParseTask(latch, mAllApps, json_apps, cUser, addedOids));

                                latch.await();
                            } catch (InterruptedException e) {
                                // On interrupt the wait ends early and the code goes on with
                                // possibly partial lists rather than aborting.
                                MXLog.log("mxdebug","[AppCenterService][loadAllApps] parse app error {} ",e);
                            }

                            // 处理应用排序数据
                            List<String> installedAppSystemIds = new ArrayList<>();
                            //找到应用数据中的other应用数据（移动应用下没有分类数据）
                            for (AppInfo mTmpApp : mAllApps) {
                                // Type 0 entries are skipped here and in the common-app pass
                                // below; only entries with another type count as apps for
                                // ordering.
                                if (mTmpApp == null || mTmpApp.getType() == 0) {
                                    continue;
                                }
                                if (mTmpApp.getCategories() == null || mTmpApp.getCategories().isEmpty()) {
                                    // An app with no categories falls into the "others" group.
                                    // Example: apps 7 with categories [3], 8 with none, and 9 of
                                    // type 0 save the others order ["8"].
                                    installedAppSystemIds.add(String.valueOf(mTmpApp.getOid()));
                                }
                            }

                            // When no app lacks a category, the previously stored others order is
                            // left as it was rather than cleared.
                            if (!installedAppSystemIds.isEmpty()) {
                                JSONArray allNoHasCategoryAppOid = new JSONArray();

                                allNoHasCategoryAppOid.addAll(installedAppSystemIds);

                                MXPreferenceEngine.getInstance(mContext).saveAppStoreOthersOrder(userId,allNoHasCategoryAppOid.toJSONString());
                            }

                            // 已添加的应用加入本地排序
                            List<AppInfo> commonApps = new ArrayList<>();

                            for (AppInfo mTmpApp : mAllApps) {
                                if (mTmpApp == null || mTmpApp.getType() == 0) {
                                    continue;
                                }
                                // addedOids has already been trimmed by AppParseTask, so only ids
                                // the server both lists and marks added reach the local order.
                                if (addedOids.contains(String.valueOf(mTmpApp.getOid()))) {
                                    commonApps.add(mTmpApp);
                                }
                            }

                            if (!commonApps.isEmpty()) {
                                // These added apps are prepended to the user's local order through
                                // HandleAppCenterData.
                                HandleAppCenterData.getInstance().prependNewAppsToLocalOrder(mContext, userId, commonApps);
                            }

                            // Android主线程刷新界面
                            ThreadHelper.runOnMain(() -> {
                                AllAppInfo allAppInfo = new AllAppInfo();

                                allAppInfo.setAddAppOids(addedOids);
                                allAppInfo.setAllCategoryList(mAppCategories);
                                allAppInfo.setAllAppList(mAllApps);
                                allAppInfo.setRecentUseAppOidList(recentUseAppOidList);
                                callBack.success(allAppInfo);
                                MXLog.log("mxdebug", "[AppCenterService] loadAllApps request All Apps Data and Handle Data Complete");
                            });

                            // 获取本地的我的应用全部数据，找出服务端已没有的应用
                            List<AppInfo> myAppList = ChatDatabase.getInstance(mContext).getApps2(cUser.getCurrentIdentity().getId());

                            List<AppInfo> updateList = new ArrayList<>();
                            // Each server app removes at most one stored entry with the same
                            // non-empty app_id; break stops the inner loop right after the
                            // removal. Example: two stored entries with app_id "x" and one server
                            // app "x" leave one "x" behind.
                            for (int i = 0; i < mAllApps.size(); i++) {
                                AppInfo appInfo = mAllApps.get(i);
                                String app_id = appInfo.getApp_id();
                                if (myAppList != null && !myAppList.isEmpty()) {
                                    for (int j = 0; j < myAppList.size(); j++) {
                                        AppInfo tmpApp = myAppList.get(j);
                                        if (!TextUtils.isEmpty(tmpApp.getApp_id()) && tmpApp.getApp_id().equals(app_id)) {
                                            myAppList.remove(tmpApp);
                                            break;
                                        }
                                    }
                                }
                                // Every parsed app goes into updateList whether or not it was
                                // found locally, so updateList always equals all apps plus all
                                // categories.
                                updateList.add(appInfo);
                            }
                            // Categories get the same matching pass, so a stored category entry
                            // with a server counterpart is also removed from the leftovers.
                            for (int i = 0; i < mAppCategories.size(); i++) {
                                AppInfo appInfo = mAppCategories.get(i);
                                String app_id = appInfo.getApp_id();
                                if (myAppList != null && !myAppList.isEmpty()) {
                                    for (int j = 0; j < myAppList.size(); j++) {
                                        AppInfo tmpApp = myAppList.get(j);
                                        if (!TextUtils.isEmpty(tmpApp.getApp_id()) && tmpApp.getApp_id().equals(app_id)) {
                                            myAppList.remove(tmpApp);
                                            break;
                                        }
                                    }
                                }
                                updateList.add(appInfo);
                            }

                            //更新录入数据库中
                            if (!updateList.isEmpty()) {
                                AppCenterController.getInstance().updateAppList(mContext, updateList);
                            }

                            // The leftovers are written back only when the server returned at
                            // least one app or category. An empty reply leaves local rows
                            // untouched.
                            if (myAppList != null && !updateList.isEmpty()) {
                                ChatDatabase.getInstance(mContext).saveAppInfoList(myAppList);
                            }

                            // Categories are written a second time through updateAppInfos, keyed
                            // by the user id.
                            ChatDatabase.getInstance(mContext).updateAppInfos(userId, mAppCategories);

                            // Categories come first, then apps. updateDbComplete fires on this
                            // background thread after all writes, not on the main thread.
                            List<AppInfo> listUpdateDB = new ArrayList<>();
                            listUpdateDB.addAll(mAppCategories);
                            listUpdateDB.addAll(mAllApps);

                            callBack.updateDbComplete(listUpdateDB);
                        }
                    }).start();
                } else {
                    mCallBack.success(null);
                }
            }
        };
        apiCallback.setViewCallBack(callBack);
        MXLog.log("mxdebug", "[AppCenterService] loadAllApps start  request All Apps Data ");
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * 从数据库时中获取当前缓存中的数据
     */
    public List<AppInfo> loadAppList(Context mContext, int currentNetworkId) {
        // The argument goes to getApps2 unchanged; loadAllApps passes the identity id to the same
        // call.
        return ChatDatabase.getInstance(mContext).getApps2(currentNetworkId);
    }

    // 加载appCenter数据的通用逻辑
    public void loadApps(MXInterface mxi, int currentNetworkId, int category_id,
                         final WBViewCallBack callBack) {
        // Shared loader for app lists on any interface. It parses a JSON array where type 0
        // entries are categories and all other types are apps, and delivers a List of AppInfo.
        RequestBuilder2 builder = new RequestBuilder2();

        builder.setHeaders(null);
        builder.setMethod(MXMethod.GET);

        builder.setInterface(mxi);
        builder.setRequireSession(true);
        // A category_id of -1 means no filter. Any other value is set as the builder's filter id.
        if (category_id != -1) {
            builder.setFilterId(category_id);
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // Asks the server to include categories, hidden apps and nested categories in the list.
        nameValuePairs.add(new BasicNameValuePair("include_category", String
                .valueOf(true)));

        nameValuePairs.add(new BasicNameValuePair("include_hidden_apps", String
                .valueOf(true)));

        nameValuePairs.add(new BasicNameValuePair("multi_level_category", String
                .valueOf(true)));

        builder.setParams(nameValuePairs);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                // The reply must be a JSON array; another type fails the cast. Null gives
                // success(null), while an empty array gives an empty list, so callers can tell "no
                // reply" from "no apps".
                JSONArray json_data = (JSONArray) data;
                if (json_data == null) {
                    mCallBack.success(null);
                    return;
                }

                List<AppInfo> appInfos = new ArrayList<AppInfo>();

                if (json_data.size() == 0) {
                    mCallBack.success(appInfos);
                    return;
                }

                // The raw cast lets the loop walk elements as JSONObject, so every element must be
                // an object or the loop throws ClassCastException.
                for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) json_data) {
                    AppInfo appInfo = new AppInfo();

                    int app_type = jsonObject
                            .getIntValue("type");
                    // 就算设置字段和api定义的对应关系

                    appInfo.setType(jsonObject.getIntValue("type"));

                    appInfo.setApp_id(jsonObject.getString("app_id"));

                    appInfo.setOid(jsonObject.getIntValue("id"));

                    appInfo.setName(jsonObject.getString("name"));
                    appInfo.setDescription(jsonObject.getString("description"));
                    appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
                    appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                    appInfo.setApp_order(jsonObject.getIntValue("display_order"));
                    // current_user_id is filled with the network id passed by the caller, not read
                    // from the cached user.
                    appInfo.setCurrent_user_id(currentNetworkId);

                    if (jsonObject.getBoolean("auth_enable") != null) {
                        appInfo.setAuth_enable(jsonObject.getBoolean("auth_enable"));
                    } else {
                        appInfo.setAuth_enable(false);
                    }
                    appInfo.setApp_order(jsonObject.getIntValue("display_order"));

                    // Only non-category entries get launch, version, flipper, hidden, categories,
                    // size and network flags, with the same defaults as AppParseTask.
                    if (app_type != 0) {
                        appInfo.setAndroid_launcher(jsonObject.getString("android_launcher"));

                        appInfo.setIs_default_install(jsonObject
                                .getBooleanValue("is_default_install"));

                        appInfo.setPackage_name(jsonObject.getString("package_name"));

                        appInfo.setUpgrade_info_url(jsonObject
                                .getString("upgrade_info_url"));

                        appInfo.setUrl(jsonObject.getString("url"));
                        appInfo.setCurrent_user_id(currentNetworkId);
                        appInfo.setVersion(jsonObject.getString("version"));

                        appInfo.setVersion_code(jsonObject.getIntValue("version_code"));

                        appInfo.setShow_in_flipper(jsonObject.getIntValue("show_in_flipper"));

                        appInfo.setFlipper_avatar_url(jsonObject.getString("flipper_avatar_url"));

	                    try
	                    {
		                    appInfo.setHidden(jsonObject.getBoolean("hidden"));
	                    } catch (Exception e)
	                    {
		                    MXLog.e("mx_app_warning",e);
	                    }

                        List<String> categories = new ArrayList<String>();
                        JSONArray jaCategories = jsonObject.getJSONArray("categories");

                        if (jaCategories != null) {
                            for (int j = 0; j < jaCategories.size(); j++) {
                                categories.add(jaCategories.getString(j));
                            }
                            appInfo.setCategories(categories);
                        }

                        appInfo.setMax_version_fingerprint(jsonObject.getString("max_version_fingerprint"));
                        String mxSize = jsonObject.getString("max_version_size");
                        if (!TextUtils.isEmpty(mxSize)) {
                            try {
                                appInfo.setMax_version_size(Long.parseLong(mxSize));
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning",e);
                            }
                        }
                        // 字段：intranet_enable、internet_enable
                        boolean intranet_enable = true;
                        try
                        {
	                        intranet_enable = jsonObject.getBoolean("intranet_enable");
                        } catch (Exception e)
                        {
	                        MXLog.e("mx_app_warning",e);
                        }
                        boolean internet_enable = true;
                        try
                        {
	                        internet_enable = jsonObject.getBoolean("internet_enable");
                        } catch (Exception e)
                        {
	                        MXLog.e("mx_app_warning",e);
                        }
                        appInfo.setIntranet_enable(intranet_enable);
                        appInfo.setInternet_enable(internet_enable);
                    }

                    // Category entries get bundled_install, depth and child app ids instead; a
                    // missing apps array gives an empty list.
                    if (app_type == 0) {
                        appInfo.setBundled_install(jsonObject
                                .getBooleanValue("bundled_install"));
                        try {
                            appInfo.setDepth(jsonObject.getInteger("depth"));
                        } catch (Exception e) {
                            MXLog.log("apps", "[AppCenterService][loadApps] set depth exception");
                        }
                        List<String> tmp_apps = new ArrayList<String>();
                        JSONArray json_apps = jsonObject.getJSONArray("apps");
                        if (json_apps != null) {
                            for (int j = 0; j < json_apps.size(); j++) {
                                tmp_apps.add(json_apps.getString(j));
                            }
                        }
                        appInfo.setApps(tmp_apps);
                    }
                    appInfos.add(appInfo);
                }
                mCallBack.success(appInfos);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * Loads the apps of one category, with the category id placed into the interface path. Unlike
     * loadApps it treats every entry as an app and delivers null for both a null and an empty
     * array.
     */
    public void loadCategoryApps(Context context, final int current_network_id,
                                 int category_id, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();

        builder.setMethod(MXMethod.GET);
        builder.setParams(null);

        builder.setInterface(MXInterface.APPSTORE_APPS_CATEGORY_APPS.insertParam(category_id));
        builder.setHeaders(null);
        builder.setEntity(null);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {

                JSONArray json_data = (JSONArray) data;

                if (json_data == null) {
                    mCallBack.success(null);
                    return;
                }

                if (json_data.size() == 0) {
                    mCallBack.success(null);
                    return;
                }

                List<AppInfo> appInfos = new ArrayList<>();
                for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) json_data) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setOid(jsonObject.getIntValue("id"));
                    appInfo.setApp_id(jsonObject.getString("app_id"));
                    appInfo.setName(jsonObject.getString("name"));
                    appInfo.setDescription(jsonObject.getString("description"));
                    appInfo.setType(jsonObject.getIntValue("type"));
                    appInfo.setIs_default_install(jsonObject
                            .getBooleanValue("is_default_install"));
                    appInfo.setShow_in_flipper(jsonObject
                            .getIntValue("show_in_flipper"));
                    appInfo.setFlipper_avatar_url(jsonObject
                            .getString("flipper_avatar_url"));
                    appInfo.setNetwork_id(jsonObject.getIntValue("network_id"));
                    appInfo.setVersion(jsonObject.getString("version"));
                    appInfo.setVersion_code(jsonObject
                            .getIntValue("version_code"));
                    appInfo.setAvatar_url(jsonObject.getString("avatar_url"));
                    appInfo.setUpgrade_info_url(jsonObject
                            .getString("upgrade_info_url"));

                    appInfo.setUrl(jsonObject.getString("url"));

	                try
	                {
		                appInfo.setHidden(jsonObject.getBoolean("hidden"));
	                } catch (Exception e)
	                {
		                MXLog.e("mx_app_warning",e);
	                }

                    appInfo.setAndroid_launcher(jsonObject.getString("android_launcher"));

                    appInfo.setPackage_name(jsonObject.getString("package_name"));

                    appInfo.setCurrent_user_id(current_network_id);

                    if (jsonObject.getBoolean("auth_enable") != null) {
                        appInfo.setAuth_enable(jsonObject
                                .getBoolean("auth_enable"));
                    } else {
                        appInfo.setAuth_enable(false);
                    }

                    List<String> categories = new ArrayList<String>();
                    JSONArray jaCategories = jsonObject
                            .getJSONArray("categories");
                    if (jaCategories != null) {
                        for (int j = 0; j < jaCategories.size(); j++) {
                            categories.add(jaCategories.getString(j));
                        }
                    }
                    // Categories are always set here, as an empty list when the key is missing,
                    // whereas the other parsers leave them unset.
                    appInfo.setCategories(categories);
                    appInfo.setApp_order(jsonObject.getIntValue("display_order"));
                    appInfos.add(appInfo);
                }
                mCallBack.success(appInfos);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);

    }

    /**
     * 获取当前network中的APP
     */
    public void loadCurrentNetworkApps(Context context,
                                       int current_network_id, int categoryId, final WBViewCallBack callback) {

        // The stored list is read synchronously on the caller's thread before the request starts.
        // The success handler later shrinks it to the apps the server no longer returns.
        final List<AppInfo> appsInDb = loadAppList(context, current_network_id);

        // Wraps the caller's callback so the database sync and broadcast run before the result is
        // passed on. mContext inside is the member this WBViewCallBack subclass inherits.
        WBViewCallBack mWBViewCallBack = new WBViewCallBack(context) {

            @Override
            public void success(Object data) {
                // A null result stops here, and the outer callback is not called.
                if (data == null) {
                    return;
                }
                List<AppInfo> serverData = (ArrayList<AppInfo>) data;

                List<AppInfo> updateList = new ArrayList<AppInfo>();

                // Same matching as in loadAllApps: each server app removes at most one stored
                // entry with the same non-empty app_id, and every server app goes into updateList.
                for (int i = 0; i < serverData.size(); i++) {
                    AppInfo appInfo = serverData.get(i);
                    String app_id = appInfo.getApp_id();
                    if (appsInDb != null && !appsInDb.isEmpty()) {
                        for (int j = 0; j < appsInDb.size(); j++) {
                            AppInfo tmpApp = appsInDb.get(j);
                            if (tmpApp.getApp_id() != null && !"".equals(tmpApp.getApp_id())) {
                                if (tmpApp.getApp_id().equals(app_id)) {
                                    //能找到则不管
                                    appsInDb.remove(tmpApp);
                                    break;

                                }
                            }
                        }
                    }
                    updateList.add(appInfo);

                }

                //更新录入数据库中
                if (!updateList.isEmpty()) {
                    AppCenterController.getInstance().updateAppList(mContext, updateList);
                }

                //更新录入数据库中
                if (appsInDb != null && !updateList.isEmpty()) {
                    //找到的存入数据库已经没有了的应用，需更新数据库
                    //应用图标已经删除  需更新应用中心数据库
                    ChatDatabase.getInstance(mContext).clearAppCommonUse(appsInDb);
                }

                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

                // The refresh broadcast goes out only when the loaded network id equals the
                // current identity id. It is limited to receivers holding the kit's signature
                // permission.
                if (currentUser != null && currentUser.getCurrentIdentity() != null
                        && current_network_id == currentUser.getCurrentIdentity().getId()) {
                    Intent intent = new Intent("com.welbefen.appstore.refresh");
                    intent.putExtra("com.welbefen.appstore.refresh.isNeedReoload", true);
                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                }

                // The outer callback may be null; the sync still runs and only delivery is
                // skipped.
                if (callback != null) {
                    callback.success(data);
                }


            }

            @Override
            public void failure(MXError mxError) {

                if (callback != null) {
                    callback.failure(mxError);
                }
            }
        };

        // Goes through loadApps on the user's own apps interface. categoryId -1 means no category
        // filter there.
        loadApps(MXInterface.APPSTORE_APPS_MINE, current_network_id,
                categoryId, mWBViewCallBack);
    }

    /**
     * 应用点击后进行log记录
     */
    public void logAppLaunch(final Context context, int app_id) {
        // Sends a no-auth GET that records the launch; its reply is ignored by the empty
        // callbacks. Both values go into the interface path through insertParam, "1" followed by
        // the app id.
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setMethod(MXMethod.GET);
        builder.setNoAuth(true);

        builder.setInterface(MXInterface.ANALYSIS.insertParam("1",
                String.valueOf(app_id)));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {

            }

            @Override
            public void success(Object data) {


            }
        };
        // The request gets a new WBViewCallBack built on the given context, since no caller
        // callback exists here.
        apiCallback.setViewCallBack(new WBViewCallBack(context));
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);

        //更新全部应用和会话列表相关界面
        ThreadHelper.runOnWorker(() -> {
            // 更新到缓存中
            UserAccount cUser = MXCacheManager.getInstance().getCurrentUser();

            // The recent list is per identity, so without a logged-in identity nothing is stored
            // and no refresh broadcast is sent.
            if (cUser == null || cUser.getCurrentIdentity() == null) {
                return;
            }

            int userId = cUser.getCurrentIdentity().getId();

            List<String> localRecentApps = MXPreferenceEngine.getInstance(context).getAppStoreLocalRecentUse(userId);

            // The launched app moves to the front with no duplicate. Example: ["4","9","2"] and a
            // launch of 9 give ["9","4","2"]; a missing stored list gives ["9"].
            if (localRecentApps == null) {
                localRecentApps = new ArrayList<>();
                localRecentApps.add(String.valueOf(app_id));
            } else {
                String currentApp = String.valueOf(app_id);
                localRecentApps.remove(currentApp);
                localRecentApps.add(0, currentApp);
            }

            JSONArray localRecentAppJSON = new JSONArray();
            localRecentAppJSON.addAll(localRecentApps);

            MXPreferenceEngine.getInstance(context).saveAppStoreLocalRecentUse(userId, localRecentAppJSON.toJSONString());

            //更新全部应用和会话界面
            ArrayList<String> noticeRefresh = new ArrayList<>();
            // The list holds the fixed id "-100", which receivers read under
            // refresh_category_oids. Unlike the store refresh in loadCurrentNetworkApps, this
            // broadcast is sent with no permission argument.
            noticeRefresh.add("-100");

            Intent myIntent = new Intent("com.welbefen.action.APPCENTER_TAB_APPS_SERVER_REFRESH");

            myIntent.putStringArrayListExtra("refresh_category_oids", noticeRefresh);
            context.sendBroadcast(myIntent);

        });
    }


    /**
     * 根据appid获取应用信息
     */
    public void requestAppInfoByAppId(String app_id, WBViewCallBack callBack) {
        // Fetches one app's details by app id with the user's auth, then parses and stores them
        // through handleAppInfoResult on the reply thread.
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setEntity(null);
        builder.setInterface(MXInterface.APPSTORE_APPS_INFO.insertParam(app_id));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {

                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                // mContext is the ApiCallback member. handleAppInfoResult writes the app to
                // ChatDatabase before the bean reaches the view.
                mCallBack.success(handleAppInfoResult(mContext, jsonObject));

            }
        };

        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * 获取最近使用应用类型
     * 强制走session拦截器
     */
    public void requestRecentUseAppOidList(final WBViewCallBack callBack) {
        // Fetches only the recent-use ids, with a session required, and delivers the raw
        // JSONArray, not a Java list.
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setEntity(null);

        builder.setInterface(MXInterface.APP_RECENT_USE_OID);
        builder.setRequireSession(true);

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {

                mCallBack.failure(mxError);

            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("recent_used_apps");
                // Both a null reply and one without recent_used_apps give success(null).
                if (jsonArray != null) {

                    mCallBack.success(jsonArray);
                } else {
                    mCallBack.success(null);
                }
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }


    /**
     * Blocks the calling thread on requestSafely and returns the workbenches of one network. A
     * server error becomes an MXException with the same code and message; a null reply or empty
     * data gives an empty list, never null.
     */
    public List<WorkbenchInfo> requestWorkbenchList(Context mContext, int networkId) throws MXException {
        RequestBuilder2 mRequestBuilder = new RequestBuilder2();

        mRequestBuilder.setMethod(MXMethod.GET);
        mRequestBuilder.setHeaders(null);
        mRequestBuilder.setEntity(null);
        mRequestBuilder.setNoAuth(true);
        // The network is passed as the builder's filter id, not as a query parameter, and no user
        // auth is sent.
        mRequestBuilder.setFilterId(networkId);
        mRequestBuilder.setInterface(MXInterface.REQUEST_WORKBENCH_LIST);

        MXHttpClient httpClient = new MXHttpClient();

        Object res = httpClient.requestSafely(mContext, mRequestBuilder);

        if (res instanceof MXError) {
            MXError mxErr = (MXError) res;
            throw new MXException(mxErr.getErrorCode(), mxErr.getMessage());
        } else {
            List<WorkbenchInfo> workbenchInfoList = new ArrayList<>();

            if(res==null){
                return workbenchInfoList;
            }

            JSONObject jsonObject = (JSONObject) res;

            JSONArray jsonArray = jsonObject.getJSONArray("data");

            if (jsonArray != null && !jsonArray.isEmpty()) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject dataObj = jsonArray.getJSONObject(i);
                    WorkbenchInfo workbenchInfo = new WorkbenchInfo();
                    // Workbench fields use camelCase keys, unlike the snake_case app store
                    // replies. Missing numeric fields read as 0.
                    workbenchInfo.setWorkbenchId(dataObj.getString("workbenchId"));
                    workbenchInfo.setWorkbenchName(dataObj.getString("workbenchName"));

                    workbenchInfo.setAppId(dataObj.getString("appId"));
                    workbenchInfo.setNetworkId(dataObj.getIntValue("networkId"));

                    workbenchInfo.setWorkbenchPriority(dataObj.getIntValue("workbenchPriority"));

                    workbenchInfo.setPreviewImage(dataObj.getString("previewImage"));

                    workbenchInfo.setWorkbenchStatus(dataObj.getIntValue("workbenchStatus"));

                    workbenchInfoList.add(workbenchInfo);
                }
            }

            return workbenchInfoList;
        }
    }

    /**
     * Fetches the entry for one form id and delivers its data object as a JSON string. A null
     * reply gives success(null).
     */
    public void searchGTasksMobile(int form_id, final WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setEntity(null);
        builder.setInterface(MXInterface.SEARCH_GTASKS_MOBILE.insertParam(form_id));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject json_data = (JSONObject) data;
                JSONObject json_result = json_data.getJSONObject("data");
                // The data object is serialized back to text, so callers receive a String, not a
                // JSONObject.
                mCallBack.success(json_result.toJSONString());
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallback);
        executor.execute(builder);
    }

    /**
     * 根据appid同步获取应用信息
     */
    public AppInfo syncAppInfoByAppId(Context mContext, String app_id) throws MXException {
        // Same interface and parsing as requestAppInfoByAppId, but synchronous and without user
        // auth. An MXError reply is thrown as MXException, and a successful result is also stored
        // in ChatDatabase by handleAppInfoResult.
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setEntity(null);
        builder.setNoAuth(true);
        builder.setInterface(MXInterface.APPSTORE_APPS_INFO.insertParam(app_id));

        MXHttpClient httpClient = new MXHttpClient();
        Object res = httpClient.requestSafely(mContext, builder);
        if (res instanceof MXError) {
            MXError mxErr = (MXError) res;
            throw new MXException(mxErr.getErrorCode(), mxErr.getMessage());
        } else {
            JSONObject jsonObject = (JSONObject) res;
            return handleAppInfoResult(mContext, jsonObject);
        }
    }

    /**
     * Synchronous form of getAppUpgradeInfo with the same query and comparison. It throws
     * MXException on an MXError and otherwise returns handleAppUpgradeInfo's bean, whose
     * needUpgrade is set only for a newer server version.
     */
    public AppUpgradeInfo syncAppUpgradeInfo(Context mContext, String app_id, int version_code) throws MXException {

        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setMethod(MXMethod.GET);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("version_code", String
		        .valueOf(version_code)));

        builder.setParams(nameValuePairs);
        builder.setInterface(MXInterface.COMMON_SERVER_REQUEST.insertParam(app_id));

        MXHttpClient httpClient = new MXHttpClient();
        Object res = httpClient.requestSafely(mContext, builder);
        if (res instanceof MXError) {
            MXError mxErr = (MXError) res;
            throw new MXException(mxErr.getErrorCode(), mxErr.getMessage());
        } else {
            return handleAppUpgradeInfo(res, version_code);
        }
    }

    /**
     * 添加应用
     */
    public void AddApp(String oid, int displayOrder, boolean full, final WBViewCallBack callBack) {
        // Adds an app to the user's list with a POST. The value passed as oid is sent under the
        // key app_id.
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setEntity(null);
        builder.setMethod(MXMethod.POST);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("app_id", oid));
        // full goes as the text "true" or "false".
        nameValuePairs.add(new BasicNameValuePair("full", String.valueOf(full)));

        builder.setParams(nameValuePairs);
        builder.setInterface(MXInterface.APPSTORE_APPS_MINE_ADD);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object data) {
                // The reply is forwarded unchanged whether or not it is null.
                if (data != null) {
                    mCallBack.success(data);
                } else {
                    mCallBack.success(data);
                }
            }
        };
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(builder);
    }
}
