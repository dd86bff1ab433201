/*
 * Launches an app-center entry that is a native Android app. It records a start event, then
 * compares the installed versionCode (0 when the package is absent) with the entry's. The launch
 * listener may take over install or upgrade handling. Otherwise, with an upgrade listener and a
 * missing or older app, upgrade info is fetched and either a local APK is installed or the info is
 * handed to the listener. In every other case the password hook runs, or the app starts through an
 * explicit intent carrying SSO token extras, with the token fetched from the service when none is
 * cached.
 */
package com.welbefen.kit.ui.appcenter.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.AppUpgradeInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.AppCenterManager.OnAPPLaunchListener;
import com.welbefen.kit.ui.appcenter.AppCenterManager.OnAPPUpgradeListener;
import com.welbefen.kit.ui.appcenter.AppCenterManager.OnPasswordVerityListener;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

public class NativeAppLauncher implements AppLauncher {

	/**
	 * This overload performs no action.
	 */
	@Override
	public void launch(Context context, AppInfo appInfo) {

	}

	@Override
	public void launch(Context context, AppInfo appInfo, OnAPPLaunchListener onLaunchListener,
			OnAPPUpgradeListener onUpgradeListener, String data) {
		// This overload passes no data and no password listener, so the launch carries no mx_data
		// extra.
		launchAndroidApp(context, appInfo, onUpgradeListener, onLaunchListener, null, null);
	}

	@Override
	public void launch(Context context, AppInfo appInfo, OnAPPLaunchListener onLaunchListener,
			OnAPPUpgradeListener onUpgradeListener, String data, OnPasswordVerityListener onPasswordVerityListener) {
		launchAndroidApp(context, appInfo, onUpgradeListener, onLaunchListener, data, onPasswordVerityListener);

	}

