/*
 * Queues and runs automatic app upgrades of two kinds, and relays their events to listeners
 * registered per app id. Native upgrades start at once through NativeAppUpgradeHelper and are
 * tracked in downNativeAppList until they fail or install. Plugin upgrades are queued in
 * downPluginUpgradeAppList and run one at a time through SmartWebUpgradeHelper. The
 * appDownloadingOnging flag marks that a plugin download is active, and each finished plugin
 * download starts the next. After a successful install, the current identity's app list is
 * reloaded and the app is initialized through AppCenterController, and once both lists are empty a
 * refresh broadcast is sent.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.AppCenterManager.OnAPPUpgradeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.NativeAppUpgradeHelper;
import unnamed.SmartWebUpgradeHelper;

/**
 * A single shared instance holds all queue state, so every caller sees the same lists and the same
 * listener map.
 */
public class AppCenterAutoDownHelper {
    private static  AppCenterAutoDownHelper helper;

    /**
     * Keyed by app id. Each callback looks up its listener by the id captured when the download
     * started, not by the id the upgrade helper passes back.
     */
    private Map<String, AppCenterManager.OnAPPUpgradeListener> appDownLoadMap = new HashMap<>();

    /**
     * Holds native upgrades that are still downloading or installing. The app id is the identity
     * used for duplicate checks and for removal.
     */
    private List<AppUpgradeInfo> downNativeAppList = new ArrayList<>();

    /**
     * Plugin queue in arrival order; getNextDownloadInfo takes the first entry whose downloaded
     * flag is false.
     */
    private List<AppDownloadInfo> downPluginUpgradeAppList = new ArrayList<>();

    /**
     * True from the moment a plugin download is started until its failure or install callback
     * runs, so startPluginAutoDown only begins processing when nothing is active.
     */
    private boolean appDownloadingOnging = false;

    private AppCenterAutoDownHelper() {

    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static AppCenterAutoDownHelper getInstance() {
        if (helper == null) {
            helper = new AppCenterAutoDownHelper();
        }
        return helper;
    }

    /**
     * Returns null when the queue is empty or every entry is marked downloaded, which ends the
     * processing chain.
     */
    private AppDownloadInfo getNextDownloadInfo(){
        for(AppDownloadInfo info : downPluginUpgradeAppList){
            if(!info.downloaded) {
                return info;
            }
        }

        return null;
    }


    /**
     * Compares by app id with TextUtils.equals, so two null ids also count as a match.
     */
    private boolean nativeAppListContain (AppUpgradeInfo info){
       for(AppUpgradeInfo upgradeInfo : downNativeAppList){
           if(TextUtils.equals(info.getApp_id(),upgradeInfo.getApp_id())){
               return  true;
           }
       }

       return false;
    }

    /**
     * Removes only the first entry with the same app id. The break right after remove leaves the
     * loop before the iterator is used again, which would otherwise throw
     * ConcurrentModificationException.
     */
    private void nativeAppListRemove(AppUpgradeInfo info){
        for(AppUpgradeInfo upgradeInfo : downNativeAppList){
            if(TextUtils.equals(info.getApp_id(),upgradeInfo.getApp_id())){
                downNativeAppList.remove(upgradeInfo);
                break;
            }
        }
    }

    private boolean pluginAppListContain (AppUpgradeInfo info){
        for(AppDownloadInfo upgradeInfo : downPluginUpgradeAppList){
            if(TextUtils.equals(info.getApp_id(),upgradeInfo.upgradeInfo.getApp_id())){
                return  true;
            }
        }

        return false;
    }

    /**
     * Same single-removal-then-break pattern as nativeAppListRemove, matching on the wrapped
     * upgradeInfo's app id.
     */
    private void pluginAppListRemove(AppUpgradeInfo info){
        for(AppDownloadInfo downloadInfo : downPluginUpgradeAppList){
            if(TextUtils.equals(info.getApp_id(),downloadInfo.upgradeInfo.getApp_id())){
                downPluginUpgradeAppList.remove(downloadInfo);
                break;
            }
        }
    }




    /**
     * Starts the first undownloaded plugin entry. The target file is named after the version code
     * AppcenterUtils reports for the app; for example, app path A and version 3 give A/3.zip.
     */
    private void processPluginDownloading(final Context context){
        final  AppDownloadInfo nextDownloadInfo  = getNextDownloadInfo();
        // With nothing left to start, appDownloadingOnging stays false as onDownloadFinished left
        // it.
        if(nextDownloadInfo == null){return;}
        final  String app_id = nextDownloadInfo.upgradeInfo.getApp_id();
        final int currentVersionCode = AppcenterUtils.getAPPVsrsionCode(context, app_id);
        String path = AppcenterUtils.getAppPath(app_id) + File.separator + currentVersionCode + ".zip";
        SmartWebUpgradeHelper smartWebUpgradeHelper = new SmartWebUpgradeHelper(context, nextDownloadInfo.upgradeInfo, path, false);
        smartWebUpgradeHelper.downloadPackage(false, new OnAPPUpgradeListener() {
            // Per-download threshold state. Each new listener starts at 0, so the first forwarded
            // progress value must be above 5.
            private int currentProgress = 0;


            // Clears the active flag, marks the entry done and immediately starts the next entry,
            // so the queue drains one entry at a time. Both callers reach this from a posted
            // Runnable, so it runs on the main looper.
            private void onDownloadFinished(){
                appDownloadingOnging = false;
                nextDownloadInfo.downloaded = true;
                processPluginDownloading(context);

            }

            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {

            }

            @Override
            public void onStart(final String appId) {
                // Each event is reposted to the main looper, so registered listeners and the list
                // changes run on that thread whatever thread the helper calls from.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                        if (listener != null) {
                            listener.onStart(nextDownloadInfo.upgradeInfo.getApp_id());
                        }
                    }
                });
            }

