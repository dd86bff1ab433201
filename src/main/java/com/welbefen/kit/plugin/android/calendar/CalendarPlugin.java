package com.welbefen.kit.plugin.android.calendar;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.Map;

import unnamed.PreferenceHelper;

public class CalendarPlugin extends MXPlugin {
	@Override
	public void start(Context ctx, MXAppInfo app, String empty, String inData) {
		MXFeatureEngine engine = MXFeatureEngine.getInstance(ctx);
		if (engine.isCalendarEnable() == false) {
			WBSysUtils.toast(ctx, R.string.mx_license_content, 0);
			return;
		}
		String appId = PreferenceHelper.getConfigValue(ctx, "mx_calendar_app_id");
		String url = "launchApp://" + appId;
		NativeOperation operation = new NativeOperation();
		if (!TextUtils.isEmpty(inData)) {
			Map<String, Object> extParams = null;
			extParams = JSON.parseObject(inData);
			for(Map.Entry<String, Object> entry : extParams.entrySet()){
				String key = entry.getKey();
				// Each JSON value is cast to String. {"a":"1"} is copied, but a number, boolean or
				// nested object such as {"a":1} throws ClassCastException before anything
				// launches.
				String value = (String)entry.getValue();
				operation.getExtParamMap().put(key, value);
			}
		}
		operation.construct(url);
		UrlAppLaunchHelper.getInstance().launchAnyUrl(ctx, operation, url, null, false);
	}

	@Override
	public void uninstall(Context c, MXAppInfo app) {
		super.uninstall(c, app);
	}
	/**
	 * This overload only calls the empty base method, so it opens nothing; only the four-argument
	 * start launches the calendar.
	 */
	@Override
	public void start(Context c, MXAppInfo app,String empty) {
		super.start(c, app,empty);
	}
	
}
