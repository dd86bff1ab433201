/*
 * Starts app launches through AppCenterController and handles the upgrade callbacks that follow. A
 * single shared instance holds this state: the ids of apps being launched, the ids of apps being
 * installed, the last chosen download URL, and the views and adapters that the setters supply. For
 * type 3 apps, an update either downloads a smart or full package directly or first asks in a
 * dialog, depending on network, size limit, preferences and the caller's flag. For type 1 apps, it
 * compares installed and offered version codes. Progress and results go to
 * AppCenterDownloadManager and the engine's loading listener, and the app list is reloaded after
 * install. Call the setters before launch so the marks, loading view and adapters can be updated.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.MXAppLoadingActivity;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.AppCenterRecyclerviewAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import unnamed.NativeAppUpgradeHelper;
import unnamed.FileUtils;
import unnamed.PreferenceHelper;
import unnamed.SmartWebUpgradeHelper;

public class AppcenterLaunchHelper {

	/**
	 * Created on the first call to getInstance and returned by every later call.
	 */
	private static AppcenterLaunchHelper instance;

	/**
	 * Used only as the monitor in getInstance.
	 */
	private static Object lock = new Object();

	/**
	 * Ids of apps that have started downloading. Added in onStart and removed on install complete,
	 * on update failure or through removeFromLoadingApps. getInstallingApps hands out this same
	 * list, so callers see its changes as they happen.
	 */
	private List<String> installingApps = new ArrayList<String>();
	/**
	 * Notified after a non-silent install completes. Either adapter may be null, and each is
	 * checked separately.
	 */
	private BaseAdapter adapter;

	private AppCenterRecyclerviewAdapter recyclerviewAdapter;

	/**
	 * Ids added by launch for any type other than 2. Removed on install complete, on failure or
	 * when a dialog is cancelled. Launching the same id twice stores it twice, and each removal
	 * takes out only one copy.
	 */
	private List<String> loadingAppIds = new ArrayList<String>();

	/**
	 * Hidden 500 ms after a non-silent download or install completes, when set.
	 */
	private ImageView appNeedInstallMarkView;

	private ImageView appNewMarkView;

	/**
	 * Hidden when a launch starts, when update info arrives, and when an install completes or
	 * fails.
	 */
	private ProgressBar loadingView;

	/**
	 * Overwritten each time getOnAPPUpgradeListener builds a listener, so it holds only the most
	 * recent one.
	 */
	private AppCenterManager.OnAPPUpgradeListener onAPPUpgradeListener;

	public void setAppNeedInstallMarkView(ImageView appNeedInstallMarkView) {
		this.appNeedInstallMarkView = appNeedInstallMarkView;
	}

	public void setAppNewMarkView(ImageView appNewMarkView) {
		this.appNewMarkView = appNewMarkView;
	}

	public void setLoadingView(ProgressBar loadingView) {
		this.loadingView = loadingView;
	}

	/**
	 * Does nothing while no loading view has been set.
	 */
	public void setLoadingViewVisibility(int visibility) {
		if (loadingView != null) {
			loadingView.setVisibility(visibility);
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setAdapter(AppCenterRecyclerviewAdapter adapter) {
		this.recyclerviewAdapter = adapter;
	}

	/**
	 * Set by downloadWebUpgradeFile to the smart or full URL, and read in onStart to pass to the
	 * loading activity during silent installs. It is shared by all launches, so the latest web
	 * download decides its value.
	 */
	private String currentDownloadUrl;

	public static AppcenterLaunchHelper getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new AppcenterLaunchHelper();
			}
		}
		return instance;
	}

	/**
	 * Returns the field itself, not a copy.
	 */
	public List<String> getInstallingApps() {
		return installingApps;
	}

	/**
	 * Records the app as loading unless its type is 2. It then hands the launch to
	 * AppCenterController with a fresh launch listener and an upgrade listener bound to this
	 * context, app and dialog flag.
	 */
	public void launch(final Context context, final AppInfo appInfo,
			final boolean showAlertDialog) {
		Objects.toString(context);

		if (appInfo.getType() != 2) {
			loadingAppIds.add(appInfo.getApp_id());
		}

		AppCenterController.getInstance().launch(context, appInfo, getOnAPPLaunchListener(),
				getOnAPPUpgradeListener(context, appInfo, showAlertDialog), null);
	}

	/**
	 * Only onStart acts, by hiding the loading view. The other callbacks are empty or return
	 * false.
	 */
	private AppCenterManager.OnAPPLaunchListener getOnAPPLaunchListener() {
		return new AppCenterManager.OnAPPLaunchListener() {

			@Override
			public void onStart() {
				setLoadingViewVisibility(View.GONE);
			}

			@Override
			public void onStartFail() {
			}

			@Override
			public void handleIntent(Intent intent) {
			}

			@Override
			public boolean handleInstall() {
				return false;
			}

			@Override
			public boolean handleUpgrade() {
				return false;
			}
		};
	}

	/**
	 * Each call builds a new listener with its own throttling counters, silent flag and file size,
	 * so parallel launches of different apps keep separate progress state.
	 */
	private AppCenterManager.OnAPPUpgradeListener getOnAPPUpgradeListener(final Context context, final AppInfo appInfo,
			final boolean showAlertDialog) {

		onAPPUpgradeListener = new AppCenterManager.OnAPPUpgradeListener() {

			// The progress value and time of the last progress update sent to
			// AppCenterDownloadManager, used to throttle updates.
			private int lastReportProgress = 0;

			private long lastReportProgressTime = 0L;

			// Assigned only in the type 3 branch. For type 1 apps it stays false, so later
			// callbacks take their non-silent paths.
			boolean isSilent = false;

			// Size chosen in the type 3 branch. Passed to the loading activity in onStart when
			// silent.
			long fileSize = 0;

			@Override
			public void onGetUpdateInfoSuccess(AppUpgradeInfo upgradeInfo) {

				MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess]");

				setLoadingViewVisibility(View.GONE);

				if (upgradeInfo != null) {
					MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] ", "[onGetUpdateInfoSuccess]upgradeInfo:" + upgradeInfo.toString());
				}

				if (upgradeInfo == null) {
					MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] upgrade is empty!");
					return;
				}

				MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] ", "showAlertDialog:" + showAlertDialog);

				MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] ", "appInfo.getType():" + appInfo.getType());

				if (appInfo.getType() == 3) {
					final AppCenterManager.OnAPPUpgradeListener upgradeListener = this;
					// Both preferences are read on every update. With the default limit of 0, the
					// size check at the Wi-Fi test never passes for a non-negative size, so only a
					// connected Wi-Fi network skips the limit.
					isSilent = PreferenceHelper.getBoolean(context, "mx_app_loading_is_silent", false);
					long warnDialogLimit = PreferenceHelper.getLong(context, "mx_app_loading_warn_dialog_limit", 0);
					// The smart size is used only when smart upgrade is on and a zip named after
					// the current version code exists. For example, version 5 looks for "5.zip" in
					// the app path. downloadWebUpgradeFile applies the same rule when it picks the
					// URL, so the size and the URL match.
					if (upgradeInfo.isSmartUpgrade()) {
						int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
						String lastFileSuffixPath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator
								+ currentVersion + ".zip";
						File lastFile = new File(lastFileSuffixPath);
						if (lastFile.exists()) {
							fileSize = upgradeInfo.getSmart_size();
						} else {
							fileSize = upgradeInfo.getSize();
						}
					} else {
						fileSize = upgradeInfo.getSize();
					}
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// Looks up the Wi-Fi network only. Mobile data is judged only through the size
					// limit below.
					NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					// With no network at all, shows a toast and stops. Nothing is downloaded and
					// no dialog appears.
					if(WBSysUtils.isNetworkConnected(context)){
						// Goes on without the size warning when Wi-Fi is connected or when the
						// limit is larger than the file. For example, a limit of 10,000,000 and a
						// file of 4,000,000 pass on mobile data.
						if ((networkInfo != null && networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
								|| warnDialogLimit > fileSize) {
							// The silent preference or a caller that asked for no dialog leads to
							// a direct download.
							if (isSilent || !showAlertDialog) {
								MXLog.log("apps", "[AppcenterLaunchHelper] slient install or show alert dialog false");
								downloadWebUpgradeFile(context, upgradeInfo, this);
							} else {
								if (!appInfo.isHidden()) {
									// The dialog is posted to the context's main looper so it is
									// built on the UI thread, whatever thread delivers this
									// callback.
									new Handler(context.getMainLooper()).post(new Runnable() {

										@Override
										public void run() {
											MXLog.log("apps", "[AppcenterLaunchHelper] appInfo is not hidden and show upgrade dialog");
											showWebUpgradeDialog(context, upgradeInfo, upgradeListener, appInfo,
													getOnAPPLaunchListener());

										}
									});
								} else {
									// 如果隐藏应用，点击之后先去下载，不用弹窗提示
									MXLog.log("apps", "[AppcenterLaunchHelper] appInfo is  hidden and show download web page");
									downloadWebUpgradeFile(context, upgradeInfo, this);
								}
							}
						} else {
							// Over the limit and not on Wi-Fi, a visible app always gets the
							// dialog, even when the silent preference is set or showAlertDialog is
							// false.
							if (!appInfo.isHidden()) {
								new Handler(context.getMainLooper()).post(new Runnable() {

									@Override
									public void run() {
										MXLog.log("apps", "[AppcenterLaunchHelper] fileSize more than limit and show upgrade dialog");
										showWebUpgradeDialog(context, upgradeInfo, upgradeListener, appInfo,
												getOnAPPLaunchListener());

									}
								});
							} else {
								// 如果隐藏应用，点击之后先去下载，不用弹窗提示
								MXLog.log("apps", "[AppcenterLaunchHelper] app is hidden and need download");
								downloadWebUpgradeFile(context, upgradeInfo, this);
							}
						}
					}else {
						WBSysUtils.toast(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
					}


				} else if (appInfo.getType() == 1) {
					// packageInfo is null when the package is not installed, and the version check
					// below handles that case.
					PackageInfo packageInfo = WBSysUtils.getPackageInfo(context, appInfo.getPackage_name());
					final AppCenterManager.OnAPPUpgradeListener upgradeListener = this;
					appInfo.getPackage_name();

					if (showAlertDialog) {
						MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] show alert dialog");

						// Stops without a dialog when the installed version is the same or newer;
						// for example, installed 12 and offered 12 returns here. The no-dialog
						// branch below downloads without this check.
						if (packageInfo != null && packageInfo.versionCode >= appInfo.getVersion_code()) {
							MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] current version is bigger and return!");
							return;
						} else {
							new Handler(context.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] showUpgradeDialog");
									showUpgradeDialog(context, upgradeInfo, packageInfo, appInfo, upgradeListener);
								}
							});
						}

					} else {
						MXLog.log("apps", "[AppcenterLaunchHelper][onGetUpdateInfoSuccess] download file");
						downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, this);
					}
				}
			}

			@Override
			public void onStart(final String fileSavePath) {
				installingApps.add(appInfo.getApp_id());
				SmartWebUpgradeHelper.installingApps.put(appInfo.getApp_id(), true);
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A silent install opens the loading activity with the size and URL chosen
						// earlier. Otherwise the visible progress starts at 0%.
						if (isSilent) {
							MXLog.log("apps", "[AppcenterLaunchHelper] app loading config slient to launch app");
							MXAppLoadingActivity.launch(context, appInfo, fileSize, FileUtils.formatSize(fileSize), currentDownloadUrl);
						} else {
							MXLog.log("apps", "[AppcenterLaunchHelper] app loading config not slient to launch app");
							AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(),
									"0%");
						}
					}
				});
			}

			@Override
			public void onStartInstall(String fileSavePath) {

			}

			@Override
			public void onProgressUpdate(final int progress, final String fileSavePath) {
				if (!isSilent) {
					Date d = new Date();
					if (progress - lastReportProgress > 2 && d.getTime() - lastReportProgressTime > 500) {
						lastReportProgressTime = d.getTime();
						lastReportProgress = progress;
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String progressShow;
								// Values outside 0 to 100 are shown as "0%".
								if (progress >= 0 && progress <= 100) {
									progressShow = progress + "%";
								} else {
									progressShow = "0%";
								}
								AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(),
										progressShow);
							}
						});
					}
				}
				// The loading listener gets every progress value, without throttling and in silent
				// mode too.
				AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance().getAppCenterManager()
						.getOnAppLoadingListener();
				if (onAppLoadingListener != null) {
					onAppLoadingListener.onProgress(appInfo.getApp_id(), progress);
				}
			}

			@Override
			public void onInstallComplete(String fileSavePath) {
				removeLoadingAppID(appInfo.getApp_id());
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setLoadingViewVisibility(View.GONE);
						new Handler(context.getMainLooper()).postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!isSilent) {
									if (appNewMarkView != null) {
										appNewMarkView.setVisibility(View.GONE);
									}
									if (appNeedInstallMarkView != null) {
										appNeedInstallMarkView.setVisibility(View.GONE);
									}
									AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());

								}

								// Without a current user and identity, the rest is skipped: the
								// app list is not reloaded, the id stays in installingApps and the
								// adapters are not notified.
								UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
								if (currentUser == null || currentUser.getCurrentIdentity() == null) {
									return;
								}
								// Reloads the current identity's app list and updates its config
								// before initialising the installed app.
								List<AppInfo> appList = AppCenterController.getInstance().loadAppList(context,
										currentUser.getCurrentIdentity().getId());
								AppCenterController.getInstance().updateAppconfigByApps(context, appList);
								AppCenterController.getInstance().handleAppInit(context, appInfo);
								if (installingApps.contains(appInfo.getApp_id())) {
									installingApps.remove(appInfo.getApp_id());
								}

								if (isSilent) {
									AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance()
											.getAppCenterManager().getOnAppLoadingListener();
									if (onAppLoadingListener != null) {
										onAppLoadingListener.onFinish();
									}
									// Relaunches, passing 1302, only while onStart's map entry is
									// still true. The relaunch builds a new upgrade listener,
									// which replaces onAPPUpgradeListener.
									if (SmartWebUpgradeHelper.installingApps.get(appInfo.getApp_id()) != null
											&& SmartWebUpgradeHelper.installingApps.get(appInfo.getApp_id())) {
										AppCenterController.getInstance().launch(context, appInfo, 1302, getOnAPPLaunchListener(),getOnAPPUpgradeListener(context, appInfo, showAlertDialog), null);
									}
								} else {
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Notifies whichever adapters are set so the list
											// shows the new install state.
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											if (recyclerviewAdapter != null) {
												recyclerviewAdapter.notifyDataSetChanged();
											}
										}
									});

								}
							}
						}, 500);
					}
				});

			}

			@Override
			public void onUpdateFail(String fileSavePath, MXError error) {
				removeLoadingAppID(appInfo.getApp_id());
				setLoadingViewVisibility(View.GONE);
				if (installingApps.contains(appInfo.getApp_id())) {
					installingApps.remove(appInfo.getApp_id());
				}

				AppCenterDownloadManager.getInstance().removeDownloadingApps(appInfo.getApp_id());
				// Silent failures finish the loading listener and clear the relaunch flag, so
				// onInstallComplete cannot relaunch this app.
				if (isSilent) {
					AppCenterManager.OnAppLoadingListener onAppLoadingListener = MXUIEngine.getInstance().getAppCenterManager()
							.getOnAppLoadingListener();
					if (onAppLoadingListener != null) {
						onAppLoadingListener.onFinish();
					}
					SmartWebUpgradeHelper.installingApps.remove(appInfo.getApp_id());
					if (error != null && error.getErrorCode() == 422) {
						WBSysUtils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
					} else {
						WBSysUtils.toast(context,
								context.getResources().getString(R.string.mx_app_store_upgrade_fail),
								Toast.LENGTH_SHORT);
					}

				} else {
					// With a 422 error the visible progress is stopped. With other errors it is
					// left showing the failure text.
					if (error != null && error.getErrorCode() == 422) {
						AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
						WBSysUtils.toast(context, error.getMessage(), Toast.LENGTH_SHORT);
					} else {
						AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(),
								context.getString(R.string.mx_tip_fail));
						WBSysUtils.toast(context,
								context.getResources().getString(R.string.mx_app_store_upgrade_fail),
								Toast.LENGTH_SHORT);
					}
				}

			}

			@Override
			public void onDownloadComplete(final String fileSavePath) {
				AppCenterDownloadManager.getInstance().removeDownloadingApps(appInfo.getApp_id());
				if (!isSilent) {
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setLoadingViewVisibility(View.GONE);
							AppCenterDownloadManager.getInstance().updateProgress(context, appInfo.getApp_id(),
									context.getString(R.string.mx_tip_complete));
							
							new Handler(context.getMainLooper()).postDelayed(new Runnable() {

								@Override
								public void run() {
									if (appNewMarkView != null) {
										appNewMarkView.setVisibility(View.GONE);
									}
									if (appNeedInstallMarkView != null) {
										appNeedInstallMarkView.setVisibility(View.GONE);
									}
									AppCenterDownloadManager.getInstance().stopProgress(context, appInfo.getApp_id());
								}
							}, 500);
							
						}
					});
				}

			}
		};

		return onAPPUpgradeListener;
	}

	/**
	 * Starts the package download with the given listener, then registers the app as downloading
	 * in AppCenterDownloadManager.
	 */
	private void downloadUpgradeFile(Context context, AppUpgradeInfo upgradeInfo, AppInfo item, PackageInfo packageInfo,
			AppCenterManager.OnAPPUpgradeListener listener) {

		NativeAppUpgradeHelper superFileDownloader = new NativeAppUpgradeHelper(context, upgradeInfo, item);
		superFileDownloader.downloadPackage(false, listener);
		AppCenterDownloadManager.getInstance().addDownloadingApps(item.getApp_id());
	}

	/**
	 * Builds the path of the local zip for the installed version, which SmartWebUpgradeHelper
	 * receives. Uses the smart URL only if smart upgrade is on and that zip exists, otherwise the
	 * full upgrade URL. currentDownloadUrl is assigned before downloadPackage is called.
	 */
	private void downloadWebUpgradeFile(Context context, AppUpgradeInfo upgradeInfo, AppCenterManager.OnAPPUpgradeListener listener) {

		String appId = upgradeInfo.getApp_id();
		int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appId);
		MXLog.log("apps", "[AppcenterLaunchHelper][downloadWebUpgradeFile] currentVersion is {} ", String.valueOf(currentVersion));
		String lastFileSuffixPath = AppcenterUtils.getAppPath(appId) + File.separator + currentVersion + ".zip";
		MXLog.log("apps", "[AppcenterLaunchHelper][downloadWebUpgradeFile] last upgrade file path is {} ", lastFileSuffixPath);
		SmartWebUpgradeHelper helper = new SmartWebUpgradeHelper(context, upgradeInfo, lastFileSuffixPath, false);

		File lastFileSuffixFile = new File(lastFileSuffixPath);
		if (upgradeInfo.isSmartUpgrade() && lastFileSuffixFile.exists()) {
			currentDownloadUrl = upgradeInfo.getSmart_url();
			MXLog.log("apps", "[AppcenterLaunchHelper][downloadWebUpgradeFile] smart upgrade and last upgrade file path exist {}", this.currentDownloadUrl);
		} else {
			currentDownloadUrl = upgradeInfo.getUpgrade_url();
			MXLog.log("apps", "[AppcenterLaunchHelper][downloadWebUpgradeFile] last upgrade file path not exist {}", this.currentDownloadUrl);
		}

		helper.downloadPackage(false, listener);

	}

	/**
	 * Dismissing the dialog by cancel clears the loading id. The size shown follows the same
	 * smart-or-full rule as onGetUpdateInfoSuccess.
	 */
	private void showWebUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo,
			final AppCenterManager.OnAPPUpgradeListener listener, final AppInfo appInfo, final AppCenterManager.OnAPPLaunchListener launchlistener) {
		Objects.toString(context);
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				removeLoadingAppID(appInfo.getApp_id());
			}
		});
		String description = upgradeInfo.getDescription();
		long fileSize = 0;
		if (upgradeInfo.isSmartUpgrade()) {
			int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
			String lastFileSuffixPath = AppcenterUtils.getAppPath(appInfo.getApp_id()) + File.separator + currentVersion
					+ ".zip";
			File lastFile = new File(lastFileSuffixPath);
			if (lastFile.exists()) {
				fileSize = upgradeInfo.getSmart_size();
			} else {
				fileSize = upgradeInfo.getSize();
			}
		} else {
			fileSize = upgradeInfo.getSize();
		}
		String size = FileUtils.formatSize(fileSize);
		int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
		String message = AppcenterUtils.handleDescription(context, currentVersion, description, size,
				upgradeInfo.getVersion());
		String btn_name = "";
		// A positive installed version code gets the upgrade label. Otherwise the OK label is
		// used.
		if (currentVersion > 0) {
			btn_name = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
		} else {
			btn_name = context.getResources().getString(R.string.mx_ok);
		}
		builder.setMessage(message);
		// For a mandatory upgrade, the negative button only cancels and gives no way to open the
		// installed version.
		if (upgradeInfo.isMandatoryUpgrade()) {
			builder.setPositiveButton(btn_name, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadWebUpgradeFile(context, upgradeInfo, listener);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeLoadingAppID(appInfo.getApp_id());
					dialog.dismiss();
				}
			});
		} else {
			builder.setPositiveButton(btn_name, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadWebUpgradeFile(context, upgradeInfo, listener);
					dialog.dismiss();
				}
			});
			// For an optional upgrade with the plugin installed, the negative button launches the
			// current version through the engine's AppCenterManager instead of cancelling.
			if (AppcenterUtils.isPluginAppInstalled(context, upgradeInfo.getApp_id())) {
				builder.setNegativeButton(context.getResources().getString(
						R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MXUIEngine.getInstance().getAppCenterManager().launchPluginApp(context, appInfo, null, launchlistener, true);
					}
				});
			} else {
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeLoadingAppID(appInfo.getApp_id());
						dialog.dismiss();
					}
				});
			}
		}
		// Failures while creating or showing the dialog are printed and swallowed, so they do not
		// reach the caller.
		try {
			Dialog dialog = builder.create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same dialog layout as showWebUpgradeDialog, but the positive button picks the download by
	 * app type. Types other than 1 and 3 download nothing.
	 */
	private void showUpgradeDialog(final Context context, final AppUpgradeInfo upgradeInfo,
			final PackageInfo packageInfo, final AppInfo appInfo, final AppCenterManager.OnAPPUpgradeListener listener) {
		Objects.toString(context);
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				removeLoadingAppID(appInfo.getApp_id());
			}
		});
		String description = upgradeInfo.getDescription();
		// Unlike the web dialog, the smart size is shown whenever smart upgrade is on, without
		// checking for a local zip.
		String size = FileUtils.formatSize(
				upgradeInfo.isSmartUpgrade() ? upgradeInfo.getSmart_size() : upgradeInfo.getSize());
		int currentVersion = AppcenterUtils.getAPPVsrsionCode(context, appInfo.getApp_id());
		String message = AppcenterUtils.handleDescription(context, currentVersion, description, size,
				upgradeInfo.getVersion());
		String btn_name = "";
		if (currentVersion > 0) {
			btn_name = context.getResources().getString(R.string.mx_app_store_app_upgrade_dialog_btn_upgrade);
		} else {
			btn_name = context.getResources().getString(R.string.mx_ok);
		}
		builder.setMessage(message);
		if (upgradeInfo.isMandatoryUpgrade()) { // 必须升级
			builder.setPositiveButton(btn_name, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (appInfo.getType() == 3) {
						downloadWebUpgradeFile(context, upgradeInfo, listener);
					} else if (appInfo.getType() == 1) {
						downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, listener);
					}
				}
			});
			builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeLoadingAppID(appInfo.getApp_id());
					dialog.dismiss();
				}
			});
		} else { // 不是必须升级
			// Checked once, when the dialog is built.
			final boolean isAppAvilible = WBSysUtils.isAppAvilible(context, appInfo.getPackage_name());
			builder.setPositiveButton(btn_name, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (appInfo.getType() == 3) {
						downloadWebUpgradeFile(context, upgradeInfo, listener);
					} else if (appInfo.getType() == 1) {
						downloadUpgradeFile(context, upgradeInfo, appInfo, packageInfo, listener);
					}
				}
			});
			if (isAppAvilible) {
				builder.setNegativeButton(context.getResources().getString(
						R.string.mx_app_store_app_upgrade_dialog_btn_forth_launch),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// A failed launch becomes a launch-failure toast instead of an
								// exception. This launch passes 1302 and no listeners.
								try {
									AppCenterController.getInstance().launch(context, appInfo, 1302, null, null, null);
								} catch (Exception e) {
									WBSysUtils.toast(context,
											context.getResources().getString(R.string.mx_app_store_app_launch_fail),
											Toast.LENGTH_SHORT);
								}
							}
						});
			} else {
				builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeLoadingAppID(appInfo.getApp_id());
						dialog.dismiss();
					}
				});
			}
		}
		try {
			Dialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the id from installingApps, not loadingAppIds. A null or empty id is ignored.
	 */
	public void removeFromLoadingApps(String app_id) {
		if (TextUtils.isEmpty(app_id)) {
			return;
		}
		installingApps.remove(app_id);
	}

	public boolean loadingAppContain(String appID) {
		return loadingAppIds.contains(appID);
	}

	/**
	 * Removes one copy of the id. An id that is not present is ignored.
	 */
	public void removeLoadingAppID(String appID) {
		if (loadingAppIds.contains(appID)) {
			loadingAppIds.remove(appID);
		}
	}

	/**
	 * Like the three-argument launch, but it first sets the scenario id 1302 on the caller's
	 * AppInfo object, which changes that object.
	 */
	public void launch(Context context, AppInfo appInfo, boolean flag,boolean showAlertDialog) {
		 		Objects.toString(context);
		 		if (appInfo.getType() != 2) {
		 			loadingAppIds.add(appInfo.getApp_id());
		 		}
		 		
		 		appInfo.setScenario_id(1302);
		 		AppCenterController.getInstance().launch(context, appInfo, getOnAPPLaunchListener(),getOnAPPUpgradeListener(context, appInfo, showAlertDialog), null);
		 	}
}
