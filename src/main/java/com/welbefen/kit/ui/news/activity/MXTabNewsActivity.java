/*
 * Configures the news screen entirely from intent extras: plugin mode, request URL, group id,
 * title and header colour. A missing news_api extra yields null, which NewsHttpUtils replaces with
 * the stored or default URL.
 */
package com.welbefen.kit.ui.news.activity;

public class MXTabNewsActivity extends MXNewsActivity {
	
	@Override
	public boolean isPlugin() {
		return getIntent().getBooleanExtra("plugin", false);
	}

	@Override
	public String getNewsRequestUrl() {
		return getIntent().getStringExtra("news_api");
	}

	@Override
	public String getgroupParams() {
		return getIntent().getStringExtra("ocu_id");
	}
	
	@Override
	public String getTitleName() {
		return getIntent().getStringExtra("title_name");
	}
	
	@Override
	public String getNavBarColor() {
		return getIntent().getStringExtra("navBarColor");
	}
	
}
