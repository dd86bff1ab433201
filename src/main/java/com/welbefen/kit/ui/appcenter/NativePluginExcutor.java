/*
 * Runs native app plugins: for an app ID it looks up the "native" plugin config, loads the
 * launcher class named there by reflection, and passes an init, launcher-setting, start or
 * uninstall request to the new plugin object. Each public method builds its own plugin instance
 * through instantiatePlugin, so no plugin object is shared between calls. Launch also copies extra
 * display values from the app center manager into the app info and records the launch before
 * starting the plugin. If the launcher cannot be loaded, the failure is logged and the method
 * returns early; launch also shows a toast.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.exception.MXException;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

public class NativePluginExcutor
{
    private static NativePluginExcutor instance;

    /**
     * Creates the shared instance lazily on the first call; the class holds no state beyond that
     * reference.
     */
    public static NativePluginExcutor getInstance()
    {
        if (instance == null)
        {
            instance = new NativePluginExcutor();
        }
        return instance;
    }

    /**
     * Turns a class name into a plugin object and never returns null. A null or empty name, a
     * class that is not an MXPlugin, or any reflection error (class not found, no public
     * no-argument constructor) all end in an MXException, which callers catch to return early.
     */
    private MXPlugin instantiatePlugin(String className) throws MXException
    {
        MXPlugin ret = null;
        try
        {
            Class<?> c = null;
            if ((className != null) && !("".equals(className)))
            {
                c = Class.forName(className);
            }
            if (c != null && MXPlugin.class.isAssignableFrom(c))
            {
                ret = (MXPlugin) c.newInstance();
            }
        }
        catch (Exception e)
        {
            // The error is only logged here, so the single null check below turns every failure
            // into the same exception.
            MXLog.e("mx_app_warning", e);
            MXLog.d("NativePluginExcutor", "Error adding plugin " + className + ".");
        }
        if (ret == null)
        {
            throw new MXException("Plugin not found");
        }
        return ret;
    }

    public void handleAppInit(Context context, String appID)
    {
        AppPluginConfig appConfig = AppcenterUtils.getAPPConfig(context, "native", appID, false);
        String launcher = appConfig.getLauncher();
        MXPlugin pluginInstance = null;
        try
        {
            pluginInstance = instantiatePlugin(launcher);
        }
        catch (MXException e)
        {
            MXLog.e("mx_app_warning", e);
            return;
        }
        pluginInstance.init(context);
    }

    public boolean handleSettingLauncher(Context context, AppInfo appInfo, int launch_setting)
    {
        AppPluginConfig appConfig =
                AppcenterUtils.getAPPConfig(context, "native", appInfo.getApp_id(), false);
        String launcher = appConfig.getLauncher();
        MXPlugin pluginInstance = null;
        try
        {
            pluginInstance = instantiatePlugin(launcher);
        }
        catch (MXException e)
        {
            MXLog.e("mx_app_warning", e);
            return false;
        }
        MXAppInfo mx_app_info = new MXAppInfo();
        mx_app_info.setId(appInfo.getId());
        mx_app_info.setAppID(appInfo.getApp_id());
        mx_app_info.setName(appInfo.getName());
        mx_app_info.setAvatarUrl(appInfo.getAvatarUrlForCopy());
        // Returns the plugin's own answer; false is also returned when the plugin cannot be
        // loaded.
        return pluginInstance.handleSettingLauncher(context, mx_app_info, launch_setting);

    }

    /**
     * 启动该APP
     * 
     * @param context
     * @param launchListener
     */
    public void launch(final Context context, AppInfo appInfo, AppCenterManager.OnAPPLaunchListener launchListener,
            String comeFrom)
    {
        AppPluginConfig appConfig =
                AppcenterUtils.getAPPConfig(context, "native", appInfo.getApp_id(), false);

        String launcher = appConfig.getLauncher();
        String launcher_params = appConfig.getLauncher_params();
        String unsupportType = appConfig.getUnsupportType();

        MXPlugin pluginInstance = null;
        try
        {
            pluginInstance = instantiatePlugin(launcher);
        }
        catch (MXException e)
        {
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_app_store_app_launch_fail),
                    Toast.LENGTH_SHORT);
            MXLog.e("mx_app_warning", e);
            return;
        }

        MXAppInfo mx_app_info = new MXAppInfo();
        mx_app_info.setId(appInfo.getId());
        mx_app_info.setAppID(appInfo.getApp_id());
        mx_app_info.setName(appInfo.getName());
        mx_app_info.setAvatarUrl(appInfo.getAvatarUrlForCopy());
        mx_app_info.setUnsupportType(unsupportType);
        String ocuID = MXUIEngine.getInstance().getAppCenterManager().appPluginOcuId(context, appInfo);
        if (!TextUtils.isEmpty(ocuID))
        {
            // The regex matches a literal double quote, so every quote is removed: a value stored
            // as "1234" with its quote marks becomes 1234. The news API and nav bar color below
            // get the same cleanup.
            ocuID = ocuID.replaceAll("\\\"", "");
            mx_app_info.setOcu_id(ocuID);
        }

        String newsApi = MXUIEngine.getInstance().getAppCenterManager().appPluginNewsApi(context, appInfo);
        if (!TextUtils.isEmpty(newsApi))
        {
            newsApi = newsApi.replaceAll("\\\"", "");
            mx_app_info.setNews_api(newsApi);
        }

        String navBarColor = MXUIEngine.getInstance().getAppCenterManager().appPluginNavBarColor(context, appInfo);
        if (!TextUtils.isEmpty(navBarColor))
        {
            navBarColor = navBarColor.replaceAll("\\\"", "");
            mx_app_info.setNavBarColor(navBarColor);
        }

        if (pluginInstance == null)
        {
            return;
        }
        else
        {
            // CommonUse is set only when the app carries a value: "Y" gives true and any other
            // non-empty text gives false, while null or empty leaves the MXAppInfo default.
            if (!TextUtils.isEmpty(appInfo.getCommonUse()))
            {
                mx_app_info.setCommonUse("Y".equals(appInfo.getCommonUse()));
            }
            // The launch is logged with the app's oid before the plugin starts.
            new AppCenterService().logAppLaunch(context, appInfo.getOid());
            pluginInstance.start(context, mx_app_info, launcher_params, comeFrom);
        }
    }

    public void uninstallNativeApp(Context context, AppInfo appInfo)
    {
        AppPluginConfig appConfig =
                AppcenterUtils.getAPPConfig(context, "native", appInfo.getApp_id(), false);
        String launcher = appConfig.getLauncher();
        MXPlugin pluginInstance = null;
        try
        {
            pluginInstance = instantiatePlugin(launcher);
        }
        catch (MXException e)
        {
            MXLog.e("mx_app_warning", e);
            return;
        }
        // Uninstall passes only id, app ID, name and avatar, without the extra fields that launch
        // adds.
        MXAppInfo mx_app_info = new MXAppInfo();
        mx_app_info.setId(appInfo.getId());
        mx_app_info.setAppID(appInfo.getApp_id());
        mx_app_info.setName(appInfo.getName());
        mx_app_info.setAvatarUrl(appInfo.getAvatarUrlForCopy());
        pluginInstance.uninstall(context, mx_app_info);
    }
}
