/*
 * Plugin that starts ShowParamsActivity and passes it the app id, params and extParams packed into
 * one TestParams extra.
 */
package com.welbefen.kit.plugin.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;

/**
 * 测试插件：把应用id、params和extParams交给ShowParamsActivity显示
 */
public class TestPlugin extends MXPlugin {

	/**
	 * Intent extra key under which the TestParams object travels to ShowParamsActivity.
	 */
	public static final String TEST_PARAMS = "test_params";

	@Override
	public void start(Context context, MXAppInfo app, String extParams) {
		// The short form passes null params, so ShowParamsActivity gets only the app id and
		// extParams.
		start(context, app, extParams, null);
	}

	@Override
	public void start(Context context, MXAppInfo app, String extParams, String params) {
		TestParams testParams = new TestParams();
		// A null app gives a null app id rather than failing.
		testParams.setAppId(app != null ? app.getAppID() : null);
		testParams.setParams(params);
		testParams.setExtParams(extParams);
		Intent intent = new Intent(context, ShowParamsActivity.class);
		intent.putExtra(TEST_PARAMS, testParams);
		if (!(context instanceof Activity)) {
			// Starting from a context that is not an Activity requires the new-task flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
