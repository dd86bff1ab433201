/*
 * Lets the user turn a call-reminder feature on or off and download a contacts database for the
 * current identity. Turning the feature on goes through four phone permissions, then the overlay
 * permission, and only then saves the enabled flag and asks the server for a newer data version.
 * The server reply decides between a "downloaded" view and an "update available" view. A download
 * click requests storage permission, checks the network, then starts the download. On completion
 * the file's MD5 is checked, the file is copied over the local database, and its version, date and
 * size are stored. The callbacks share the fields updateInfo, fileName and downloadState.
 */
package com.welbefen.kit.internal.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.permission.listener.AppPermissionListener;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.ContactCallStore;
import unnamed.ContactService;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.FileUtils2;
import unnamed.Md5Utils;

public class ContactsConfigActivity extends BaseActivity {
	private MXThemeSwitch callRemindSwitch;
	private LinearLayout downloadContainer;
	private TextView downloadText;
	/**
	 * Server reply from checkContactsVersion, set only in loadUpdateInfo's success callback. It
	 * stays null until then, and the download path reads its url, size, version and md5.
	 */
	private ContactsDataUpdateInfo updateInfo;
	/**
	 * Name of the copied database in the app cache, set in onCreate as "LOCALCONTACT_" + identity
	 * id + ".db". For identity id 42 this gives "LOCALCONTACT_42.db".
	 */
	private String localDbFileName;
	/**
	 * Download name, built as localDbFileName plus the server version in showUpdateState, for
	 * example "LOCALCONTACT_42.db7". The partial file is this name with ".tmp" appended.
	 */
	private String fileName;
	private ProgressBar downloadProgressBar;
	private TextView dataSizeView;
	private TextView updateDateText;
	private TextView downloadProgressText;
	private ProgressBar firstLoadingBar;
	private ContactService contactsApi = null;

	/**
	 * Codes for downloadState. Its initial value 0 matches none of them, so getFileStatus asks
	 * DownloadManager until showUpdateState sets stateIdle.
	 */
	private int stateFailed = 99;
	private int stateIdle = 100;
	private int stateDownloading = 101;
	private int stateDownloaded = 102;

	private int downloadState = 0;
	public static final String DOWNLOAD_CONTACT_TAG = "download_contact";

	private PermissionRequest permissionRequest;
	/**
	 * Set when the user asks to enable the feature. onResume consumes it once so the overlay step
	 * can run after the user comes back from a permission screen.
	 */
	private boolean awaitingOverlayPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactsApi = new ContactService();
		// Built from the current identity so each identity keeps its own database file.
		localDbFileName = "LOCALCONTACT_"
				+ MXCacheManager.getInstance().getCurrentUser()
						.getCurrentIdentity().getId() + ".db";
		initView();

