/*
 * Central entry point of the app center: it reads the current identity's app list through
 * AppCenterService, parses each app into an AppConfig with AppConfigParser, and caches those
 * configs in MXCacheManager under the current identity id. Config lookups try the cache first, and
 * on a miss they call refreshAppList and retry once. Launching picks a launcher by app type and
 * runs in two passes. The first pass hands the launcher a verification listener. An app without
 * auth, or one that passes auth, is then relaunched in second-pass mode, which skips verification
 * and the click event. Many methods need a current user with a current identity and do nothing
 * otherwise.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.NativePluginExcutor;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.ChatSettings;

/**
 * Internal calls go through getInstance(), so they act on the shared holder instance even when
 * reached through another instance made with the public constructor.
 */
public class AppCenterController {

    /**
     * Each launcher is created on first request in getAppLauncher and then reused, one for each of
     * the app types 1, 2 and 3.
     */
    private RemoteAppLauncher mRemoteAppLauncher;
    private PluginAppLauncher mPluginAppLauncher;
    private NativeAppLauncher mNativeAppLauncher;

    private AppCenterService appCenterService;

    private AppConfigParser appConfigParser = new AppConfigParser();

    /**
     * getInstallListenerList hands out this same list, so callers see and can change it; this
     * class only stores the listeners.
     */
    private List<OnAppInstallListener> installListenerList = new ArrayList<OnAppInstallListener>();

    public AppCenterController() {
        if (appCenterService == null) {
            appCenterService = new AppCenterService();
        }
    }

