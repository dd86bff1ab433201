/*
 * Finds plugin apps on external storage or in bundled assets and reads their settings:
 * plugin.properties (type, version code and name, asset flag), config.properties (web or native
 * launch options) and widget/config.xml (launch URL). Install and debug roots come from the kit
 * configuration on every call, and most readers find an app's folder through getAppPath, or
 * getMaxVersionAppPath when several version folders may exist. Property values have every ';'
 * removed, and usually surrounding spaces trimmed, before use. getAPPConfig picks the web or
 * native reader by type, and the web and debug readers share parseAppPluginConfig to fill an
 * AppPluginConfig. Nearly every failure is logged and turned into a default (null, "", 0, false or
 * an unfilled config) rather than thrown.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.xmlpull.v1.XmlPullParser;

import unnamed.JsonAssetUtils;

/**
 * Holds no fields, so each call rebuilds its paths from the current kit configuration.
 */
public class AppcenterUtils {

    /**
     * The type is matched ignoring case, so "HTML5" takes the html5 branch. The weex branch always
     * passes false and reads from disk whatever assetApp says. Any other type, or null, returns
     * null rather than an empty config.
     */
    public static AppPluginConfig getAPPConfig(Context context, String appType, String appName, boolean assetApp){
        if ("html5".equalsIgnoreCase(appType)){
            return AppcenterUtils.getWebPluginAPPConfig(context,appName,"html5",assetApp);
        } else if ("weex".equalsIgnoreCase(appType)){
            return AppcenterUtils.getWebPluginAPPConfig(context,appName,"weex", false);
        } else if ("native".equalsIgnoreCase(appType)){
           return AppcenterUtils.getNativeAPPConfig(context,appName);
        }
        return null;
    }

