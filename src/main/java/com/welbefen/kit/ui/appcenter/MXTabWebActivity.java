/*
 * Hosts the app center's home view in a full-screen container and keeps it in sync with the
 * workbench chosen for the user's current network. In debug launches (see start) it builds an H5
 * home view straight from the launch URL. Otherwise it combines the workbench state stream with
 * the activity lifecycle stream and rebuilds the view reflectively when a new workbench should
 * show. It also raises switch dialogs for NOT_FOUND and PERMISSION changes and forwards
 * connectivity events to the page. currentNetId and the per-network shown-workbench map are the
 * shared state that the stream filter, the view rebuild and network switches all read or reset.
 */
package com.welbefen.kit.ui.appcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchAppState;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.internal.state.impl.WorkBenchAppStateImpl;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.bean.WorkBenchShowData;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.Disposable;
import unnamed.FileUtils2;
import unnamed.MainScheduler;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.Observer;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.Observable;
import unnamed.PreferenceUtils;
import unnamed.Schedulers;

/**
 * Tab工作台
 */
public class MXTabWebActivity  extends RootActivity implements WebManager.WebViewClientFunction {


	/**
	 * Holds exactly one home view; every rebuild calls removeAllViews before adding the new one.
	 * It stays null if onCreate returned early for lack of a logged-in identity.
	 */
	private FrameLayout containerLayout;

	/**
	 * Hidden only when the sync_tab_web_load_complete_status event arrives; it is null if onCreate
	 * returned before looking it up, which onEventBusEvent checks for.
	 */
	private LinearLayout loadingLayout;

	/**
	 * Network of the current identity, used as a decimal string key both into the shown-workbench
	 * map and into WorkbenchAppState.ofNetWorkId. It is set in onCreate and replaced only through
	 * netWorkChange.
	 */
	private int currentNetId = 0;

	/**
	 * Set in onSubscribe; subscribeWorkbench returns early while it is live, so repeated calls do
	 * not stack subscriptions.
	 */
	private Disposable subscribeWorkbenchDisposable;

	/**
	 * Synchronized because the stream filter reads it before observeOn, on whatever thread the
	 * sources emit on, while changeWorkbenchShowStatus and netWorkChange write it on the main
	 * thread.
	 */
	private final Map<String, WorkbenchInfo> currentShowWorkbenchInfoOfNetworkId = Collections
			.synchronizedMap(new HashMap<String, WorkbenchInfo>());

	/**
	 * True only when the intent carries isDebug=true, as start() sets; debug mode skips the
	 * workbench stream and the back listener.
	 */
	private boolean isDebug;

	/**
	 * Null until a home view is built; the pause, resume, back, JavaScript and connectivity paths
	 * all check for null first.
	 */
	private AppCenterHomeView appCenterHomeView = null;

	/**
	 * Only the latest switch dialog is referenced; an open one is dismissed before a new one is
	 * created.
	 */
	private android.app.AlertDialog dialog;

	/**
	 * Clears the show flag on the workbenches recorded for every network, then marks the new one
	 * shown under the current network key. The stream filter drops an emission only when the
	 * recorded entry both equals the ready workbench and is flagged shown, so this flag decides
	 * whether the same workbench gets rebuilt.
	 */
	private void changeWorkbenchShowStatus(WorkbenchInfo readyShowWorkbench) {
		Set<Map.Entry<String, WorkbenchInfo>> entries = currentShowWorkbenchInfoOfNetworkId.entrySet();
		for (Iterator<Map.Entry<String, WorkbenchInfo>> it = entries.iterator(); it.hasNext(); ) {
			Map.Entry<String, WorkbenchInfo> entry = it.next();
			entry.getValue().setShow(false);
		}
		readyShowWorkbench.setShow(true);
		currentShowWorkbenchInfoOfNetworkId.put(String.valueOf(currentNetId), readyShowWorkbench);
	}


