/*
 * Configures the Umeng analytics and sharing SDKs. preInit reads the app key and channel from the
 * manifest meta-data and passes them to the SDK; init then starts it for phone devices.
 * setSocialShareConfig registers credentials for three sharing platforms from string resources and
 * sets the analytics scenario type. traceAppPageOnCreate is the only trace hook with a body; the
 * rest are empty.
 */
package com.welbefen.kit.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.efs.sdk.launch.LaunchManager;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.utils.logutils.MXLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class UMConfigHelper {
	private static UMConfigHelper uniqueInstance;

	public static UMConfigHelper getInstance() {
		if (uniqueInstance == null) {
			synchronized (new Object()) {
				if (uniqueInstance == null) {
					uniqueInstance = new UMConfigHelper();
				}
			}
		}
		return uniqueInstance;
	}

	/**
	 * Reads UMENG_APPKEY from the application meta-data; the empty default remains only when the
	 * package lookup throws, and a missing key gives null.
	 */
	public String getAppKey(Context context) {
		String appKey = "";
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			appKey = info.metaData.getString("UMENG_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			MXLog.e("mx_app_warning", e);
		}
		return appKey;
	}

	/**
	 * Same lookup for UMENG_CHANNEL, with the same empty and null outcomes.
	 */
	public String getChannel(Context context) {
		String channel = "";
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			MXLog.e("mx_app_warning", e);
		}
		return channel;
	}

	public void init(Context context) {
		// Passes null as the push secret argument.
		UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
	}

	public void preInit(Context context) {
		UMConfigure.preInit(context, getAppKey(context), getChannel(context));
	}

	public void setSocialShareConfig(Context context) {
		PlatformConfig.setWeixin(context.getResources().getString(
				R.string.umeng_shareto_wxid), context.getResources().getString(
				R.string.umeng_shareto_wxsecret));
		PlatformConfig.setQQZone(context.getResources().getString(
				R.string.umeng_shareto_qzoneid), context.getResources()
				.getString(R.string.umeng_shareto_qzonesecret));
		PlatformConfig.setSinaWeibo(context.getResources().getString(
				R.string.umeng_shareto_sinaid), context.getResources()
				.getString(R.string.umeng_shareto_sinsecret), context
				.getResources().getString(
						R.string.umeng_shareto_sinsredirecturl));
		// Any exception from UMShareAPI.get is printed and ignored, so the scenario type below is
		// still set.
		try {
			UMShareAPI.get(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.setScenarioType(context,
				MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	public void traceAppPageOnCreate() {
		// Traces with the application from MXKit.getApp() rather than a passed-in context.
		LaunchManager.onTraceApp(MXKit.getApp(), "app_onCreate", false);
	}

	public void traceAttachBaseContext(Application app, boolean isValidUser) {
	}

	public void traceActPageOnCreate(Activity act) {
	}

	public void traceActPageOnStart(Activity act) {
	}

	public void traceActPageOnReStart(Activity act) {
	}

	public void traceActPageOnResume(Activity act) {
	}

}