    /**
     * Three empty-style results are possible: "" when plugin.properties is missing, null when
     * reading throws, and null when the file has no "type" key.
     */
    public static String getAPPType(Context context,String appName){
        String appType ;
        try {
            String path = AppcenterUtils.getAppPath(appName) + File.separator + "plugin.properties";
            if(!new File(path).exists()){
                return "";
            }
            Properties configInfo = AppcenterUtils.loadConfig(context,path);
            appType = (String) configInfo.get("type");
            if(!TextUtils.isEmpty(appType)){
                // replace removes every ';' in the value, not only a trailing one, so
                // "type=html5;" yields "html5".
                appType = appType.replace(";", "").trim();
            }
            return appType;
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return null;
    }

    /**
     * Returns 0 for a missing file, a missing or empty version_code, or a value that fails to
     * parse. isPluginAppInstalled treats 0 as not installed.
     */
    public static int getAPPVsrsionCode(Context context, String appName){
        int vsioncode = 0;
        try {
            String path = AppcenterUtils.getAppPath(appName) + File.separator + "plugin.properties";
            if (!new File(path).exists()){
                MXLog.log("error", "[AppcenterUtils][getAPPVsrsionCode] app file is not exist {} ", appName);
                return 0;
            }
            Properties configInfo = AppcenterUtils.loadConfig(context, path);
            String vsioncodeText = (String) configInfo.get("version_code");
            if (!TextUtils.isEmpty(vsioncodeText)) {
                vsioncodeText = vsioncodeText.replace(";", "").trim();
            }
            if (!TextUtils.isEmpty(vsioncodeText)) {
                // A non-numeric value such as "1.2" makes parseInt throw NumberFormatException.
                // The catch below logs it and the method returns the starting 0, while "12;"
                // becomes "12" and gives 12.
                vsioncode = Integer.parseInt(vsioncodeText);
            }
        }catch (Exception e){
            MXLog.log("error", "[AppcenterUtils][getAPPVsrsionCode] error {} ", e);
        }
        return vsioncode;
    }

    /**
     * Gives null, never "", when the file is missing, the key is absent, the value is only
     * semicolons or spaces, or reading fails.
     */
    public static String getAPPVsrsionName(Context context,String appName){
        String vsionName;
        try {
            String path = AppcenterUtils.getAppPath(appName) + File.separator + "plugin.properties";
            if(!new File(path).exists()){
                return null;
            }
            Properties configInfo = AppcenterUtils.loadConfig(context,path);
            vsionName = (String) configInfo.get("version_name");
            if(!TextUtils.isEmpty(vsionName)){
                vsionName = vsionName.replace(";", "").trim();
            }
            if(!TextUtils.isEmpty(vsionName)){
                return vsionName;
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return null;
    }

    /**
     * Yields <sdcard>/appstore/android/apps/ with a trailing separator, so callers can append an
     * app name directly.
     */
    public static String getAndroidAppInstallRoot() {
        return getAndroidRoot() + "apps" + File.separator;
    }

    public static String getAndroidRoot() {
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "appstore" + File.separator + "android" + File.separator;
    }

    /**
     * Looks in widget/config.xml under the folder found by getAppPath. Returns the src attribute
     * of the first <content> element in document order, or null when the file is missing, there is
     * no such element, or parsing throws.
     */
    public static String getApiCloudLaunchUrl(String appName){
        String defaulturl = null;
        try {
            String filePath = getAppPath(appName)+File.separator+"widget"+File.separator+"config.xml";
            File file = new File(filePath);
            if (!file.exists()){
                return defaulturl;
            }
            XmlPullParser parser = Xml.newPullParser();   //由android.util.Xml创建一个XmlPullParser实例
            FileInputStream fis = new FileInputStream(file);
            try {
                parser.setInput(fis, "UTF-8");               //设置输入流 并指明编码方式
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equals("content")){
                                // An empty namespace matches an attribute written without a
                                // prefix. The parser returns null if the element has no src.
                                defaulturl = parser.getAttributeValue("","src");
                                // Returning here still runs the finally block, so the stream is
                                // closed on this early exit too.
                                return defaulturl;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return defaulturl;
    }

    /**
     * Resolves an app's folder in three steps. First it tries the flat layout
     * <root>/<appName>/plugin.properties. Then it tries any child folder holding
     * plugin.properties, taking the first in listFiles order, which the platform does not sort.
     * Example: apps/demo/3/plugin.properties returns the absolute path of apps/demo/3. Returns
     * null when the app folder is missing or empty.
     */
    public static String getAppPath(String appName) {
        String appPath = getWebAppInstallRoot() + appName;
        String path = appPath + File.separator + "plugin.properties";
        if (new File(path).exists()){
            return appPath;
        }
        File file = new File(appPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when the path cannot be listed, so the null check keeps
                // the loop from throwing.
                if (files != null) {
                    for (File f : files) {
                        String filePath = f.getAbsolutePath() + File.separator + "plugin.properties";
                        if (new File(filePath).exists()) {
                            return f.getAbsolutePath();
                        }
                    }
                }
            }
        }

        // Last step: when no child has plugin.properties, the first listed entry is returned, file
        // or folder. Callers that append sub-paths then get a location whose files may not exist,
        // and their own existence checks handle that.
        File fileNewVersion = new File(appPath);
        if (fileNewVersion.exists()) {
            if (fileNewVersion.isDirectory()) {
                File[] files = fileNewVersion.listFiles();
                if (files != null && files.length > 0) {
                    return files[0].getPath();
                }
            }
        }
        return null;
    }

    /**
     * Works like getApiCloudLaunchUrl but reads from the debug root at
     * <debug>/<appName>/widget/config.xml, with no version-folder lookup.
     */
    public static String getDebugAPICloudLaunchUrl(String appName){
        String defaulturl = null;
        try {
            String filePath = getWebAppDebugRoot() + appName + File.separator + "widget" + File.separator + "config.xml";
            File file = new File(filePath);
            if (!file.exists()) {
                return defaulturl;
            }
            XmlPullParser parser = Xml.newPullParser();   //由android.util.Xml创建一个XmlPullParser实例
            FileInputStream fis = new FileInputStream(file);
            try {
                parser.setInput(fis, "UTF-8");               //设置输入流 并指明编码方式
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                        break;
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equals("content")){
                                defaulturl = parser.getAttributeValue("","src");
                                return defaulturl;
                            }
                        break;
                        case XmlPullParser.END_TAG:
                        break;
                    }
                    eventType = parser.next();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return defaulturl;
    }

    /**
     * Reads www/config.properties from the debug copy. A missing file returns a new
     * AppPluginConfig with default values, never null.
     */
    public static AppPluginConfig getDebugAppPluginConfig(Context context,String appName){
        AppPluginConfig config = new AppPluginConfig();
        String configPath = getWebAppDebugRoot() + appName + File.separator + "www" + File.separator + "config.properties";
        try {
            if(!new File(configPath).exists()){
                return config;
            }
            Properties configInfo = loadConfig(context,configPath);
            config = AppcenterUtils.parseAppPluginConfig(context,config,configInfo);
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return config;
    }

    /**
     * Unlike getAPPType, a missing file gives null here, not "".
     */
    public static String getDebugAppType(Context context,String appName){
        String type = null;
        try {
            String path = getWebAppDebugRoot() + appName + File.separator + "plugin.properties";
            if(!new File(path).exists()){
                return type;
            }
            Properties configInfo = loadConfig(context,path);
            type = (String) configInfo.get("type");
            if(!TextUtils.isEmpty(type)){
                type = type.replace(";", "").trim();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return type;
    }


    /**
     * Reads android/config.properties under the resolved app folder. Semicolons are removed from
     * launcher but it is not trimmed, and it is set even when null or absent. launcher_params is
     * copied only when non-empty.
     */
    public static AppPluginConfig getNativeAPPConfig(Context context,String appName){
        AppPluginConfig config = new AppPluginConfig();
        try {
            String appPath = getAppPath(appName);
            String path = appPath + File.separator + "android" + File.separator +"config.properties";
            if(!new File(path).exists()){
                return config;
            }
            Properties configInfo = AppcenterUtils.loadConfig(context,path);
            String launcher = (String) configInfo.get("launcher");
            if(!TextUtils.isEmpty(launcher)){
                launcher  = launcher.replace(";", "");
            }
            config.setLauncher(launcher);
            String params = (String) configInfo.get("launcher_params");
            if (!TextUtils.isEmpty(params)) {
                params = params.replace(";", "");
            }
            if (!TextUtils.isEmpty(params)) {
                config.setLauncher_params(params);
            }
            // This runs after the config.properties values, so a non-empty launcher_params in
            // plugin.properties replaces the one set above. It may also add the unsupported type.
            AppcenterUtils.guessOuterCustomAttribute(context,appName,config);

        }catch (Exception e){
            MXLog.e("mx_app_warning",e);
        }
        return config;
    }

    /**
     * Like getAppPath, except that child folders are tried in descending order of name, so the
     * highest-named version folder that holds plugin.properties wins. Example: with children "1"
     * and "2", "2" is checked first. Plain files among the children are ignored.
     */
    public static String getMaxVersionAppPath(String appName) {
        String appPath = getWebAppInstallRoot() + appName;
        String path = appPath + File.separator + "plugin.properties";
        if (new File(path).exists()) {
            return appPath;
        }

        File file = new File(appPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {

                    // version folders, highest name first
                    List<File> fileSortList = Arrays.stream(files)
                            .filter(f -> f.isDirectory())
                            .sorted(Comparator.comparing(File::getName).reversed())
                            .collect(Collectors.toList());

                    for (File f : fileSortList) {
                        String filePath = f.getAbsolutePath() + File.separator + "plugin.properties";
                        if (new File(filePath).exists()) {
                            return f.getAbsolutePath();
                        }
                    }
                    // When no version folder holds plugin.properties, the highest-named folder is
                    // returned anyway.
                    return fileSortList.get(0).getPath();
                }
            }
        }
        return null;
    }

    public static String getWebAppDebugRoot() {
        // Yields <sdcard>/appstore/plugin/debug_apps/ with a trailing separator. The debug readers
        // append the app name straight after it.
        return MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "appstore" + File.separator + "plugin" + File.separator + "debug_apps" + File.separator;
    }

    public static String getWebAppInstallRoot() {
        // No separator is inserted between the app store home and "appstore", so the configured
        // home must end with one for the path to be well formed.
        return MXKit.getInstance().getKitConfiguration().getAppStoreHome() + "appstore" + File.separator + "plugin" + File.separator + "apps" + File.separator;
    }

    /**
     * The settings folder is "bundlejs" for weex and "www" for html5 and every other type. Asset
     * apps read config.properties and initConfig.json from the APK assets, and installed apps read
     * them from the folder found by getAppPath. Either way the optional JSON text goes into
     * initHeaderConfig before the properties are parsed into the same object.
     */
    public static AppPluginConfig getWebPluginAPPConfig(Context context,String appName,String appType,boolean assertApp){
        AppPluginConfig config = new AppPluginConfig();
        String appConfigRoot = "www";
        // Only an exact "weex" switches the root, and the comparison is case-sensitive, unlike
        // getAPPConfig.
        if(!TextUtils.equals(appType,"html5")){
            if(TextUtils.equals(appType,"weex")){
                appConfigRoot = "bundlejs";
            }
        }
        try {
            Properties configInfo;
            if (assertApp) {
                AssetManager assetManager = context.getAssets();
                String path = "appstore"+ File.separator+"plugin"+File.separator+"apps"+File.separator+ appName+File.separator+appConfigRoot+File.separator+"config.properties";
                // A missing asset makes open throw an IOException. The catch below logs it and
                // returns the config untouched.
                InputStream inputStream = assetManager.open(path);
                configInfo = new Properties();
                configInfo.load(inputStream);
                inputStream.close();
                String initHeaderPath = "appstore"+ File.separator+"plugin"+File.separator+"apps"+File.separator+ appName+File.separator+appConfigRoot+File.separator+"initConfig.json";
                String json = JsonAssetUtils.readAssetText(context, initHeaderPath);
                if (!TextUtils.isEmpty(json)) {
                    config.setInitHeaderConfig(json);
                }
            } else {
                String configPath = AppcenterUtils.getAppPath(appName) + File.separator + appConfigRoot + File.separator + "config.properties";
                // A missing on-disk config returns the default config without reading
                // initConfig.json.
                if(!new File(configPath).exists()){
                    return config;
                }
                configInfo = AppcenterUtils.loadConfig(context,configPath);
                String initHeaderPath = AppcenterUtils.getAppPath(appName) + File.separator+ appConfigRoot +File.separator+ "initConfig.json";
                // readJsonFile returns null for a missing file, so the empty check covers both a
                // missing and an empty file.
                String json = AppcenterUtils.readJsonFile(initHeaderPath);
                if (!TextUtils.isEmpty(json)) {
                    config.setInitHeaderConfig(json);
                }
            }
            // parseAppPluginConfig fills and returns the same object, so the initHeaderConfig set
            // above is kept.
            config = AppcenterUtils.parseAppPluginConfig(context,config,configInfo);
            return config;
        }catch(Exception e){
            MXLog.e("mx_app_warning",e);
        }
        return config;
    }

    public static String getWebPluginLaunchBasePath(Context context,String appName,boolean fromAsset){
        String baseFileUrl;
        if(fromAsset){
            // In the asset branch the type still comes from the on-disk plugin.properties through
            // getAPPType. Weex is not told apart here, so it gets "www/".
            String appType = getAPPType(context,appName);
            if(TextUtils.equals(appType,"APICloud")){
                baseFileUrl = "file:///android_asset/appstore/plugin/apps/"+appName + File.separator +"widget";
            }else{
                baseFileUrl = "file:///android_asset/appstore/plugin/apps/"+appName + File.separator +"www"+File.separator;
            }
        }else{
            String appType = getAPPType(context,appName);
            if (TextUtils.equals(appType,"APICloud")){
                baseFileUrl = "file://" + AppcenterUtils.getAppPath(appName)+ File.separator + "widget";
            }else if(TextUtils.equals(appType,"weex")){
                baseFileUrl = "file://" + AppcenterUtils.getAppPath(appName) + File.separator+"bundlejs"+File.separator;
            }else{
                baseFileUrl = "file://" + AppcenterUtils.getAppPath(appName) + File.separator+"www"+File.separator;
            }
        }
        return baseFileUrl;
    }


    public static String getWebPluginLaunchBasePathByVersion(Context context,String appName, int version){
        String baseFileUrl;

        baseFileUrl = "file://" + getWebAppInstallRoot() + appName + File.separator + version + File.separator + "www" + File.separator ;

        return baseFileUrl;
    }

    /**
     * Same as getAPPVsrsionCode, but it reads plugin.properties from the highest-named version
     * folder picked by getMaxVersionAppPath, so it reports the newest installed version. It
     * returns 0 in the same cases.
     */
    public static int getWorkbenchAPPVersionCode(Context context, String appName){
        int vsioncode = 0;
        try {
            String path = AppcenterUtils.getMaxVersionAppPath(appName) + File.separator + "plugin.properties";
            if (!new File(path).exists()){
                MXLog.log("error", "[AppcenterUtils][getAPPVsrsionCode] app file is not exist {} ", appName);
                return 0;
            }
            Properties configInfo = AppcenterUtils.loadConfig(context, path);
            String vsioncodeText = (String) configInfo.get("version_code");
            if (!TextUtils.isEmpty(vsioncodeText)) {
                vsioncodeText = vsioncodeText.replace(";", "").trim();
            }
            if (!TextUtils.isEmpty(vsioncodeText)) {
                vsioncode = Integer.parseInt(vsioncodeText);
            }
        }catch (Exception e){
            MXLog.log("error", "[AppcenterUtils][getAPPVsrsionCode] error {} ", e);
        }
        return vsioncode;
    }

    /**
     * Reads the bundled plugin.properties from APK assets. The result is true only when
     * assets_app, with semicolons removed, equals "true" ignoring case. Any IOException, including
     * a missing asset, gives false.
     */
    public static boolean isAssetApp(Context context,String appName){
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        boolean assetApp = false;
        try {
            String path = "appstore"+File.separator+"plugin"+File.separator+"apps"+File.separator+ appName +"/plugin.properties";
            inputStream = assetManager.open(path);
            Properties configInfo = new Properties();
            configInfo.load(inputStream);
            String assetAppString = (String) configInfo.get("assets_app");
            if(!TextUtils.isEmpty(assetAppString)){
                // Example: "assets_app=TRUE;" becomes "TRUE", which Boolean.valueOf reads as true.
                // Any other text, "yes" for instance, gives false.
                assetApp  = Boolean.valueOf(assetAppString.replace(";", ""));
            }
            inputStream.close();
        } catch (IOException e) {
            assetApp = false;
        }
        return assetApp;
    }


    /**
     * True only for a positive version code, so a missing file, a missing key and an unparseable
     * value all count as not installed.
     */
    public static boolean isPluginAppInstalled(Context context, String appName) {
        if(AppcenterUtils.getAPPVsrsionCode(context,appName)>0){
            return true;
        }else{
            return false;
        }
    }

    public static Properties loadConfig(Context context, String file) throws IOException {
        Properties properties = new Properties();
        FileInputStream s = new FileInputStream(file);
        properties.load(s);
        s.close();
        return properties;
    }

    /**
     * Each hide, zoom and watermark flag becomes true only when its value, after removing ';' and
     * trimming, equals "true" ignoring case. A missing key gives false. Example:
     * "hideToolbar=True;" gives true, and "yes" gives false. navBarColor is not trimmed and is set
     * even when null, while launchUrl is set only when non-empty, so any earlier value is kept.
     */
    private static AppPluginConfig parseAppPluginConfig(Context context, AppPluginConfig config, Properties configInfo) {
        String hideHomeButton = (String) configInfo.get("hideHomeButton");
        if (hideHomeButton != null) {
            hideHomeButton = hideHomeButton.replace(";", "").trim();
        }
        String hideWebViewTitle = (String) configInfo.get("hideWebViewTitle");
        if (hideWebViewTitle != null) {
            hideWebViewTitle = hideWebViewTitle.replace(";", "").trim();
        }
        String hideOptionMenu = (String) configInfo.get("hideOptionMenu");
        if (hideOptionMenu != null) {
            hideOptionMenu = hideOptionMenu.replace(";", "").trim();
        }
        String hideToolbar = (String) configInfo.get("hideToolbar");
        if (hideToolbar != null) {
            hideToolbar = hideToolbar.replace(";", "").trim();
        }
        String hideProgressbar = (String) configInfo.get("hideProgressbar");
        if (hideProgressbar != null) {
            hideProgressbar = hideProgressbar.replace(";", "").trim();
        }
        String navBarColor = (String) configInfo.get("navBarColor");
        if (!TextUtils.isEmpty(navBarColor)) {
            navBarColor = navBarColor.replace(";", "");
        }
        String autoScreenOrientation = (String) configInfo.get("autoScreenOrientation");
        if (autoScreenOrientation != null) {
            autoScreenOrientation = autoScreenOrientation.replace(";", "").trim();
        } else {
            // no value in the config: use the current user's setting
            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            // Account id 0 is passed when no user is cached.
            int accountId = currentUser != null ? currentUser.getAccount_id() : 0;
            // The returned value is turned into a string, and the flag below is true only if that
            // string is "true" ignoring case.
            autoScreenOrientation = String.valueOf(MXAPI.getInstance(context).getScreenOrientation(context, accountId));
        }
        String enableZoom = (String) configInfo.get("enableZoom");
        if (!TextUtils.isEmpty(enableZoom)) {
            enableZoom = enableZoom.replace(";", "").trim();
        } else {
            // Setting "false" gives the same result as a missing key, because only "true" enables
            // the flag.
            enableZoom = "false";
        }
        String watermark = (String) configInfo.get("watermark");
        if (!TextUtils.isEmpty(watermark)) {
            watermark = watermark.replace(";", "").trim();
        } else {
            watermark = "false";
        }
        String launchUrl = (String) configInfo.get("launchUrl");
        if (!TextUtils.isEmpty(launchUrl)) {
            // The URL keeps any surrounding spaces, since only semicolons are removed here.
            config.setLaunchUrl(launchUrl.replace(";", ""));
        }
        config.setHideHomeButton("true".equalsIgnoreCase(hideHomeButton));
        config.setHideOptionMenu("true".equalsIgnoreCase(hideOptionMenu));
        config.setHideToolbar("true".equalsIgnoreCase(hideToolbar));
        config.setHideWebViewTitle("true".equalsIgnoreCase(hideWebViewTitle));
        config.setHideProgressbar("true".equalsIgnoreCase(hideProgressbar));
        config.setNavBarColor(navBarColor);
        config.setAutoScreenOrientation("true".equalsIgnoreCase(autoScreenOrientation));
        config.setEnableZoom("true".equalsIgnoreCase(enableZoom));
        config.setWaterMarkEnabled("true".equalsIgnoreCase(watermark));
        return config;
    }

    /**
     * Reads launcher_params and unsupported_type from the app's plugin.properties. A value is
     * written into the config only when it is non-empty after removing ';' and trimming, so
     * otherwise the caller's existing values stay. Errors are logged and swallowed, and the config
     * stays as it was.
     */
    private static void guessOuterCustomAttribute(Context context, String appName, AppPluginConfig appPluginConfig) {
        try {
            String path = getAppPath(appName) + File.separator + "plugin.properties";

            if (!new File(path).exists()) {
                return;
            }
            Properties configInfo = AppcenterUtils.loadConfig(context, path);
            String params;
            if (null != configInfo && configInfo.containsKey("launcher_params")
                    && !TextUtils.isEmpty((String) configInfo.get("launcher_params"))) {
                // 被啟動的APP自定義字段
                params = (String) configInfo.get("launcher_params");
                params = params.replace(";", "").trim();
            } else {
                params = null;
            }
            if (!TextUtils.isEmpty(params)) {
                appPluginConfig.setLauncher_params(params);
            }

            String unsupportType;
            if (null != configInfo && configInfo.containsKey("unsupported_type")
                    && !TextUtils.isEmpty((String) configInfo.get("unsupported_type"))) {
                // 被啟動的APP不支持類型
                unsupportType = (String) configInfo.get("unsupported_type");
                unsupportType = unsupportType.replace(";", "").trim();
            } else {
                unsupportType = null;
            }
            if (!TextUtils.isEmpty(unsupportType)) {
                appPluginConfig.setUnsupportType(unsupportType);
            }

        } catch (Exception e) {
            MXLog.log("error", "[AppCenterUtils] [guessOuterCustomAttribute] e {} ",e);
        }
    }


    /**
     * Returns null when the file does not exist. Otherwise it returns the text decoded as UTF-8,
     * one char at a time. If reading throws, the text read up to the failure is returned, possibly
     * "".
     */
    public static String readJsonFile(String jsonFile){
        StringBuilder result = new StringBuilder();

        try {
            File file = new File(jsonFile);
            if(!file.exists()){
                return null;
            }
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            int index;
            while((index = reader.read()) != -1) {
                // Each UTF-8 decoded char is appended.
                result.append((char) index);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Chooses among four texts. Each starts with the app's description, or a default when it is
     * empty: update wording when apkCode > 0, the install warning otherwise. The matching update
     * or install file-size text follows. Example: empty description, apkCode 5, version "2.1",
     * size "3MB" gives the default update text for "2.1" followed by the update size text for
     * "3MB". Concatenating with "" turns a null argument into the text "null".
     */
    public static String handleDescription(Context context,int apkCode,String app_describe,String file_size,String version_name){
        String description;
        if (TextUtils.isEmpty(app_describe)) {
            if (apkCode > 0) {
                description =  context.getString(R.string.mx_contacts_app_update_descript_default, "" + version_name) + context.getString(R.string.mx_contacts_app_update_descript_update_file_size, ""
                        + file_size);
            } else {
                description =   context.getString(R.string.mx_app_store_app_install_warning)
                        + context.getString(R.string.mx_contacts_app_update_descript_install_file_size, ""
                        + file_size);
            }
        } else {
            if (apkCode > 0) {
                description =  app_describe
                        + context.getString(R.string.mx_contacts_app_update_descript_update_file_size, ""
                        + file_size);
            } else {
                description =     app_describe
                        + context.getString(R.string.mx_contacts_app_update_descript_install_file_size, ""
                        + file_size);
            }
        }
        return description;
    }

}
