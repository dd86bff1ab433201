package com.welbefen.kit.ui.appcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.appstore.GroupApp;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppConfigParser;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;

import unnamed.ChatDatabase;
import unnamed.ConfigManager;
import unnamed.FileUtils2;

public class AppCenterManager {

    public static final String APP_CENTER_MODE_NINE_GRID = "nine_grid";

    public static final String APP_CENTER_MODE_LIST = "list";

    /**
     * Stored with the login name appended; see getCurrentMode.
     */
    public static final String APP_CENTER_MODE_KEY = "app_center_mode";

    public static final double SCREEN_SIZE_DIVIDER = 4.92;

    private Context mContext;

    private Activity appCenterActivity;

    private MXAppCenterView appView;

    private MXAppCategoryListView categoryListView;

    private OnEditModeListener editModeListener;

    private OnAppClickListener appListener;

    private HomeScreenBackListener backListener;

    private OnRefreshExtensionListener mRefreshExtensionListener;

    private MXAppCategoryView categoryView;

    private View mExtensionView;

    private View headerView;

    private boolean fillGridView = true;

    private OnAppLoadingListener onAppLoadingListener;

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;


    // 应用配置文件配置信息解析类
    private AppConfigParser appConfigParser = new AppConfigParser();

    private boolean needFilterByNet = false;

    private boolean needConfigurationChanged = false;

    private OnAppAddListener onAppAddListener;

    private MXAppCenterListView appListView;

    public AppCenterManager(Context context) {
        mContext = context;
    }

    /**
     * Leaves mContext null.
     */
    public AppCenterManager() {
    }


    /**
     * Dropping these references lets the views be released once their screen is gone. endEdit and
     * startEdit skip any that are null.
     */
    public void clearAppView() {
        appView = null;
        categoryView = null;
        appListView = null;
        categoryListView = null;
    }

    /**
     * No separator is inserted after the store home, so that path must already end with one. A
     * home of "/data/x/" yields "/data/x/appstore/plugin/core/".
     */
    public static String getAPPCoreRoot() {
        String appStoreHome = MXKit.getInstance().getKitConfiguration().getAppStoreHome();
        return appStoreHome + "appstore" + File.separator + "plugin" + File.separator + "core" + File.separator;
    }

