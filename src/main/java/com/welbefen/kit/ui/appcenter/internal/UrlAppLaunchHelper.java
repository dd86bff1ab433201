package com.welbefen.kit.ui.appcenter.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import unnamed.ActivityUtils;
import unnamed.ChatDatabase;
import unnamed.FileHelper;
import unnamed.SmartWebUpgradeHelper;

public class UrlAppLaunchHelper {

    /**
     * Monitor held while the shared instance is created.
     */
    private static Object lock = new Object();

    private static UrlAppLaunchHelper instance;

    public static final String NATIVE_LAUNCH_APP = "launchApp://";

    /**
     * The app resolved by the latest inspectOperation call. Listeners built afterwards read it,
     * and UpgradeListener reads it through getAppInfo.
     */
    private AppInfo appInfo;

    private AppCenterManager.OnAPPLaunchListener onAPPLaunchListener;

    private AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener;

    /**
     * Package URL chosen by the latest downloadWebUpgradeFile call. The progress dialog's Cancel
     * button and the silent loading activity read it.
     */
    private String currentDownloadUrl;

    /**
     * Package-level accessors that let the upgrade task classes read this helper's private state
     * and call its private methods.
     */
    static AppInfo getAppInfo(UrlAppLaunchHelper helper) {
        return helper.appInfo;
    }

    static String getCurrentDownloadUrl(UrlAppLaunchHelper helper) {
        return helper.currentDownloadUrl;
    }

    static AppCenterManager.OnAPPLaunchListener getLaunchListener(UrlAppLaunchHelper helper) {
        return helper.onAPPLaunchListener;
    }

    static AppCenterManager.OnAPPUpgradeListener getUpgradeListener(UrlAppLaunchHelper helper) {
        return helper.onAPPUpgradeListener;
    }

    static void startWebUpgrade(UrlAppLaunchHelper helper, Context context, AppUpgradeInfo upgradeInfo, AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener) {
        helper.downloadWebUpgradeFile(context, upgradeInfo, onAPPUpgradeListener);
    }

    static AppCenterManager.OnAPPLaunchListener buildLaunchListener(UrlAppLaunchHelper helper, Context context, NativeOperation operation, AppLaunchCallback callback) {
        return helper.getOnAPPLaunchListener(context, operation, callback);
    }

    static AppCenterManager.OnAPPUpgradeListener buildUpgradeListener(UrlAppLaunchHelper helper, Context context, boolean autoLaunch, NativeOperation operation, AppLaunchCallback callback) {
        return helper.getOnAPPUpgradeListener(context, autoLaunch, operation, callback);
    }

    static void showLaunchUpgradeDialog(UrlAppLaunchHelper helper, Context context, AppUpgradeInfo upgradeInfo, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener, NativeOperation operation) {
        helper.showWebUpgradeDialog(context, upgradeInfo, appInfo, onAPPLaunchListener, operation);
    }

    static void showUpgradeDialog(UrlAppLaunchHelper helper, Context context, AppUpgradeInfo upgradeInfo, AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener onAPPLaunchListener) {
        helper.showWebUpgradeDialog(context, upgradeInfo, onAPPUpgradeListener, appInfo, onAPPLaunchListener);
    }

    /**
     * Gives the package the same parameter string that launch passes to the controller.
     */
    static String getFullParams(NativeOperation nativeOperation) {
        return getFullParametersByNativeOperation(nativeOperation);
    }

