/*
 * Builds an AppConfig for an installed app from files in that app's directory. parse(Context,
 * String) finds the AppInfo for the current user's identity in the chat database. parse(Context,
 * AppInfo) then reads plugin.properties into a PluginInfo and config.json into an AppDetailConfig.
 * It uses the plugin type to load an AppPluginConfig. Types 1 and 3 read files, and type 2 reads
 * none.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppDetailConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.appstore.PluginInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Dictionary;

import unnamed.ChatDatabase;

public class AppConfigParser {

	/**
	 * For types 1 and 3 this returns null when config.json is missing. If reading or parsing
	 * throws, the error is logged and the empty AppDetailConfig created first is returned. Type 2
	 * and any other type value also get that empty object.
	 */
	private AppDetailConfig getAppDetailConfig(Context context, AppInfo appInfo) {
		AppDetailConfig appDetailConfig = new AppDetailConfig();
		int app_type = appInfo.getType();
		switch (app_type) {
		case 1:
		case 3:

			String configPath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + "config.json";
			File config = new File(configPath);
			if (!config.exists()) {
				return null;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(configPath))) {

				Gson gson1 = new Gson();
				appDetailConfig = gson1.fromJson(reader, AppDetailConfig.class);

			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}

			break;

		case 2:
			break;
		}
		return appDetailConfig;
	}

	/**
	 * A config is loaded only for app type 3, and the plugin type is matched without regard to
	 * case. html5 and weex use the web loader with the flag false, and native uses the native
	 * loader. Any other plugin type, or app types 1 and 2, give null.
	 */
	private AppPluginConfig getAppPluginConfig(Context context, AppInfo appInfo, PluginInfo pluginInfo) {
		AppPluginConfig appPluginConfig = null;

		if (pluginInfo == null) {
			return null;
		}
		int app_type = appInfo.getType();
		switch (app_type) {
		case 1:
			break;
		case 3:

			if ("html5".equalsIgnoreCase(pluginInfo.getType())) {
				appPluginConfig = AppcenterUtils.getWebPluginAPPConfig(context, appInfo.getApp_id(),
						"html5", false);
			} else if ("weex".equalsIgnoreCase(pluginInfo.getType())) {
				appPluginConfig = AppcenterUtils.getWebPluginAPPConfig(context, appInfo.getApp_id(),
						"weex", false);
			} else {
				if ("native".equalsIgnoreCase(pluginInfo.getType())) {
					appPluginConfig = AppcenterUtils.getNativeAPPConfig(context, appInfo.getApp_id());
				}
			}

			break;
		case 2:
			break;
		}

		return appPluginConfig;
	}

	/**
	 * Returns null when plugin.properties is missing and for type 2. Other unmatched types get an
	 * empty PluginInfo. Each value has every semicolon removed and is then trimmed, so "12; "
	 * becomes version code 12. An exception is logged, and fields set before it stay on the
	 * result.
	 */
	private PluginInfo getPluginInfo(Context context, AppInfo appInfo) {
		PluginInfo pluginInfo = new PluginInfo();
		int app_type = appInfo.getType();
		switch (app_type) {
		case 1:
		case 3:
			try {
				String pluginpath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator
						+ "plugin.properties";
				File plugin = new File(pluginpath);
				if (!plugin.exists()) {
					return null;
				}
				Dictionary pluginInfoDic = AppcenterUtils.loadConfig(context, pluginpath);
				// The casts expect string values; a ClassCastException here is caught by the
				// handler below, and the remaining fields stay unset.
				String type = (String) pluginInfoDic.get("type");
				if (!TextUtils.isEmpty(type)) {
					type = type.replace(";", "");
					type = type.trim();
					pluginInfo.setType(type);
				}

				String version_name = (String) pluginInfoDic.get("version_name");
				if (!TextUtils.isEmpty(version_name)) {
					version_name = version_name.replace(";", "");
					version_name = version_name.trim();
					pluginInfo.setVersionName(version_name);
				}

				String version_code = (String) pluginInfoDic.get("version_code");
				if (!TextUtils.isEmpty(version_code)) {
					version_code = version_code.replace(";", "");
					version_code = version_code.trim();

				}
				// parseInt throws on a non-numeric value such as "1.2". The catch below then skips
				// scheme_url, ocu_id, news_api and navBarColor.
				if (!TextUtils.isEmpty(version_code)) {
					pluginInfo.setVersionCode(Integer.parseInt(version_code));
				}

				String scheme_url = (String) pluginInfoDic.get("scheme_url");
				if (!TextUtils.isEmpty(scheme_url)) {
					scheme_url = scheme_url.replace(";", "");
					scheme_url = scheme_url.trim();

				}
				if (!TextUtils.isEmpty(scheme_url)) {
					pluginInfo.setScheme_url(scheme_url);
				}

				String ocu_id = (String) pluginInfoDic.get("ocu_id");
				if (!TextUtils.isEmpty(ocu_id)) {
					ocu_id = ocu_id.replace(";", "");
					ocu_id = ocu_id.trim();

				}
				if (!TextUtils.isEmpty(ocu_id)) {
					pluginInfo.setOcu_id(ocu_id);
				}

				String news_api = (String) pluginInfoDic.get("news_api");
				if (!TextUtils.isEmpty(news_api)) {
					news_api = news_api.replace(";", "");
					news_api = news_api.trim();

				}
				if (!TextUtils.isEmpty(news_api)) {
					pluginInfo.setNews_api(news_api);
				}

				String navBarColor = (String) pluginInfoDic.get("navBarColor");
				if (!TextUtils.isEmpty(navBarColor)) {
					navBarColor = navBarColor.replace(";", "");
					navBarColor = navBarColor.trim();

				}
				if (!TextUtils.isEmpty(navBarColor)) {
					pluginInfo.setNavBarColor(navBarColor);
				}

			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			break;
		case 2:
			pluginInfo = null;
			break;
		}
		return pluginInfo;
	}

	/**
	 * The identity id stays 0 when there is no current user or identity, and the lookup then runs
	 * with 0. Returns null when the database has no matching AppInfo.
	 */
	public AppConfig parse(Context context, String appId) {
		AppConfig appConfig = null;
		int mxidentityId = 0;
		UserAccount mxUser = MXCacheManager.getInstance().getCurrentUser();
		if (mxUser != null && mxUser.getCurrentIdentity() != null) {
			mxidentityId = mxUser.getCurrentIdentity().getId();

		}
		AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfo3(mxidentityId, appId);
		if (appInfo == null)
			return null;
		appConfig = parse(context, appInfo);

		return appConfig;
	}

	/**
	 * With a non-null appInfo this always returns a new AppConfig, even when every part read from
	 * disk is null.
	 */
	public AppConfig parse(Context context, AppInfo appInfo) {
		AppConfig config = null;

		if (appInfo == null) {
			return config;
		}
		PluginInfo pluginInfo = getPluginInfo(context, appInfo);
		AppDetailConfig appDetailConfig = getAppDetailConfig(context, appInfo);

		// Runs after getPluginInfo because it picks the loader from that plugin's type and returns
		// null when pluginInfo is null.
		AppPluginConfig appPluginConfig = getAppPluginConfig(context, appInfo, pluginInfo);
		config = new AppConfig();
		// The scheme url is copied only when plugin info exists, so it stays unset when
		// plugin.properties is missing.
		if (pluginInfo != null)
			config.setScheme_url(pluginInfo.getScheme_url());
		config.setAppDetailConfig(appDetailConfig);
		config.setAppInfo(appInfo);
		config.setAppPluginConfig(appPluginConfig);
		config.setAppInfo(appInfo);
		config.setPluginInfo(pluginInfo);

		return config;
	}

}
