/*
 * Serves as a Cordova plugin that lets web pages read, download, check and apply theme skins
 * stored as zip archives in the kit's configured skin folder. execute dispatches each action
 * string to a helper that reads its arguments from the first JSON object in args and answers
 * through the same CallbackContext. Download records the theme through ThemeSkinHelper and streams
 * progress. Use loads the zip through SkinManager, persists the theme id in shared preferences and
 * relaunches the app. checkStatus combines that stored id, the helper's record and the zip on
 * disk. Every id-derived path passes isInsideFolder before the file is touched.
 */
package com.welbefen.kit.plugin.web.theme;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.seldato.skin.manager.listener.ILoaderListener;
import cn.seldato.skin.manager.loader.SkinManager;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.ThemeSkinHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.SkinMessageBean;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.FileUtils2;

public class MXTheme extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        MXLog.log("mxtheme", "[MXTheme] [execute] action:{},args:{}", action, args);
        if(TextUtils.isEmpty(action)){
            return false;
        }
        if("getCurrent".equals(action)){
            String currentSkinId = ThemeSkinHelper.getInstance().getCurrentUseThemeSkin(cordova.getActivity());
            MXLog.log("mxtheme", "[MXTheme] [execute] themeId:{}",currentSkinId);
            callbackContext.success(currentSkinId);
            return true;
        }
        if("use".equals(action)){
            useThemeSkin(args, cordova.getActivity(), callbackContext);
            return  true;
        }
        if("download".equals(action)){
            downloadTheme(args,cordova.getActivity(), callbackContext);
            return  true;
        }
        if("checkStatus".equals(action)){
           checkThemeSkinStatus(args,cordova.getActivity(), callbackContext);
            return  true;
        }
        if ("useDefault".equals(action)) {
            try {
                // The default-theme restore and relaunch are posted to the UI thread; the page's
                // callback is answered before reLaunchApp so the reply is sent before the app
                // restarts.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        ThemeSkinHelper.getInstance().restoreDefaultTheme(cordova.getActivity());
                        callbackContext.success();
                        MXKit.getInstance().reLaunchApp(cordova.getActivity());
                    }
                });

            }catch (Exception e) {
                MXLog.log("mxtheme", "[MXTheme] [execute] [useDefault] Exception:{}",e);
            }
            return  true;
        }

        return  false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
    /**
     * Expects args[0] to be an object with a non-empty "id"; a missing "id" makes getString throw,
     * which lands in the catch and sends the same error as the explicit checks. The zip must
     * already exist from an earlier download.
     */
    private void useThemeSkin(JSONArray args, final Activity mContext, final CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            if(jsonObject == null){
                callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                return;
            }
            final String themeId =  jsonObject.getString("id");
            if(TextUtils.isEmpty(themeId)){
                callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                return;
            }
            String skinFolder =  MXKit.getInstance().getKitConfiguration().getSkinFolder();
            // The path is plain concatenation of folder, id and ".zip", so an id such as "../x"
            // would resolve outside the folder; the next check rejects that before the file is
            // used.
            File file = new File(skinFolder+themeId+".zip");
            MXLog.log("mxtheme", "[MXTheme] [useThemeSkin] path:{},themeId:{},skinExist:{}",skinFolder,themeId,file.exists());

            if(!isInsideFolder(skinFolder, file) || !file.exists()){
                callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                return;
            }
            SkinManager.getInstance().load(file.getAbsolutePath(),
                    new ILoaderListener() {
                        @Override
                        public void onStart() {
                            MXLog.log("mxtheme", "[MXTheme] [useThemeSkin] onStart!");
                        }

                        @Override
                        public void onSuccess() {
                            // Order matters here: the id is persisted first so later checkStatus
                            // calls see it as current, then the page is answered, then the app
                            // relaunches to apply the skin.
                            MXLog.log("mxtheme", "[MXTheme] [useThemeSkin] succeed!");
                            MXSharePreferenceUtils.saveStoreThemeSkin(mContext,themeId);
                            callbackContext.success();
                            MXKit.getInstance().reLaunchApp(mContext);
                        }

                        @Override
                        public void onFailed() {
                            MXLog.log("mxtheme", "[MXTheme] [useThemeSkin] onFailed!");
                            callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                        }
                    });

        } catch (JSONException e) {
            MXLog.log("mxtheme", "[MXTheme] [checkThemeSkinStatus] exception:{}" + e);
            callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
        }
    }
    /**
     * Expects args[0] to hold a "theme" object, parsed with fastjson into a SkinMessageBean whose
     * Android package URL is the download source and whose id names the local zip. The callback
     * receives repeated progress results, then one final success or error.
     */
    private void downloadTheme(JSONArray args,final Activity mContext, final CallbackContext callbackContext) {
        try {

            JSONObject jsonObject = args.getJSONObject(0);
            if(!jsonObject.has("theme")) {
                callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                return;
            }
            JSONObject item = jsonObject.getJSONObject("theme");
            final SkinMessageBean theme = JSON.parseObject(item.toString(),SkinMessageBean.class);
            MXLog.log("mxtheme", "[MXTheme] [downloadTheme] theme:{}",theme);
            if(theme != null && !TextUtils.isEmpty(theme.getThemesId())){
                MXLog.log("mxtheme", "[MXTheme] [downloadTheme] themeId:{}",theme.getThemesId());
                final String skinFolder = MXKit.getInstance().getKitConfiguration().getSkinFolder();
                File fileFolder = new File(skinFolder);
                // Creates the skin folder on first use so the download manager has a target
                // directory.
                if(!fileFolder.exists()){
                    fileFolder.mkdirs();
                }
                String fileName = theme.getThemesId()+".zip";
                File historyFile = new File(skinFolder+fileName);
                if(!isInsideFolder(skinFolder, historyFile)){
                    MXLog.log("mxtheme", "[MXTheme] [downloadTheme] invalid themeId:{}",theme.getThemesId());
                    callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                    return;
                }
                // Any earlier zip for this id is removed first so the new download replaces it
                // rather than coexisting with it.
                if(historyFile.exists()){
                    historyFile.delete();
                }
                DownloadManager manager = DownloadManager.getInstance(mContext);
                FilePO file = new FilePO();
                file.setDownload_url(theme.getSourcePkgAndroid());
                file.setLocal_file_path(skinFolder);
                file.setName(fileName);
                file.setListener(new DownloadListener2() {
                    @Override
                    public void completed() {
                        MXLog.log("mxtheme", "[MXTheme] [downloadTheme] completed!");
                        // The theme is stored with type 1 and inserted through ThemeSkinHelper
                        // before the success reply, so a later checkStatus can find the record.
                        theme.setType(1);
                        ThemeSkinHelper.getInstance().insertTheme(mContext,theme);
                        try{
                        JSONObject result = new JSONObject();
                        result.put("status","success");
                            callbackContext.success(result);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(String msg) {
                        MXLog.log("mxtheme", "[MXTheme] [downloadTheme] error msg:{}",msg);
                        callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                    }

                    @Override
                    public void progress(long downloadedSize, long totalSize) {
                        MXLog.log("mxtheme", "[MXTheme] [downloadTheme] progress downloadedSize:{},totalSize:{}",downloadedSize,totalSize);
                        try{
                            JSONObject result = new JSONObject();
                            result.put("status","progress");
                            JSONObject data = new JSONObject();
                            data.put("total",totalSize);
                            data.put("downloaded",downloadedSize);
                            result.put("data",data);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,result);
                            // Keeping the callback open lets the page receive many progress
                            // results; the final success or error result is sent without
                            // keepCallback and ends the exchange.
                            pluginResult.setKeepCallback(true);
                            callbackContext.sendPluginResult(pluginResult);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void start() {
                        MXLog.log("mxtheme", "[MXTheme] [downloadTheme] start!");
                    }
                });
                manager.startDownloadWithOption(file,skinFolder,false);
            }
        } catch (JSONException e) {
            MXLog.log("mxtheme", "[MXTheme] [downloadTheme] exception:{}" + e);
            callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
        }
    }
    /**
     * Needs "id" and "time" in args[0]; either missing throws into the catch and produces the
     * error callback. Replies with {isUsing, isDownloaded} where isUsing is 0 or 1 and
     * isDownloaded is 0, 1 or 2.
     */
    private void checkThemeSkinStatus(JSONArray args,final Activity mContext, final CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            String themeId =  jsonObject.getString("id");
            MXLog.log("mxtheme", "[MXTheme] [checkThemeSkinStatus] themeId:{}",themeId);
            long updateTime =  jsonObject.getLong("time");
            if(TextUtils.isEmpty(themeId)){
                callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                return;
            }
            String skinFolder =  MXKit.getInstance().getKitConfiguration().getSkinFolder();
            File file = new File(skinFolder+themeId+".zip");
            if(!isInsideFolder(skinFolder, file)){
                callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
                return;
            }
            String currentSkinId =  MXSharePreferenceUtils.getStoreThemeSkin(mContext);
            SkinMessageBean skinPkgInfo = ThemeSkinHelper.getInstance().queryThemeSkin(mContext,themeId);
            MXLog.log("mxtheme", "[MXTheme] [checkThemeSkinStatus] skinPkgInfo:{}",skinPkgInfo);

            boolean skinExist = file.exists();
            int isUsing, isDownloaded;
            // A stored id alone is not enough to count as in use: if the zip was removed, isUsing
            // stays 0.
            isUsing = (TextUtils.equals(currentSkinId,themeId) && skinExist)?1:0;
            // Downloaded means both the zip on disk and a record from the helper; either alone
            // gives 0.
            isDownloaded = (skinExist && skinPkgInfo != null)?1:0;
            try{
                if(skinPkgInfo != null){

                    // The local version is the timestamp extracted from the recorded package URL.
                    // For example, with a local timestamp of 1600 and a page-supplied time of
                    // 1700, a downloaded theme reports 2; an equal or older time keeps 1.
                    String localFileTimeStampStr = FileUtils2.extractTimestamp(skinPkgInfo.getSourcePkgAndroid());
                    long localFileTimestamp = Long.parseLong(localFileTimeStampStr);
                    // 2 means downloaded but a newer version is available
                    if(isDownloaded == 1 && updateTime >localFileTimestamp){
                        isDownloaded =2;

                    }
                }
            } catch (Exception ex){
                MXLog.log("mxtheme", "[MXTheme] [checkThemeSkinStatus] Timestamp parse exception: {}", ex.getMessage());
            }
            JSONObject result = new JSONObject();
            result.put("isUsing", isUsing);
            result.put("isDownloaded", isDownloaded);
            callbackContext.success(result);
        } catch (JSONException e) {
            MXLog.log("mxtheme", "[MXTheme] [checkThemeSkinStatus] exception:{}" + e);
            callbackContext.error(mContext.getString(R.string.mx_theme_skin_error));
        }

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before testing. For
     * folder "/data/skin" and file "/data/skin/../x.zip", the file resolves to "/data/x.zip" and
     * the result is false. An I/O failure while resolving also returns false.
     */
    public static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            // Without the trailing separator, a file in a sibling folder such as
            // "/data/skinX/a.zip" would pass the prefix test for "/data/skin".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}

/*
    action:'getCurrent' 获取当前应用的主题
    action:'use'  应用主题
    action:'download'  下载主题
    action:’checkStatus‘ 查询应用主题状态
 */
