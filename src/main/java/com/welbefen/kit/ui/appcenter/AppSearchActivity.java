/*
 * Searches the current identity's apps in the local chat database as the user types, and shows the
 * matches in a list, a no-data panel or the default tips. Each non-empty, trimmed edit sets the
 * condition on one shared SearchRunnabel and starts it on a new thread. The runnable queries the
 * database and posts the result to the main looper, where handleSearchResult refills the list and
 * switches which view is visible. If the database holds no uncommon app for the identity, the
 * first search asks AppCenterService to load all apps and runs the runnable again once loading
 * ends, whether it succeeded or failed. Tapping a result passes the app to AppcenterLaunchHelper
 * after guards against repeat taps.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;

public class AppSearchActivity extends BaseActivity {

	private TextView leftBtn = null;

	private ListView searchResultListView;

	private EditText search_input = null;

	private ImageView searchInputDelete;

	/**
	 * Backing list shared with the adapter; handleSearchResult clears and refills it in place, so
	 * the adapter and the item click handler read this same instance.
	 */
	private List<AppInfo> searchResult = new ArrayList<AppInfo>();

	private AppSearchAdapter adapter;

	private int currentUseId;

	private ProgressBar loadingView;

	private LinearLayout nodata;

	private LinearLayout default_tips;

	/**
	 * Time in milliseconds of the last accepted item tap; taps less than 1000 ms after it are
	 * ignored.
	 */
	private long lastTimeClick = 0;

	private static final int ALL_APP_NO_READY = 100;

	private static final int ALL_APP_READYING = ALL_APP_NO_READY + 1;

	private static final int ALL_APP_READY = ALL_APP_READYING + 1;

	/**
	 * Load state for the full app set: NO_READY makes the next search start loading all apps,
	 * READYING makes a search run do nothing, and READY lets the runnable query the database.
	 */
	private int allAppReadyStatus = ALL_APP_NO_READY;

	private Thread searchThread;

	/**
	 * One runnable shared by every search thread; each edit overwrites its condition, so a run
	 * after loading uses the newest text.
	 */
	private SearchRunnabel searchRunnabel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_app_search_layout);
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		if (user != null && user.getCurrentIdentity() != null) {
			currentUseId = user.getCurrentIdentity().getId();
		} else {
			// With no current identity, setup stops here and no listener is attached, so typing
			// never starts a search.
			return;
		}
		ChatDatabase database = ChatDatabase.getInstance(this);
		// When the database has no uncommon app for this identity, the first search loads all apps
		// before it queries.
		if (!database.hasUncommonApp(currentUseId)) {
			allAppReadyStatus = ALL_APP_NO_READY;
		} else {
			allAppReadyStatus = ALL_APP_READY;
		}
		searchRunnabel = new SearchRunnabel(this);
		this.leftBtn = (TextView) this.findViewById(R.id.title_left_button);
		this.leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSearchActivity.this.finish();
			}
		});
		loadingView = (ProgressBar) findViewById(R.id.mx_loading);
		search_input = (EditText) findViewById(R.id.search_input);
		searchResultListView = (ListView) findViewById(R.id.mx_app_search_result_view);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		default_tips = (LinearLayout) findViewById(R.id.default_tips);
		search_input.setHint(R.string.mx_app_search_hint);
		searchInputDelete = (ImageView) findViewById(R.id.mx_search_input_delete);
		searchInputDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_input.setText("");
			}
		});
		search_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The condition is trimmed, so input of only spaces counts as empty and brings
				// back the default tips instead of searching.
				String condition = s.toString().trim();
				if (TextUtils.isEmpty(condition)) {
					searchInputDelete.setVisibility(View.GONE);
					searchResultListView.setVisibility(View.GONE);
					nodata.setVisibility(View.GONE);
					default_tips.setVisibility(View.VISIBLE);
				} else {
					searchInputDelete.setVisibility(View.VISIBLE);
					search(condition);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		adapter = new AppSearchAdapter(this, searchResult, "");
		searchResultListView.setAdapter(adapter);
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo info = searchResult.get(position);
				// A tap on an app that AppcenterLaunchHelper lists as installing returns before
				// the timestamp is updated, so it does not throttle the next tap.
				if (AppcenterLaunchHelper.getInstance().getInstallingApps().contains(info.getApp_id())) {
					return;
				}
				long current = System.currentTimeMillis();
				if (current - lastTimeClick < 1000) {
					return;
				}
				lastTimeClick = current;
				// A registered listener can stop the launch by returning false; with no listener,
				// the app is launched.
				AppCenterManager.OnAppClickListener listener = MXUIEngine.getInstance().getAppCenterManager()
						.getAppListener();
				if (listener != null) {
					if (listener.onClick(AppSearchActivity.this, info.getApp_id())) {
						appInstallOrUpdate(info, view, true, true);
					}
				} else {
					appInstallOrUpdate(info, view, true, true);
				}
			}
		});
		searchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, including the start of a scroll, hides the soft
				// keyboard.
				if (search_input != null) {
					WBSysUtils.hideSoftInput(AppSearchActivity.this, search_input);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Runs one search off the main thread; the context supplies both the database and the main
	 * looper that the result is posted to.
	 */
	class SearchRunnabel implements Runnable {
		Context context;

		String condition;

		public SearchRunnabel(Context context, String condition) {
			this.condition = condition;
			this.context = context;
		}

		public SearchRunnabel(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// On first use this only starts the full app load and returns; the load callback runs
			// the runnable again.
			if (allAppReadyStatus == ALL_APP_NO_READY) {
				startReadyAllApps();
			} else if (allAppReadyStatus == ALL_APP_READY) {
				UserAccount user = MXCacheManager.getInstance().getCurrentUser();
				int userId;
				if (user == null || user.getCurrentIdentity() == null) {
					return;
				} else {
					userId = user.getCurrentIdentity().getId();
				}
				// The query runs on the search thread, and only the view update is posted to the
				// main looper.
				final List<AppInfo> results = ChatDatabase.getInstance(context).searchApps(userId, condition);
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handleSearchResult(results, condition);
					}
				});
			}
		}

		public void setCondition(String condition) {
			this.condition = condition;
		}
	}

	private void appInstallOrUpdate(AppInfo appInfo, View view, boolean isLocalSearch,
			boolean isCommonUseOrSubYesAccess) {
		// The launch goes ahead only if the helper is not already loading this app and the app's
		// progress text contains no '%'.
		if (view != null) {
			if (AppcenterLaunchHelper.getInstance().loadingAppContain(appInfo.getApp_id())) {
				return;
			}

			TextView progressView = (TextView) view.findViewById(R.id.app_upgrade_progress);

			String progressText = appInfo.getProgressText();

			if (!TextUtils.isEmpty(progressText) && progressText.contains("%")) {
				return;
			}

			loadingView.setVisibility(View.VISIBLE);
			// The helper is given this screen's progress bar and adapter before launch is called.
			AppcenterLaunchHelper.getInstance().setLoadingView(loadingView);
			AppcenterLaunchHelper.getInstance().setAdapter(adapter);
			AppcenterLaunchHelper.getInstance().launch(this, appInfo, isLocalSearch, isCommonUseOrSubYesAccess);
		}
	}

	private void handleSearchResult(List<AppInfo> results, String condition) {
		loadingView.setVisibility(View.GONE);// 无论怎么样，加载进度框都隐藏
		searchResult.clear();
		// Both null and empty results show the no-data panel and hide the list.
		if (results == null || results.size() == 0) {
			searchResultListView.setVisibility(View.GONE);
			default_tips.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			searchResult.addAll(results);
			searchResultListView.setVisibility(View.VISIBLE);
			default_tips.setVisibility(View.GONE);
			nodata.setVisibility(View.GONE);
			// The adapter receives the new condition before the notify, so rebuilt rows highlight
			// the current text.
			adapter.setCondition(condition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every search reuses the same runnable and runs it on a new Thread.
	 */
	private void search(String condition) {
		if (searchRunnabel == null) {
			searchRunnabel = new SearchRunnabel(this, condition);
		} else {
			searchRunnabel.setCondition(condition);
		}
		// This progress bar stays visible until handleSearchResult hides it when a query posts
		// back.
		loadingView.setVisibility(View.VISIBLE);
		searchThread = new Thread(searchRunnabel);
		searchThread.start();
	}

	private void startReadyAllApps() {
		// The status becomes READYING at once, so edits made during the load do not start a second
		// load.
		allAppReadyStatus = ALL_APP_READYING;
		AppCenterService appCenterService = new AppCenterService();
		appCenterService.loadAllApps(new WBViewCallBack(this) {

			@Override
			public void failure(MXError error) {
				super.failure(error);
				// A failure also sets READY, so the search goes ahead against the apps already
				// stored locally; searchThread.run() calls the shared runnable's run() from this
				// callback with the latest condition.
				allAppReadyStatus = ALL_APP_READY;
				searchThread.run();
			}

			@Override
			public void success(Object object) {
				super.success(object);
				allAppReadyStatus = ALL_APP_READY;
				searchThread.run();
			}
		});
	}
}
