/*
 * Opens the tab news screen as a plugin. start copies the app's ocu id, news API, navigation bar
 * color and name into the intent, sets the boolean plugin flag and starts the activity from the
 * given context. init and uninstall only defer to the base class.
 */
package com.welbefen.kit.plugin.android.news;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.news.activity.MXTabNewsActivity;

public class TabNewsPlugin extends MXPlugin {
	@Override
	public void init(Context context) {
		super.init(context);
	}

	@Override
	public void start(Context context, MXAppInfo appInfo, String params,
			String extParams) {
		super.start(context, appInfo, params, extParams);
		Intent intent = new Intent(context, MXTabNewsActivity.class);
		intent.putExtra("ocu_id", appInfo.getOcu_id());
		intent.putExtra("news_api", appInfo.getNews_api());
		intent.putExtra("navBarColor", appInfo.getNavBarColor());
		intent.putExtra("plugin", true);
		intent.putExtra("title_name", appInfo.getName());
		context.startActivity(intent);
	}

	@Override
	public void uninstall(Context context, MXAppInfo appInfo) {
		super.uninstall(context, appInfo);
	}
}