    public static String generateH5PluginUrlByAppLauncher(Context context, String rawUrl) {

        if (TextUtils.isEmpty(rawUrl)) {
            return null;
        }

        //每次生成url都要在这里进行native operation的解析操作，注意更新
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.construct(rawUrl);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        //如果用户未登录或者url为空，则不解析
        if (userAccount == null || userAccount.getCurrentIdentity() == null || nativeOperation.getOperation() == null || "".equals(nativeOperation.getOperation())) {
            return null;
        }

        //如果当前operation不是launchApp的url则不继续
        if (!nativeOperation.getOperation().startsWith(NATIVE_LAUNCH_APP)) {
            return null;
        }

        int identityId = userAccount.getCurrentIdentity().getId();
        String operation = nativeOperation.getOperation();

        String routeUrl = null;
        // A route is kept only when the raw URL contains # and the operation carries H5
        // parameters.
        if (!TextUtils.isEmpty(rawUrl) && rawUrl.contains("#") && !TextUtils.isEmpty(nativeOperation.getH5Parameters())) {
            routeUrl = nativeOperation.getRouteUrl();
        }

        String appId = operation.substring(NATIVE_LAUNCH_APP.length());
        if (TextUtils.isEmpty(appId)) {
            return null;
        }

        // The type comparison ignores case.
        String type = AppcenterUtils.getAPPType(context, appId);
        if (!"html5".equalsIgnoreCase(type)) {
            return null;
        }

        AppInfo localAppInfo = ChatDatabase.getInstance(context).getAppInfo(identityId, appId);

        String launchFile = null;
        if (localAppInfo != null) {
            // The launch file comes from the app's plugin config when the app is in the local
            // database. When the app is absent, or the config names no file, index.html is used.
            AppPluginConfig pluginConfig = AppCenterController.getInstance().getAppconfig(context, localAppInfo.getApp_id(), userAccount.getCurrentIdentity().getId()).getAppPluginConfig();
            if (pluginConfig != null) {
                launchFile = pluginConfig.getLaunchUrl();
            }
        }

        if (TextUtils.isEmpty(launchFile)) {
            launchFile = "index.html";
        }

        String baseUrl = AppcenterUtils.getWebPluginLaunchBasePath(context, appId, AppcenterUtils.isAssetApp(context, appId));

        String url = "";
        // Joins base and file with exactly one separator: /base plus index.html gives
        // /base/index.html, and /base/ is not doubled.
        String firstChar = File.separator;
        if (baseUrl.endsWith(firstChar)) {
            url += baseUrl + launchFile;
        } else {
            url += baseUrl + firstChar + launchFile;
        }

        if (!TextUtils.isEmpty(routeUrl)) {
            url += "#" + routeUrl;
        }

        String fullParams = getFullParametersByNativeOperation(nativeOperation);

        // A # is always present before the parameters, so they sit in the fragment. Example:
        // .../index.html with params a=1 gives .../index.html#?a=1, and with route home gives
        // .../index.html#home?a=1.
        if (url.indexOf("#") == -1) {
            url += "#";
        }

        // If a ? is already present, for example inside the route, the parameters are joined with
        // & instead.
        if (!TextUtils.isEmpty(fullParams) && url.indexOf("?") != -1) {
            url += "&" + fullParams;
        } else if (!TextUtils.isEmpty(fullParams)) {
            url += "?" + fullParams;
        }

        return url;
    }

    /**
     * Joins the non-empty parts with &, in this order: the H5 parameters, the URL parameter map as
     * key=value pairs, the URL form of the ext parameters, and the first element of param. Values
     * are appended without URL encoding. It returns null when every part is absent.
     */
    private static String getFullParametersByNativeOperation(NativeOperation nativeOperation) {
        String fullParams = null;
        if (!TextUtils.isEmpty(nativeOperation.getH5Parameters())) {
            fullParams = nativeOperation.getH5Parameters();
        }

        if (!nativeOperation.getUrlParamMap().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> paramsEntry : nativeOperation.getUrlParamMap().entrySet()) {
                sb.append(paramsEntry.getKey());
                sb.append("=");
                sb.append(paramsEntry.getValue());
                sb.append("&");
            }

            String sbs = sb.toString();
            // Drops the trailing & left by the loop: {a=1, b=2} gives a=1&b=2, ordered as the map
            // iterates.
            if (sbs.indexOf("&") != -1) {
                sbs = sbs.substring(0, sbs.length() - 1);
            }

            if (fullParams == null || "".equals(fullParams)) {
                fullParams = sbs;
            } else {
                fullParams += "&" + sbs;
            }
        }

        if (nativeOperation.getExtParamMap() != null && !nativeOperation.getExtParamMap().isEmpty()) {

            if (fullParams == null || "".equals(fullParams)) {
                fullParams = nativeOperation.getExtParamForUrl();
            } else {
                fullParams += "&" + nativeOperation.getExtParamForUrl();
            }
        }

        // Only element 0 of param is appended.
        if (nativeOperation.getParam() != null && !nativeOperation.getParam().isEmpty()) {
            if (fullParams == null || "".equals(fullParams)) {
                fullParams = nativeOperation.getParam().getString(0);
            } else {
                fullParams += "&" + nativeOperation.getParam().getString(0);
            }
        }