		// The server is only queried when the stored flag for this identity is already on.
		if (MXPreferenceEngine.getInstance(this).isCallRemindEnable(
				MXCacheManager.getInstance().getCurrentUser()
						.getCurrentIdentity().getId())) {
			loadUpdateInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		setContentView(R.layout.mx_activity_contacts_config);
		((TextView) findViewById(R.id.title_name))
				.setText(R.string.mx_settings_contacts_call_remind_tittle);
		permissionRequest = new PermissionRequest(this);
		ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.callRemindSwitch = (MXThemeSwitch) findViewById(R.id.call_remind_state);
		// The switch's initial state comes from the stored flag, and the download area's
		// visibility mirrors that state.
		final boolean isRemind = MXPreferenceEngine
				.getInstance(ContactsConfigActivity.this)
				.isCallRemindEnable(
						MXCacheManager.getInstance().getCurrentUser()
								.getCurrentIdentity().getId());
		callRemindSwitch.setChecked(isRemind);
		LinearLayout remindContianer = (LinearLayout) findViewById(R.id.call_remind_state_container);

		downloadContainer = (LinearLayout) findViewById(R.id.call_remind_download_container);
		if (isRemind) {
			downloadContainer.setVisibility(View.VISIBLE);
		} else {
			downloadContainer.setVisibility(View.GONE);
		}
		this.dataSizeView = (TextView) findViewById(R.id.contacts_data_size);
		this.downloadProgressText = (TextView) findViewById(R.id.contacts_downloading_progress);
		this.downloadText = (TextView) findViewById(R.id.call_remind_download);
		downloadProgressBar = (ProgressBar) findViewById(R.id.contacts_pb_download);
		this.updateDateText = (TextView) findViewById(R.id.call_remind_date);

		this.firstLoadingBar = (ProgressBar) findViewById(R.id.firstloading);

		remindContianer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the feature on does not check the switch here. The switch is checked
				// only after the overlay permission succeeds in applyOverlayPermission.
				boolean setChecked = !callRemindSwitch.isChecked();
				if (setChecked) {
					awaitingOverlayPermission = true;
					requestCallPermissions();
				} else {
					// Turning the feature off saves false, hides the download area and cancels any
					// running download by its url.
					MXPreferenceEngine
							.getInstance(ContactsConfigActivity.this)
							.saveCallRemindEnable(
									MXCacheManager.getInstance()
											.getCurrentUser()
											.getCurrentIdentity().getId(),
									false);
					downloadContainer.setVisibility(View.GONE);
					// 关闭通讯录业务，下载暂停
					if (updateInfo != null) {
						DownloadManager.getInstance(
								ContactsConfigActivity.this)
								.cancelDownload2(updateInfo.getFile_url());
					}
					callRemindSwitch.setChecked(setChecked);
				}
			}
		});
		// The switch itself ignores taps, so every change goes through the container's listener
		// above.
		callRemindSwitch.setClickable(false);
	}

	/**
	 * On overlay success the switch is checked, the enabled flag is saved, and the server check
	 * starts. This is the only path in this class that saves the flag as true.
	 */
	private void applyOverlayPermission() {
		FloatWindowManager.getInstance().applyOrShowFloatWindow(this,
				new AppPermissionListener() {
					@Override
					public void handleOverLaySuccess() {
						callRemindSwitch.setChecked(true);
						MXPreferenceEngine
								.getInstance(ContactsConfigActivity.this)
								.saveCallRemindEnable(
										MXCacheManager.getInstance()
												.getCurrentUser()
												.getCurrentIdentity().getId(),
										true);
						loadUpdateInfo();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the permission check, so this path runs at most once per
		// enable request, even when the check fails.
		if (awaitingOverlayPermission) {
			awaitingOverlayPermission = false;
			if (!FloatWindowManager.getInstance().checkPermission(this)) {
				return;
			}
			applyOverlayPermission();
		}
	}

	/**
	 * Granting all four permissions moves on to the overlay step. Denial clears the pending flag
	 * and unchecks the switch. A rationale request shows a dialog built from the denied
	 * permissions.
	 */
	private void requestCallPermissions() {
		String[] permissions = { Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.PROCESS_OUTGOING_CALLS,
				Manifest.permission.READ_CALL_LOG };

		PermissionListener callPermissionsListener = new PermissionListener() {

			@Override
			public void onGranted() {
				MXLog.log("mxdebug",
						"[ContactsConfigActivity][checkRequiredPermission]"
								+ "onGranted");
				applyOverlayPermission();
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				MXLog.log("mxdebug",
						"[ContactsConfigActivity][checkRequiredPermission]"
								+ "onDenied");
				awaitingOverlayPermission = false;
				callRemindSwitch.setChecked(false);
			}

			@Override
			public void onShouldShowRationale(List<String> deniedPermission) {
				MXLog.log("mxdebug",
						"[ContactsConfigActivity][checkRequiredPermission]"
								+ "onShouldShowRationale");
				// 显示对话框告诉用户为什么需要这个权限
				PermissionRequest.showDialog(ContactsConfigActivity.this,
						PermissionRequest.deniedPermissionToMsg(deniedPermission));
			}
		};
		permissionRequest.requestPermissions(permissions, callPermissionsListener);
	}

	/**
	 * Shows the loading bar and sends the stored data version to the server. A null result means
	 * nothing newer is available, so the downloaded state is shown.
	 */
	private void loadUpdateInfo() {
		firstLoadingBar.setVisibility(View.VISIBLE);
		String version = MXPreferenceEngine.getInstance(this)
				.getContactsDataVersion(
						MXCacheManager.getInstance().getCurrentUser()
								.getCurrentIdentity().getId());
		contactsApi.checkContactsVersion(version, new WBViewCallBack(this) {

			@Override
			public void failure(MXError error) {
				super.failure(error);
				firstLoadingBar.setVisibility(View.GONE);
				restoreDownloadView();
			}

			@Override
			public void success(Object object) {
				firstLoadingBar.setVisibility(View.GONE);
				if (object == null) {
					showDownloadedState();
				} else {
					updateInfo = (ContactsDataUpdateInfo) object;
					// The user may have turned the feature off while the request was in flight; in
					// that case the reply is kept but the view is left alone.
					if (!callRemindSwitch.isChecked()) {
						return;
					}

					// A missing url or a zero size means there is nothing usable to download. This
					// filter also keeps a zero size from reaching the percent division in
					// getPartialDownloadPercent.
					if (updateInfo.getFile_url() == null
							|| updateInfo.getFile_size() == 0) {
						restoreDownloadView();
					} else {
						// 显示有更新状态
						showUpdateState();
					}
				}
			}

		});
	}

	/**
	 * Shows the downloaded state when the feature is enabled for this identity, and hides the
	 * download area otherwise.
	 */
	private void restoreDownloadView() {
		// 根据是否下载过数据，进行状态显示
		if (MXPreferenceEngine.getInstance(this).isCallRemindEnable(
				MXCacheManager.getInstance().getCurrentUser()
						.getCurrentIdentity().getId())) {
			showDownloadedState();
		} else {
			downloadContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns how much of the partial ".tmp" file exists, as a percent of the server size. For
	 * example, 3,000,000 of 12,000,000 bytes gives 25. It needs fileName and updateInfo set first,
	 * which showUpdateState does.
	 */
	private int getPartialDownloadPercent() {
		File cacheFile = new File(MXKit.getInstance().getKitConfiguration()
				.getSdCardFolder()
				+ "/databases/", fileName + ".tmp");
		if (cacheFile.exists() && cacheFile.isFile()) {
			return (int) ((cacheFile.length() * 100) / updateInfo.getFile_size());
		}

		return 0;
	}

	/**
	 * A null or empty stored version means no database has been installed, so the area is hidden.
	 * Otherwise the bar is filled, the download button is hidden with its listener removed, and
	 * the stored size and date are shown.
	 */
	private void showDownloadedState() {
		final String localDataVersion = MXPreferenceEngine.getInstance(this)
				.getContactsDataVersion(
						MXCacheManager.getInstance().getCurrentUser()
								.getCurrentIdentity().getId());
		if (localDataVersion == null || "".equals(localDataVersion)) {
			downloadContainer.setVisibility(View.GONE);
			return;
		}
		downloadContainer.setVisibility(View.VISIBLE);
		downloadProgressBar.setProgress(100);
		downloadProgressText.setText(getResources().getString(
				R.string.mx_contact_download_down));
		this.downloadText.setVisibility(View.GONE);
		downloadText.setOnClickListener(null);
		final String updateDate = MXPreferenceEngine
				.getInstance(ContactsConfigActivity.this).getContactsDataDate(
						MXCacheManager.getInstance().getCurrentUser()
								.getCurrentIdentity().getId());
		final String dataSize = FileUtils2.formatFileSize(MXPreferenceEngine.getInstance(
				this).getContactsDataSize(
				MXCacheManager.getInstance().getCurrentUser()
						.getCurrentIdentity().getId()));
		this.dataSizeView.setText(getString(R.string.mx_contacts_db_size,
				dataSize));
		this.updateDateText.setVisibility(View.VISIBLE);
		this.updateDateText.setText(getString(
				R.string.mx_contacts_update_date, updateDate));
	}

	// 显示更新状态
	private void showUpdateState() {
		// fileName must be set before getPartialDownloadPercent reads the ".tmp" file.
		fileName = localDbFileName + updateInfo.getVersion();
		int percent = getPartialDownloadPercent();

		downloadContainer.setVisibility(View.VISIBLE);
		final String version = MXPreferenceEngine.getInstance(this)
				.getContactsDataVersion(
						MXCacheManager.getInstance().getCurrentUser()
								.getCurrentIdentity().getId());

		// With no partial file and a stored version, the view offers an update of existing data.
		// Otherwise it shows the partial percent, or the done text at 100, under a download label.
		if (percent == 0 && version != null) {
			this.downloadProgressText
					.setText(getString(R.string.mx_lable_contacts_download_update_package_exist));
			this.downloadText.setText(R.string.mx_update);
		} else {
			if (percent == 100) {
				this.downloadProgressText.setText(getResources().getString(R.string.mx_contact_download_down));
			} else {
				this.downloadProgressText.setText(percent + "%");
			}
			this.downloadText.setText(R.string.mx_button_download);
		}
		downloadProgressBar.setProgress(percent);
		String dataSize = FileUtils2.formatFileSize(updateInfo.getFile_size());
		this.dataSizeView.setText(getString(R.string.mx_contacts_db_size,
				String.valueOf(dataSize)));
		// Resetting to idle makes the next click resolve to UNDOWNLOAD in getFileStatus, so the
		// download starts.
		downloadState = stateIdle;
		setupDownloadClick();
	}

	/**
	 * The click listener is attached only while the feature is enabled.
	 */
	private void setupDownloadClick() {
		if (MXPreferenceEngine.getInstance(ContactsConfigActivity.this)
				.isCallRemindEnable(
						MXCacheManager.getInstance().getCurrentUser()
								.getCurrentIdentity().getId())) {
			this.downloadText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String writeExternalPermission = PermissionRequest.getWriteExternalStoragePermission();
					// A null permission name means no storage permission has to be requested, so
					// the download toggles at once. A denied request leaves everything unchanged.
					if (writeExternalPermission == null) {
						toggleDownload();
						return;
					}
					PermissionListener permissionListener = new PermissionListener() {
						@Override
						public void onGranted() {
							toggleDownload();
						}

						@Override
						public void onDenied(List<String> deniedPermissions) {

						}

						@Override
						public void onShouldShowRationale(List<String> deniedPermission) {
							PermissionRequest.showDialog(ContactsConfigActivity.this,
									PermissionRequest.deniedPermissionToMsg(deniedPermission));
						}
					};
					permissionRequest.requestPermissions(new String[]{writeExternalPermission}, permissionListener);
				}
			});
		}
	}

	private void toggleDownload() {
		// The FilePO carries the same name and url as the one given to DownloadManager, so its
		// status can be looked up.
		FilePO filePO = new FilePO();
		filePO.setName(fileName);
		filePO.setDownload_url(updateInfo.getFile_url());

		FileStatus status = getFileStatus(filePO, updateInfo);
		// UNDOWNLOAD starts a download and DOWNLOADING cancels it. Any other status does nothing.
		if (status == FileStatus.UNDOWNLOAD) {
			checkNetworkThenDownload();
		} else if (status == FileStatus.DOWNLOADING) {
			if (updateInfo != null) {
				DownloadManager.getInstance(ContactsConfigActivity.this)
						.cancelDownload2(updateInfo.getFile_url());
			}

			downloadText
					.setText(getString(R.string.mx_button_pause));
		}
	}

	private void checkNetworkThenDownload() {
		final ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo net = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isConnected = WBSysUtils.isNetworkConnected(this);
		// 是否是wifi
		boolean isWifi = net != null && net.isAvailable() && net.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
		// On a connection that is not Wi-Fi, the user must confirm first. Every other case starts
		// at once, including when WBSysUtils reports no connection.
		if (isConnected && !isWifi) {
			// 提示用户网络有风险
			showDownloadConfirmDialog();
			return;
		} else {
			startDownload();
		}

	}

	private void startDownload() {
		// From here on, getFileStatus asks DownloadManager instead of returning UNDOWNLOAD.
		downloadState = stateDownloading;
		final FilePO downloadPo = new FilePO();
		downloadPo.setDownload_url(updateInfo.getFile_url());
		downloadPo.setName(fileName);
		downloadPo.setListener(new DownloadListener2() {

			@Override
			public void start() {
				downloadPo.setStatus(FileStatus.DOWNLOADING);
			}

			@Override
			public void completed() {
				downloadPo.setStatus(FileStatus.DOWNLOADED);
                downloadState = stateDownloaded;

                // rom is the finished download in the SD card folder, and appRomFile is the
                // database file it will replace.
                File rom = new File(MXKit.getInstance()
                        .getKitConfiguration().getSdCardFolder() + "/databases/", fileName);

                File appRomFile = new File(MXKit.getInstance()
                        .getKitConfiguration().getAppRomCache() + "/databases/", localDbFileName);

                if (!rom.exists()) {
                    return;
                }

                // On a checksum mismatch the download is deleted and nothing is recorded, so the
                // stored version stays as it was.
                if (!isMd5Matching(rom)) {
                    if (rom.exists()) {
                        rom.delete();
                    }
                    return;
                }

				// 复制此文件到本地路径(在关闭数据库的情况下)
				ContactCallStore.getInstance(ContactsConfigActivity.this)
						.close();
                // The old database is removed before the new copy is written.
                if (appRomFile.exists()) {
                    appRomFile.delete();
                }
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new FileInputStream(rom);
                    String dbPath;
                    dbPath = MXKit.getInstance().getKitConfiguration()
                            .getAppRomCache() + "/databases";

                    File file = new File(dbPath);
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                    File dbFile = new File(file, localDbFileName);

                    os = new FileOutputStream(dbFile);

                    // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] bytes = new byte[1024];
                    int c;
                    while ((c = is.read(bytes)) > 0) {
                        os.write(bytes, 0, c);
                    }

                    // The streams are closed before the source is deleted. closeQuietly in finally
                    // closes them again, which also covers the exception path.
                    os.flush();
                    os.close();
                    is.close();
                    // The downloaded file is removed, and the version, date and size are saved,
                    // only after the copy finishes. An exception in the copy clears the
                    // recorded version.
                    rom.delete();

                    MXPreferenceEngine
                            .getInstance(ContactsConfigActivity.this)
                            .saveContactsDataVersion(
                                    updateInfo.getVersion(),
                                    MXCacheManager.getInstance()
                                            .getCurrentUser()
                                            .getCurrentIdentity().getId());
                    // The date pattern comes from a string resource, so the saved text follows the
                    // app's resources.
                    String currentDate = new SimpleDateFormat(
                            getString(R.string.mx_date_format_y_m_d))
                            .format(new Date());
                    MXPreferenceEngine.getInstance(ContactsConfigActivity.this)
                            .saveContactsDataDate(
                                    currentDate,
                                    MXCacheManager.getInstance().getCurrentUser()
                                            .getCurrentIdentity().getId());
                    MXPreferenceEngine.getInstance(ContactsConfigActivity.this)
                            .saveContactsDataSize(
                                    updateInfo.getFile_size(),
                                    MXCacheManager.getInstance().getCurrentUser()
                                            .getCurrentIdentity().getId());
                    // The download button is hidden and unbound, since the installed data is
                    // current.
                    downloadText.setVisibility(View.GONE);
                    updateDateText.setVisibility(View.VISIBLE);
                    updateDateText.setText(getString(
                            R.string.mx_contacts_update_date, currentDate));
                    downloadText.setOnClickListener(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    MXPreferenceEngine
                            .getInstance(ContactsConfigActivity.this)
                            .saveContactsDataVersion("",
                                    MXCacheManager.getInstance()
                                            .getCurrentUser()
                                            .getCurrentIdentity().getId());
                } finally {
                    closeQuietly(is);
                    closeQuietly(os);
                }
			}

			@Override
			public void error(String message) {
				// A failure only marks the state; the progress views keep their last values.
				downloadPo.setStatus(FileStatus.UNDOWNLOAD);
                downloadState = stateFailed;
			}

			@Override
			public void progress(long completeSize, long fileSize) {
				downloadPo.setStatus(FileStatus.DOWNLOADING);
				int percent;
				// The percent is computed from the manager's byte counts. For example, 512 of 2048
				// bytes gives 25, and 100 shows the done text instead of a number.
				if (completeSize == 0) {
					percent = 0;
				} else {
					percent = (int) ((completeSize * 100) / fileSize);
				}

				downloadProgressBar.setProgress(percent);
                if (percent == 100) {
                    downloadProgressText.setText(getResources().getString(
                            R.string.mx_contact_download_down));
                } else {
                    downloadProgressText.setText(percent + "%");
                }
			}

		});
		// The target folder is created if needed before the download writes into it.
		File cache = new File(MXKit.getInstance().getKitConfiguration()
				.getSdCardFolder()
				+ "/databases");
		if (!cache.isDirectory()) {
			cache.mkdirs();
		}

		DownloadManager.getInstance(ContactsConfigActivity.this)
				.startDownloadWithToast(downloadPo,
						MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", true, false);

	}

	protected void hideDownloadContainer() {
		downloadContainer.setVisibility(View.GONE);
	}

	/**
	 * While idle this returns UNDOWNLOAD whatever the file's real state is. Otherwise
	 * DownloadManager decides.
	 */
	protected FileStatus getFileStatus(FilePO file,
			ContactsDataUpdateInfo updateInfo) {
		if (downloadState == stateIdle) {
			return FileStatus.UNDOWNLOAD;
		}

		return DownloadManager.getInstance(ContactsConfigActivity.this)
				.getFileStatus(file);
	}

	/**
	 * OK starts the download and Cancel only closes the dialog. The dialog cannot be dismissed any
	 * other way, so the user must choose.
	 */
	private void showDownloadConfirmDialog() {
		MXDialog.Builder builder = new MXDialog.Builder(
				ContactsConfigActivity.this);
		builder.setTitle(R.string.mx_system_tip);
		builder.setMessage(R.string.mx_ask_update_contacts_warning);
		builder.setPositiveButton(R.string.mx_ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownload();
					}
				});
		builder.setNegativeButton(R.string.mx_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

	}

	/**
	 * Compares the file's MD5 with the server value. A null digest or an IOException counts as a
	 * mismatch.
	 */
	private boolean isMd5Matching(File file) {
		try {
			final String md5Actual = Md5Utils.getFileMd5(file);
			return null != md5Actual && md5Actual.equals(updateInfo.getMd5());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Skips null streams and swallows close errors, so the cleanup in finally cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

}
