/*
 * Base class for launchable plugins. Every lifecycle method is empty or returns false by default,
 * so a subclass overrides only the entry points it needs. featureEnable asks the MXAPI singleton
 * whether a feature key is on, and can warn the user when it is not.
 */
package com.welbefen.kit.plugin.android;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.util.WBSysUtils;

public abstract class MXPlugin {

	public void init(Context context) {

	}

	/**
	 * Returns the flag unchanged. The mx_license_content toast appears only when the feature is
	 * off and notifyUser is true.
	 */
	protected boolean featureEnable(Context context, String key,
			boolean notifyUser) {
		boolean ret = MXAPI.getInstance(context).isFeatureEnable(context, key);
		if (!ret && notifyUser) {
			WBSysUtils.toast(context, R.string.mx_license_content, 0);
		}
		return ret;
	}

	public void start(Context context, MXAppInfo app, String empty) {

	}

	public void start(Context context, MXAppInfo app, String empty,
			String inData) {

	}

	public boolean handleSettingLauncher(Context context, MXAppInfo app,
			int code) {
		return false;
	}

	public void uninstall(Context context, MXAppInfo app) {

	}
}
