/*
 * Copies bundled web-app plugins from the APK assets into the app store home directory, then asks
 * a server for updates to a fixed list of apps and installs them. upgrade() is the entry point. It
 * stores the AssetManager in the assets field and may move an appstore folder from the SD-card
 * folder or wipe the internal one. It then calls copyPreInstallApp, which compares each bundled
 * app's plugin.properties version with the installed one and recopies newer apps. Finally it
 * resolves the CA file and queues upgradeNoauthApps, which fills needNoauthUpgradelist from the
 * server reply and upgrades those apps one at a time, each finished install starting the next.
 */
package com.welbefen.kit.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.NetRequestExecutor;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import unnamed.FileUtils;
import unnamed.SmartWebUpgradeHelper;
import unnamed.PreferenceUtils;

public class PluginUpgrader {
    /**
     * Static bridge used by the anonymous listener in upgradeNoauthApps to start the next download
     * on the given instance; it only forwards to upgradeSingleApp.
     */
    static void startSingleAppUpgrade(PluginUpgrader upgrader, Context context, AppUpgradeInfo appUpgradeInfo, AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener) {
        upgrader.upgradeSingleApp(context, appUpgradeInfo, onAPPUpgradeListener);
    }

    /**
     * getAssetList expands srcPath into leaf asset paths, and each is copied under toPath with its
     * relative path kept, so asset "appstore/plugin/apps/x/a.js" lands at
     * toPath/appstore/plugin/apps/x/a.js.
     */
    public static void copyAssets(Context context, String srcPath, String toPath) {
        for (String assetPath : getAssetList(context, srcPath)) {
            copyFile(context, assetPath, toPath);
        }
    }