    /**
     * The comparison depends on order. Two nulls are equal and a single null is not; otherwise the
     * sizes must match and each position must match by TextUtils.equals, which treats two null
     * elements as equal.
     */
    private boolean equals(List<String> left, List<String> right) {
        if (left == null && right == null) {
            return true;
        } else if (left == null || right == null) {
            return false;
        } else if (left.size() != right.size()) {
            return false;
        } else {
            for (int i = 0; i < left.size(); i++) {
                if (!TextUtils.equals(left.get(i), right.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static AppCenterController getInstance() {
        return AppCenterControllerProvider.getInstance();
    }

    /**
     * Keeps the elements of left that also appear in right, in left's order and with left's
     * duplicates; isAppSorted relies on that order. Either list being null gives an empty list.
     */
    private List<String> intersection(List<String> left, List<String> right) {
        List<String> result = new ArrayList<String>();
        if (left != null && right != null) {
            for (String t : left) {
                if (right.contains(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * Fetches the user's own apps from the server for network_id. A failure is ignored, and a
     * successful list is saved to the database and cached through updateAppList.
     */
    private void requestUserApps(Context context, int network_id) {
        WBViewCallBack loadRemoteAppCallback = new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {

            }

            @Override
            public void success(Object io) {
                // 配置了应用强制刷新时，先清除已加载的内容，再更新应用列表
                if (MXKit.getInstance().getKitConfiguration() != null
                        && MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
                    ChatSettings.getInstance().clearLoaded();
                }
                if (io == null) {
                    return;
                }
                // The success payload must be an ArrayList<AppInfo>; any other type fails at this
                // cast.
                ArrayList<AppInfo> applist = (ArrayList<AppInfo>) io;
                getInstance().updateAppList(this.mContext, applist);
            }
        };

        getInstance().loadAppsFromServer(MXInterface.APPSTORE_APPS_MINE, network_id, -1, loadRemoteAppCallback);
    }

    /**
     * Used when an app needs auth but the password entry type is zero. Confirming opens the
     * gesture password settings. Cancelling removes the app id from AppcenterLaunchHelper's
     * loading ids before dismissing.
     */
    private void showEnterPasswordSettingDialog(final Context context, final AppInfo appInfo) {
        MXDialog.Builder msgDia = new MXDialog.Builder(context);
        msgDia.setTitle(context.getResources().getString(R.string.mx_system_tip));
        msgDia.setCancelable(false);
        msgDia.setMessage(R.string.mx_appcenter_password_setting_dialog_description);
        msgDia.setPositiveButton(R.string.mx_appcenter_password_setting_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Intent intent = new Intent(context, SystemSettingGesturePasswordActivity.class);
                context.startActivity(intent);
                di.dismiss();
            }
        });
        msgDia.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (appInfo != null) {
                    AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
                }
                dialog.dismiss();
            }
        });

        // Any exception while creating or showing the dialog is only logged, and the launch goes
        // no further.
        try {
            Dialog dg = msgDia.create();
            if (!dg.isShowing()) {
                dg.show();
            }
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }
    }

    /**
     * Returns the elements of left that are not in right, in left's order. Either list being null
     * gives an empty list, so an empty result alone does not prove the lists match.
     */
    private List<String> without(List<String> left, List<String> right) {

        List<String> result = new ArrayList<String>();
        if (left != null && right != null) {

            for (String t : left) {
                if (!right.contains(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * Persists the common-use order together with the full list, then caches configs for the
     * common-use apps only.
     */
    public void addAppsCommonUse(final Context context, List<AppInfo> appsCommonUse, List<AppInfo> appInfoList) {
        ChatDatabase chatDB = ChatDatabase.getInstance(context);
        chatDB.saveAppOrder(appsCommonUse, appInfoList);
        updateAppconfigByApps(context, appsCommonUse);
    }

    public void addInstallListeners(OnAppInstallListener listener) {
        installListenerList.add(listener);
    }

    public void clearInstallListenerList() {
        installListenerList.clear();
    }

    /**
     * The refresh only saves configs under the current identity id, so a user_id that the cache
     * keys differently can still return null after the retry.
     */
    public AppConfig getAppConfigByScheme(Context context, String schemeUrl, int user_id) {
        if (schemeUrl == null) {
            return null;
        }

        AppConfig appConfig = MXCacheManager.getInstance().getAppConfigByScheme(schemeUrl, user_id);
        if (appConfig == null) {
            refreshAppList(context);
            appConfig = MXCacheManager.getInstance().getAppConfigByScheme(schemeUrl, user_id);
        }

        return appConfig;
    }

    /**
     * Type 3 maps to the plugin launcher, 1 to native and 2 to remote, each reused after it is
     * first created. Any other type gets a new, uncached PluginAppLauncher on every call. Null
     * info returns null.
     */
    public AppLauncher getAppLauncher(AppInfo info) {
        if (info == null) {
            return null;
        }

        AppLauncher launcher;

        switch (info.getType()) {
            case 3:
                if (mPluginAppLauncher == null)
                    mPluginAppLauncher = new PluginAppLauncher();
                launcher = mPluginAppLauncher;
                break;
            case 1:
                if (mNativeAppLauncher == null) {
                    mNativeAppLauncher = new NativeAppLauncher();
                }
                launcher = mNativeAppLauncher;
                break;
            case 2:
                if (mRemoteAppLauncher == null) {
                    mRemoteAppLauncher = new RemoteAppLauncher();
                }
                launcher = mRemoteAppLauncher;
                break;
            default:
                launcher = new PluginAppLauncher();
        }

        return launcher;
    }

    /**
     * Returns true as soon as any locally stored app of the current user requires auth. It returns
     * false when there is no current user or no such app.
     */
    public boolean getAppVerityStatus(Context context) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser != null) {
            ChatDatabase chatDB = ChatDatabase.getInstance(context);
            List<AppInfo> appInfos = chatDB.getApps2(currentUser.getId());

            for (AppInfo appInfo : appInfos) {
                if (appInfo.isAuth_enable()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Follows the same cache-then-refresh pattern as getAppConfigByScheme, keyed by app id and
     * network_id.
     */
    public AppConfig getAppconfig(Context context, String appId, int network_id) {
        AppConfig appConfig = MXCacheManager.getInstance().getAppConfig(appId, network_id);
        if (appConfig == null) {
            refreshAppList(context);
            appConfig = MXCacheManager.getInstance().getAppConfig(appId, network_id);
        }

        return appConfig;
    }

    /**
     * Returns the current identity's apps whose detail config places them in location_id, in the
     * order they were loaded. Each cache miss in getAppconfig runs a full refreshAppList, so every
     * app without a config can cost one refresh.
     */
    public List<AppInfo> getAppsByLocation(Context context, String location_id) {
        List<AppInfo> locationApps = new ArrayList<AppInfo>();

        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            int dataScope = 0;
            if (userAccount.getCurrentIdentity() != null) {
                dataScope = userAccount.getCurrentIdentity().getId();
            }

            List<AppInfo> appInfoList = appCenterService.loadAppList(context, dataScope);
            for (AppInfo t : appInfoList) {
                AppConfig appConfig = getAppconfig(context, t.getApp_id(), dataScope);
                if (appConfig == null) {
                    continue;
                } else {
                    AppDetailConfig appDetailConfig = appConfig.getAppDetailConfig();
                    if (appDetailConfig != null && appDetailConfig.isAppInLocation(location_id)) {
                        locationApps.add(t);
                    }
                }
            }
        }

        return locationApps;
    }

    public List<OnAppInstallListener> getInstallListenerList() {
        return installListenerList;
    }

    public AppConfig getMailAppConfigByScheme(Context context, int user_id) {
        List<AppInfo> apps = getInstance().loadAppList(context, user_id);

        if (apps == null) {
            return null;
        }

        for (AppInfo info : apps) {
            AppConfig appConfig = appConfigParser.parse(context, info);

            if (appConfig != null && "mail://".equals(appConfig.getScheme_url())) {
                return appConfig;
            }
        }

        return null;
    }

    public void getNoauthAppUpdateInfos(String applist, WBViewCallBack wbViewCallBack) {
        appCenterService.getNoauthAppUpdateInfos(applist, wbViewCallBack);
    }

    /**
     * Only type 3 apps whose AppcenterUtils type is "native", in any letter case, go to
     * NativePluginExcutor; all other apps are ignored.
     */
    public void handleAppInit(Context context, AppInfo appInfo) {
        if (appInfo.getType() == 3) {
            String type = AppcenterUtils.getAPPType(context, appInfo.getApp_id());
            if ("native".equalsIgnoreCase(type)) {
                NativePluginExcutor.getInstance().handleAppInit(context, appInfo.getApp_id());
            }
        }
    }

    /**
     * Uses the same type check as handleAppInit. It returns false for anything that is not a
     * native plugin, and otherwise returns NativePluginExcutor's answer.
     */
    public boolean handleSettingLauncher(Context context, AppInfo appInfo, int handlerType) {
        if (appInfo.getType() == 3) {
            String type = AppcenterUtils.getAPPType(context, appInfo.getApp_id());
            if ("native".equalsIgnoreCase(type)) {
                return NativePluginExcutor.getInstance().handleSettingLauncher(context, appInfo, handlerType);
            }
        }

        return false;
    }

    // 判断应用是否排序过
    public boolean isAppSorted(Context context, List<String> currentIds, List<String> originalIds) {
        // Any added or removed id already counts as sorted. Example: original [a,b,c] and current
        // [b,a,c] have no added or removed ids. The intersection in original order is [a,b,c],
        // which differs from current at position 0, so the result is true. Current [a,b,c] would
        // give false.
        if (currentIds == null || originalIds == null) {
            MXLog.i("isAppSorted", "input null: currentAppIds=" + (currentIds == null) + ", originalAppIds=" + (originalIds == null) + " -> return false");
            return false;
        }
        MXLog.i("isAppSorted", "input: currentAppIds.size=" + currentIds.size() + " " + currentIds + ", originalAppIds.size=" + originalIds.size() + " " + originalIds);
        // 1. 当前有、原始无：有新增应用
        List<String> addedAppIds = without(currentIds, originalIds);
        MXLog.i("isAppSorted", "step1 addedAppIds(当前有、原始无) size=" + addedAppIds.size() + " " + addedAppIds);
        if (!addedAppIds.isEmpty()) {
            MXLog.i("isAppSorted", "result: true (有新增应用)");
            return true;
        }
        // 2. 原始有、当前无：有减少应用
        List<String> removedAppIds = without(originalIds, currentIds);
        MXLog.i("isAppSorted", "step2 removedAppIds(原始有、当前无) size=" + removedAppIds.size() + " " + removedAppIds);
        if (!removedAppIds.isEmpty()) {
            MXLog.i("isAppSorted", "result: true (有减少应用)");
            return true;
        }
        // 3. 无增无减：按原始顺序取交集，与当前列表比较顺序是否一致
        List<String> localRestIds = intersection(originalIds, currentIds);
        // Duplicates also count as sorted: current [a,a,b] against original [a,b] gives
        // intersection [a,b], whose size differs from current.
        boolean step3OrderSame = equals(currentIds, localRestIds);
        MXLog.i("isAppSorted", "step3 无增无减: localRestIds(原始顺序交集)=" + localRestIds + ", orderSame=" + step3OrderSame);
        boolean result = !step3OrderSame;
        MXLog.i("isAppSorted", "result: " + result + " (" + (result ? "顺序已变化" : "顺序未变化") + ")");
        return result;
    }

    public boolean isLaunchAppExist(Context context, NativeOperation operation) {
        boolean finded = false;
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return false;
        }

        if (operation == null || operation.getOperation() == null || "".equals(operation.getOperation())) {
            return false;
        }

        String requestLaunchAppPrefix = "launchApp://";
        if (!operation.getOperation().startsWith(requestLaunchAppPrefix)) {
            return false;
        }

        int network_id = currentUser.getCurrentIdentity().getId();

        // Any operation ending in "://", not only the bare prefix, counts as found without a
        // database lookup.
        if (operation.getOperation().endsWith("://")) {
            return true;
        } else {
            int lastIndex = requestLaunchAppPrefix.length() - 1;
            String id = operation.getOperation().substring(lastIndex+1).split("/")[0];
            MXLog.log("mxdebug", "[UrlAppLaunchHelp] inspectOperation requestAppInfoByAppId, appId is " + id);
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            ChatDatabase chatDB = ChatDatabase.getInstance(context);
            AppInfo appInfo = chatDB.getAppInfo3(network_id, id);
            if (appInfo != null) {
                finded = true;
            }
        }

        return finded;
    }

    /**
     * Runs plugin init only for type 3 apps whose current version from AppCenterManager is
     * positive.
     */
    public void isNeedInit(Context context, AppInfo appInfo) {
        if (appInfo.getType() != 3) {
            return;
        }

        long version = MXUIEngine.getInstance().getAppCenterManager().getCurrentVersion(context, appInfo);
        if (version > 0) {
            handleAppInit(context, appInfo);
        }
    }

    /**
     * The scenario is written onto the caller's AppInfo object before the first-pass launch.
     */
    public void launch(Context context, AppInfo info, int scenarioId, AppCenterManager.OnAPPLaunchListener appLaunchListener, AppCenterManager.OnAPPUpgradeListener upgradeListener, String fromFlag) {
        info.setScenario_id(scenarioId);
        launch(context, info, appLaunchListener, upgradeListener, fromFlag, false);
    }

    public void loadAllAppsFromServer(WBViewCallBack wbViewCallBack) {
        appCenterService.loadAllApps(wbViewCallBack);
    }

    public List<AppInfo> loadAppList(Context context, int network_id) {
        return appCenterService.loadAppList(context, network_id);
    }

    public void loadAppsFromServer(MXInterface mine, int dateScopeId, int status, WBViewCallBack loadRemoteAppCallback) {
        appCenterService.loadApps(mine, dateScopeId, status, loadRemoteAppCallback);
    }

    public void loadCurrentNetworkApps(Context context, int page, int count, WBViewCallBack wbViewCallBack) {
        appCenterService.loadCurrentNetworkApps(context, page, count, wbViewCallBack);
    }

    public void refreshAppList(Context context) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        int dataScope = 0;
        dataScope = userAccount.getCurrentIdentity().getId();

        List<AppInfo> appList = getInstance().loadAppList(context, dataScope);
        this.updateAppconfigByApps(context, appList);

    }

    public void removeAppconfig(String appId, int network_id) {
        MXCacheManager.getInstance().removeAppConfig(appId, network_id);
    }

    /**
     * Searches the local database on a new thread and calls callback.success from that thread;
     * this method never calls failure.
     */
    public void searchApps(final int dataScopeId, final String keyword, final int status, final WBViewCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChatDatabase chatDB = ChatDatabase.getInstance(callback.getContext());
                List<AppInfo> apps = chatDB.searchApps(dataScopeId, keyword, status);
                callback.success(apps);
            }
        }).start();
    }

    /**
     * A NetworkSwitchListener registered on AppCenterManager takes over the switch entirely.
     * Otherwise the current identity's id, not network_id, selects the local app list. A non-empty
     * list is cached again, and an empty one triggers a server fetch through requestUserApps.
     */
    public void switchNetwork(Context context,int network_id) {
        AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
        if(appCenterManager!=null){
            final MXUIEngine.NetworkSwitchListener networkSwitchListener = appCenterManager.getNetworkSwitchListener();
            if (networkSwitchListener != null) {
                networkSwitchListener.switchNetwork(network_id);
                return;
            }
        }
        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        int dataScope = 0;
        dataScope = userAccount.getCurrentIdentity().getId();
        List<AppInfo> appList = getInstance().loadAppList(context, dataScope);

        if (appList != null && !appList.isEmpty()) {
            getInstance().updateAppconfigByApps(context, appList);
        } else {
            requestUserApps(context, dataScope);
        }
    }

    public void updateAppList(Context context, List<AppInfo> apps) {
        ChatDatabase chatDB = ChatDatabase.getInstance(context);
        chatDB.saveAppInfos(apps);
        updateAppconfigByApps(context, apps);
    }

    /**
     * Parses each app by id and caches the result under the current identity id. Without a current
     * identity it does nothing, and it never removes cached configs of apps that have left the
     * list.
     */
    public void updateAppconfigByApps(Context context, List<AppInfo> appList) {
        AppConfig appConfig;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        // Apps without a config are skipped. Later apps in the list are still cached in this pass.
        for (AppInfo info : appList) {
            appConfig = appConfigParser.parse(context, info.getApp_id());
            if (appConfig == null) {
                continue;
            }
            MXCacheManager.getInstance().saveAppConfig(appConfig, userAccount.getCurrentIdentity().getId());
        }

    }

    /**
     * Returns the getCommonAppsLocalChanged preference for the current identity, or false when
     * there is no current identity.
     */
    public boolean userLocalSort(Context context) {
        final UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }

        return MXPreferenceEngine.getInstance(context).getCommonAppsLocalChanged(userAccount.getCurrentIdentity().getId());
    }

    public interface OnAppInstallListener {
        boolean onInstall(AppInfo appInfo);
    }

    /**
     * The instance is built during class initialisation, which runs once, when getInstance first
     * touches this holder.
     */
    private static class AppCenterControllerProvider {
        private static AppCenterController instance = new AppCenterController();

        static AppCenterController getInstance() {
            return instance;
        }
    }

    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener appLaunchListener, AppCenterManager.OnAPPUpgradeListener upgradeListener, String fromFlag) {
        launch(context, appInfo, appLaunchListener, upgradeListener, fromFlag, false);
    }

    /**
     * In the first pass (isNotFirtLaunch false) the launcher gets a verification listener. In the
     * second pass it gets null, so the launcher runs without that callback.
     */
    public void launch(final Context context, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener appLaunchListener, final AppCenterManager.OnAPPUpgradeListener upgradeListener, final String fromFlag, boolean isNotFirtLaunch) {
        AppLauncher appLauncher = getInstance().getAppLauncher(appInfo);

        if (isNotFirtLaunch) {
            appLauncher.launch(context, appInfo, appLaunchListener, upgradeListener, fromFlag, null);
        } else {
            appLauncher.launch(context, appInfo, appLaunchListener, upgradeListener, fromFlag, new AppCenterManager.OnPasswordVerityListener() {
                @Override
                public void onHandleVerity() {
                    // The loading view is hidden before any prompt appears. Without a current
                    // identity the launch ends here with no relaunch.
                    AppcenterLaunchHelper.getInstance().setLoadingViewVisibility(View.GONE);

                    UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                    if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                        return;
                    }

                    if (appInfo.isAuth_enable()) {
                        // A non-zero entry type shows the cancel-only auth screen, where success
                        // relaunches in second-pass mode and failure does nothing. Zero shows the
                        // password setup dialog instead.
                        int pwdTypeStatus = PasswordEntryHelper.getInstance().getPwdEntryType(context, userAccount.getLogin_name());
                        if (pwdTypeStatus != 0) {
                            PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(context, userAccount.getLogin_name(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1, new AppCenterManager.AppAuthRequestListener() {
                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onSuccess() {
                                    launch(context, appInfo, appLaunchListener, upgradeListener, fromFlag, true);
                                }
                            });
                        } else {
                            showEnterPasswordSettingDialog(context, appInfo);
                        }
                    } else {
                        launch(context, appInfo, appLaunchListener, upgradeListener, fromFlag, true);
                    }
                }
            });
        }

        // Only the first call reports a click event, so a launch that passes verification reports once.
        if (!isNotFirtLaunch) {
            HashMap<String, String> params = new HashMap<>();
            if (appInfo != null) {
                params.put("appID", appInfo.getApp_id());
            }
            MXKit.getInstance().callBackClickNumberEvent(context, "mx_apps_launch", params);
        }
    }

}