            @Override
            public void onDownloadComplete(final String appId) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                        if (listener != null) {
                            listener.onDownloadComplete(nextDownloadInfo.upgradeInfo.getApp_id());
                        }
                    }
                });
            }

            @Override
            public void onStartInstall(final String appId) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                        if (listener != null) {
                            listener.onStartInstall(nextDownloadInfo.upgradeInfo.getApp_id());
                        }
                    }
                });

            }

            @Override
            public void onUpdateFail(final String appId, final MXError error) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                        if (listener != null) {
                            listener.onUpdateFail(nextDownloadInfo.upgradeInfo.getApp_id(), error);
                        }

                        // The entry is removed before the refresh check, so a queue emptied by
                        // this failure triggers the broadcast; the chain then moves on.
                        pluginAppListRemove(nextDownloadInfo.upgradeInfo);
                        refreshAppCenterView(context);
                        onDownloadFinished();

                    }
                });
            }

            @Override
            public void onInstallComplete(final String appId) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed first, so both refreshAppCenterView and the next
                        // getNextDownloadInfo see the shortened queue.
                        pluginAppListRemove(nextDownloadInfo.upgradeInfo);
                        OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                        if (listener != null) {
                            listener.onInstallComplete(nextDownloadInfo.upgradeInfo.getApp_id());
                        }
                        // The config reload, app init and refresh happen only when a current user
                        // with an identity exists; onDownloadFinished runs in either case.
                        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                        if (user != null && user.getCurrentIdentity() != null) {
                            List<AppInfo> list = AppCenterController.getInstance().loadAppList(context, user.getCurrentIdentity().getId());
                            AppCenterController.getInstance().updateAppconfigByApps(context, list);
                            AppCenterController.getInstance().handleAppInit(context, nextDownloadInfo.appInfo);
                            refreshAppCenterView(context);

                        }
                        onDownloadFinished();

                    }
                });

            }

            @Override
            public void onProgressUpdate(final int progress, final String appId) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                        if (listener != null) {
                            // Forwards only when progress is more than 5 above the last forwarded
                            // value. For example, 0 to 10 is forwarded, 10 to 13 is not, and 13 to
                            // 16 is forwarded.
                            if (progress - currentProgress > 5) {
                                listener.onProgressUpdate(progress, nextDownloadInfo.upgradeInfo.getApp_id());
                                currentProgress = progress;
                            }
                        }
                    }
                });
            }
        });

        // Set after downloadPackage is called. When the recursion from onDownloadFinished finds
        // another entry, this puts the flag back to true.
        appDownloadingOnging = true;
    }

    /**
     * Broadcasts only when neither native nor plugin downloads remain, so the view refreshes once
     * after a batch rather than after each app.
     */
    private void refreshAppCenterView(Context context) {
        if (downPluginUpgradeAppList.size() == 0 && downNativeAppList.isEmpty()) {
            sendBroadReceiver(context);
        }
    }

    private void sendBroadReceiver(Context context){
        Intent intent = new Intent();
        intent.setAction("com.welbefen.appstore.refresh");
        context.sendBroadcast(intent);
    }

    /**
     * A second listener for an id already present is ignored, and this class has no method that
     * removes one, so the first registration stays.
     */
    public void addDownListener(String app_id,OnAPPUpgradeListener listener){
        if (!appDownLoadMap.containsKey(app_id)) {
            appDownLoadMap.put(app_id,listener);
        }
    }

    public void clearDownNativeAppList(){
        downNativeAppList.clear();
    }

    /**
     * Leaves appDownloadingOnging untouched; a running download still ends through its callbacks,
     * whose removal then finds nothing to remove.
     */
    public void clearDownPluginAppList(){
        downPluginUpgradeAppList.clear();
    }

    /**
     * Returns the live list, so callers see later additions and removals.
     */
    public List<AppUpgradeInfo> getDownNativeAppList(){
        return downNativeAppList;
    }

    /**
     * Returns early for an app id already in progress. The upgrade is recorded before
     * downloadPackage, so a repeat call during the download is ignored. Callbacks here are
     * forwarded on the calling thread without posting to the main looper.
     */
    public void startNativeAutoDown(final Context context ,final AppUpgradeInfo upgradeInfo, final AppInfo appInfo) {
        if(nativeAppListContain(upgradeInfo)){
            return;
        }
        final String app_id = upgradeInfo.getApp_id();
        NativeAppUpgradeHelper nativeAppUpgradeHelper = new NativeAppUpgradeHelper(context, upgradeInfo, appInfo);

        downNativeAppList.add(upgradeInfo);

        nativeAppUpgradeHelper.downloadPackage(false, new OnAPPUpgradeListener() {
            @Override
            public void onStart(String appId) {
                OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                if (listener != null) {
                    listener.onStart(upgradeInfo.getApp_id());
                }
            }

            @Override
            public void onDownloadComplete(String appId) {
                OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                if (listener != null) {
                    listener.onDownloadComplete(upgradeInfo.getApp_id());
                }
            }

            @Override
            public void onStartInstall(String appId) {
                OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                if (listener != null) {
                    listener.onStartInstall(upgradeInfo.getApp_id());
                }
            }

            @Override
            public void onUpdateFail(String appId, MXError error) {
                // Removed before the refresh check, so the broadcast can fire when this was the
                // last pending download.
                nativeAppListRemove(upgradeInfo);
                OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                if (listener != null) {
                    listener.onUpdateFail(upgradeInfo.getApp_id(), error);
                }
                refreshAppCenterView(context);
            }

            @Override
            public void onInstallComplete(String appId) {
                nativeAppListRemove(upgradeInfo);
                OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                if (listener != null) {
                    listener.onInstallComplete(upgradeInfo.getApp_id());
                }
                // Unlike onUpdateFail, the refresh here depends on a current user with an identity
                // being present.
                UserAccount user = MXCacheManager.getInstance().getCurrentUser();
                if (user != null && user.getCurrentIdentity() != null) {
                    List<AppInfo> list = AppCenterController.getInstance().loadAppList(context, user.getCurrentIdentity().getId());
                    AppCenterController.getInstance().updateAppconfigByApps(context, list);
                    AppCenterController.getInstance().handleAppInit(context, appInfo);
                    refreshAppCenterView(context);
                }
            }

            @Override
            public void onProgressUpdate(int progress, String appId) {
                OnAPPUpgradeListener listener = appDownLoadMap.get(app_id);
                if (listener != null) {
                    listener.onProgressUpdate(progress, upgradeInfo.getApp_id());
                }
            }

            @Override
            public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {

            }
        });
    }

    /**
     * Queues the upgrade unless one for the same app id is already queued. Processing starts only
     * when no plugin download is active; otherwise the running chain reaches the new entry through
     * getNextDownloadInfo.
     */
    public  void  startPluginAutoDown(final Context context ,final AppUpgradeInfo upgradeInfo,final  AppInfo appInfo){
        if(pluginAppListContain(upgradeInfo)){
            return;
        }
        downPluginUpgradeAppList.add(new AppDownloadInfo(upgradeInfo,appInfo));
        if (!appDownloadingOnging) {
            processPluginDownloading(context);
        }
    }

    /**
     * Queue entry pairing the upgrade data with the app info later passed to handleAppInit;
     * downloaded starts false and is set by onDownloadFinished.
     */
    class AppDownloadInfo {
        AppUpgradeInfo upgradeInfo;
        AppInfo appInfo;
        boolean downloaded;

        public AppDownloadInfo(AppUpgradeInfo upgradeInfo,AppInfo appInfo) {
            this.upgradeInfo = upgradeInfo;
            this.appInfo = appInfo;
            this.downloaded = false;
        }
    }


}
