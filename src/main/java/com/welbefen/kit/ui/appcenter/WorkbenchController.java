/*
 * Decides which workbench home view the UI shows for a network and publishes it through
 * WorkBenchAppStateImpl.change. readLocalCacheWorkbench republishes the last shown workbench using
 * the saved preference and the local database, without asking the server for app info.
 * requestWorkbenchAppList fetches the server list and uses calculateShowWorkbench to pick a
 * workbench to show and possibly one to switch to. postRequestWorkbenchListData turns each pick
 * into a view description through createShowInfoByWorkbench. When a pick is a packaged app that is
 * not installed yet, updateAppRes downloads it on a small thread pool, and the resolution runs
 * again once every download task has reported back. upgradeAppList is shared by all download paths
 * and holds one key per app id and target version, so the same version is not fetched twice at the
 * same time.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchAppState;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.state.impl.WorkBenchAppStateImpl;
import com.welbefen.kit.ui.appcenter.bean.WorkBenchAppShowResult;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ChatDatabase;
import unnamed.SmartWebUpgradeHelper;

/**
 * 工作台总控类
 */
public class WorkbenchController {

    // 全局唯一实例
    private static volatile WorkbenchController instance;
    // 添加更新记录的本地缓存列表（用于校验重复更新）
    private final List<String> upgradeAppList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Workbench id that marks the built-in native workbench. createNative assigns it, and
     * readLocalCacheWorkbench and requestWorkbenchAppList compare the saved workbench id with it
     * to skip the app lookup.
     */
    private static final String NATIVE_WORKBENCH_ID = "-1";

    // 私有构造函数
    private WorkbenchController() {

    }

    /**
     * 计算即将显示的工作台
     *
     * @param networkId
     * @param workbenchAppList
     * @param lastWorkbenchAppInfo
     * @param supportSwitchAllNetwork
     * @return
     */
    private CalculateResult calculateShowWorkbench(int networkId, List<WorkbenchInfo> workbenchAppList, WorkbenchInfo lastWorkbenchAppInfo, boolean supportSwitchAllNetwork) {
        //获取拉取到的网络的默认工作台
        WorkbenchInfo defaultWorkbenchInfo = workbenchAppList.stream().findFirst().orElse(createNative(networkId));
        //判断之前是否找到最后一次展示的工作台
        if (lastWorkbenchAppInfo != null) {
            //找到属于当前网络下的工作台
            WorkbenchInfo exist = workbenchAppList.stream().filter(workbenchInfo -> Objects.equals(lastWorkbenchAppInfo, workbenchInfo)).findFirst().orElse(null);
            //之前展示的为空的话, 则判断为应用下架并展示、拉取到的默认工作台作为即将展示的工作台
            if (exist == null) {
                // The saved workbench is no longer in the server list, so it is still shown for
                // now, marked NOT_FOUND, and the default becomes the switch target. The default is
                // the first list entry. orElse builds the native workbench eagerly on every call,
                // but that object is used only for an empty list, which requestWorkbenchAppList
                // never passes here.
                CalculateResult calculateResult = new CalculateResult();
                calculateResult.showWorkbench = lastWorkbenchAppInfo;
                calculateResult.changeType = WorkbenchAppState.ChangeType.NOT_FOUND;
                calculateResult.switchWorkbench = defaultWorkbenchInfo;
                return calculateResult;
            }
            //切换开关为false, 且最后一次展示的不等于默认工作台, 则判定为权限变化
            if (!supportSwitchAllNetwork && !lastWorkbenchAppInfo.equals(defaultWorkbenchInfo)) {
                // The saved workbench still exists, but with the switch preference off only the
                // default workbench is allowed, so any other one is marked PERMISSION with the
                // default as the switch target. Example: list [A, B] with B last shown and the
                // switch off gives show B, switch to A, PERMISSION. The same input with the switch
                // on gives show B and NONE.
                CalculateResult calculateResult = new CalculateResult();
                calculateResult.showWorkbench = lastWorkbenchAppInfo;
                calculateResult.changeType = WorkbenchAppState.ChangeType.PERMISSION;
                calculateResult.switchWorkbench = defaultWorkbenchInfo;
                return calculateResult;
            } else {
                //从之前已保存的最后展示记录中, 匹配到与数据库中一致的, 则不触发数据切换
                CalculateResult calculateResult = new CalculateResult();
                // No switch target is set, so postRequestWorkbenchListData resolves only the shown
                // workbench.
                calculateResult.showWorkbench = lastWorkbenchAppInfo;
                calculateResult.changeType = WorkbenchAppState.ChangeType.NONE;
                return calculateResult;
            }
        } else {
            //侧边栏首次加载,无最后一次展示记录
            CalculateResult calculateResult = new CalculateResult();
            // First load with no saved workbench: show the default, which is the first list entry,
            // with reason NONE and no switch target.
            calculateResult.showWorkbench = defaultWorkbenchInfo;
            calculateResult.changeType = WorkbenchAppState.ChangeType.NONE;
            return calculateResult;
        }
    }