        return fullParams;
    }

    /**
     * Creates the shared helper on first use. Every launch goes through this single instance and
     * its fields.
     */
    public static UrlAppLaunchHelper getInstance() {

        if (instance == null) {
            synchronized (lock) {
                instance = new UrlAppLaunchHelper();
            }
        }

        return instance;
    }

    /**
     * Builds the launch listener and stores it in onAPPLaunchListener, so the upgrade dialogs can
     * reuse it. The callbacks use the appInfo held in the field when the listener is built.
     */
    private AppCenterManager.OnAPPLaunchListener getOnAPPLaunchListener(final Context context, final NativeOperation operation, final AppLaunchCallback callback) {
        final AppInfo appInfo = this.appInfo;

        onAPPLaunchListener = new AppCenterManager.OnAPPLaunchListener() {
            // With a callback, reports the app to it as needing install and returns true. Without
            // one, a type 3 app returns false, and any other app gets a toast and returns true.
            @Override
            public boolean handleInstall() {
                if (callback != null) {
                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    callback.onAppNeedInstall(mxAppInfo);
                } else {
                    if (appInfo.getType() == 3)
                    {
                        return false;
                    }
                    WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
                }
                return true;
            }

            // Copies the operation's parameters into the launch intent as extras, then marks the
            // originating notice as seen.
            @Override
            public void handleIntent(Intent intent) {

                String fullParams = null;

                // The URL parameter map becomes mx_data only when there are no H5 parameters. For
                // example, {a=1, b=2} gives a=1&b=2.
                if (TextUtils.isEmpty(operation.getH5Parameters()) && !operation.getUrlParamMap().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> paramsEntry : operation.getUrlParamMap().entrySet()) {
                        sb.append(paramsEntry.getKey());
                        sb.append("=");
                        sb.append(paramsEntry.getValue());
                        sb.append("&");
                    }

                    fullParams = sb.toString();
                    if (fullParams.indexOf("&") != -1) {
                        fullParams = fullParams.substring(0, fullParams.length() - 1);
                    }
                    intent.putExtra("mx_data", fullParams);
                }

                if (!TextUtils.isEmpty(operation.getRouteUrl())) {
                    intent.putExtra("mx_route_url", operation.getRouteUrl());
                }

                // Each ext parameter is also put as its own extra. Its URL form is then appended
                // to any mx_data pairs built above.
                if (operation.getExtParamMap() != null && !operation.getExtParamMap().isEmpty()) {
                    for (Map.Entry<String, String> paramsEntry : operation.getExtParamMap().entrySet()) {
                        intent.putExtra(paramsEntry.getKey(), paramsEntry.getValue());
                    }

                    if (fullParams == null || "".equals(fullParams)) {
                        fullParams = operation.getExtParamForUrl();
                    } else {
                        fullParams += "&" + operation.getExtParamForUrl();
                    }
                }

                // For a type 2 app with H5 parameters, everything is folded into one encoded
                // ext_params value. Example: H5 h=1 and fullParams a=1 give
                // &ext_params=h%3D1%26a%3D1.
                if (appInfo.getType() == 2 && !TextUtils.isEmpty(operation.getH5Parameters())) {
                    String temp = "&" + fullParams;
                    if (TextUtils.isEmpty(fullParams)) {
                        temp = "";
                    }

                    try {
                        fullParams = "&ext_params=" + URLEncoder.encode(operation.getH5Parameters() + temp, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Java platforms are required to support UTF-8, so this wrap is not
                        // expected to run.
                        throw new RuntimeException(e);
                    }
                }

                if (fullParams != null && !"".equals(fullParams)) {
                    intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", fullParams);
                }

                String appType = AppcenterUtils.getAPPType(context, appInfo.getApp_id());

                // html5 apps get the raw H5 parameters and the launch path as extras. setFlags
                // replaces the intent's flags with NEW_TASK, but only when no React window is
                // shown.
                if ("html5".equalsIgnoreCase(appType)) {
                    if (!MXKit.getInstance().isReactWindowShow()) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.putExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS", operation.getH5Parameters());
                    intent.putExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH", operation.getAppLaunchPath());
                }

                handleOcuNoticeReadState(context, operation);
            }

            // With a callback, reports the app as needing upgrade and returns true. Without one,
            // it returns false for a type 3 app or an installed plugin app, and otherwise toasts
            // an upgrade alert and returns true.
            @Override
            public boolean handleUpgrade() {
                if (callback != null) {
                    MXAppInfo mxAppInfo = new MXAppInfo();
                    mxAppInfo.setName(appInfo.getName());
                    mxAppInfo.setAvatarUrl(appInfo.getAvatar_url());
                    mxAppInfo.setId(appInfo.getId());
                    mxAppInfo.setAppID(appInfo.getApp_id());
                    callback.onAppNeedUpgrade(mxAppInfo);

                } else {
                    if (appInfo.getType() == 3)
                    {
                        return false;
                    }
                    if (AppcenterUtils.isPluginAppInstalled(context, appInfo.getApp_id())) {

                        return false;
                    } else {
                        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_upgrade_alert), Toast.LENGTH_SHORT);
                    }
                }
                return true;
            }

            // Marks the notice seen before telling the callback that loading started.
            @Override
            public void onStart() {
                handleOcuNoticeReadState(context, operation);
                if (callback != null) {
                    callback.onLoading();
                }
            }

            @Override
            public void onStartFail() {
                // A fixed message is reported. Without a callback, the failure passes silently.
                if (callback != null) {
                    MXError error = new MXError();
                    error.setMessage("Launch Fail.");
                    callback.onFail(error);
                }
            }
        };

        return onAPPLaunchListener;
    }

    /**
     * Stores the new listener so getUpgradeListener returns the latest one. autoLaunch becomes the
     * listener's allowDialog flag.
     */
    private AppCenterManager.OnAPPUpgradeListener getOnAPPUpgradeListener(final Context context, final boolean autoLaunch, final NativeOperation operation, final AppLaunchCallback callback) {
        onAPPUpgradeListener = new UpgradeListener(this, context, autoLaunch, operation, callback);
        return onAPPUpgradeListener;

    }

    /**
     * Overload used by launch, with autoLaunch set to true.
     */
    private boolean inspectOperation(final Context context, final NativeOperation operation, final AppLaunchCallback callback) {
        return inspectOperation(context, operation, callback, true);
    }

    private boolean inspectOperation(final Context context, final NativeOperation operation, final AppLaunchCallback callback, boolean autoLaunch) {

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return false;
        }

        //如果operation为空，则外部的逻辑优先处理
        if (operation == null) {
            return false;
        }

        //如果当前operation为空，则外部的逻辑优先处理
        if (operation.getOperation() == null || "".equals(operation.getOperation())) {
            return false;
        }

        //如果当前operation不是launchApp的url则不继续
        if (!operation.getOperation().startsWith(NATIVE_LAUNCH_APP)) {
            return false;
        }

        int identityId = userAccount.getCurrentIdentity().getId();

        //处理通过scheme来唤起应用
        if (operation.getOperation().endsWith("://")) {
            String[] schemeArray = operation.getOperation().split("://");
            if (schemeArray == null || schemeArray.length < 2) {
                return false;
            }

            String scheme = schemeArray[1];
            if (TextUtils.isEmpty(scheme)) {
                return false;
            }

            scheme += "://";

            AppConfig appConfig = AppCenterController.getInstance().getAppConfigByScheme(context, scheme, userAccount.getCurrentIdentity().getId());

            if (appConfig == null) {
                return false;
            }

            appInfo = ChatDatabase.getInstance(context).getAppInfo2(identityId, appConfig.getAppID());

            if (appInfo != null) {
                return true;
            }

            return false;

        } else {
            String[] appIdArray = operation.getOperation().substring(NATIVE_LAUNCH_APP.length()).split("/");
            String appId = appIdArray[0];
            MXLog.log("mxdebug", "[UrlAppLaunchHelp] inspectOperation requestAppInfoByAppId, appId is " + appId);
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            appInfo = ChatDatabase.getInstance(context).getAppInfo(identityId, appId);

            //本地没有mxcall时，提示用户无权限启动
            if ("mxcall".equals(appId) && appInfo == null) {
                Toast.makeText(context, context.getResources().getString(R.string.mx_launch_app_deneied), Toast.LENGTH_LONG).show();
                return false;
            }

            //appInfo为空，则请求服务端确认
            if (appInfo == null) {
                // When the app is not known locally, the server is asked. On success, the launch
                // continues asynchronously with fresh listeners. False is returned at once, so
                // launch() does not start a second launch.
                AppCenterService service = new AppCenterService();
                service.requestAppInfoByAppId(appId, new WBViewCallBack(context) {
                    @Override
                    public void success(Object responseObj) {
                        super.success(responseObj);
                        // The shared appInfo is overwritten before the listeners are built in the
                        // next call, so they capture the server's app.
                        appInfo = (AppInfo) responseObj;
                        if (appInfo != null) {
                            appInfo.setScenario_id(operation.getScenarioId());
                        }
                        AppCenterController.getInstance().launch(mContext, appInfo, getOnAPPLaunchListener(mContext, operation, callback), getOnAPPUpgradeListener(mContext, true, operation, callback), getFullParams(operation));
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        MXLog.log("mxdebug", "[UrlAppLaunchHelp] inspectOperation requestAppInfoByAppId, appId is " + appId + ", error is " + error.getMessage());
                        WBSysUtils.toast(mContext, mContext.getResources().getString(R.string.mx_request_app_info_error),Toast.LENGTH_SHORT);
                    }
                });
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Resolves the app, then launches it with freshly built listeners and the full parameter
     * string. Returns false when resolution fails or is still pending on the server.
     */
    public boolean launch(final Context context, final NativeOperation operation, final AppLaunchCallback callback) {
        if (!inspectOperation(context, operation, callback)) {
            return false;
        }

        // appInfo is non-null here, because both paths where inspectOperation returns true check
        // it.
        appInfo.setScenario_id(operation.getScenarioId());
        AppCenterController.getInstance().launch(context, appInfo, getOnAPPLaunchListener(context, operation, callback), getOnAPPUpgradeListener(context, true, operation, callback), getFullParametersByNativeOperation(operation));
        return true;
    }

    private boolean paramUrlHandledCorrectly(final Context context, final NativeOperation nativeOperation, String anyUrl, final AppLaunchCallback callback, NativeOperationInvoker.NativeOperationInvokerListener listener) {
        if (anyUrl.startsWith(NATIVE_LAUNCH_APP)) {
            return getInstance().launch(context, nativeOperation, callback);
        } else if (anyUrl.startsWith("native://")) {
            return NativeOperationInvoker.getInstance().handleNativeInvoke(ActivityUtils.getActivity2(context), nativeOperation, listener);
        } else if (anyUrl.startsWith("http")) {
            MXWebActivity.loadUrl(ActivityUtils.getActivity2(context), anyUrl);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overload with no callback and no invoker listener.
     */
    public boolean launchAnyUrl(final Context context, NativeOperation nativeOperation, String mx_route_url, String anyUrl, boolean appOnly) {
        return launchAnyUrl(context, nativeOperation, mx_route_url, anyUrl, appOnly, null, null);
    }

    public boolean launchAnyUrl(final Context context, NativeOperation nativeOperation, String mx_route_url, String anyUrl, boolean appOnly, final AppLaunchCallback callback, NativeOperationInvoker.NativeOperationInvokerListener listener) {
        boolean isHandled = false;
        if (nativeOperation == null) {
            nativeOperation = new NativeOperation();
        }
        if (!TextUtils.isEmpty(mx_route_url)) {
            nativeOperation.construct(mx_route_url);
            isHandled = urlHandledCorrectly(context, nativeOperation, mx_route_url, appOnly, callback, listener);
            if (isHandled || appOnly) {
                return isHandled;
            }
        }

        if (!TextUtils.isEmpty(anyUrl)) {
            nativeOperation.construct(anyUrl);
            isHandled = urlHandledCorrectly(context, nativeOperation, anyUrl, appOnly, callback, listener);
            if (isHandled || appOnly) {
                return isHandled;
            }
        }

        if (!TextUtils.isEmpty(mx_route_url) && mx_route_url.startsWith(NATIVE_LAUNCH_APP)) {
            nativeOperation.construct(mx_route_url);
            if (!AppCenterController.getInstance().isLaunchAppExist(context, nativeOperation)) {
                return false;
            }
        }

        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_open_url_error), Toast.LENGTH_LONG);

        return false;
    }

    /**
     * Launches the cloud drive app by scheme for one file. The file id and normal_model=false are
     * passed as ext parameters and the contact id as the scenario id. The launch result is
     * ignored.
     */
    public void launchCloudDriveApp(final Context context, int cloudDriveFileId, int contactId) {
        NativeOperation operation = new NativeOperation();
        operation.construct("launchApp://cloud_drive://");
        operation.getExtParamMap().put("fileId", String.valueOf(cloudDriveFileId));
        operation.getExtParamMap().put("normal_model", "false");
        operation.setScenarioId(contactId);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, "launchApp://cloud_drive://", null, false);
    }

    private boolean urlHandledCorrectly(final Context context, final NativeOperation nativeOperation, String anyUrl, boolean appOnly, final AppLaunchCallback callback, NativeOperationInvoker.NativeOperationInvokerListener listener) {
        if (anyUrl.startsWith("/")) {
            anyUrl = MXKit.getInstance().getKitConfiguration().getServerUrl(context) + anyUrl;
        }

        if (anyUrl.startsWith(NATIVE_LAUNCH_APP)) {
            return getInstance().launch(context, nativeOperation, callback);
        } else if (anyUrl.startsWith("native://")) {
            return NativeOperationInvoker.getInstance().handleNativeInvoke(ActivityUtils.getActivity2(context), nativeOperation, listener);
        } else if (appOnly) {
            return false;
        }

        if (anyUrl.startsWith("http")) {
            try {
                Uri uri = Uri.parse(anyUrl.replace("#", "%23"));
                String launchAnyUrl = uri.getQueryParameter("mx_launch_any_url");
                if (!TextUtils.isEmpty(launchAnyUrl)) {
                    // the url carries a nested url in its mx_launch_any_url parameter
                    launchAnyUrl = URLDecoder.decode(launchAnyUrl);
                    nativeOperation.construct(launchAnyUrl);
                    // If the nested URL is not handled, the outer page is opened instead.
                    if (!paramUrlHandledCorrectly(context, nativeOperation, launchAnyUrl, callback, listener)) {
                        MXWebActivity.loadUrl(ActivityUtils.getActivity2(context), anyUrl);
                    }
                } else {
                    MXWebActivity.loadUrl(ActivityUtils.getActivity2(context), anyUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Marks the operation's message as seen only when the device is online, the message id is
     * non-zero and the notice has not already been opened.
     */
    public void handleOcuNoticeReadState(Context context, NativeOperation operation) {
        if (!WBSysUtils.isNetworkConnected(context)) {
            return;
        }
        if (operation == null) {
            return;
        }
        int messageId = operation.getMessageId();
        if (operation.getMessageId() == 0) {
            return;
        }

        if (ChatController.getInstance().isOcuNoticeOpened(context, messageId)) {
            return;
        }

        ChatController.getInstance().setOcuNoticeSeen(context, operation.getMessageId());
    }

    /**
     * Informational upgrade dialog for an app whose plugin is installed. It shows the description,
     * the formatted size and a notice naming the app center, and its Close button only dismisses.
     * Unless the upgrade is mandatory, a second button launches the current version with the
     * operation's parameters.
     */
    private void showWebUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener onAPPLaunchListener, final NativeOperation operation) {

        MXDialog.Builder alertBuilder = new MXDialog.Builder(context);
        alertBuilder.setTitle(context.getResources().getString(R.string.mx_system_tip));
        String description = upgradeInfo.getDescription();
        long size;
        // Same size rule as UpgradeCheckTask: the smart size is used only when <app path>/<version
        // code>.zip exists.
        if (upgradeInfo.isSmartUpgrade()) {
            String currentVip = AppcenterUtils.getAppPath(appInfo.getApp_id());
            int local_vc = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
            currentVip += File.separator + local_vc + ".zip";
            File file = new File(currentVip);
            if (file.exists()) {
                size = upgradeInfo.getSmart_size();
            } else {
                size = upgradeInfo.getSize();
            }
        } else {
            size = upgradeInfo.getSize();
        }
        String fileSize = FileHelper.formatSize(size);
        int local_vc = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
        String newDescription = AppcenterUtils.handleDescription(context, local_vc, description, fileSize, upgradeInfo.getVersion());
        newDescription = newDescription + String.format(context.getResources().getString(R.string.mx_contacts_app_update_descript_install_upgrade_warnning), context.getResources().getString(R.string.mx_app_center));

        String close = context.getResources().getString(R.string.mx_close);
        alertBuilder.setMessage(newDescription);
        alertBuilder.setPositiveButton(close,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!upgradeInfo.isMandatoryUpgrade())
        {
            alertBuilder.setNegativeButton(context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(context, appInfo, null, onAPPLaunchListener, true, getFullParams(operation));
                        }
                    });
        }

        // Errors while creating or showing the dialog are logged, not thrown.
        try {
            alertBuilder.create().show();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Starts the package download and records the URL to fetch in the currentDownloadUrl field.
     * The local variable of the same name holds the zip path of the installed version, not that
     * URL.
     */
    private void downloadWebUpgradeFile(final Context context, final AppUpgradeInfo upgradeInfo, final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener) {
        String appId = upgradeInfo.getApp_id();

        int local_vc = AppcenterUtils.getAPPVsrsionCode(context, appId);

        String currentDownloadUrl = AppcenterUtils.getAppPath(appId) + File.separator + local_vc + ".zip";

        SmartWebUpgradeHelper downloadHelper = new SmartWebUpgradeHelper(context, upgradeInfo, currentDownloadUrl, false);

        File file = new File(currentDownloadUrl);
        // The smart URL is used only when a smart upgrade is offered and the installed version's
        // zip exists, matching the size choice made in the dialogs and in UpgradeCheckTask.
        if (upgradeInfo.isSmartUpgrade() && file.exists()) {
            this.currentDownloadUrl = upgradeInfo.getSmart_url();
        } else {
            this.currentDownloadUrl = upgradeInfo.getUpgrade_url();
        }
        // The field is already set when downloadPackage begins, so DownloadStartTask and the
        // Cancel button read this download's URL.
        downloadHelper.downloadPackage(false, onAPPUpgradeListener);
    }

    /**
     * Asks whether to download an upgrade, and the positive button starts the web upgrade with the
     * given listener. A mandatory upgrade offers only upgrade or cancel. A non-mandatory one adds
     * a launch button for an installed plugin, and cancel otherwise.
     */
    private void showWebUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo, final AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener, final AppInfo appInfo,
                                      final AppCenterManager.OnAPPLaunchListener onAPPLaunchListener) {

        MXDialog.Builder alertBuilder = new MXDialog.Builder(context);
        alertBuilder.setTitle(context.getResources().getString(R.string.mx_system_tip));
        String description = upgradeInfo.getDescription();
        long size;
        if (upgradeInfo.isSmartUpgrade()) {
            String currentVip = AppcenterUtils.getAppPath(appInfo.getApp_id());
            int local_vc = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
            currentVip += File.separator + local_vc + ".zip";
            File file = new File(currentVip);
            if (file.exists()) {
                size = upgradeInfo.getSmart_size();
            } else {
                size = upgradeInfo.getSize();
            }
        } else {
            size = upgradeInfo.getSize();
        }
        String fileSize = FileHelper.formatSize(size);
        int local_vc = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
        String newDescription = AppcenterUtils.handleDescription(context, local_vc, description, fileSize, upgradeInfo.getVersion());

        String upgrade;
        // A version code above 0 means a version is installed, so the button reads as an upgrade.
        // Otherwise it shows OK.
        if (local_vc > 0) {
            upgrade = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
        } else {
            upgrade = context.getResources().getString(R.string.mx_ok);
        }

        alertBuilder.setMessage(newDescription);
        if (upgradeInfo.isMandatoryUpgrade()) {
            alertBuilder.setPositiveButton(upgrade,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startWebUpgrade(UrlAppLaunchHelper.this, context, upgradeInfo, onAPPUpgradeListener);
                            dialog.dismiss();
                        }
                    });
            alertBuilder.setNegativeButton(R.string.mx_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            alertBuilder.setPositiveButton(upgrade,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startWebUpgrade(UrlAppLaunchHelper.this, context, upgradeInfo, onAPPUpgradeListener);
                            dialog.dismiss();
                        }
                    });

            if (AppcenterUtils.isPluginAppInstalled(context, upgradeInfo.getApp_id())) {
                alertBuilder.setNegativeButton(context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Unlike the other dialog, this launch passes no parameter string.
                                MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(context, appInfo, null, onAPPLaunchListener, true);
                            }
                        });
            } else {
                alertBuilder.setNegativeButton(R.string.mx_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
        try {
            Dialog dialog = alertBuilder.create();
            // Errors while creating or showing the dialog are logged, not thrown.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

}