	/**
	 * Runs on the app center install pool, so the file system work stays off the caller's thread.
	 * Under the install root plus appName, it deletes folders whose names are all digits and parse
	 * below currentVersion. Example: folders 3, 5, 7 and tmp with currentVersion 7 remove 3 and 5,
	 * skip tmp and keep 7.
	 */
	private void deleteOldPlugin(final String appName, final int currentVersion) {

		MXUIEngine.getInstance().getAppCenterManager().getInstallAppThreadPool().execute(() -> {

			try {
				String localRootPath = AppcenterUtils.getWebAppInstallRoot() + appName;
				MXLog.log("apps", "[deleteOldPlugin] apps root path {} ",localRootPath);
				File rootDir = new File(localRootPath);

				if (!rootDir.isDirectory()) {
					MXLog.log("apps", "[deleteOldPlugin] file is not a directory!");
					return;
				}
				File[] dirArray = rootDir.listFiles();
				// listFiles returns null when the path cannot be listed; with zero or one entry
				// there is nothing older to remove.
				if (dirArray == null || dirArray.length <= 1) {
					MXLog.log("apps", "[deleteOldPlugin] find only one directory and ignore");
					return;
				}
				List<File> needDeleteDir = new ArrayList<>();
				for (File dir : dirArray) {
					MXLog.log("apps", "[deleteOldPlugin] dir path {} name {} ",dir.getAbsolutePath(),dir.getName());
					if (!TextUtils.isDigitsOnly(dir.getName())) {
						MXLog.log("apps", "[deleteOldPlugin] dir not version folder with name {} ",dir.getName());
						continue;
					}
					// A digit-only name too large for an int makes parseInt throw. The catch below
					// then ends the whole pass, so no folder is deleted on that run.
					if (Integer.parseInt(dir.getName()) < currentVersion) {
						needDeleteDir.add(dir);
					}
				}
				if (!needDeleteDir.isEmpty()) {
					for (final File toDeleteFile : needDeleteDir) {
						MXLog.log("apps", "[removeHistoryVersionFile] delete dir is : " + toDeleteFile.getAbsolutePath());
						FileUtils2.deleteDir(toDeleteFile);
					}
				} else {
					MXLog.log("apps", "[deleteOldPlugin] not find need deleteDir");
				}
			} catch (Exception e) {
				MXLog.log("mxdebug", "[deleteOldPlugin] error {} ",e);
			}
		});

	}

	/**
	 * Builds the home view class named by the show info through its Context constructor, installs
	 * it and passes it the create parameters. It does nothing when no user identity is cached.
	 */
	private void fillContainLayout(final WorkbenchAppState.WorkbenchShowInfo data) {
		UserAccount userAccount =MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return;
		}
		MXLog.log("apps", "[WorkbenchLog]$workbenchAppState" + " [fillContainLayout] data is " + data + "," + this + "======End");

		Class<? extends AppCenterHomeView> formatter = data.getHomeView();
		int currentVersion = data.getVersion();
		try {
			// Any reflection or create failure is caught below and returns before the workbench is
			// recorded as shown. If create(param) throws, the new view may already be in the
			// container.
			appCenterHomeView = formatter.getDeclaredConstructor(Context.class).newInstance(MXTabWebActivity.this);
			JSONObject param = data.getCreateParam();
			containerLayout.removeAllViews();
			containerLayout.addView(appCenterHomeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			appCenterHomeView.create(param);
		} catch (Exception e) {
			MXLog.log("apps", "[WorkbenchLog]$workbenchAppState" + " [fillContainLayout] Exception is {}",e);
			return;
		}
		// This runs only when building the home view succeeded above, so a failed workbench is
		// not recorded as shown for this network.
		changeWorkbenchShowStatus(data.getReadyShowWorkbench());
		// The version is compared with the numeric folder names in deleteOldPlugin. The
		// workbench's appId serves as the folder name, and a version of zero or less skips
		// cleanup.
		if (currentVersion > 0) {
			deleteOldPlugin(data.getReadyShowWorkbench().getAppId(), currentVersion);
		}
	}


	/**
	 * post() queues the JavaScript call on the home view's UI thread. Nothing happens when no view
	 * exists yet.
	 */
	private void postConnectivityChange() {

		if (appCenterHomeView != null) {
			appCenterHomeView.post(() -> onExecuteFunction("javascript:onNetworkStatusChange()", null));
		}
	}