	private void launchAndroidApp(final Context context, final AppInfo appInfo,
			final OnAPPUpgradeListener onUpgradeListener, OnAPPLaunchListener onLaunchListener, final String data,
			final OnPasswordVerityListener onPasswordVerityListener) {

		EventRecordHelper.getInstance().addMiniAppStartEvent(context, appInfo, appInfo.getScenario_id());

		boolean isInstallApp = false;
		boolean isUpgradeApp = false;
		int currentVersionCode = 0;
		PackageInfo packageInfo = WBSysUtils.getPackageInfo(context, appInfo.getPackage_name());
		if (packageInfo != null) {
			currentVersionCode = packageInfo.versionCode;
			MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] current version code is {} ",
					String.valueOf(currentVersionCode));
		} else {
			MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] get packageInfo failed");
		}
		// A missing package gives version 0, so it counts as both an install and an upgrade when
		// the entry's code is positive. For example, installed 5 against entry 7 is an upgrade
		// only.
		if (currentVersionCode == 0) {
			isInstallApp = true;
		}

		if (currentVersionCode < appInfo.getVersion_code()) {
			isUpgradeApp = true;
		}
		MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] install status {} and upgrade status {} ",
				isInstallApp, isUpgradeApp);

		// Install is checked before upgrade; a listener returning true takes over and nothing else
		// happens.
		if (onLaunchListener != null && isInstallApp && onLaunchListener.handleInstall()) {
			MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] handleInstall and return!");
			return;
		}
		if (onLaunchListener != null && isUpgradeApp && onLaunchListener.handleUpgrade()) {
			MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] handleUpgrade and return!");
			return;
		}

		// Without an upgrade listener, a missing or older app still reaches the launch path, where
		// launchApp stops if the package is unavailable.
		if (onUpgradeListener != null && (isInstallApp || isUpgradeApp)) {
			AppCenterService appCenterService = new AppCenterService();
			WBViewCallBack upgradeCallBack = new WBViewCallBack(context) {
				@Override
				public void success(Object o) {
					// Checked again when the info arrives, because the installed version may
					// already meet the entry's code.
					PackageInfo packageInfo = WBSysUtils.getPackageInfo(context, appInfo.getPackage_name());
					if (packageInfo != null && packageInfo.versionCode >= appInfo.getVersion_code()) {
						MXLog.log("apps",
								"[NativeAppLauncher][launchAndroidApp] current app version is bigger and return!");
						return;
					}
					AppUpgradeInfo appUpgradeInfo = (AppUpgradeInfo) o;

					// Built as the install root, then the app id, a separator, the upgrade's
					// version code and ".apk"; app id 42 and version 7 give 42/7.apk under the
					// root.
					String upgradeApkPath = AppcenterUtils.getAndroidAppInstallRoot() + appInfo.getApp_id()
							+ File.separator + appUpgradeInfo.getVersion_code() + ".apk";
					MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] upgradeApkPath filePath {} ",
							upgradeApkPath);

					if (new File(upgradeApkPath).exists()) {
						MXLog.log("apps",
								"[NativeAppLauncher][launchAndroidApp] upgradeApkPath filePath is exist and ready to install");
						WBSysUtils.installApk(this.mContext, upgradeApkPath);
						AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());
						// Null tells the listener the APK was found locally and install has begun;
						// otherwise it receives the fetched upgrade info.
						onUpgradeListener.onGetUpdateInfoSuccess(null);
					} else {
						MXLog.log("apps", "[NativeAppLauncher][launchAndroidApp] upgradeApkPath not found");
						onUpgradeListener.onGetUpdateInfoSuccess(appUpgradeInfo);
					}
				}

				@Override
				public void failure(MXError error) {
					onUpgradeListener.onUpdateFail(appInfo.getApp_id(), error);
				}
			};
			appCenterService.getAppUpgradeInfo(appInfo.getUpgrade_info_url(), currentVersionCode, upgradeCallBack);
		} else {
			// The password hook takes precedence and launchApp is not called here; the listener
			// handles what follows.
			if (onPasswordVerityListener != null) {
				onPasswordVerityListener.onHandleVerity();
			} else if (onLaunchListener != null) {
				onLaunchListener.onStart();
				launchApp(context, appInfo, data, onLaunchListener);
			} else {
				launchApp(context, appInfo, data, onLaunchListener);
			}
		}
	}

	private void launchApp(final Context context, final AppInfo appInfo, final String data,
			OnAPPLaunchListener onLaunchListener) {
		// The loading marker is cleared before any early return below.
		AppcenterLaunchHelper.getInstance().removeLoadingAppID(appInfo.getApp_id());

		String appPackageName = appInfo.getPackage_name();
		String launcherClass = appInfo.getAndroid_launcher();

		if (TextUtils.isEmpty(appPackageName) || TextUtils.isEmpty(launcherClass)) {
			return;

		} else if (!WBSysUtils.isAppAvilible(context, appPackageName)) {
			return;
		}

		// ".Main" becomes "pkg.Main" and "Main" becomes "pkg.Main"; a name already containing a
		// dot is kept as it is.
		if (launcherClass.startsWith(".")) {
			launcherClass = appPackageName + launcherClass;
		} else {
			if (!launcherClass.contains(".")) {
				launcherClass = appPackageName + "." + launcherClass;
			}
		}

		final Intent intent = new Intent();
		// NEW_TASK allows starting from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(appPackageName, launcherClass));

		if (onLaunchListener != null) {
			// The listener can adjust the intent before the extras are added.
			onLaunchListener.handleIntent(intent);
		}

		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		// Without a current user the app is not started.
		if (user == null) {
			return;
		} else {

			int userCurrentNetID = user.getCurrentIdentity().getId();

			// The cached token is keyed by the current identity id and the app id. When present,
			// the launch happens at once on this thread.
			String fetchToken = MXCacheManager.getInstance().getCachedAppSSOToken(userCurrentNetID, appInfo.getApp_id());
			if (!TextUtils.isEmpty(fetchToken)) {
				intent.putExtra("mx_sso_token", fetchToken);
				intent.putExtra("mx_app_id", appInfo.getApp_id());
				UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
				if (userAccount != null && userAccount.getCurrentIdentity() != null) {
					intent.putExtra("mx_login_name", userAccount.getLogin_name());
				}

				if (!TextUtils.isEmpty(data)) {
					intent.putExtra("mx_data", data);
				}
				AppCenterService appCenterService = new AppCenterService();
				appCenterService.logAppLaunch(context, appInfo.getOid());
				context.startActivity(intent);
			} else {

				AppCenterService appCenterService = new AppCenterService();
				// With no cached token, one is fetched and the launch runs in the callback; the
				// intent starts even if the fetched token is empty. Here a launch exception is
				// logged and shown as a toast.
				appCenterService.getAppSSOToken(appInfo.getApp_id(), new WBViewCallBack(context) {
					@Override
					public void success(Object o) {
						String fetchToken = (String) o;
						if (!TextUtils.isEmpty(fetchToken)) {
							intent.putExtra("mx_sso_token", fetchToken);
						}
						UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
						if (userAccount != null && userAccount.getCurrentIdentity() != null) {
							intent.putExtra("mx_login_name", userAccount.getLogin_name());
						}
						intent.putExtra("mx_app_id", appInfo.getApp_id());
						if (!TextUtils.isEmpty(data)) {
							intent.putExtra("mx_data", data);
						}
						AppCenterService appCenterService = new AppCenterService();
						appCenterService.logAppLaunch(context, appInfo.getOid());
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							MXLog.e("mx_app_warning", e);
							WBSysUtils.toast(context,
									context.getResources().getString(R.string.mx_app_store_app_launch_fail),
									Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}
	}

}