    /**
     * Builds a fresh descriptor for the built-in workbench on each call. Later code recognises it
     * only by the NATIVE_WORKBENCH_ID workbench id.
     */
    private WorkbenchInfo createNative(int networkId) {
        WorkbenchInfo nativeInfo = new WorkbenchInfo();
        nativeInfo.setWorkbenchId(NATIVE_WORKBENCH_ID);
        nativeInfo.setWorkbenchName("原生工作台");
        nativeInfo.setNetworkId(networkId);
        nativeInfo.setAppId("mx_workbench_native");
        return nativeInfo;
    }

    /**
     * 创建原生工作台对象
     *
     * @return
     */
    private WorkbenchAppState.WorkbenchShowInfo createNativeWorkbench(int networkId) {
        //创建一个原生工作台对象
        WorkbenchInfo nativeInfo = createNative(networkId);
        // Passes isBannerShowLocal=true in the create parameters, which is the same flag the
        // type-4 native branch of createShowInfoByWorkbench sets. The version is 0 because no
        // package is involved.
        JSONObject createParam = new JSONObject();
        //原生工作台,代码中本地控制显示消息中心栏位
        createParam.put("isBannerShowLocal", true);
        return createShowWorkbench(nativeInfo, AppCenterNativeHomeView.class, createParam, 0);
    }


