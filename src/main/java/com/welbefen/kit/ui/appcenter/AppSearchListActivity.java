/*
 * Shows the apps that match a search condition passed in the starting intent. The local chat
 * database is queried once, on the main thread, during onCreate. The results fill a list shared
 * with an AppSearchAdapter, which highlights the condition in each row. Tapping a row launches the
 * app through AppcenterLaunchHelper unless the app is installing, the tap comes within 1000 ms of
 * the last accepted tap, or a registered listener refuses it.
 */
package com.welbefen.kit.ui.appcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;

public class AppSearchListActivity extends BaseActivity {

	/**
	 * Intent extra key for the search text; if the extra is missing, condition is null.
	 */
	public static final String APP_SEARCH_CONDITION_KEY = "app_search_condition";

	private ImageButton leftBtn = null;

	private ListView list;

	private TextView title;

	private String condition;

	private List<AppInfo> searchResult = new ArrayList<AppInfo>();

	private AppSearchAdapter adapter;

	private ProgressBar firstloading;

	private long lastTimeClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_app_search_list_layout);
		title = (TextView) this.findViewById(R.id.title_name);
		title.setText(getResources().getString(R.string.mx_common_search_app_tip));
		leftBtn = (ImageButton) this.findViewById(R.id.title_left_button);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSearchListActivity.this.finish();
			}
		});
		list = (ListView) this.findViewById(R.id.list);
		firstloading = (ProgressBar) this.findViewById(R.id.firstloading);
		// The condition has to be read before the adapter is built, because the adapter is given
		// it for highlighting.
		handleIntent();
		adapter = new AppSearchAdapter(this, searchResult, condition);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo info = searchResult.get(position);
				// Taps on installing apps return before lastTimeClick is updated; otherwise taps
				// within 1000 ms of the last accepted one are dropped.
				if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(info.getApp_id())) {
					return;
				}
				long current = System.currentTimeMillis();
				if (current - lastTimeClick < 1000) {
					return;
				}
				lastTimeClick = current;
				AppCenterManager.OnAppClickListener listener = MXUIEngine.getInstance().getAppCenterManager()
						.getAppListener();
				// A listener returning false stops the launch; with no listener, the app is
				// launched.
				if (listener != null) {
					if (listener.onClick(AppSearchListActivity.this, info.getApp_id())) {
						appInstallOrUpdate(info, view, true, true);
					}
				} else {
					appInstallOrUpdate(info, view, true, true);
				}
			}
		});
		// search runs only after the adapter is attached, so its notifyDataSetChanged reaches the
		// list.
		search();
	}

	void handleIntent() {
		condition = getIntent().getStringExtra(APP_SEARCH_CONDITION_KEY);
	}

	private void search() {
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		int userId;
		// With no current identity, no query is run and the list stays empty.
		if (user == null || user.getCurrentIdentity() == null) {
			return;
		} else {
			userId = user.getCurrentIdentity().getId();
		}
		// This query runs on the main thread, unlike the threaded search in AppSearchActivity.
		List<AppInfo> results = ChatDatabase.getInstance(this).searchApps(userId, condition);
		searchResult.clear();
		searchResult.addAll(results);
		adapter.notifyDataSetChanged();
	}

	private void appInstallOrUpdate(AppInfo appInfo, View view, boolean isLocalSearch,
			boolean isCommonUseOrSubYesAccess) {
		if (view != null) {
			if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
				return;
			}

			TextView progressView = (TextView) view.findViewById(R.id.app_upgrade_progress);

			String progressText = appInfo.getProgressText();

			// A progress text containing '%' stops the launch, as does an app the helper is
			// already loading.
			if (!TextUtils.isEmpty(progressText) && progressText.contains("%")) {
				return;
			}

			firstloading.setVisibility(View.VISIBLE);
			// Each launch from this screen sets scenario id 1304 on the app before the helper is
			// called.
			appInfo.setScenario_id(1304);
			// The helper is given this screen's progress bar and adapter before launch is called.
			AppcenterLaunchHelper.getInstance().setLoadingView(firstloading);
			AppcenterLaunchHelper.getInstance().setAdapter(adapter);
			AppcenterLaunchHelper.getInstance().launch(this, appInfo, isCommonUseOrSubYesAccess);
		}
	}
}
