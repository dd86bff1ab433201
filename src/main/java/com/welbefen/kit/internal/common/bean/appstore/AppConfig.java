/*
 * Bundles what is known about one app: its detail config, AppInfo, plugin config, plugin info and
 * a scheme URL, each null until set. Apart from plain accessors, getAppID derives the app id by
 * trying AppInfo first and the plugin config second, and returns null when both are absent.
 */
package com.welbefen.kit.internal.common.bean.appstore;

public class AppConfig {

    public static final String MX_APP_SCHEME_VIDEO = "video://";
    public static final String MX_APP_SCHEME_MAIL = "mail://";
    public static final String MX_APP_SCHEME_CLOUD_DRIVE = "cloud_drive://";
    /**
     * Null until setAppDetailConfig is called, so callers asking about display locations must
     * check it before calling isAppInLocation.
     */
    private AppDetailConfig appDetailConfig;
    private AppInfo appInfo;
    private AppPluginConfig appPluginConfig;
    private PluginInfo pluginInfo;
    private String scheme_url;

    /**
     * 获取当前应用的详情配置
     * 不存在 返回null
     */
    public AppDetailConfig getAppDetailConfig() {
        return appDetailConfig;
    }

    /**
     * 优先取appInfo的app_id，其次取appPluginConfig的appID，都不存在返回null
     */
    public String getAppID() {
        // Only the presence of appInfo decides the source, so a non-null appInfo whose app_id is
        // null still yields null and appPluginConfig is not consulted.
        if (appInfo != null) {
            return appInfo.getApp_id();
        } else if (appPluginConfig != null) {
            return appPluginConfig.getAppID();
        }
        return null;
    }

    /**
     * 获取当前应用的详细信息，可能为空
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * 获取当前应用的插件配置，可能为空
     */
    public AppPluginConfig getAppPluginConfig() {
        return appPluginConfig;
    }

    /**
     * 获得plugin的简单config信息
     */
    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public void setAppDetailConfig(AppDetailConfig appDetailConfig) {
        this.appDetailConfig = appDetailConfig;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setAppPluginConfig(AppPluginConfig appPluginConfig) {
        this.appPluginConfig = appPluginConfig;
    }

    public void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public void setScheme_url(String scheme_url) {
        this.scheme_url = scheme_url;
    }
}