    /**
     * 从数据库或服务端获取 appInfo
     *
     * @param context
     * @param workbenchInfo
     * @return
     */
    private WorkBenchAppShowResult createShowInfoByWorkbench(Context context, int userId, @NonNull WorkbenchInfo workbenchInfo, boolean notRequestApi) {
        // The result code tells callers what happened. 2 means getWorkbenchShowInfo holds a ready
        // view description, which may be the unsupported view. 1 means a type-3 packaged app is
        // not installed, and only the app info is set so it can be downloaded. 3 means the app was
        // not in the database and the server was not asked, because notRequestApi was true.
        WorkBenchAppShowResult result = new WorkBenchAppShowResult();
        String appId = workbenchInfo.getAppId();
        // The local database is checked first, keyed by user id and the workbench's app id.
        AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo3(userId, appId);
        if (appInfo == null && !notRequestApi) {
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench]  local not found appInfo, sync server, appId is {}", appId);
            //本地查找不到,请求服务端查询
            try {
                // A server lookup failure is only printed. appInfo stays null and falls into the
                // unsupported branch below.
                appInfo = new AppCenterService().syncAppInfoByAppId(context, appId);
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench]  local not found appInfo, sync server, appInfo is {}", appInfo);
            } catch (MXException e) {
                e.printStackTrace();
            }
        }
        // With server lookup allowed, a missing app still gives code 2 with the unsupported view,
        // so the caller shows a placeholder. With lookup off, code 3 carries neither a view nor
        // app info, so callers must check the code before reading either.
        if (appInfo == null) {
            //工作台获取到App信息为空
            if (!notRequestApi) {
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench]  local not found appInfo, sync server appInfo is null. return UnSupport");
                WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterUnSupportHomeView.class, null, 0);
                result.setResult(2);
                result.setWorkbenchShowInfo(showInfo);
                return result;
            } else {
                result.setResult(3);
                return result;
            }
        }
        //获取当前应用类型
        int appType = appInfo.getType();
        MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] AppInfo is {}", appInfo);
        // Type 3 is a packaged app, and its installed version code decides the path.
        if (appType == 3) {
            //查询是否下载
            int workbenchAPPVersionCode = AppcenterUtils.getWorkbenchAPPVersionCode(context, appId);
            // Version code 0 means no local package. The caller gets code 1 with the app info so
            // it can queue the download.
            if (workbenchAPPVersionCode == 0) {
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] local not installed, need download, appInfo is {}", appInfo);
                result.setResult(1);
                result.setAppInfo(appInfo);
                return result;
            }
            String appPluginType = AppcenterUtils.getAPPType(context, appId);
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] App PluginType is {}", appPluginType);
            // Only html5 plugins can be shown. The launch URL points into the local files of the
            // installed version, and that version code is stored in the show info; every other
            // plugin type gets the unsupported view with version 0.
            if ("html5".equalsIgnoreCase(appPluginType)) {
                String url = getWorkbenchH5AppLaunchUrl(context, userId, appId, workbenchAPPVersionCode);
                JSONObject createParam = new JSONObject();
                createParam.put("url", url);
                WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterH5HomeView.class, createParam, workbenchAPPVersionCode);
                result.setResult(2);
                result.setWorkbenchShowInfo(showInfo);
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] local installed。");
            } else {
                //本地已下载, 但不支持展示
                WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterUnSupportHomeView.class, null, 0);
                result.setResult(2);
                result.setWorkbenchShowInfo(showInfo);
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] local installed, but not support.");
            }
            result.setAppInfo(appInfo);
            return result;
        } else if (appType == 2) {
            //网页跳转
            String url = appInfo.getUrl();
            // Type 2 opens a web address in the H5 view. An empty URL gives the unsupported view,
            // still with code 2 and the app info set.
            if (TextUtils.isEmpty(url)) {
                //url为空,不支持
                WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterUnSupportHomeView.class, null, 0);
                result.setResult(2);
                result.setWorkbenchShowInfo(showInfo);
                result.setAppInfo(appInfo);
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] web url is null,  not support.");
            } else {
                //存在完整网址,直接打开,否则拼接后打开
                if (url.startsWith("http")) {
                    JSONObject createParam = new JSONObject();
                    createParam.put("url", url);
                    WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterH5HomeView.class, createParam, 0);
                    result.setResult(2);
                    result.setWorkbenchShowInfo(showInfo);
                    result.setAppInfo(appInfo);
                } else {
                    // A URL not starting with http, which also covers https, is taken as relative
                    // to the configured server host and joined by plain concatenation. Host H with
                    // url /app/x gives H/app/x, so the slash must come from one of the two parts.
                    String regionalUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                    JSONObject createParam = new JSONObject();
                    createParam.put("url", regionalUrl);
                    WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterH5HomeView.class, createParam, 0);
                    result.setResult(2);
                    result.setWorkbenchShowInfo(showInfo);
                    result.setAppInfo(appInfo);
                }
            }
            return result;
        } else if (appType == 4) {
            //原生工作台
            String url = appInfo.getUrl();
            // Type 4 is shown as the native view only for this exact URL. Any other platform URL
            // gets the unsupported view. Both cases return code 2 with the app info.
            if (TextUtils.equals(url, "native://mx_workbench_native")) {
                JSONObject createParam = new JSONObject();
                createParam.put("isBannerShowLocal", true);
                WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterNativeHomeView.class, createParam, 0);
                result.setResult(2);
                result.setWorkbenchShowInfo(showInfo);
            } else {
                //当前不支持平台自定义类型
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] platform url is {},  not support.", url);
                WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterUnSupportHomeView.class, null, 0);
                result.setResult(2);
                result.setWorkbenchShowInfo(showInfo);
            }
            result.setAppInfo(appInfo);
            return result;
        } else {
            //当前不支持的应用类型
            WorkbenchAppState.WorkbenchShowInfo showInfo = createShowWorkbench(workbenchInfo, AppCenterUnSupportHomeView.class, null, 0);
            // Any other app type is still code 2 with the unsupported view, so callers show a
            // placeholder instead of queuing a download.
            result.setResult(2);
            result.setWorkbenchShowInfo(showInfo);
            result.setAppInfo(appInfo);
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[createShowInfoByWorkbench] app type is not support.");
            return result;
        }
    }

    /**
     * 创建工作台展示对象
     *
     * @param workbenchInfo
     * @param viewClass
     * @return
     */
    private WorkbenchAppState.WorkbenchShowInfo createShowWorkbench(WorkbenchInfo workbenchInfo, Class<? extends AppCenterHomeView> viewClass, JSONObject createParam, int version) {
        // Bundles the workbench, the home view class, its optional create parameters and the
        // package version. The create parameters are null for the unsupported view, and the
        // version is 0 whenever no local package is involved.
        WorkbenchAppState.WorkbenchShowInfo workbenchShowInfo = new WorkbenchAppState.WorkbenchShowInfo();
        workbenchShowInfo.setReadyShowWorkbench(workbenchInfo);
        workbenchShowInfo.setHomeView(viewClass);
        workbenchShowInfo.setCreateParam(createParam);
        workbenchShowInfo.setVersion(version);
        return workbenchShowInfo;
    }

    /**
     * 获取H5应用的启动地址,使用指定版本
     *
     * @param context
     * @param userId
     * @param appId
     * @param appVersionCode
     * @return
     */
    private String getWorkbenchH5AppLaunchUrl(Context context, int userId, @NonNull String appId, int appVersionCode) {
        // The launch page comes from the app's plugin config. It defaults to index.html when the
        // config, the plugin config or its launch URL is missing or empty.
        AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appId, userId);
        String launchUrl;
        if (appConfig != null && appConfig.getAppPluginConfig() != null) {
            launchUrl = appConfig.getAppPluginConfig().getLaunchUrl();
        } else {
            launchUrl = null;
        }
        if (TextUtils.isEmpty(launchUrl)) {
            launchUrl = "index.html";
        }
        String launchPath = AppcenterUtils.getWebPluginLaunchBasePathByVersion(context, appId, appVersionCode);
        // Joins with exactly one separator: a base of /a/b/ or /a/b plus index.html both give
        // /a/b/index.html.
        if (launchPath.endsWith(File.separator)) {
            launchPath = launchPath + launchUrl;
        } else {
            launchPath = launchPath + File.separator + launchUrl;
        }
        return launchPath;
    }

    /**
     * Synchronized on the controller, so tasks from the pools of updateAppRes and
     * updateWorkbenchList enter one at a time. This keeps the contains check and the later add
     * together, and it also serializes the upgrade-info request made below.
     */
    private synchronized void processSingleAppUpdate(Context context, AppInfo appInfo, AtomicInteger countDown, OnAppUpdateListener onAppUpdateListener) {
        // The key combines app id and target version code, e.g. app a1 at version 7 gives a1_7. A
        // different version of the same app is therefore a separate task.
        String taskKey = appInfo.getApp_id() + "_" + appInfo.getVersion_code();
        // A task already running for this key counts as finished for this batch, so the batch
        // counter can still reach zero.
        if (upgradeAppList.contains(taskKey)) {
            if (countDown != null && countDown.decrementAndGet() == 0 && onAppUpdateListener != null) {
                onAppUpdateListener.onAllUpdateComplete();
            }
            return;
        }
        //1.判断是否需要下载
        int currentVersion = AppcenterUtils.getWorkbenchAPPVersionCode(context, appInfo.getApp_id());
        // The installed version code is 0 when nothing is installed. An upgrade is needed when it
        // is below the offered version code, e.g. installed 5 and offered 7.
        boolean firstInstall = (currentVersion == 0);
        boolean upgradeVersion = (currentVersion < appInfo.getVersion_code());
        //2.无需安装也无需升级时直接返回
        MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] appInfo is {}, installNeeded: {} , upgradeNeeded: {}", appInfo, firstInstall, upgradeVersion);
        if (!firstInstall && !upgradeVersion) {
            return;
        }
        try {
            // The key is recorded before the request so an overlapping call for the same version
            // returns early. Every ending path below removes it again, including failures.
            upgradeAppList.add(taskKey);
            //3.构建后台请求是否有更新的参数
            // 调用服务同步信息
            AppCenterService appCenterService = new AppCenterService();
            // The upgrade-info request sends the installed version code, which is 0 for a first
            // install.
            AppUpgradeInfo appUpgradeInfo = appCenterService.syncAppUpgradeInfo(context, appInfo.getUpgrade_info_url(), currentVersion);
            // No upgrade info ends this task without a download, releasing the key and counting
            // the task as done.
            if (appUpgradeInfo == null) {
                upgradeAppList.remove(taskKey);
                if (countDown != null && countDown.decrementAndGet() == 0 && onAppUpdateListener != null) {
                    onAppUpdateListener.onAllUpdateComplete();
                }
                return;
            }
            String appId = appUpgradeInfo.getApp_id();
            //构建参数
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] appId is {}, currentVersion is {} ", appId, String.valueOf(currentVersion));
            // The path is the app directory plus the installed version code and .zip, e.g.
            // installed version 5 gives appPath/5.zip. The helper receives this path, and the
            // existence check below changes only which log line is written.
            String upgradeAppPath = AppcenterUtils.getAppPath(appId) + File.separator + currentVersion + ".zip";
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] appInfo is {}, last upgrade file path is {} ", appInfo, upgradeAppPath);
            //4.开始下载
            SmartWebUpgradeHelper smartWebUpgradeHelper = new SmartWebUpgradeHelper(context, appUpgradeInfo, upgradeAppPath, true);
            File updateFile = new File(upgradeAppPath);
            if (appUpgradeInfo.isSmartUpgrade() && updateFile.exists()) {
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] smart upgrade and last upgrade file path exist {}", appUpgradeInfo.getSmart_url());
            } else {
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] last upgrade file path not exist {}", appUpgradeInfo.getUpgrade_url());
            }
            // 注册下载监听器
            smartWebUpgradeHelper.downloadPackage(false, new SimpleAppUpgradeListener() {

                @Override
                public void onInstallComplete(String appId) {
                    // Install completion releases the key and counts this task as done.
                    MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] appId is {}, installComplete ", appId);
                    // 移除处理中的应用记录
                    finishTask();
                }

                @Override
                public void onUpdateFail(String appId, MXError mxError) {
                    // A failed download also releases the key and counts as done, so a batch
                    // finishes even when some apps fail. The failure is reported separately
                    // afterwards.
                    super.onUpdateFail(appId, mxError);
                    MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] appId is {}, download error {}", appId, mxError);
                    finishTask();
                    if (onAppUpdateListener != null) {
                        onAppUpdateListener.onAppUpdateFail(appId);
                    }
                }

                // Shared by both callbacks. The listener is told only when the counter hits
                // exactly zero. countDown is null for the background upgrades queued by
                // updateWorkbenchList, so those report nothing.
                private void finishTask() {
                    upgradeAppList.remove(taskKey);
                    if (countDown != null && countDown.decrementAndGet() == 0 && onAppUpdateListener != null) {
                        onAppUpdateListener.onAllUpdateComplete();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while preparing the download releases the key and counts the task as
            // done, so the batch can still complete.
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[processSingleAppUpdate] appInfo is {}, upgrade error {}", appInfo, e);
            upgradeAppList.remove(taskKey);
            if (countDown != null && countDown.decrementAndGet() == 0 && onAppUpdateListener != null) {
                onAppUpdateListener.onAllUpdateComplete();
            }
        }
    }

    /**
     * 更新应用资源
     *
     * @param context
     * @param needDownloadAppInfoList
     * @param onAppUpdateListener
     */
    private void updateAppRes(Context context,
                              List<AppInfo> needDownloadAppInfoList,
                              OnAppUpdateListener onAppUpdateListener) {
        // A null or empty list completes at once, so callers that wait for onAllUpdateComplete
        // still continue.
        if (needDownloadAppInfoList == null || needDownloadAppInfoList.isEmpty()) {
            if (onAppUpdateListener != null) {
                onAppUpdateListener.onAllUpdateComplete();
            }
            return;
        }
        // 动态创建线程池
        ExecutorService executor = Executors.newFixedThreadPool(Math.min(needDownloadAppInfoList.size(), 5));
        // 使用原子变量跟踪完成数量
        AtomicInteger countDown = new AtomicInteger(needDownloadAppInfoList.size());

        // The pool has min(size, 5) threads: 2 apps give 2 threads, 8 apps give 5. countDown
        // starts at the list size and is decremented once as each app's task ends.
        for (AppInfo appInfo : needDownloadAppInfoList) {
            // Each task ends with one decrement through processSingleAppUpdate.
            // onAllUpdateComplete therefore runs on whichever pool thread brings the counter to
            // zero, not on the caller's thread.
            executor.execute(() -> {
                processSingleAppUpdate(context, appInfo, countDown, onAppUpdateListener);
            });
        }
        // shutdown lets already queued tasks finish but accepts no new ones. A new pool is created
        // on each call.
        executor.shutdown();
    }

    /**
     * Runs on the global thread pool. For each listed workbench it resolves app info from the
     * database, or from the server when missing, and queues processSingleAppUpdate with no counter
     * and no listener, so the results are not reported back.
     */
    private void updateWorkbenchList(Context context,
                                     int networkId,
                                     List<WorkbenchInfo> workbenchList) {
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            if (workbenchList == null || workbenchList.isEmpty()) {
                return;
            }
            // 动态创建线程池
            ExecutorService executor = Executors.newFixedThreadPool(Math.min(workbenchList.size(), 5));
            for (WorkbenchInfo workbenchInfo : workbenchList) {
                // Null entries and blank app ids are skipped. An app that cannot be resolved is
                // skipped too, and a server lookup error counts as not resolved.
                if (workbenchInfo == null) continue;
                String appId = workbenchInfo.getAppId();
                if (TextUtils.isEmpty(appId)) {
                    continue;
                }
                AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo3(networkId, appId);
                if (appInfo == null) {
                    try {
                        AppCenterService appCenterService = new AppCenterService();
                        appInfo = appCenterService.syncAppInfoByAppId(context, appId);
                    } catch (MXException e) {
                        //ignore
                    }
                }
                if (appInfo == null) {
                    continue;
                }
                // Copied into an effectively final local because the lambda cannot capture
                // appInfo, which is reassigned above.
                AppInfo finalAppInfo = appInfo;
                executor.execute(() -> {
                    processSingleAppUpdate(context, finalAppInfo, null, null);
                });
            }
            executor.shutdown();
        });
    }

    /**
     * Output of calculateShowWorkbench. There showWorkbench is set in every branch, and
     * switchWorkbench is set only with NOT_FOUND or PERMISSION. switchWorkbench() builds one with
     * reason NONE and no switch target.
     */
    static class CalculateResult {
        //即将被展示的
        WorkbenchInfo showWorkbench;
        //需要切换到的 (上面即将被展示的不存在的时候,需要切换到默认的/上面即将被展示的因为使用权限被去掉,需要切换到默认的)
        WorkbenchInfo switchWorkbench;
        WorkbenchAppState.ChangeType changeType;

        /**
         * Used in the log line that requestWorkbenchAppList writes after the calculation.
         */
        @Override
        public String toString() {
            return "CalculateResult{" +
                    "showWorkbench=" + showWorkbench +
                    ", switchWorkbench=" + switchWorkbench +
                    ", changeType=" + changeType +
                    '}';
        }
    }

    /**
     * App infos that must be downloaded before their workbench can be shown. An empty list means
     * the change has already been saved and published.
     */
    static class PostWorkbenchDataResult {
        List<AppInfo> appInfoList;
    }

    /**
     * Resolves show info for the workbench to show and, if set, the one to switch to, with server
     * lookup allowed for both. Any that is not ready adds its app info to the result. The change
     * is saved and published only when both are ready; otherwise callers download the listed apps
     * and call this method again with the same arguments.
     */
    private PostWorkbenchDataResult postRequestWorkbenchListData(
            Context context,
            int userId,
            CalculateResult calculateResult,
            int networkId, List<WorkbenchInfo> workbenchAppList) {
        PostWorkbenchDataResult postWorkbenchDataResult = new PostWorkbenchDataResult();
        //即将展示的数据&&需要切换工作台的数据
        postWorkbenchDataResult.appInfoList = new ArrayList<>();
        //即将被展示的
        WorkBenchAppShowResult needReadyShowWorkbenchShowResult = createShowInfoByWorkbench(context, userId, calculateResult.showWorkbench, false);
        WorkbenchAppState.WorkbenchShowInfo needReadyShowWorkbenchShowInfo = null;
        // Any code other than 2 is treated as needing a download and adds the returned app info.
        if (needReadyShowWorkbenchShowResult.getResult() == 2) {
            //可被立即展示
            needReadyShowWorkbenchShowInfo = needReadyShowWorkbenchShowResult.getWorkbenchShowInfo();
        } else {
            //即将被展示的未下载,需要下载后才可以被展示的数据
            postWorkbenchDataResult.appInfoList.add(needReadyShowWorkbenchShowResult.getAppInfo());
        }
        //将被切换的(因为权限或者是应用下架)
        WorkbenchAppState.WorkbenchShowInfo needSwitchWorkbenchShowInfo = null;
        //需要切换到的
        if (calculateResult.switchWorkbench != null) {
            WorkBenchAppShowResult switchResult = createShowInfoByWorkbench(context, userId, calculateResult.switchWorkbench, false);
            if (switchResult.getResult() == 2) {
                needSwitchWorkbenchShowInfo = switchResult.getWorkbenchShowInfo();
            } else {
                //即将被展示的未下载,需要下载后才可以被展示的数据
                postWorkbenchDataResult.appInfoList.add(switchResult.getAppInfo());
            }
        }
        //不需要重新下载后才展示的,直接在这里通知出去
        if (postWorkbenchDataResult.appInfoList.isEmpty()) {
            //ChangeWorkBenchShowInfo 直接展示变更列表,需要切换到的数据,变更原因(权限/下架等)
            WorkbenchAppState.ChangeData changeData = new WorkbenchAppState.ChangeData();
            // workbenchAppList is left unset when null, which is what switchWorkbench passes.
            changeData.networkId = String.valueOf(networkId);
            if (workbenchAppList != null) {
                changeData.workbenchAppList = workbenchAppList;
            }
            changeData.workbenchShowInfo = needReadyShowWorkbenchShowInfo;
            WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
            changeWorkBenchShowInfo.setChangeReason(calculateResult.changeType);
            // The switch target's show info travels inside changeWorkBenchShowInfo together with
            // the reason. It is null when there is no switch target.
            changeWorkBenchShowInfo.setWorkbenchShowInfo(needSwitchWorkbenchShowInfo);
            changeData.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
            // The shown workbench, not the switch target, is saved as this user's last shown one
            // before listeners are notified.
            saveLastWorkbenchData(context, userId, changeData.workbenchShowInfo.getReadyShowWorkbench());
            // 通知数据变更
            WorkBenchAppStateImpl.getInstance().change(changeData);
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[handleWorkbenchAppList] requestWorkbenchList handle complete， post changeData {}", changeData);
        }
        return postWorkbenchDataResult;
    }


    /**
     * 清除工作台状态
     */
    public void clear() {
        // Only forwards to the state object; this method itself writes no preference data.
        WorkBenchAppStateImpl.getInstance().clear();
    }

    /**
     * 优先从本地读取上次工作台缓存数据（快速展示）
     *
     * @param context   上下文
     * @param networkId 当前网络ID
     */
    public void readLocalCacheWorkbench(Context context, int networkId) {
        // Nothing is published unless a user is logged in with a current identity.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        // 当前网络对应的身份, 找不到时使用当前身份
        UserIdentity identity = userAccount.getIdentityMap().get(String.valueOf(networkId));
        // The user id comes from the identity keyed by the network id as a string, e.g. network 12
        // uses map key "12". Without such an identity the current identity's id is used.
        int userId = (identity == null ? userAccount.getCurrentIdentity() : identity).getId();
        //获取UI上一次展示的信息
        WorkbenchInfo lastWorkbenchAppInfo = MXPreferenceEngine.getInstance(context).getLastShowWorkbench(userId);
        // Without a saved workbench nothing is published, and the server request decides later.
        if (lastWorkbenchAppInfo == null) {
            //无数据,直接不做任何操作
            return;
        }
        // The saved workbench id, not its app id, is compared with the native id.
        String appId = lastWorkbenchAppInfo.getWorkbenchId();
        if (TextUtils.equals(appId, NATIVE_WORKBENCH_ID)) {
            WorkbenchAppState.ChangeData changeData = new WorkbenchAppState.ChangeData();
            changeData.networkId = String.valueOf(networkId);
            changeData.workbenchShowInfo = createNativeWorkbench(networkId);
            WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
            changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
            changeData.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
            WorkBenchAppStateImpl.getInstance().change(changeData);
        } else {
            //从数据库获取 appInfo
            WorkBenchAppShowResult result = createShowInfoByWorkbench(context, userId, lastWorkbenchAppInfo, true);
            int type = result.getResult();
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[readLocalCacheWorkbench] networkId is {}, last show workbench result is {}", networkId, type);
            if (type == 2) {
                WorkbenchAppState.WorkbenchShowInfo lastWorkbenchShowInfo = result.getWorkbenchShowInfo();
                WorkbenchAppState.ChangeData changeData = new WorkbenchAppState.ChangeData();
                changeData.networkId = String.valueOf(networkId);
                changeData.workbenchShowInfo = lastWorkbenchShowInfo;
                WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
                changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
                changeData.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
                WorkBenchAppStateImpl.getInstance().change(changeData);
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[readLocalCacheWorkbench] post last show, changeData is {}", changeData);
            } else {
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[readLocalCacheWorkbench] last show workbench show Info  is null");
            }
        }
    }

    /**
     * 请求工作台数据并处理缓存, 依赖AppCenterService
     *
     * @param context   上下文
     * @param networkId 当前网络ID
     */
    public void requestWorkbenchAppList(Context context, int networkId) {
        // Resolves the user exactly as readLocalCacheWorkbench does, so both paths read and save
        // the same per-user last-shown record.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        // 当前网络对应的身份, 找不到时使用当前身份
        UserIdentity identity = userAccount.getIdentityMap().get(String.valueOf(networkId));
        int userId = (identity == null ? userAccount.getCurrentIdentity() : identity).getId();
        //获取UI上一次展示的信息
        WorkbenchInfo lastWorkbenchAppInfo = MXPreferenceEngine.getInstance(context).getLastShowWorkbench(userId);
        try {
            // The server request returns its list directly, so this method waits for the round
            // trip before publishing anything.
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] networkId is {}, requestWorkbenchList start", networkId);
            //服务端请求工作台信息结果集
            List<WorkbenchInfo> workbenchAppList = new AppCenterService().requestWorkbenchList(context, networkId);
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] requestWorkbenchList success");
            // An empty server list makes the native workbench the default. A saved non-native
            // workbench that still resolves to a ready view stays shown with NOT_FOUND and the
            // native view as the switch target; otherwise the native view is shown with NONE.
            if (workbenchAppList == null || workbenchAppList.isEmpty()) {
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] workbench list is empty");
                WorkbenchAppState.ChangeData changeData = new WorkbenchAppState.ChangeData();
                changeData.networkId = String.valueOf(networkId);
                changeData.workbenchAppList = new ArrayList<>();
                //判定上一次展示的工作台不等于原生工作台，则需要提示消失
                if (lastWorkbenchAppInfo == null || Objects.equals(lastWorkbenchAppInfo.getWorkbenchId(), NATIVE_WORKBENCH_ID)) {
                    //上一次展示工作台为原生工作台, 直接刷新
                    changeData.workbenchShowInfo = createNativeWorkbench(networkId);
                    WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
                    changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
                    changeData.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
                } else {
                    WorkBenchAppShowResult result = createShowInfoByWorkbench(context, userId, lastWorkbenchAppInfo, false);
                    int type = result.getResult();
                    MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] last show workbench result is " + type);
                    if (type == 2) {
                        changeData.workbenchShowInfo = result.getWorkbenchShowInfo();
                        WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
                        changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NOT_FOUND);
                        changeWorkBenchShowInfo.setWorkbenchShowInfo(createNativeWorkbench(networkId));
                        changeData.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
                    } else {
                        changeData.workbenchShowInfo = createNativeWorkbench(networkId);
                        WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
                        changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
                        changeData.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
                    }
                }
                // Saves the shown workbench before publishing, as the non-empty path does inside
                // postRequestWorkbenchListData.
                saveLastWorkbenchData(context, userId, changeData.workbenchShowInfo.getReadyShowWorkbench());
                WorkBenchAppStateImpl.getInstance().change(changeData);
                MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] requestWorkbenchList result is empty， post native");
                return;
            }
            //需要切换工作台的开关
            boolean supportSwitchAllNetwork = MXPreferenceEngine.getInstance(context).getSwitchWorkbench(userId);
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] switch is " + supportSwitchAllNetwork);
            //根据结果集进行筛选, 需要删除或更改展示内容的记录
            CalculateResult calculateResult = calculateShowWorkbench(networkId, workbenchAppList, lastWorkbenchAppInfo, supportSwitchAllNetwork);
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] calculateShowWorkbench is " + calculateResult);
            // 更新应用资源
            PostWorkbenchDataResult postWorkbenchDataResult = postRequestWorkbenchListData(context, userId, calculateResult, networkId, workbenchAppList);
            //如果需要下载,下载结束完成后继续
            if (!postWorkbenchDataResult.appInfoList.isEmpty()) {
                // When downloads are needed, the whole show and switch resolution runs again once
                // every download task has ended, including failed ones. That second run happens on
                // a download pool thread, and if an app is still not ready it returns without
                // publishing.
                updateAppRes(context, postWorkbenchDataResult.appInfoList, new OnAppUpdateListener() {
                    @Override
                    public void onAllUpdateComplete() {
                        MXLog.log("apps", "[WorkbenchLog]WorkbenchController[requestWorkbenchAppList] need download complete, continue postRequestWorkbenchListData");
                        postRequestWorkbenchListData(context, userId, calculateResult, networkId, workbenchAppList);
                    }

                    @Override
                    public void onAppUpdateFail(String appId) {

                    }
                });
            }
            //对所有的更新列表中的应用执行升级
            updateWorkbenchList(context, userId, workbenchAppList);
        } catch (Exception e) {
            // Any exception from the try block falls back to the saved workbench when it resolves
            // to a ready view, and to the native workbench otherwise. Both cases use reason NONE,
            // and the result is saved and then published.
            MXLog.log("apps", "[WorkbenchLog]WorkbenchController[handleWorkbenchAppList] requestWorkbenchList failure, e is {}", e);
            WorkbenchAppState.ChangeData changeData = new WorkbenchAppState.ChangeData();
            changeData.networkId = String.valueOf(networkId);
            if (lastWorkbenchAppInfo == null || Objects.equals(lastWorkbenchAppInfo.getWorkbenchId(), NATIVE_WORKBENCH_ID)) {
                //上一次展示工作台为原生工作台或为空时, 直接刷新为原生工作台
                changeData.workbenchShowInfo = createNativeWorkbench(networkId);
            } else {
                WorkBenchAppShowResult result = createShowInfoByWorkbench(context, userId, lastWorkbenchAppInfo, false);
                if (result.getResult() == 2) {
                    //创建出对应的APP数据,直接展示
                    changeData.workbenchShowInfo = result.getWorkbenchShowInfo();
                } else {
                    //创建出的对应的APP数据, 应用不支持/未下载等情况, 直接刷新为原生工作台
                    changeData.workbenchShowInfo = createNativeWorkbench(networkId);
                }
            }
            WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
            changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
            changeData.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
            saveLastWorkbenchData(context, userId, changeData.workbenchShowInfo.getReadyShowWorkbench());
            // 通知数据变更
            WorkBenchAppStateImpl.getInstance().change(changeData);
        }
    }

    /**
     * 保存最后展示的工作台数据
     */
    public void saveLastWorkbenchData(Context context, int currentUserId, WorkbenchInfo workbenchInfo) {
        // The write is skipped when the stored workbench already equals the new one.
        WorkbenchInfo lastWorkbenchAppInfo = MXPreferenceEngine.getInstance(context).getLastShowWorkbench(currentUserId);
        if (lastWorkbenchAppInfo != null && lastWorkbenchAppInfo.equals(workbenchInfo)) {
            return;
        }
        MXPreferenceEngine.getInstance(context).saveLastShowWorkbench(currentUserId, workbenchInfo);
    }

    /**
     * 切换工作台(切换网络/已切换网络切换工作台)的接口, 依赖AppCenterService
     */
    public void switchWorkbench(Context context, int currentUserId, WorkbenchInfo switchWorkbenchInfo, OnWorkbenchSwitchCompleteListener onWorkbenchSwitchCompleteListener) {
        // Returns without calling the listener when the requested workbench is already the saved
        // one.
        WorkbenchInfo lastWorkbenchAppInfo = MXPreferenceEngine.getInstance(context).getLastShowWorkbench(currentUserId);
        if (lastWorkbenchAppInfo != null && lastWorkbenchAppInfo.equals(switchWorkbenchInfo)) {
            return;
        }
        //刷新当前的lastWorkbenchAppInfo
        int networkId = switchWorkbenchInfo.getNetworkId();
        // A plain show with reason NONE and no switch target. Passing null as the list leaves
        // workbenchAppList unset in the published change.
        CalculateResult calculateResult = new CalculateResult();
        calculateResult.changeType = WorkbenchAppState.ChangeType.NONE;
        calculateResult.showWorkbench = switchWorkbenchInfo;
        // 更新应用资源
        PostWorkbenchDataResult postWorkbenchDataResult = postRequestWorkbenchListData(context, currentUserId, calculateResult, networkId, null);
        //如果需要下载,下载结束完成后继续
        if (!postWorkbenchDataResult.appInfoList.isEmpty()) {
            // After the downloads the change is resolved and published again, then the listener
            // runs on the pool thread that ended the last task.
            updateAppRes(context, postWorkbenchDataResult.appInfoList, new OnAppUpdateListener() {
                @Override
                public void onAllUpdateComplete() {
                    postRequestWorkbenchListData(context, currentUserId, calculateResult, networkId, null);
                    if (onWorkbenchSwitchCompleteListener != null) {
                        onWorkbenchSwitchCompleteListener.onComplete();
                    }
                }

                @Override
                public void onAppUpdateFail(String appId) {

                }
            });
        } else {
            // No download was needed, so the change was already published inside
            // postRequestWorkbenchListData and completion is reported at once.
            if (onWorkbenchSwitchCompleteListener != null) {
                onWorkbenchSwitchCompleteListener.onComplete();
            }
        }
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static WorkbenchController getInstance() {
        // Double-checked locking. The volatile field makes a fully constructed instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (WorkbenchController.class) {
                if (instance == null) {
                    instance = new WorkbenchController();
                }
            }
        }
        return instance;
    }

    /**
     * No-op base for the upgrade listener. It leaves onInstallComplete to subclasses, so
     * processSingleAppUpdate overrides only completion and failure.
     */
    abstract static class SimpleAppUpgradeListener implements AppCenterManager.OnAPPUpgradeListener {

        @Override
        public void onStart(String appId) {
        }

        @Override
        public void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo) {
        }

        @Override
        public void onProgressUpdate(int progress, String message) {
        }

        @Override
        public void onDownloadComplete(String message) {
        }

        @Override
        public void onStartInstall(String appId) {
        }

        @Override
        public void onUpdateFail(String appId, MXError error) {
        }


    }


    /**
     * Batch callback for updateAppRes. onAppUpdateFail comes after that app's counter step, so for
     * the last task it can follow onAllUpdateComplete.
     */
    public interface OnAppUpdateListener {
        void onAllUpdateComplete();

        void onAppUpdateFail(String appId);
    }


    /**
     * Called by switchWorkbench once the switch is published, or once its downloads have ended and
     * the change has been resolved again.
     */
    public interface OnWorkbenchSwitchCompleteListener {
        void onComplete();
    }
}
