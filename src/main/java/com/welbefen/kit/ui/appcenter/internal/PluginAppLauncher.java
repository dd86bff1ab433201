/*
 * Launches an installed plugin app, or first gives listeners the chance to install or upgrade it.
 * launchApp compares the locally installed version code with the one in the AppInfo. Depending on
 * the result and on which listeners are present, it does one of three things: it lets the launch
 * listener take over, it fetches upgrade info from the server for the upgrade listener, or it
 * starts the app. Starting the app branches on the stored plugin type. html5 and weex apps get an
 * Intent carrying an AppPluginConfig, and native apps are handed to NativePluginExcutor. The
 * public launch overloads all funnel into launchApp.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.plugin.weex.WeexActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.NativePluginExcutor;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * 插件类型的APP 启动器
 */
public class PluginAppLauncher implements AppLauncher {
    /**
     * 真正执行启动APP或检查APP升级
     *
     * @param context
     *            context
     * @param appInfo
     *            appInfo objecct
     * @param launchListener
     *            the listener of app launch
     * @param upgradeListener
     *            the listener of app check upgrade
     * @param extParams
     *            the extParams used by the app
     * @param pwdVerityListener
     *            the listener of app password verity listener
     */
    private void launchApp(final Context context, final AppInfo appInfo,
            final AppCenterManager.OnAPPUpgradeListener upgradeListener,
            AppCenterManager.OnAPPLaunchListener launchListener, final String extParams,
            AppCenterManager.OnPasswordVerityListener pwdVerityListener) {
        // An empty app id only reports onUpdateFail to the upgrade listener, passing the empty id
        // and a fresh MXError; it returns before the start event is recorded.
        final String appId = appInfo.getApp_id();
        MXLog.log("apps", "[PluginAppLauncher][launchApp] launch app id is {} ", appId);
        if (TextUtils.isEmpty(appId)) {
            // app id 为空，通知升级失败
            if (upgradeListener != null) {
                upgradeListener.onUpdateFail(appId, new MXError());
            }
            return;
        }

        // 记录app start事件
        EventRecordHelper.getInstance().addMiniAppStartEvent(context, appInfo, appInfo.getScenario_id());

        // A version code of 0 is treated as not installed. Example: installed 0 and server 5 gives
        // install and upgrade both true; installed 3 and server 5 gives upgrade only; installed 5
        // and server 5 gives neither.
        final int currentVersionCode = AppcenterUtils.getAPPVsrsionCode(context, appId);

        MXLog.log("apps", "[PluginAppLauncher][launchApp] currentVersionCode is {} ",
                String.valueOf(currentVersionCode));
        // 首先判断需不需要安装
        boolean needInstall = currentVersionCode == 0 ? true : false;
        // 其次判断需不需要升级
        boolean needUpgrade = currentVersionCode < appInfo.getVersion_code() ? true : false;

        // The launch listener gets the first say, but only when the app is outdated; a true from
        // handleInstall or handleUpgrade ends the call here. A false result falls through to the
        // upgrade check below.
        if (needUpgrade && launchListener != null) {
            // 处理如果 App 版本太低，需要安装 或 更新 execute to install or upgrade
            if (needInstall && launchListener.handleInstall()) {
                MXLog.log("apps", "[PluginAppLauncher][launchApp] need install");
                return;// 不让继续了，App版本太低，需要安装
            } else if (needUpgrade && launchListener.handleUpgrade()) {
                MXLog.log("apps", "[PluginAppLauncher][launchApp] need upgrade");
                return;
            }
        }
        // With an upgrade listener present, an outdated or missing app is not launched in this
        // call; the server's answer goes to the listener instead. Without an upgrade listener, an
        // outdated app is launched as it is. Note that installed 0 with server 0 still takes this
        // branch, because needInstall alone is enough.
        if (upgradeListener != null && (needUpgrade || needInstall)) {
            // 从服务端获取最新版本的升级信息
            new AppCenterService().getAppUpgradeInfo(appInfo.getUpgrade_info_url(), currentVersionCode,
                    new WBViewCallBack(context) {

                        @Override
                        public void success(Object data) {
                            // The upgrade info is passed to onGetUpdateInfoSuccess even when it is
                            // null; only the log line is skipped.
                            AppUpgradeInfo info = (AppUpgradeInfo) data;
                            if (info != null) {
                                MXLog.log("apps", "[PluginAppLauncher][launchApp] get app update info succeed {} ",
                                        info.toString());
                            }
                            upgradeListener.onGetUpdateInfoSuccess(info);
                        }

                        @Override
                        public void failure(MXError error) {
                            upgradeListener.onUpdateFail(appId, error);
                        }
                    });
        } else {
            // 这种情况下不需要升级，或不需要检查升级，现在去启动该app remove the app id in loading list
            AppcenterLaunchHelper.getInstance().removeLoadingAppID(appId);
            // 处理是否需要密码校验
            if (pwdVerityListener != null) {
                // When a password listener is given, it only starts verification, and nothing is
                // launched from this call.
                pwdVerityListener.onHandleVerity();
                // do nothing here .
            } else {

                // The type is matched case-insensitively against html5, native, APICloud and weex;
                // any other value starts nothing.
                String pluginType = AppcenterUtils.getAPPType(context, appId);
                MXLog.log("apps", "[PluginAppLauncher][launchApp] pluginType is {} ", pluginType);

                if ("html5".equalsIgnoreCase(pluginType)) {
                    if (launchListener != null) {
                        launchListener.onStart();
                    }
                    // If a floating ball for this app is showing and no extra parameters were
                    // passed, the app reuses the running page. It builds the float intent (flag
                    // true), and if that activity still exists it reopens it through onFloatClick
                    // instead of starting a new one.
                    if (MiniProgramsBallHelper.getInstance().isFloatViewShow(appId) && extParams == null) {
                        int order = MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
                        Intent newIntent = MXUIEngine.getInstance().getWebManager().getIntent(context, appId,
                                order, true);
                        if (ActivityManager.getActivityManager().isActivityExist(context, newIntent)) {
                            MiniProgramsBallHelper.getInstance().updateOpenAppId(appId);
                            MiniProgramsBallHelper.getInstance().onFloatClick(order, appId);
                            return;
                        }
                    }
                    int order = MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
                    Intent newIntent = MXUIEngine.getInstance().getWebManager().getIntent(context, appId,
                            order, false);
                    // Otherwise, any page the app already has, found through a showing ball or an
                    // existing activity, is released at its current order before a fresh page is
                    // started.
                    if (MiniProgramsBallHelper.getInstance().isFloatViewShow(appId) || ActivityManager
                            .getActivityManager().isActivityExist(context, newIntent)) {
                        int oldOrder = MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
                        MiniProgramsBallHelper.getInstance().OnReleaseActivity(oldOrder);
                    }
                    // The order is read again after the possible release, so the new intent uses
                    // the order current at that point.
                    int newOrder = MiniProgramsBallHelper.getInstance().getFloatOrder(appId);
                    Intent intent = MXUIEngine.getInstance().getWebManager().getIntent(context, appId,
                            newOrder, false);

                    boolean isAssetApp = AppcenterUtils.isAssetApp(context, appId);
                    String appBasePath = AppcenterUtils.getWebPluginLaunchBasePath(context, appInfo.getApp_id(),
                            isAssetApp);

                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();

                    // Without a current user identity the launch stops silently, even though
                    // onStart has already been reported to the launch listener.
                    if (account == null || account.getCurrentIdentity() == null) {
                        return;
                    }

                    int user_id = account.getCurrentIdentity().getId();

                    // The config is looked up per app and user; when it is missing, it is parsed
                    // from the AppInfo, and a failed parse ends the launch.
                    AppConfig appconfig = AppCenterController.getInstance().getAppconfig(context, appInfo.getApp_id(),
                            user_id);

                    if (appconfig == null) {
                        appconfig = new AppConfigParser().parse(context, appInfo);
                        if (appconfig == null) {
                            return;
                        }
                    }

                    AppPluginConfig pluginConfig = appconfig.getAppPluginConfig();
                    // For html5 a missing plugin config gets one more try from a fresh parse; the
                    // weex branch below returns at once instead.
                    if (pluginConfig == null) {
                        AppConfig parsedConfig = new AppConfigParser().parse(context, appInfo);
                        pluginConfig = parsedConfig == null ? null : parsedConfig.getAppPluginConfig();
                        if (pluginConfig == null) {
                            return;
                        }
                    }

                    pluginConfig.setAppBasePath(appBasePath);
                    pluginConfig.setLaunchUrl(pluginConfig.getLaunchUrl());
                    pluginConfig.setAppID(appId);
                    intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", pluginConfig);
                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
                    intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_NAME", appInfo.getName());
                    intent.putExtra("MXKIT_WEB_LAUNCH_TYPE", "html5");

                    // handleIntent runs after all extras are set and before startActivity, so the
                    // listener can still change or add to the Intent.
                    if (launchListener != null) {
                        launchListener.handleIntent(intent);
                    }
                    new AppCenterService().logAppLaunch(context, appInfo.getOid());

                    context.startActivity(intent);

                } else if ("native".equalsIgnoreCase(pluginType)) {
                    if (launchListener != null) {
                        launchListener.onStart();
                    }
                    // Native apps are started entirely by NativePluginExcutor, which also receives
                    // the listener and extra parameters.
                    NativePluginExcutor.getInstance().launch(context, appInfo, launchListener, extParams);
                } else if ("APICloud".equalsIgnoreCase(pluginType)) {
                    // APICloud 类型不做处理
                } else if ("weex".equalsIgnoreCase(pluginType)) {
                    // Weex APP 启动流程
                    if (launchListener != null) {
                        launchListener.onStart();
                    }

                    boolean isAssetApp = AppcenterUtils.isAssetApp(context, appId);
                    String appBasePath = AppcenterUtils.getWebPluginLaunchBasePath(context, appInfo.getApp_id(),
                            isAssetApp);

                    // Weex launches carry only the plugin config; extra parameters, app name and
                    // launch type are not put on this Intent.
                    Intent intent = new Intent(context, WeexActivity.class);

                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();

                    if (account == null || account.getCurrentIdentity() == null) {
                        return;
                    }

                    int user_id = account.getCurrentIdentity().getId();

                    AppConfig appconfig = AppCenterController.getInstance().getAppconfig(context, appInfo.getApp_id(),
                            user_id);

                    if (appconfig == null) {
                        appconfig = new AppConfigParser().parse(context, appInfo);
                        if (appconfig == null) {
                            return;
                        }
                    }

                    AppPluginConfig pluginConfig = appconfig.getAppPluginConfig();
                    if (pluginConfig == null) {
                        return;
                    }
                    pluginConfig.setAppBasePath(appBasePath);
                    pluginConfig.setAppID(appId);

                    intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", pluginConfig);

                    if (launchListener != null) {
                        launchListener.handleIntent(intent);
                    }

                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener,
            AppCenterManager.OnAPPUpgradeListener upgradeListener, String extParams) {
        // Forwards with no password listener; note that launchApp takes the upgrade listener
        // before the launch listener.
        launchApp(context, appInfo, upgradeListener, launchListener, extParams, null);
    }

    @Override
    public void launch(Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener,
            AppCenterManager.OnAPPUpgradeListener upgradeListener, String extParams,
            AppCenterManager.OnPasswordVerityListener pwdVerityListener) {
        launchApp(context, appInfo, upgradeListener, launchListener, extParams, pwdVerityListener);
    }

    @Override
    public void launch(Context context, AppInfo appInfo) {
        // With no listeners at all, the version check above never stops the launch, so the app
        // starts even when it is outdated.
        launch(context, appInfo, null, null, null);
    }
}