	/**
	 * Builds a non-cancelable dialog on the main thread for the change reason. Each button
	 * finishes by pushing a ChangeData whose reason is NONE for the current network back into
	 * WorkBenchAppStateImpl. That lets the next emission pass the filter's noChange test rather
	 * than asking again. Other reasons show nothing.
	 */
	private void showSwitchWorkbenchDialog(final WorkbenchAppState.WorkbenchAppData workbenchAppData) {

		final WorkbenchAppState.ChangeType changeType = workbenchAppData.getChangeWorkBenchShowInfo().getChangeReason();

		ThreadHelper.runOnMain(() -> {
			if (changeType == WorkbenchAppState.ChangeType.NOT_FOUND) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				try {
					final MXDialog.Builder builder = new MXDialog.Builder(MXTabWebActivity.this);
					builder.setTitle(getString(R.string.mx_prompt_info));
					builder.setMessage(getString(R.string.current_workbench_no_permission));
					builder.setPositiveButton(getString(R.string.mx_conversation_iknow_it),
							(dialog1, which) -> {
								UserAccount userAccount =
										MXCacheManager.getInstance().getCurrentUser();
								if (userAccount == null || userAccount.getCurrentIdentity() == null) {
									return;
								}
								// Prefers the identity for the activity's current network and
								// falls back to the account's current identity; its id keys the
								// saved preferences.
								UserIdentity userIdentity = userAccount.getIdentityMap().get(String.valueOf(currentNetId));
								if (userIdentity == null) {
									userIdentity = userAccount.getCurrentIdentity();
								}

								int defaultId = userIdentity.getId();
								MXPreferenceEngine
										.getInstance(MXTabWebActivity.this).clearSwitchWorkbench(defaultId);

								WorkbenchAppState.ChangeData data = new WorkbenchAppState.ChangeData();
								data.networkId = String.valueOf(currentNetId);
								WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
								changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
								data.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
								data.workbenchShowInfo = workbenchAppData.getChangeWorkBenchShowInfo().getWorkbenchShowInfo();
								// Records the workbench carried by the change as the last one
								// used, then republishes it with reason NONE.
								WorkbenchController.getInstance().saveLastWorkbenchData(MXTabWebActivity.this, defaultId, data.workbenchShowInfo.getReadyShowWorkbench());
								WorkBenchAppStateImpl.getInstance().change(data);

								dialog1.dismiss();
							});
					dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (changeType == WorkbenchAppState.ChangeType.PERMISSION) {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				try {
					final MXDialog.Builder builder = new MXDialog.Builder(MXTabWebActivity.this);
					builder.setTitle(getString(R.string.mx_prompt_info));
					// The message names the higher-priority workbench that the switch button would
					// show.
					builder.setMessage(getString(R.string.has_high_priority_workbench,
							workbenchAppData.getChangeWorkBenchShowInfo().getWorkbenchShowInfo().getReadyShowWorkbench().getWorkbenchName()));
					builder.setPositiveButton(getString(R.string.workbench_switch),
							(dialog1, which) -> {

								UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
								if (userAccount == null || userAccount.getCurrentIdentity() == null) {
									return;
								}
								UserIdentity userIdentity = userAccount.getIdentityMap().get(String.valueOf(currentNetId));
								if (userIdentity == null) {
									userIdentity = userAccount.getCurrentIdentity();
								}
								int defaultId = userIdentity.getId();
								WorkbenchAppState.ChangeData data = new WorkbenchAppState.ChangeData();
								data.networkId = String.valueOf(currentNetId);
								WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
								changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
								data.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
								data.workbenchShowInfo = workbenchAppData.getChangeWorkBenchShowInfo().getWorkbenchShowInfo();
								// Switching republishes the offered workbench with reason NONE and
								// saves it as the last workbench for the identity.
								WorkBenchAppStateImpl.getInstance().change(data);

								WorkbenchController.getInstance().saveLastWorkbenchData(MXTabWebActivity.this, defaultId, data.workbenchShowInfo.getReadyShowWorkbench());
								dialog1.dismiss();
							});
					builder.setNegativeButton(getString(R.string.mx_cancel),
							(dialog1, which) -> {
								UserAccount userAccount =
										MXCacheManager.getInstance().getCurrentUser();
								if (userAccount == null || userAccount.getCurrentIdentity() == null) {
									return;
								}
								UserIdentity userIdentity = userAccount.getIdentityMap().get(String.valueOf(currentNetId));
								if (userIdentity == null) {
									userIdentity = userAccount.getCurrentIdentity();
								}
								int defaultId = userIdentity.getId();

								// Cancel stores the switch preference for the identity. The
								// ChangeData pushed below leaves workbenchShowInfo unset, carrying
								// only the NONE reason.
								MXPreferenceEngine
										.getInstance(MXTabWebActivity.this).saveSwitchWorkbench(defaultId);

								WorkbenchAppState.ChangeData data = new WorkbenchAppState.ChangeData();
								data.networkId = String.valueOf(currentNetId);
								WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = new WorkbenchAppState.ChangeWorkBenchShowInfo();
								changeWorkBenchShowInfo.setChangeReason(WorkbenchAppState.ChangeType.NONE);
								data.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
								WorkBenchAppStateImpl.getInstance().change(data);

								dialog1.dismiss();
							});
					dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Debug entry point: the launch URL and isDebug=true travel as extras. NEW_TASK is set because
	 * Android requires it when an activity is started from a context that is not an Activity.
	 */
	public static void start(String loadUrl) {
		Context context = ContextProvider.getContext();
		Intent intent = new Intent(context, MXTabWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", loadUrl);
		intent.putExtra("isDebug", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void subscribeWorkbench() {
		if (subscribeWorkbenchDisposable != null
				&& !subscribeWorkbenchDisposable.isDisposed()) {
			return;
		}

		// combineLatest emits once both sources have a value and then on every emission of either.
		// So a resume alone re-runs the filter against the latest workbench state and the current
		// currentNetId.
		Observable.combineLatest(
				WorkBenchAppStateImpl.getInstance()
						.getStream$(),
				lifecycle$, (WorkbenchAppState workbenchAppState, Integer lifecycleType) -> new WorkBenchShowData(lifecycleType, workbenchAppState)
				).filter(workBenchShowData -> {
					if (workBenchShowData.getWorkbenchAppState() == null) {
						MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [filter] data is null !!!");
						return false;
					}
					int lifecycleType = workBenchShowData.getLifecycleType();
					MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [filter] lifecycleType is " + lifecycleType);
					// Only lifecycle type 2 passes; the log line treats every other value as not
					// resumed.
					if (lifecycleType != 2) {
						MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [filter] lifecycle is not Resume, return !!!");
						return false;
					}
					WorkbenchAppState workbenchAppState = workBenchShowData
							.getWorkbenchAppState();

					WorkbenchAppState.WorkbenchAppData workbenchAppData = workbenchAppState
							.ofNetWorkId(String.valueOf(currentNetId));

					if (workbenchAppData == null || workbenchAppData.getWorkbenchShowInfo() == null
							|| workbenchAppData.getWorkbenchShowInfo().getReadyShowWorkbench() == null) {
						MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [filter] currentNetId is {}, workbenchAppData is null, return !!!",currentNetId);
						return false;
					}
					WorkbenchInfo currentShowWorkbenchInfo = currentShowWorkbenchInfoOfNetworkId.get(String.valueOf(currentNetId));
					MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [filter] currentShowWorkbenchInfo is " + currentShowWorkbenchInfo);
					// noChange is true when there is no change info, its reason is null, or the
					// reason is NONE.
					boolean noChange = !(workbenchAppData.getChangeWorkBenchShowInfo() != null
							&& workbenchAppData.getChangeWorkBenchShowInfo().getChangeReason() != null && workbenchAppData.getChangeWorkBenchShowInfo().getChangeReason() != WorkbenchAppState.ChangeType.NONE);
					// Example: the map holds workbench A flagged shown, and state offers A with
					// reason NONE, so the emission is dropped. The same A with reason PERMISSION
					// passes so the dialog can appear.
					if (currentShowWorkbenchInfo != null && currentShowWorkbenchInfo.isShow() && currentShowWorkbenchInfo.equals(workbenchAppData.getWorkbenchShowInfo().getReadyShowWorkbench()) && noChange) {
						MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [filter] readyShowWorkbench is equals currentShowWorkbenchFlag and noChange return !!!");
						return false;
					}
					return true;
				})
				.map(workBenchShowData -> {
					WorkbenchAppState workbenchAppState = workBenchShowData.getWorkbenchAppState();
					WorkbenchAppState.WorkbenchAppData workbenchAppData = workbenchAppState
							.ofNetWorkId(String.valueOf(currentNetId));
					return workbenchAppData;
				})
				.subscribeOn(Schedulers.newThread())
				.observeOn(MainScheduler.c())
				.takeUntil(destroy$)
				.subscribe(new Observer<WorkbenchAppState.WorkbenchAppData>() {
					@Override
					public void onSubscribe(Disposable d) {
						// Stored for the re-subscription guard in subscribeWorkbench.
						subscribeWorkbenchDisposable = d;
					}

					@Override
					public void onNext(WorkbenchAppState.WorkbenchAppData workbenchAppData) {

						MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl workbenchAppData [onNext] data is " + workbenchAppData);
						WorkbenchInfo readyShowWorkbench = workbenchAppData.getWorkbenchShowInfo().getReadyShowWorkbench();

						if (readyShowWorkbench == null) {
							return;
						}

						MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [onNext] data is " + readyShowWorkbench);
						WorkbenchInfo currentShowWorkbenchInfo = currentShowWorkbenchInfoOfNetworkId.get(String.valueOf(currentNetId));
						// The view is rebuilt only when the recorded workbench differs or is
						// missing. A pending change on the same workbench skips the rebuild and
						// only shows the dialog below.
						if (currentShowWorkbenchInfo == null || !currentShowWorkbenchInfo.equals(readyShowWorkbench)) {
							MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [onNext] data is " + readyShowWorkbench);
							fillContainLayout(workbenchAppData.getWorkbenchShowInfo());
						}

						WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = workbenchAppData.getChangeWorkBenchShowInfo();
						if (changeWorkBenchShowInfo != null) {
							WorkbenchAppState.ChangeType changeType = changeWorkBenchShowInfo.getChangeReason();

							if (changeType == WorkbenchAppState.ChangeType.NOT_FOUND) {
								MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [onNext] show No Found");
								showSwitchWorkbenchDialog(workbenchAppData);
							} else if (changeType == WorkbenchAppState.ChangeType.PERMISSION) {
								MXLog.log("apps", "[WorkbenchLog]$workbenchAppState receive WorkBenchAppStateImpl ready workbench [onNext] show Permission");
								showSwitchWorkbenchDialog(workbenchAppData);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						MXLog.d("apps", "[WorkbenchLog]$workbenchAppState MXTabWebActivity, subscribe workbench error, msg is " + e.getMessage());
					}

					@Override
					public void onComplete() {
						MXLog.d("apps", "[WorkbenchLog]$workbenchAppState MXTabWebActivity, subscribe workbench complete");
					}
				});

		MXLog.log("apps", "subscribe WorkBenchAppStateImpl stream");
	}

	/**
	 * 返回键处理，交给应用中心设置的返回监听
	 *
	 * @return 返回监听是否已处理
	 */
	protected boolean handleBack() {
		// Without a registered listener this returns false, and onKeyDown falls through to the
		// default back handling.
		AppCenterManager.HomeScreenBackListener backListener = MXUIEngine.getInstance().getAppCenterManager().getBackListener();
		return backListener != null && backListener.onBack(this);
	}

	/**
	 * Removing the old network's record means that returning to that network later always rebuilds
	 * its view. The filter reads currentNetId on each emission, so the next emission targets the
	 * new network.
	 */
	protected void netWorkChange(int networkId) {
		currentShowWorkbenchInfoOfNetworkId.remove(String.valueOf(currentNetId));
		currentNetId = networkId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any early return; onDestroy checks isRegistered before unregistering.
		EventBus.getDefault().register(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setIsAddStatusBarPlaceHolderView(false);
		setContentView(R.layout.mx_tab_web_activity);
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		// Without a cached identity the activity stays empty: no views are looked up and no
		// workbench stream is subscribed.
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return;
		}
		currentNetId = userAccount.getCurrentIdentity().getNetwork_id();
		containerLayout = findViewById(R.id.mx_container_layout);
		loadingLayout = findViewById(R.id.mx_loading_layout);
		isDebug = getIntent().getBooleanExtra("isDebug", false);
		// When client_privacy_dialog_show is set and IM is disabled, it returns before building or
		// subscribing anything.
		if (PreferenceUtils.getBoolean(MXTabWebActivity.this, "client_privacy_dialog_show")
				&& !MXFeatureEngine.getInstance(this).isIMEnable()) {
			return;
		}
		if (isDebug) {
			JSONObject createParam = new JSONObject();
			String loadUrl = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
			if (loadUrl != null) {
				if (loadUrl.startsWith("launchApp://")) {
					createParam.put("url", UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(this,loadUrl));
				} else {
					createParam.put("url", loadUrl);
				}
			}
			try {
				appCenterHomeView = AppCenterH5HomeView.class.getDeclaredConstructor(Context.class).newInstance(MXTabWebActivity.this);
				containerLayout.removeAllViews();
				containerLayout.addView(appCenterHomeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				appCenterHomeView.create(createParam);
			} catch (Exception e) {
				MXLog.log("apps", "[MXTabWebActivity] create debug home view Exception is {}", e);
			}
		} else {
			subscribeWorkbench();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration made in onResume.
		MXUIEngine.getInstance().getWebManager().setTabWebActivity(null);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * ThreadMode.MAIN delivers these events on the main thread, so views can be touched directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusEvent(MXEvent event) {
		if ("sync_tab_web_load_complete_status".equals(event.getAction())) {
			MXLog.log("apps", "[MXTabWebActivity] load web page complete and disappear loading layout");
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.GONE);
			}
		} else if ("action_tunnel_connect_state".equals(event.getAction())) {
			// The message is only logged; every tunnel state, success or not, triggers the page
			// notification.
			String message = event.getMessage();
			MXLog.log("apps", "[MXTabWebActivity][onTunnelConnectEvent] is tunnel connect state action and message {}, success is {}"
					, message,
					"com.welbefen.kit.app.connect.state.complete".equals(message));
			postConnectivityChange();
		} else if ("action_connectivity_change".equals(event.getAction())) {
			postConnectivityChange();
		}
	}

	@Override
	public void onExecuteFunction(String method, ValueCallback<String> callback) {
		if (appCenterHomeView != null) {
			appCenterHomeView.executeFunction(method, callback);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Web history is consumed first. In debug mode the app center back listener is never
			// consulted.
			if (appCenterHomeView != null && appCenterHomeView.canGoBack()) {
				appCenterHomeView.goBack();
				return true;
			} else {
				if (!isDebug && handleBack()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (appCenterHomeView != null) {
			appCenterHomeView.pause();
		}
	}

	@Override
	protected void onResume() {
		// With no logged-in identity only the framework resume runs; nothing is registered with
		// WebManager or the app center.
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			super.onResume();
			return;
		}
		MXUIEngine.getInstance().getWebManager().setTabWebActivity(this);
		// Network switches reported by the app center reach netWorkChange while this activity is
		// registered.
		MXUIEngine.getInstance().getAppCenterManager().setNetworkSwitchListener(this::netWorkChange);
		if (appCenterHomeView != null) {
			appCenterHomeView.resume(null);
		}
		// Catches a network switch that happened while the activity was not registered as the
		// listener.
		if (currentNetId != userAccount.getCurrentIdentity().getNetwork_id()) {
			netWorkChange(userAccount.getCurrentIdentity().getNetwork_id());
		}
		super.onResume();
	}
}