    /**
     * Copies one asset to toPath + "/" + assetPath, replacing any existing file; failures are
     * logged and that asset is skipped, nothing is thrown to the caller.
     */
    private static void copyFile(Context context, String assetPath, String toPath) {
        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            String destPath = toPath + "/" + assetPath;
            inputStream = assets.open(assetPath);
            File dest = new File(destPath);
            // Parent directories are created first so createNewFile succeeds for nested asset
            // paths.
            if (dest.getParentFile() != null)
                dest.getParentFile().mkdirs();
            // An existing file is deleted rather than overwritten; if deletion fails, this asset
            // is not copied.
            if (dest.exists() && !dest.delete()) {
                MXLog.e("copyAssets", "[copyFile]Can't delete existing file");
                return;
            }
            if (!dest.createNewFile()) {
                MXLog.e("copyAssets", "Can't create file: " + dest.getName());
                return;
            }

            outputStream = new FileOutputStream(dest);
            // Copies in 1024-byte chunks; read returns -1 at end of stream, and only the bytes
            // actually read are written.
            byte[] b = new byte[1024];
            int read;
            while ((read = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, read);
            }
            outputStream.flush();
        } catch (Exception e) {
            MXLog.e("copyAssets", e.getMessage());
        } finally {
            // The two streams are closed in separate try blocks so an error closing one still lets
            // the other close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MXLog.e("copyAssets", e.getMessage());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    MXLog.e("copyAssets", e.getMessage());
                }
            }
        }
    }

    /**
     * Shared instance created lazily by getInstance; being public, it can also be reassigned from
     * outside.
     */
    public static PluginUpgrader instance;
    /**
     * Set by upgrade from the context; copyPreInstallApp and isAppCopyNeeded read it, so they need
     * upgrade to have run first.
     */
    private AssetManager assets;
    /**
     * Queue of pending upgrades: refilled in the server callback, its head is the app currently
     * being upgraded, and entries leave from the front as installs complete.
     */
    List<AppUpgradeInfo> needNoauthUpgradelist = new ArrayList();

    /**
     * Lists the bundled apps under appstore/plugin/apps, keeps those whose bundled version is
     * newer than the installed one, and for each deletes the installed folder and copies the asset
     * folder again.
     */
    private void copyPreInstallApp(Context context, MXKit.MXKitPluginUpgradeListener listener) {
        String source = "appstore"
                + File.separator
                + "plugin"
                + File.separator
                + "apps";
        MXLog.e("PluginUpgrader","path:"+source);
        try {
            // The local array shadows the assets field; the following lines only log the listing.
            String[] assets = this.assets.list(source);
            MXLog.e("PluginUpgrader","assets:"+assets);
            if(assets!=null){
                MXLog.e("PluginUpgrader","assets.length:"+assets.length);
                for(String as : assets){
                    MXLog.e("PluginUpgrader","as:"+as);
                }
            }
            ArrayList<String> needUpdateApps = getUpdateApps(context, assets);
            // onProcessing is sent once, and only when at least one app will be copied.
            if (needUpdateApps != null && !needUpdateApps.isEmpty() && listener != null) {
                listener.onProcessing("");
            }

            for (String appName : needUpdateApps) {

                // Delete old apps
                MXLog.e("PluginUpgrader", "needUpdateApps app:"+appName);
                // The old copy must be deleted first because copyWebAppResource skips copying
                // whenever the target folder already exists.
                FileUtils.deleteFile(new File(MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator + appName));
                copyWebAppResource(context, "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator + appName);
            }
        } catch (IOException e) {
            // An IOException, such as an app folder without plugin.properties, ends the whole
            // loop, so apps after it are not checked or copied.
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Copies folder from assets into the app store home only when home + "/" + folder does not
     * exist; an existing folder is left as it is.
     */
    public static void copyWebAppResource(Context context, String folder) {
        String home = MXKit.getInstance().getKitConfiguration().getAppStoreHome();

        if (!new File(home + "/" + folder).exists()) {
            copyAssets(context, folder, home);
        }
    }

    /**
     * Depth-first walk: an entry that lists no children is returned as a file path, otherwise each
     * child path is expanded in turn. An empty asset directory is therefore returned as a file,
     * which copyFile then fails to open and logs. On IOException the paths gathered so far are
     * returned.
     */
    private static List<String> getAssetList(Context context, String path) {
        AssetManager assets = context.getAssets();
        List<String> assetFiles = new ArrayList();

        try {
            String[] children = assets.list(path);
            if (children.length == 0) {
                assetFiles.add(path);
            } else {
                for (int i = 0; i < children.length; i++) {
                    assetFiles.addAll(getAssetList(context, path + "/" + children[i]));
                }
            }
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }

        return assetFiles;
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards unless
     * instance is reassigned.
     */
    public static PluginUpgrader getInstance() {
        if (instance == null) {
            instance = new PluginUpgrader();
        }
        return instance;
    }

    /**
     * Keeps the order of appNames; an unreadable properties file throws at once and no list is
     * returned.
     */
    private ArrayList<String> getUpdateApps(Context context, String[] appNames) throws IOException {
        ArrayList<String> updateApps = new ArrayList<>();
        for (String appName : appNames) {
            if (isAppCopyNeeded(context, appName)) {
                updateApps.add(appName);
            }
        }
        return updateApps;
    }

    /**
     * Decides from the bundled plugin.properties: copy when nothing is installed or the bundled
     * version is higher, but never when assets_app is true.
     */
    private boolean isAppCopyNeeded(Context context, String appName) throws IOException {
        InputStream propertiesStream = this.assets.open(("appstore"
                + File.separator
                + "plugin"
                + File.separator
                + "apps"
                + File.separator
                + appName) + "/plugin.properties");
        try {
        Properties properties = new Properties();
        properties.load(propertiesStream);
        String versionCode = (String) properties.get("version_code");
        String assetsApp = (String) properties.get("assets_app");
        // Semicolons are stripped before parsing, so "12;" gives 12; a missing value gives 0,
        // which only wins when nothing is installed. A non-numeric value throws
        // NumberFormatException, which is not caught in copyPreInstallApp and ends up in upgrade's
        // catch.
        int bundledVersion = !TextUtils.isEmpty(versionCode) ? Integer.parseInt(versionCode.replace(";", "")) : 0;
        int installedVersion = AppcenterUtils.getAPPVsrsionCode(context, appName);
        // Example: bundled 12, installed 10 gives true; bundled 12, installed 12 gives false;
        // installed 0 gives true whatever the bundled value.
        boolean isNewer = installedVersion == 0 || bundledVersion > installedVersion;
        // Boolean.valueOf is true only for "true" ignoring case, so "yes" or "1" count as false.
        boolean isAssetsApp = !TextUtils.isEmpty(assetsApp) ? Boolean.valueOf(assetsApp.replace(";", "")).booleanValue() : false;
        return isNewer && !isAssetsApp;
        } finally {
            // The stream is closed even when parsing fails.
            propertiesStream.close();
        }
    }
    /**
     * Points the helper at the package path for the installed version. For example, installed
     * version 3 gives getAppPath(app_id) + "/3.zip". SmartWebUpgradeHelper then downloads and
     * reports progress through listener.
     */
    private void upgradeSingleApp(Context context, AppUpgradeInfo appUpgradeInfo, final AppCenterManager.OnAPPUpgradeListener listener) {
        String app_id = appUpgradeInfo.getApp_id();

        int installedVersion = AppcenterUtils.getAPPVsrsionCode(context, app_id);
        final String packageName = AppcenterUtils.getAppPath(app_id) + File.separator + installedVersion + ".zip";
        new SmartWebUpgradeHelper(context, appUpgradeInfo, packageName, false).downloadPackage(false,listener);
    }

    /**
     * Resolves the certificate name stored under the preference key to a file path. It returns ""
     * when nothing resolves, otherwise saves the path through MXPreferenceEngine and returns it;
     * upgrade calls it only for that saving step.
     */
    public String getCAFile(Context context) {
        String file = FileUtils.resolveFilePath(context, PreferenceUtils.getString(context, "min_tunnel_ssl_verify_certificate_name"));

        if (TextUtils.isEmpty(file)) {
            return "";
        }
        MXPreferenceEngine.getInstance(context).saveSslFileInfo(file);
        return file;
    }

    /**
     * isAppReplaceForce true wipes the internal appstore before copying; false copies only bundled
     * apps newer than those installed.
     */
    public void upgrade(boolean isAppReplaceForce, final Context context, final MXKit.MXKitPluginUpgradeListener listener) {


        try {
            this.assets = context.getAssets();


            boolean sdcardExists = PreferenceUtils.getBoolean(context, "mx_appcenter_storage_external", false);
            String source = MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore";

            File internalAppstore = new File(source);


            // A stored appstore in the SD-card folder is moved in only when not forced, the
            // storage flag is false, and no internal appstore exists yet.
            if (!isAppReplaceForce && !sdcardExists) {
                String sdCardDir = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "appstore";

                File sdcardAppstore = new File(sdCardDir);
                if (sdcardAppstore.exists() && !internalAppstore.exists()) {

                    internalAppstore.mkdir();
                    FileUtils.copyDirectory(sdcardAppstore, internalAppstore);
                    // After copying, the SD-card folder is removed both by a shell rm and by
                    // FileUtils.deleteFile.
                    Runtime.getRuntime().exec("rm -rf " + sdCardDir);
                    FileUtils.deleteFile(sdcardAppstore);

                }
            }

            if (!internalAppstore.exists()) {
                internalAppstore.mkdir();

            }
            // Both branches end in copyPreInstallApp. The else branch, taken when forced or when
            // mkdir failed, first removes the internal appstore, and waitFor keeps the copy from
            // starting before rm finishes.
            if(!isAppReplaceForce && internalAppstore.exists()){
                copyPreInstallApp(context, listener);
            }else {
                if(internalAppstore.exists()){
                    Runtime.getRuntime().exec("rm -rf " + source).waitFor();
                    FileUtils.deleteFile(internalAppstore);
                }

                copyPreInstallApp(context, listener);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        try {
            getCAFile(context);
            // Runs on NetRequestExecutor with the application context and a null listener, so no
            // caller receives its outcome.
            NetRequestExecutor.getInstance().addTask(() -> PluginUpgrader.getInstance().upgradeNoauthApps(context.getApplicationContext(), null));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends each id from R.array.mx_necessary_apps with its installed version to the server and
     * upgrades the apps that come back newer; listener may be null at every step.
     */
    public void upgradeNoauthApps(final Context context, final MXKit.MXKitPluginUpgradeListener listener){



        UserAccount account = MXCacheManager.getInstance().getCurrentUser();

        boolean vpnExit = WBSysUtils.checkVPNExit();

        int version = PreferenceUtils.getInt(context, "mx_tunnel_version", 4);

        // When checkVPNExit is true and the tunnel version is 4 (the default), a missing user or
        // identity ends early with onComplete, but only if listener is non-null; with a null
        // listener the request still goes out.
        if (vpnExit && version == 4) {
            if ((account == null || account.getCurrentIdentity() == null) && listener!=null) {
                listener.onComplete();
                return;
            }

        }



        String[] noauthStatIds = context.getResources().getStringArray(R.array.mx_necessary_apps);

        // An empty array sends no request and just reports onComplete.
        if(noauthStatIds!=null && noauthStatIds.length!=0){
            JSONArray jsonArray = new JSONArray();
            for(String appId:noauthStatIds){
                int version_code = AppcenterUtils.getAPPVsrsionCode(context, appId);
                JSONObject json = new JSONObject();
                json.put("app_id",appId);
                json.put("version_code",version_code);
                jsonArray.add(json);
            }

            AppCenterController.getInstance().getNoauthAppUpdateInfos(jsonArray.toJSONString(), new WBViewCallBack(context){
                @Override
                public void failure(MXError mxError) {
                    super.failure(mxError);
                    if(listener!=null){
                        listener.onFail(mxError);
                    }
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    // Each successful reply replaces whatever was still queued.
                    needNoauthUpgradelist.clear();
                    for(AppUpgradeInfo upgradeInfo : (List<AppUpgradeInfo>)object){
                        // Falls back to the app name when looking up by id gives version 0.
                        int aPPVsrsionCode = AppcenterUtils.getAPPVsrsionCode(context, upgradeInfo.getApp_id());
                        if(aPPVsrsionCode == 0){
                            aPPVsrsionCode = AppcenterUtils.getAPPVsrsionCode(context, upgradeInfo.getApp_name());
                        }
                        // Example: server version 5 with installed 4 and an upgrade_url or
                        // smart_url is queued; server 5 with installed 5, or no URL at all, is
                        // not.
                        if(upgradeInfo.getVersion_code() > aPPVsrsionCode && (!TextUtils.isEmpty(upgradeInfo.getUpgrade_url()) || !TextUtils.isEmpty(upgradeInfo.getSmart_url()))){
                            needNoauthUpgradelist.add(upgradeInfo);
                        }
                        // Launcher parameters are set for every returned app, queued or not.
                        MXKit.getInstance().setNativePluginAppLauncherParams( context,upgradeInfo.getApp_id());
                    }

                    if(needNoauthUpgradelist.isEmpty()){
                        if(listener!=null){
                            listener.onComplete();
                        }
                        return;
                    }
                    if(listener!=null){
                        listener.onProcessing("");
                    }


                    // Drives the queue: only onInstallComplete and onUpdateFail act, the other
                    // callbacks are left empty.
                    AppCenterManager.OnAPPUpgradeListener singleAppListener = new AppCenterManager.OnAPPUpgradeListener() {
                        @Override
                        public void onStart(String appId) {

                        }

                        @Override
                        public void onProgressUpdate(int progress, String appId) {

                        }

                        /**
                         * 安装完成
                         *
                         * @param appId
                         */
                        @Override
                        public void onInstallComplete(String appId) {
                            MXKit.getInstance().setNativePluginAppLauncherParams( context,appId);
                            // Removing index 0 matches the finished app because only the head of
                            // the queue is ever started.
                            needNoauthUpgradelist.remove(0);
                            if(needNoauthUpgradelist.isEmpty()){
                                if(listener!=null){
                                    listener.onComplete();
                                }
                                return;
                            }
                            // Starts the new head with this same listener, so upgrades run
                            // strictly one after another.
                            startSingleAppUpgrade(PluginUpgrader.this,context,needNoauthUpgradelist.get(0),this);


                        }

                        /**
                         * 下载完成
                         * @param appId
                         */
                        @Override
                        public void onDownloadComplete(String appId) {

                        }

                        @Override
                        public void onStartInstall(String appId) {

                        }

                        @Override
                        public void onGetUpdateInfoSuccess(AppUpgradeInfo appUpgradeInfo) {

                        }

                        @Override
                        public void onUpdateFail(String app_id, MXError mxError) {
                            // A failing id found in the queue sets error code 1001; the queue is
                            // not advanced, so the apps behind it are not started after a failure.
                            for(AppUpgradeInfo appUpgradeInfo : needNoauthUpgradelist){

                                if(app_id.equals(appUpgradeInfo.getApp_id())){
                                    mxError.setErrorCode(1001);
                                }
                            }

                            if(listener!=null){
                                listener.onFail(mxError);
                            }
                        }
                    };

                    // Starts the first queued app; the rest follow from onInstallComplete.
                    startSingleAppUpgrade(PluginUpgrader.this,context,needNoauthUpgradelist.get(0),singleAppListener);
                }
            });

        }else{
            if(listener!=null){
                listener.onComplete();
            }
        }

    }
}