    public static String getAppIdByScheme(Context context) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        AppConfig appConfig = AppCenterController.getInstance().getAppConfigByScheme(context, "video://", user.getCurrentIdentity().getId());
        if (null == appConfig) {
            return null;
        }
        return appConfig.getAppID();
    }


    public static String getAppLauncherParams(Context context) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        AppConfig appConfig = AppCenterController.getInstance().getAppConfigByScheme(context, "video://", user.getCurrentIdentity().getId());
        if (null == appConfig) {
            return null;
        }
        return appConfig.getAppPluginConfig().getLauncher_params();
    }


    /**
     * Returns null at the first missing piece: the user, the config for the app, or its plugin
     * config.
     */
    public static String getAppLauncherParamsById(Context context, String appID) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        AppConfig appconfig = AppCenterController.getInstance().getAppconfig(context, appID, user.getCurrentIdentity().getId());
        if (null == appconfig) {
            return null;
        }
        AppPluginConfig appPluginConfig = appconfig.getAppPluginConfig();
        if (null == appPluginConfig) {
            return null;
        }
        return appPluginConfig.getLauncher_params();
    }

    public static boolean isAppAvaliableAppExist(Context context, AppInfo appInfo) {
        // Type 3 counts as present when the version read from its installed files is at least the
        // required one. Installed 5 with required 4 gives true; installed 3 gives false.
        if (appInfo.getType() == 3) {
            int version = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
            if (version >= appInfo.getVersion_code()) {
                return true;

            } else {
                return false;
            }
        }
        // Type 1 is checked against the device only when both the package and launcher names are
        // set. If either is blank, the code falls through and returns false.
        if (appInfo.getType() == 1) {
            String packageName = appInfo.getPackage_name();
            String launcherName = appInfo.getAndroid_launcher();
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(launcherName)) {
                return WBSysUtils.isAppAvilible(context, packageName);
            }
        }
        // Type 2 always counts as present. Every other type, including 0, does not.
        if (appInfo.getType() == 2) {
            return true;
        }
        return false;
    }


    private boolean isNeedUpdate(Context context, AppInfo appInfo) {
        int currnetVersion = getCurrentVersion(context, appInfo);
        // Any mismatch counts, so a locally newer build also reports an update: server 4 with
        // local 5 gives true. Types other than 1 and 3 have a current version of 0, so they report
        // an update whenever the server's version_code is nonzero.
        if (appInfo.getVersion_code() != currnetVersion) {
            return true;
        } else {
            return false;
        }
    }

    public void addApp(Context context) {
        Intent intent = new Intent(context, AllAppsActivity.class);
        context.startActivity(intent);
    }

    /**
     * The category id travels as the "assign_category_id" extra.
     */
    public void addApp(Context context, String categoryId) {
        Intent intent = new Intent(context, AllAppsActivity.class);
        intent.putExtra("assign_category_id", categoryId);
        context.startActivity(intent);
    }


    public boolean appIsAdded(Context context, String appId, int userID) {
        return ChatDatabase.getInstance(context).hasAppStoreApp(appId, userID);
    }

    /**
     * Returns null whenever the app, user, identity, cached config or its plugin info is missing.
     */
    public String appPluginNavBarColor(Context context, AppInfo appInfo) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (appInfo == null || user == null || user.getCurrentIdentity() == null) {
            return null;
        }
        AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appInfo.getApp_id(), user.getCurrentIdentity().getId());
        if (appConfig == null) {
            return null;

        }

        if (appConfig.getPluginInfo() == null) {

            return null;

        }
        return appConfig.getPluginInfo().getNavBarColor();

    }

    /**
     * Follows the same null rules as appPluginNavBarColor.
     */
    public String appPluginNewsApi(Context context, AppInfo appInfo) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (appInfo == null || user == null || user.getCurrentIdentity() == null) {
            return null;
        }

        AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appInfo.getApp_id(), user.getCurrentIdentity().getId());
        if (appConfig == null) {

            return null;

        }

        if (appConfig.getPluginInfo() == null) {

            return null;

        }
        return appConfig.getPluginInfo().getNews_api();
    }

    /**
     * Follows the same null rules as appPluginNavBarColor.
     */
    public String appPluginOcuId(Context context, AppInfo appinfo) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (appinfo == null || user == null || user.getCurrentIdentity() == null) {
            return null;
        }

        AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appinfo.getApp_id(), user.getCurrentIdentity().getId());
        if (appConfig == null) {

            return null;

        }

        if (appConfig.getPluginInfo() == null) {

            return null;

        }
        return appConfig.getPluginInfo().getOcu_id();

    }

    /**
     * Failures while clearing are printed and swallowed, so the caller cannot tell whether the
     * store was emptied.
     */
    public void clearApps(Context context) {
        try {
            ChatDatabase.getInstance(context).clearAppStoreApps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void loadUninstalledApps(int network_id, int scenario_id, WBViewCallBack callBack) {
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_NOT_INSTALLED,
                network_id, -1, callBack);
    }

    /**
     * 将已隐藏的应用显示出来
     *
     * @param context 上下文
     * @param app_ids 需要显示的应用id
     */
    public void displayApps(Context context, String[] app_ids) {
        // Hidden state is stored per identity. With no user or identity, nothing changes and no
        // broadcast is sent.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        if (app_ids != null && app_ids.length > 0) {
            String appId = null;
            for (int i = 0; i < app_ids.length; i++) {
                appId = app_ids[i];
                // Null or empty ids are skipped without stopping the loop.
                if (appId == null || "".equals(appId)) {
                    continue;
                }
                MXPreferenceEngine.getInstance(context).resetAppHide(currentUser.getCurrentIdentity().getId(), app_ids[i]);
            }
            // One refresh broadcast follows the whole loop, and it is sent even if every id was
            // skipped. Only receivers holding the kit's signature permission get it.
            context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"), MXKit.getInstance().getAppSignaturePermission());
        }

    }

    void loadMyApps(Context context, int networkId, WBViewCallBack callBack) {
        AppCenterController.getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, networkId, -1, callBack);

    }

    @Deprecated
    public void endEdit() {
        // Pull-to-refresh is re-enabled only when the host is an MXAppCenterActivity. Each view
        // registered through setAppView then leaves edit mode, and unset ones are skipped.
        if (appCenterActivity != null && appCenterActivity instanceof MXAppCenterActivity) {
            ((MXAppCenterActivity) appCenterActivity).enablePullRefresh();
        }
        if (appView != null) {
            appView.endEdit();
        }
        if (categoryView != null) {
            categoryView.endEdit();
        }
        if(appListView != null){
            appListView.endEdit();
        }
        if(categoryListView != null){
            categoryListView.endEdit();
        }
    }

    public Activity getAppCenterActivity() {
        return appCenterActivity;
    }

    /**
     * Without a user or identity, the lookup runs with user id 0. Returns null when the app is not
     * stored.
     */
    public AppInfo getAppInfoByAppId(Context context, String appId) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int userID = 0;
        if (null != currentUser && null != currentUser.getCurrentIdentity()) {
            userID = currentUser.getCurrentIdentity().getId();
        }
        AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo2(userID, appId);
        return appInfo;
    }

    public OnAppClickListener getAppListener() {
        return appListener;
    }

    public void getAppSSOToken(final Context context, int networkId, String appID, final MXCommonCallBack callBack) {
        AppCenterService appCenterService = new AppCenterService();
        appCenterService.getAppSSOToken(appID, new WBViewCallBack(context) {
            @Override
            public void success(Object obj) {
                String result = (String) obj;
                // A null or empty token is reported as an error using the localized fetch-failure
                // text.
                if (!TextUtils.isEmpty(result)) {
                    callBack.onSuccess(result);
                } else {
                    callBack.mxError(context.getString(R.string.mx_error_js_api_get_fail));
                }
            }
        });
    }

    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    /**
     * 获取应用当前已安装的版本号
     *
     * @param groupApp 应用信息
     * @return 当前已安装的版本号
     */
    public int getCurrentGroupAppVersion(Context context, GroupApp groupApp) {
        // Type 3 reads its version from the installed files and type 1 from the device package.
        // Any other type, or a package that is not installed, gives 0.
        int type = groupApp.getType();
        int currentVer = 0;
        if (type == 3) {
            currentVer = AppcenterUtils.getAPPVsrsionCode(context, groupApp.getApp_id());
        } else if (groupApp.getType() == 1) {
            PackageInfo packageInfo = WBSysUtils.getPackageInfo(
                    context, groupApp.getPackage_name());
            if (packageInfo != null) {
                currentVer = packageInfo.versionCode;
            }
        }
        return currentVer;
    }


    /**
     * The mode is stored per login name under APP_CENTER_MODE_KEY with the name appended directly,
     * e.g. "app_center_modeuser1". With no user, or no stored value, the mode is nine_grid.
     */
    public String getCurrentMode(Context context) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return APP_CENTER_MODE_NINE_GRID;
        }
        String mode = MXAPI.getInstance(context).getValue(context, APP_CENTER_MODE_KEY + currentUser.getLoginName());
        return TextUtils.isEmpty(mode) ? APP_CENTER_MODE_NINE_GRID : mode;
    }

    /**
     * For type 3, the cached config's plugin version takes precedence over the version in the app
     * files, and no user or identity gives 0. Type 1 uses the installed package's versionCode, or
     * 0 if it is not installed. Other types give 0.
     */
    public int getCurrentVersion(Context context, AppInfo appInfo) {
        int type = appInfo.getType();
        int currentVer = 0;
        if (type == 3) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                return 0;
            }
            String appID = appInfo.getApp_id();
            AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appInfo.getApp_id(), user.getCurrentIdentity().getId());
            if (appConfig != null && appConfig.getPluginInfo() != null) {
                currentVer = appConfig.getPluginInfo().getVersionCode();

            } else {
                //通过文件中的配置获取当前应用版本

                currentVer = AppcenterUtils.getAPPVsrsionCode(context, appID);

            }
        } else if (appInfo.getType() == 1) {
            PackageInfo packageInfo = WBSysUtils.getPackageInfo(
                    context, appInfo.getPackage_name());
            if (packageInfo != null) {
                currentVer = packageInfo.versionCode;
            }
        }
        return currentVer;
    }

    public OnEditModeListener getEditModeListener() {
        return editModeListener;
    }

    public View getExtensionView() {
        return mExtensionView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void getInstallAppOut(Context context, int networkId, final MXAppCenterCallBack callBack) {
        loadMyApps(context, networkId, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                callBack.onFail(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    return;
                }
                // The result must be an ArrayList of AppInfo. Any other type makes this cast throw
                // inside the callback.
                ArrayList<AppInfo> appInfoList = (ArrayList<AppInfo>) result;
                List<MXAppInfo> mxAppInfoList = new ArrayList<MXAppInfo>();
                mxAppInfoList.clear();
                for (AppInfo appInfo : appInfoList) {
                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setChatDisplayOrder(appInfo.getApp_order());
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setType(appInfo.getType());
                    mxAppInfo.setVersion_code(appInfo.getVersion_code());
                    mxAppInfo.setUpgrade_info_url(appInfo.getUpgrade_info_url());
                    mxAppInfo.setOid(appInfo.getOid());
                    mxAppInfo.setPackage_name(appInfo.getPackage_name());
                    mxAppInfo.setAndroid_launcher(appInfo.getAndroid_launcher());
                    mxAppInfo.setUrl(appInfo.getUrl());
                    mxAppInfo.setIs_default_install(appInfo.isIs_default_install());
                    mxAppInfoList.add(mxAppInfo);
                }
                callBack.onSuccess(mxAppInfoList);
            }
        });
    }

    /**
     * Install tasks run one at a time, in submission order, on a single thread, with up to 100
     * waiting. A task that arrives while the thread is busy and 100 are already queued is not
     * dropped. The handler asks the global scheduled pool to resubmit it after 1000 ms. If the
     * queue is still full then, it is deferred again. A deferred task can therefore run after
     * tasks that were submitted later.
     */
    private ThreadPoolExecutor installAppThreadPool = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(100),
            (r, executor) -> ThreadPoolManager.getGlobalScheduledThreadPool()
                    .schedule(() -> executor.execute(r), 1000, TimeUnit.MILLISECONDS));

    /**
     * All callers share this one pool, so anything submitted here waits behind the installs
     * already pending.
     */
    public ThreadPoolExecutor getInstallAppThreadPool() {
        return installAppThreadPool;
    }

    public List<MXAppInfo> getLocalAddedAppList(Context context, int userId) {
        List<AppInfo> appInfos = AppCenterController.getInstance().loadAppList(context, userId);
        List<MXAppInfo> mxAppInfoList = new ArrayList<MXAppInfo>();
        for (AppInfo appInfo : appInfos) {
            MXAppInfo mxAppInfo = new MXAppInfo();
            mxAppInfo.setAppID(appInfo.getApp_id());
            mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
            mxAppInfo.setChatDisplayOrder(appInfo.getApp_order());
            mxAppInfo.setName(appInfo.getName());
            mxAppInfo.setId(appInfo.getId());
            mxAppInfo.setType(appInfo.getType());
            mxAppInfo.setVersion_code(appInfo.getVersion_code());
            mxAppInfo.setUpgrade_info_url(appInfo.getUpgrade_info_url());
            mxAppInfo.setOid(appInfo.getOid());
            mxAppInfo.setPackage_name(appInfo.getPackage_name());
            mxAppInfo.setAndroid_launcher(appInfo.getAndroid_launcher());
            mxAppInfo.setUrl(appInfo.getUrl());
            mxAppInfo.setIs_default_install(appInfo.isIs_default_install());
            mxAppInfoList.add(mxAppInfo);
        }
        return mxAppInfoList;

    }

    public MXUIEngine.NetworkSwitchListener getNetworkSwitchListener() {
        return networkSwitchListener;
    }

    public OnAppAddListener getOnAppAddListener() {
        return onAppAddListener;
    }


    public OnAppLoadingListener getOnAppLoadingListener() {
        return onAppLoadingListener;
    }

    public OnRefreshExtensionListener getRefreshExtensionListener() {
        return mRefreshExtensionListener;
    }

    /**
     * Returns 0 without a current user; otherwise returns the configured frequent-app limit.
     */
    public int getSubscribeAppMaxNum() {
        UserAccount mCurrentUser = MXCacheManager.getInstance().getCurrentUser();
        if (mCurrentUser == null) {
            return 0;
        }
        return ConfigManager.getInstance().getInt("product_cfg_frequent_app_limit");
    }

    public void getUninstallAppOut(Context context, int networkId, int scenarioId, final MXAppCenterCallBack callBack) {
        loadUninstalledApps(networkId, scenarioId, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                callBack.onFail(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    // A null result is reported as an empty list instead of a failure.
                    List<MXAppInfo> mxAppInfoList = new ArrayList<MXAppInfo>();
                    callBack.onSuccess(mxAppInfoList);
                    return;
                }
                ArrayList<AppInfo> appInfoList = (ArrayList<AppInfo>) result;
                List<MXAppInfo> mxAppInfoList = new ArrayList<MXAppInfo>();
                mxAppInfoList.clear();
                for (AppInfo appInfo : appInfoList) {
                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setChatDisplayOrder(appInfo.getApp_order());
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setType(appInfo.getType());
                    mxAppInfo.setVersion_code(appInfo.getVersion_code());
                    mxAppInfo.setUpgrade_info_url(appInfo.getUpgrade_info_url());
                    mxAppInfo.setOid(appInfo.getOid());
                    mxAppInfo.setPackage_name(appInfo.getPackage_name());
                    mxAppInfo.setAndroid_launcher(appInfo.getAndroid_launcher());
                    mxAppInfo.setUrl(appInfo.getUrl());
                    mxAppInfoList.add(mxAppInfo);
                }
                callBack.onSuccess(mxAppInfoList);
            }
        });
    }

    public void getUpdateApps(Context context, int networkId, final MXAppCenterCallBack callBack) {
        loadMyApps(context, networkId, new WBViewCallBack(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                callBack.onFail(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) {
                    return;
                }
                // Only apps whose installed version differs from the server's version_code are
                // passed on, so the list may be empty.
                ArrayList<AppInfo> appInfoList = (ArrayList<AppInfo>) result;
                List<MXAppInfo> mxAppInfoList = new ArrayList<MXAppInfo>();
                mxAppInfoList.clear();
                for (AppInfo appInfo : appInfoList) {
                    //检查更新
                    if (isNeedUpdate(context, appInfo)) {
                        MXAppInfo mxAppInfo = new MXAppInfo();
                        mxAppInfo.setAppID(appInfo.getApp_id());
                        mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                        mxAppInfo.setChatDisplayOrder(appInfo.getApp_order());
                        mxAppInfo.setName(appInfo.getName());
                        mxAppInfo.setId(appInfo.getId());
                        mxAppInfo.setType(appInfo.getType());
                        mxAppInfo.setVersion_code(appInfo.getVersion_code());
                        mxAppInfo.setUpgrade_info_url(appInfo.getUpgrade_info_url());
                        mxAppInfo.setOid(appInfo.getOid());
                        mxAppInfo.setPackage_name(appInfo.getPackage_name());
                        mxAppInfo.setAndroid_launcher(appInfo.getAndroid_launcher());
                        mxAppInfo.setUrl(appInfo.getUrl());
                        mxAppInfoList.add(mxAppInfo);
                    }
                }
                callBack.onSuccess(mxAppInfoList);
            }
        });
    }

    /**
     * "app1" with version 12 gives "app1_12".
     */
    public String getUpgradeFileName(String appId, int versionCode) {
        return appId + "_" + versionCode;
    }

    /**
     * 将应用隐藏
     *
     * @param context 上下文
     * @param app_ids 需要隐藏的应用id
     */
    public void hideApps(Context context, String[] app_ids) {
        // Follows the same rules as displayApps: nothing happens without a user or identity, and
        // blank ids are skipped.
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        if (app_ids != null && app_ids.length > 0) {
            String appId = null;
            for (int i = 0; i < app_ids.length; i++) {
                appId = app_ids[i];
                if (appId == null || "".equals(appId)) {
                    continue;
                }
                MXPreferenceEngine.getInstance(context).saveAppHide(currentUser.getCurrentIdentity().getId(), app_ids[i]);
            }
            // A single broadcast is sent after the loop, limited to receivers holding the kit's
            // signature permission.
            context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"), MXKit.getInstance().getAppSignaturePermission());
        }
    }

    /**
     * Nothing is cached when there is no user or identity, or when the app's config file cannot be
     * parsed.
     */
    public void initAppconfigByAppID(Context context, String appID) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }

        AppConfig appConfig = appConfigParser.parse(context, appID);
        if (null == appConfig) {
            return;
        }
        MXCacheManager.getInstance().saveAppConfig(appConfig, user.getCurrentIdentity().getId());
    }

    public boolean isFillGridView() {
        return fillGridView;
    }

    public boolean isListMode(Context context) {
        return APP_CENTER_MODE_LIST.equals(getCurrentMode(context));
    }


    public boolean isNeedConfigurationChanged() {
        return needConfigurationChanged;
    }

    public boolean isNeedFilterByNet() {
        return needFilterByNet;
    }

    /**
     * Copies the public fields into an AppInfo before delegating. is_default_install is not among
     * them.
     */
    @Deprecated
    public void launchAndroidApp(Context context, MXAppInfo mxAppInfo, final OnAPPUpgradeListener appUpgradeListener, OnAPPLaunchListener appLuanchListener, boolean auto_install) {
        AppInfo appInfo = new AppInfo();
        appInfo.setId(mxAppInfo.getId());
        appInfo.setApp_id(mxAppInfo.getAppID());
        appInfo.setName(mxAppInfo.getName());
        appInfo.setAvatar_url(mxAppInfo.getAvatarUrl());
        appInfo.setApp_order(mxAppInfo.getChatDisplayOrder());
        appInfo.setType(mxAppInfo.getType());
        appInfo.setVersion_code(mxAppInfo.getVersion_code());
        appInfo.setUpgrade_info_url(mxAppInfo.getUpgrade_info_url());
        appInfo.setOid(mxAppInfo.getOid());
        appInfo.setPackage_name(mxAppInfo.getPackage_name());
        appInfo.setAndroid_launcher(mxAppInfo.getAndroid_launcher());
        appInfo.setUrl(mxAppInfo.getUrl());
        appInfo.setAuth_enable(mxAppInfo.isAuth_enable());

        launchAndroidApp(context, appInfo, appUpgradeListener, appLuanchListener, auto_install);
    }

    public void launchAndroidApp(Context context, AppInfo appInfo, OnAPPUpgradeListener appUpgradeListener, OnAPPLaunchListener appLuanchListener, boolean auto_install) {
        // Every launch path in this class stamps scenario id 1302 onto the AppInfo it receives, so
        // the caller's object is modified.
        appInfo.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, appInfo, appLuanchListener, appUpgradeListener, null);
    }

    /**
     * 使用appInfo启动App
     */
    public void launchAppByAppInfo(Context context, AppInfo appInfo, String param, boolean showDialog, boolean needAuth,
                                   OnAPPLaunchListener appLuanchListener) {
        // A null app is ignored without calling the listener.
        if (appInfo == null) {
            return;
        }
        appInfo.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, appInfo, appLuanchListener, null, param);
    }

    /**
     * 用户使用此方法来启动应用中心应用，比如“我的应用”、我的APP清单等
     *
     * @param context           上下文Context
     * @param appId             根据AppId启动应用
     * @param appLuanchListener 接收应用启动事件的监听器
     */
    public void launchAppById(Context context, String appId, String param, boolean showDialog, boolean needAuth,
                              OnAPPLaunchListener appLuanchListener) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int userID = 0;
        if (null != currentUser && null != currentUser.getCurrentIdentity()) {
            userID = currentUser.getCurrentIdentity().getId();
        }
        AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo2(userID, appId);
        // Unknown apps and type 0 records are ignored without calling the listener.
        if (appInfo == null) {
            return;
        }
        if (appInfo.getType() == 0) {
            return;
        }
        launchAppByAppInfo(context, appInfo, param, showDialog, needAuth, appLuanchListener);
    }

    /**
     * 用户通过调用此接口来启动一个webview应用
     *
     * @param url     url为访问的链接
     */
    public void launchAppByUrl(Context context, String url) {
        // The URL both builds the NativeOperation and is passed on as the launch target.
        NativeOperation op = new NativeOperation();
        op.construct(url);
        op.setScenarioId(1302);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, op, url, null, false);
    }

    public void launchAppInfo(Context context, MXAppInfo appInfo, AppLaunchCallback callback) {
        // Defaults to no param and no loading indicator.
        launchAppInfo(context, appInfo, null, callback);
    }

    public void launchAppInfo(Context context, MXAppInfo appInfo, String param, AppLaunchCallback callback) {
        launchAppInfo(context, appInfo, param, false, callback);
    }

    public void launchAppInfo(Context context, MXAppInfo appInfo, String param, boolean showLoading, AppLaunchCallback callback) {
        MXInternalService internalService = MXInternalService.getInstance(context);
        internalService.launchAppInfo(appInfo, param, showLoading, callback);
    }

    public void launchPluginApp(Context context, MXAppInfo mxAppInfo, final OnAPPUpgradeListener appUpgradeListener, OnAPPLaunchListener appLuanchListener, boolean auto_install) {
        AppInfo appInfo = new AppInfo();
        appInfo.setId(mxAppInfo.getId());
        appInfo.setApp_id(mxAppInfo.getAppID());
        appInfo.setName(mxAppInfo.getName());
        appInfo.setAvatar_url(mxAppInfo.getAvatarUrl());
        appInfo.setApp_order(mxAppInfo.getChatDisplayOrder());
        appInfo.setType(mxAppInfo.getType());
        appInfo.setVersion_code(mxAppInfo.getVersion_code());
        appInfo.setUpgrade_info_url(mxAppInfo.getUpgrade_info_url());
        appInfo.setOid(mxAppInfo.getOid());
        appInfo.setPackage_name(mxAppInfo.getPackage_name());
        appInfo.setAndroid_launcher(mxAppInfo.getAndroid_launcher());
        appInfo.setUrl(mxAppInfo.getUrl());
        appInfo.setAuth_enable(mxAppInfo.isAuth_enable());
        launchPluginApp(context, appInfo, appUpgradeListener, appLuanchListener, (String) null, auto_install, null);
    }

    public void launchPluginApp(Context context, AppInfo appInfo, OnAPPUpgradeListener appUpgradeListener, OnAPPLaunchListener appLuanchListener, boolean auto_install, String param) {
        launchPluginApp(context, appInfo, appUpgradeListener, appLuanchListener, (String) null, auto_install, param);
    }

    public void launchPluginApp(Context context, AppInfo appInfo, OnAPPUpgradeListener appUpgradeListener, OnAPPLaunchListener appLuanchListener, boolean auto_install) {
        launchPluginApp(context, appInfo, appUpgradeListener, appLuanchListener, (String) null, auto_install, null);
    }

    private void launchPluginApp(Context context, AppInfo appInfo, OnAPPUpgradeListener appUpgradeListener, OnAPPLaunchListener appLuanchListener, String extra, boolean auto_install, String param) {
        appInfo.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, appInfo, appLuanchListener, appUpgradeListener, param);
    }

    public void launchRemoteWebApp(Context context, MXAppInfo mxAppInfo, OnAPPLaunchListener appLuanchListener) {
        AppInfo appInfo = new AppInfo();
        appInfo.setId(mxAppInfo.getId());
        appInfo.setApp_id(mxAppInfo.getAppID());
        appInfo.setName(mxAppInfo.getName());
        appInfo.setAvatar_url(mxAppInfo.getAvatarUrl());
        appInfo.setApp_order(mxAppInfo.getChatDisplayOrder());
        appInfo.setType(mxAppInfo.getType());
        appInfo.setVersion_code(mxAppInfo.getVersion_code());
        appInfo.setUpgrade_info_url(mxAppInfo.getUpgrade_info_url());
        appInfo.setOid(mxAppInfo.getOid());
        appInfo.setPackage_name(mxAppInfo.getPackage_name());
        appInfo.setAndroid_launcher(mxAppInfo.getAndroid_launcher());
        appInfo.setUrl(mxAppInfo.getUrl());
        appInfo.setAuth_enable(mxAppInfo.isAuth_enable());
        launchRemoteWebApp(context, appInfo, appLuanchListener);
    }

    public void launchRemoteWebApp(Context context, AppInfo appInfo, OnAPPLaunchListener appLuanchListener) {
        // A blank URL ends the call before the listener is told anything.
        if (TextUtils.isEmpty(appInfo.getUrl())) {
            return;
        }
        appInfo.setScenario_id(1302);
        AppCenterController.getInstance().launch(context, appInfo, appLuanchListener, null, null);
    }

    public void launtchApp(Context context, String appID, OnAPPLaunchListener mAppLaunchListener, OnAPPUpgradeListener mAppUpgradeListener, String param) {
        AppInfo appInfo = getAppInfoByAppId(context, appID);
        AppCenterController.getInstance().launch(context, appInfo, mAppLaunchListener, mAppUpgradeListener, param, false);
    }

    public void refreshAppByID(Context context, String appID) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        // The identity id is used as the network id. The app list is reloaded before this one
        // app's config is reparsed.
        int networkId = user.getCurrentIdentity().getId();
        AppCenterController.getInstance().loadAppList(context, networkId);
        initAppconfigByAppID(context, appID);
    }

    public void refreshAppConfigList(Context context) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        int networkId = user.getCurrentIdentity().getId();
        // Configs are reparsed for every app in the reloaded list.
        List<AppInfo> appInfos = AppCenterController.getInstance().loadAppList(context, networkId);
        updateAppconfigByApps(context, appInfos);
    }

    public void removeApps(Context context, List<MXAppInfo> mxAppInfoList) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        // Without a user or identity, the records carry user id 0. A null list does nothing.
        int currentUserId = 0;
        if (null != currentUser && null != currentUser.getCurrentIdentity()) {
            currentUserId = currentUser.getCurrentIdentity().getId();
        }
        List<AppInfo> appInfoList = new ArrayList<>();
        if (mxAppInfoList == null) {
            return;
        }
        for (MXAppInfo mxAppInfo : mxAppInfoList) {
            AppInfo appInfo = new AppInfo();
            appInfo.setId(mxAppInfo.getId());
            appInfo.setApp_id(mxAppInfo.getAppID());
            appInfo.setName(mxAppInfo.getName());
            appInfo.setAvatar_url(mxAppInfo.getAvatarUrl());
            appInfo.setApp_order(mxAppInfo.getChatDisplayOrder());
            appInfo.setType(mxAppInfo.getType());
            appInfo.setVersion_code(mxAppInfo.getVersion_code());
            appInfo.setUpgrade_info_url(mxAppInfo.getUpgrade_info_url());
            appInfo.setOid(mxAppInfo.getOid());
            appInfo.setPackage_name(mxAppInfo.getPackage_name());
            appInfo.setAndroid_launcher(mxAppInfo.getAndroid_launcher());
            appInfo.setUrl(mxAppInfo.getUrl());
            appInfo.setAuth_enable(mxAppInfo.isAuth_enable());
            appInfo.setCurrent_user_id(currentUserId);
            appInfo.setIs_default_install(mxAppInfo.is_default_install());
            appInfoList.add(appInfo);
        }
        // The converted records, tagged with the current user id, are removed from common use in
        // one call.
        ChatDatabase.getInstance(context).clearAppCommonUse(appInfoList);

    }

    /**
     * 通过URL设置应用的未读数量逻辑
     *
     * @param appId        应用的appId
     * @param unreadCount  应用的未读数量
     */
    public void setAPPMessageUnreadCount(Context context, String appId, int unreadCount, CallbackContext sendResponse) {
        // Follows the chain user, OCU info for the app, its owner, then the owner's conversation.
        // At the first missing link it sends that link's own error text to sendResponse, if one
        // was given, and stops without touching the database.
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            if (sendResponse != null) {
                MXCallbackContexts.mxError(sendResponse, "User is NUll");
            }
            return;
        }
        ConversationOcuInfo conversationOcuInfo = MXCacheManager.getInstance().getOCUInfoByAppId(appId, user.getCurrentIdentity().getId());
        if (null == conversationOcuInfo) {
            if (sendResponse != null) {
                MXCallbackContexts.mxError(sendResponse, "OcuInfo is NUll");
            }
            return;
        }
        ConversationOCUOwner conversationOCUOwner = ChatDatabase.getInstance(context).queryOcuOwner(conversationOcuInfo.getId(), user.getCurrentIdentity().getId());
        if (conversationOCUOwner == null) {
            if (sendResponse != null) {
                MXCallbackContexts.mxError(sendResponse, "OcuOwner is NUll");
            }
            return;
        }
        // The conversation is looked up by the owner's public person id, converted to a string.
        Conversation conversation = ChatDatabase.getInstance(context).getConversationByOcuId(String.valueOf(conversationOCUOwner.getPublic_person_id()), user.getCurrentIdentity().getId());
        if (conversation == null) {
            if (sendResponse != null) {
                MXCallbackContexts.mxError(sendResponse, "Conversation is NUll");
            }
            return;
        }
        ChatDatabase.getInstance(context).updateConversationUnread(conversation, unreadCount);
        // The chat list is refreshed so the stored unread count becomes visible.
        ChatController.getInstance().refreshChatList(context);

    }

    public void setAppCenterActivity(Activity activity) {
        this.appCenterActivity = activity;
    }

    public void setAppListener(OnAppClickListener appListener) {
        this.appListener = appListener;
    }

    public void setAppUnreadCount(Context context, String appId, int unreadCount) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        // The count is saved, and pushed to the open tab web page, only for apps stored under the
        // current identity.
        AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo(currentUser.getCurrentIdentity().getId(), appId);
        if (null != appInfo) {
            MXPreferenceEngine.getInstance(context).saveAppUnreadCount(appId, currentUser.getCurrentIdentity().getId(), unreadCount);
            MXTabWebActivity tabWebActivity = MXUIEngine.getInstance().getWebManager().getTabWebActivity();
            if (tabWebActivity != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("appId", appId);
                jsonObject.put("unreadCount", unreadCount);
                // The page receives a JSON object with appId and unreadCount, passed as a
                // single-quoted string argument to onChangeAppUnreadCount.
                tabWebActivity.onExecuteFunction("javascript:onChangeAppUnreadCount('" + jsonObject.toJSONString() + "')", null);
            }
        }
        // The refresh broadcast goes out even when no stored app matched.
        context.sendBroadcast(new Intent("com.welbefen.appstore.refresh"), MXKit.getInstance().getAppSignaturePermission());
    }

    public void setAppView(MXAppCenterView appView) {
        this.appView = appView;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public void setEditModeListener(OnEditModeListener editmodeListener) {
        this.editModeListener = editmodeListener;
    }

    public void setExtensionView(View extensionView) {
        this.mExtensionView = extensionView;
    }

    public void setHeaderView(View header) {
        this.headerView = header;
    }

    public void setNeedConfigurationChanged(boolean isNeedChangeConfiguration) {
        this.needConfigurationChanged = isNeedChangeConfiguration;
    }

    public void setNeedFilterByNet(boolean filter) {
        this.needFilterByNet = filter;
    }

    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public void setOnAppAddListener(OnAppAddListener onAppAddListener) {
        this.onAppAddListener = onAppAddListener;
    }

    public void setOnAppLoadingListener(OnAppLoadingListener mOnAppLoadingListener) {
        this.onAppLoadingListener = mOnAppLoadingListener;
    }

    public void setRefreshExtensionListener(OnRefreshExtensionListener refreshExtensionListener) {
        this.mRefreshExtensionListener = refreshExtensionListener;
    }

    @Deprecated
    public void startEdit() {
        // Only the category list view switches to dragging. The other registered views are left as
        // they are.
        if (appCenterActivity != null && appCenterActivity instanceof MXAppCenterActivity) {
            ((MXAppCenterActivity) appCenterActivity).disablePullRefresh();
        }
        if (categoryListView != null) {
            categoryListView.startDrag();
        }

    }

    /**
     * Works as a toggle keyed on the local store. An app already saved for network_id is deleted
     * on the server; otherwise it is added. The local record changes only inside the success
     * handlers, so a failed request leaves the store as it was.
     */
    public void subscribedApp(final Context context, final int network_id, final String appID, final MXCommonCallBack callBack) {
        boolean hasAppStoreApp = ChatDatabase.getInstance(context).hasAppStoreApp(appID, network_id);
        final AppCenterService appCenterService = new AppCenterService();
        if (hasAppStoreApp) {
            appCenterService.deleteApp(appID, new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    callBack.mxError(error);
                }

                @Override
                public void success(Object result) {
                    super.success(result);
                    // The local entry is removed only after the server confirms. callBack receives
                    // the raw server result.
                    ChatDatabase.getInstance(context).removeCommonApp(appID, network_id);
                    callBack.onSuccess(result);
                }
            });
        } else {
            MXLog.log("apps", "AppCenterManager subscribedApp AddApp app_id: " + appID);
            appCenterService.AddApp(appID, network_id, new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    callBack.mxError(error);
                }

                @Override
                public void success(Object result) {
                    super.success(result);
                    List<AppInfo> addList = new ArrayList<AppInfo>();
                    AppInfo addApp = new AppInfo();
                    // The response must hold an "app" object, and the record is built from it
                    // field by field. fastjson's getIntValue and getBooleanValue return 0 and
                    // false for missing keys, so absent numbers and flags are stored as those
                    // values instead of failing.
                    JSONObject app = ((JSONObject) result).getJSONObject("app");
                    addApp.setType(app.getIntValue("type"));
                    addApp.setApp_id(app.getString("app_id"));
                    addApp.setOid(app.getIntValue("id"));
                    addApp.setName(app.getString("name"));
                    addApp.setDescription(app.getString("description"));
                    addApp.setNetwork_id(app.getIntValue("network_id"));
                    addApp.setAvatar_url(app.getString("avatar_url"));
                    addApp.setApp_order(app.getIntValue("display_order"));
                    // network_id also serves as the owning user id of the saved record, which is
                    // the same key hasAppStoreApp was checked with.
                    addApp.setCurrent_user_id(network_id);
                    Boolean auth_enalbe = app.getBoolean("auth_enable");
                    // A missing auth_enable is stored as false.
                    addApp.setAuth_enable(auth_enalbe != null ? app.getBoolean("auth_enable") : false);
                    addApp.setAndroid_launcher(app.getString("android_launcher"));
                    addApp.setIs_default_install(app.getBooleanValue("is_default_install"));
                    addApp.setPackage_name(app.getString("package_name"));
                    addApp.setUpgrade_info_url(app.getString("upgrade_info_url"));
                    addApp.setUrl(app.getString("url"));
                    addApp.setVersion(app.getString("version"));
                    addApp.setVersion_code(app.getIntValue("version_code"));
                    addApp.setShow_in_flipper(app.getIntValue("show_in_flipper"));
                    addApp.setFlipper_avatar_url(app.getString("flipper_avatar_url"));
                    List<String> categories = new ArrayList<>();
                    JSONArray categories_app = app.getJSONArray("categories");
                    // Categories are set only when the array is present. Otherwise the record
                    // keeps whatever a new AppInfo starts with.
                    if (categories_app != null) {
                        int count = categories_app.size();
                        for (int i = 0; i < count; i++) {
                            categories.add(categories_app.getString(i));
                        }
                        addApp.setCategories(categories);
                    }
                    addApp.setMax_version_fingerprint(app.getString("max_version_fingerprint"));
                    // The size arrives as a string, so "1048576" becomes 1048576L. A value that
                    // does not parse is printed and left unset, and the record is still saved.
                    String max_version_size = app.getString("max_version_size");
                    if (!TextUtils.isEmpty(max_version_size)) {
                        try {
                            addApp.setMax_version_size(Long.parseLong(max_version_size));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    addList.add(addApp);
                    // Saved as a one-element list because saveAppInfos takes a batch.
                    ChatDatabase.getInstance(context).saveAppInfos(addList);
                    callBack.onSuccess(result);

                }
            });
        }
    }

    public void switchNetwork(Context context, int networkID) {
        AppCenterController.getInstance().switchNetwork(context, networkID);
    }

    public void unInstallApp(Context context, AppInfo appInfo) {
        // For type 3, the native uninstall runs first when its config reports "native" in any
        // letter case. In every case its folder under the web-app install root is then deleted.
        // Type 1 only has its folder under the Android install root deleted. Other types are left
        // alone.
        if (appInfo.getType() == 3) {
            String appType = AppcenterUtils.getAPPType(context, appInfo.getApp_id());
            if ("native".equalsIgnoreCase(appType)) {
                NativePluginExcutor.getInstance().uninstallNativeApp(context, appInfo);
            }
            File file = new File(AppcenterUtils.getWebAppInstallRoot() + appInfo.getApp_id());
            FileUtils2.deleteFile(file);
        } else if (appInfo.getType() == 1) {
            String appPath = AppcenterUtils.getAndroidAppInstallRoot() + appInfo.getApp_id();
            FileUtils2.deleteFile(new File(appPath));
        }
    }

    /**
     * 更新所有appconfig
     */
    public void updateAppconfigByApps(Context context, List<AppInfo> mAppInfoList) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        // Apps whose config cannot be parsed are skipped; the rest are cached under the current
        // identity.
        for (AppInfo appinfo : mAppInfoList) {
            AppConfig appConfig = appConfigParser.parse(context, appinfo.getApp_id());
            if (null == appConfig) {
                continue;
            }
            MXCacheManager.getInstance().saveAppConfig(appConfig, user.getCurrentIdentity().getId());
        }
    }

    /**
     * 更新应用
     */

    public void updateApps(Context context, List<MXAppInfo> mxAppInfoList) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        int currentUserId = 0;
        if (null != currentUser && null != currentUser.getCurrentIdentity()) {
            currentUserId = currentUser.getCurrentIdentity().getId();
        }
        List<AppInfo> appInfoList = new ArrayList<>();
        if (mxAppInfoList == null) {
            return;
        }
        for (MXAppInfo mxAppInfo : mxAppInfoList) {
            AppInfo appInfo = new AppInfo();
            appInfo.setId(mxAppInfo.getId());
            appInfo.setApp_id(mxAppInfo.getAppID());
            appInfo.setName(mxAppInfo.getName());
            appInfo.setAvatar_url(mxAppInfo.getAvatarUrl());
            appInfo.setApp_order(mxAppInfo.getChatDisplayOrder());
            appInfo.setType(mxAppInfo.getType());
            appInfo.setVersion_code(mxAppInfo.getVersion_code());
            appInfo.setUpgrade_info_url(mxAppInfo.getUpgrade_info_url());
            appInfo.setOid(mxAppInfo.getOid());
            appInfo.setPackage_name(mxAppInfo.getPackage_name());
            appInfo.setAndroid_launcher(mxAppInfo.getAndroid_launcher());
            appInfo.setUrl(mxAppInfo.getUrl());
            appInfo.setAuth_enable(mxAppInfo.isAuth_enable());
            appInfo.setCurrent_user_id(currentUserId);
            appInfo.setIs_default_install(mxAppInfo.is_default_install());
            appInfoList.add(appInfo);
        }
        // Records are tagged with the current user id, or 0 if there is none, before the list is
        // handed on.
        AppCenterController.getInstance().updateAppList(context, appInfoList);

    }


    public static interface AppAuthRequestListener {
        /**
         * 授权成功回调函数
         *
         * @see #onFailure
         */
        public void onSuccess();

        /**
         * 授权失败回调函数
         *
         * @see #onSuccess
         */
        public void onFailure();
    }

    public static abstract interface HomeScreenBackListener {
        public abstract boolean onBack(Context context);
    }

    /***
     * 应用是否开启了授权选项
     */
    public static abstract interface MXAppAuthRequestListener {
        /**
         * 应用是否开启了授权选项，为true是已经开启，否则为没有开启
         *
         * @param appInfo 应用的基本信息类
         */
        public boolean onAdd(AppInfo appInfo);
    }

    public static abstract interface OnAppAddListener {
        public abstract boolean onAdd(AppInfo appInfo);
    }

    public static abstract interface OnAppClickListener {
        public abstract boolean onAuthRequest(Context context, String appId, OnAPPLaunchListener launchListener, OnAPPUpgradeListener upgradeListener, String param);

        public abstract boolean onClick(Context context, String appId);
    }

    /**
     * 应用加载相关监听器
     */
    public static abstract interface OnAppLoadingListener {
        /**
         * 应用加载完成
         */
        public abstract void onFinish();

        /**
         * 应用加载过程中的回调函数
         *
         * @param appID    加载APP ID
         * @param progress 加载进度
         */
        public abstract void onProgress(String appID, int progress);
    }

    /**
     * 应用中心编辑模式改变监听器
     */
    public static abstract interface OnEditModeListener {
        public abstract void onEndEditMode();

        public abstract void onStartEditMode();
    }

    /**
     * 应用启动过程的监听器
     */
    public static abstract interface OnAPPLaunchListener {

        /**
         * 应用开始安装
         */
        public abstract boolean handleInstall();


        /**
         * 该参数为当前的应用所在Activity的Intent
         *
         * @param intent
         */
        public abstract void handleIntent(Intent intent);

        /**
         * 应用开始更新
         */
        public abstract boolean handleUpgrade();

        /**
         * 应用启动
         */
        public abstract void onStart();

        /**
         * 启动失败
         */
        public abstract void onStartFail();
    }


    /**
     * 应用更新/安装过程的监听器
     */
    public static abstract interface OnAPPUpgradeListener {
        /**
         * 获取应用APPId
         */
        String appId = null;

        /**
         * 下载完成
         */
        public abstract void onDownloadComplete(String appId);

        /**
         * 更新信息返回
         *
         * @param info 更新信息
         */
        void onGetUpdateInfoSuccess(AppUpgradeInfo info);

        /**
         * 安装完成
         */
        public abstract void onInstallComplete(String appId);

        /**
         * 更新进度条
         *
         * @param value 进度条值
         */
        public abstract void onProgressUpdate(int value, String appId);

        /**
         * 开始下载
         */
        public abstract void onStart(String appId);

        /**
         * 开始安装
         */
        public abstract void onStartInstall(String appId);

        /**
         * 安装失败
         */
        public abstract void onUpdateFail(String appId, MXError error);
    }


    /**
     * 应用中心相关HTTP 请求操作的回调函数
     */
    public static interface MXAppCenterCallBack {
        public abstract void onFail(MXError error);

        public abstract void onSuccess(List<MXAppInfo> AppInfoArrayList);
    }

    public static interface OnRefreshExtensionListener {
        void onExtensionRefresh();
    }

    public static interface OnPasswordVerityListener {
        void onHandleVerity();
    }

    /**
     * Each setAppView overload fills a different field, chosen by the argument's compile-time
     * type.
     */
    public void setAppView(MXAppCategoryListView appView) {
        this.categoryListView = appView;
    }

    public void setAppView(MXAppCategoryView appView) {
        this.categoryView = appView;
    }

    public void setAppView(MXAppCenterListView appListView) {
        this.appListView = appListView;

    }
}
