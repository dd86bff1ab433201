/*
 * Builds zip archives of the app's log folder, its db subfolder, or a caller-named folder, and
 * posts each zip as a single file upload through FileUploader2. Before zipping, uploadLog and
 * uploadMailLog rewrite appinfo.txt in the log folder given by LogConfigurator, so the archive
 * carries device, app and login details. uploadLogAuto is the command-driven path. It skips
 * commands whose timestamp is not newer than the one saved for the account, zips and delegates to
 * the public uploadLog, then blocks on a latch until the listener reports success or failure. Each
 * path that gets past zipping ends in upload, which picks either a server path or an explicit URL.
 */
package com.welbefen.kit.utils.logutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.UploadLogCommands;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.ConversationService;
import unnamed.DateUtils2;
import unnamed.FileUploader2;
import unnamed.FileUtils2;
import unnamed.RequestBuilder2;
import unnamed.TextViewUtils;
import unnamed.UploadChunker;

public class LogUploader {


	/**
	 * Created on the first getInstance call. The methods shown use it only to reach the static
	 * addAppInfo.
	 */
	private static LogUploader instance;

	private String defaultUrl = "https://www.vendor.example/api/v1/mobile/report";


	/**
	 * Writes one "KEY: value" line per fact into appinfo.txt inside the log folder, so the next
	 * zip of that folder includes it. Failures while writing are logged under APP_WARN, which
	 * drops the stack trace. Failures from createNewFile happen outside the try and reach the
	 * caller.
	 */
	public static void addAppInfo(Context context, PackageInfo packageInfo, String currentUserName) throws IOException, PackageManager.NameNotFoundException {
		String fileName = LogConfigurator.getLogPath() + File.separator + "appinfo.txt";

		File appfile = new File(fileName);
		// Deleting before createNewFile means the append-mode writer starts from an empty file, so
		// each call replaces the previous snapshot instead of adding to it.
		if (appfile.exists()) {
		    appfile.delete();
        }
		appfile.createNewFile();

		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(appfile, true));

			bw.append("UPLOAD DATE: " + DateUtils2.currentDateTimeString());
			bw.newLine();
			bw.append("MOBILE BRAND: " + Build.BRAND);
			bw.newLine();
			bw.append("PRODUCT MODEL: " + Build.MODEL);
			bw.newLine();
			bw.append("SDK VERSION: " + Build.VERSION.SDK_INT);
			bw.newLine();
			bw.append("OS VERSION: " + Build.VERSION.RELEASE);
			bw.newLine();
			// The HarmonyOS lines appear only when TextViewUtils reports that platform.
			if (TextViewUtils.isHarmonyOs()) {
				bw.append("HarmonyOs: " + true);
				bw.newLine();
				bw.append("HarmonyOs Version: " + TextViewUtils.getPlatformVersion());
				bw.newLine();
			}
			bw.append("APP PACKAGE NAME: " + packageInfo.packageName);
			bw.newLine();
			String appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			bw.append("APP  NAME: " + appName);
			bw.newLine();
			bw.append("APP  VERSION NAME: " + packageInfo.versionName);
			bw.newLine();
			bw.append("APP  VERSION CODE: " + packageInfo.versionCode);
			bw.newLine();
			// The login line is written last and has no trailing newline.
			bw.append("LOGIN NAME: " + currentUserName);

			bw.flush();
			bw.close();

		} catch (IOException e) {
			MXLog.e(MXLog.APP_WARN, e);
		}
	}


	public static LogUploader getInstance() {
		if (instance == null) {
			instance = new LogUploader();
		}
		return instance;
	}


	/**
	 * Walks the directory recursively and deletes only regular files of zero length; directories,
	 * including empty ones, are kept. A missing path or a plain file is ignored. For example, with
	 * a.log at 0 bytes and sub/b.log at 12 bytes, only a.log is removed.
	 */
	private static void removeEmptyFile(String fileName) {
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				return;
			}

			if (!file.isDirectory()) {
				return;
			}

			// File.list returns null if the directory cannot be read; the exception that follows
			// is caught below and logged.
			String[] tempList = file.list();


			for (int i = 0; i < tempList.length; i++) {
				File temp = new File(file.getPath(), tempList[i]);
				if (temp.isDirectory()) {
					removeEmptyFile(temp.getAbsolutePath());
				} else if (temp.exists() && temp.isFile() && temp.length() == 0) {
					temp.delete();

				}
			}
		} catch (Exception e) {
			MXLog.e(MXLog.APP_WARN, e);
		}
	}

	/**
	 * Wraps targetPath as an UploadFile named fileName with type UNKNOWN, puts it in a one-element
	 * chunker list and sends it as a POST. An empty path, or the literal text "null", falls back
	 * to the MOBILE_LOG_REPORT server path; any other value is used as the full URL.
	 */
	public static void upload(Context context, String path, String targetPath, String fileName, FileUploader2.UploadListener callback) {
		RequestBuilder2 requestBuilder = new RequestBuilder2();
		requestBuilder.setMethod(MXMethod.POST);

		File file = new File(targetPath);

		UploadFile uploadFile = new UploadFile(file);
		uploadFile.setFileName(fileName);
		uploadFile.setFileType(FileType.UNKNOWN);


		UploadChunker chunker = new UploadChunker(uploadFile);
		// 20 × 1024 × 1024 = 20,971,520 bytes.
		int twentyM = 20 * 1024 * 1024;
		chunker.setChunkSize(twentyM);

		List<UploadChunker> chunkers = new ArrayList<>();
		chunkers.add(chunker);
		if (TextUtils.isEmpty(path) || TextUtils.equals("null", path)) {
			requestBuilder.setPath(MXInterface.MOBILE_LOG_REPORT);
		} else {
			requestBuilder.setUrl(path);
		}

		FileUploader2 fileUploader = new FileUploader2();
		fileUploader.setChunkDisabled(true);
		fileUploader.upload(context, chunkers, requestBuilder, callback);
	}

	/**
	 * Zips the log folder to "<package>_<login>.zip" in the SD card folder, passes that file to
	 * the public uploadLog, then waits on the latch. The public overload deletes that zip and zips
	 * the log folder again to the same path before uploading. If the current user is null, the
	 * resulting exception is caught and the method returns before waiting.
	 */
	protected static void uploadLog(Context mContext, String path, String timeStamp, int accountId,
			 final CountDownLatch latch) {
		String targetPath = "";
		String fileName;
		String destination;
		String sourePath = LogConfigurator.getLogPath();
		try {
			String currentUserName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
			PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(mContext);
			String packageName = packageInfo.packageName;
			targetPath = sourePath;
			addAppInfo(mContext, packageInfo, currentUserName);
			// For example, package "com.example.app" and login "user1" give
			// "com.example.app_user1.zip".
			fileName = packageName + "_" + currentUserName + ".zip";
			destination = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + fileName;


			File file = new File(destination);
			if (file.exists()) {
				file.delete();
			}

			FileUtils2.zipFolder(targetPath, destination);
		} catch (Exception e) {
			MXLog.log(MXLog.ERROR, "[ActionDataHandler][uploadLog]  upload fail error is {}", e);
			return;
		}

		uploadLog(mContext, path, destination, fileName, new FileUploader2.UploadListener() {
			@Override
			public void onReupload(UploadChunker chunker) {

			}

			@Override
			public void onProgress(UploadChunker fileChunk) {

			}

			@Override
			public void onComplete(UploadChunker chunker) {
				MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLog] log upload succeed!");
				try {
					// The saved timestamp is what uploadLogAuto compares against. It is stored
					// before countDown, so the thread waiting on the latch resumes only after the
					// save.
					MXPreferenceEngine.getInstance(mContext).saveAutoUploadLogTime(timeStamp, accountId);
					latch.countDown();
					File file = new File(destination);
					if (file.exists()) {
						file.delete();
					}
					// The completion report runs on a worker thread, and its outcome is only
					// logged, so a failed report does not undo the saved timestamp.
					ThreadHelper.runOnWorker(() -> {
                        // 上传成功后，随后通过接口到服务器
						ConversationService mConversationService = new ConversationService();
						mConversationService.reportLogUploadDone(new WBViewCallBack(mContext) {
							@Override
							public void success(Object result) {
								if (result != null) {
									MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogDone] report server succeed!");
								}
							}

							@Override
							public void failure(MXError error) {
								if (error != null) {
									MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogDone] report server failed cause {} ", error.getMessage());
								}
							}
						});
					});
				} catch (Exception e) {
					MXLog.e(MXLog.APP_WARN, e);
				}
			}

			@Override
			public void onFail(UploadChunker chunker, MXError error) {
				MXLog.log(MXLog.ERROR, "[ActionDataHandler][uploadLog] [onFail] upload fail error is {}", error.getMessage());
				MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLog] log upload failed!");
				// No timestamp is saved on failure, so a later command with the same timestamp
				// passes the check in uploadLogAuto and uploads again.
				latch.countDown();
			}

			@Override
			public void onSingleComplete(UploadChunker chunker, String responseString) {

			}

		});
		try {
			// Blocks the calling thread with no timeout until onComplete or onFail counts down.
			// The public uploadLog also calls onFail when zipping fails, which releases the wait.
			latch.await() ;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns early when there is no current user or when the command is not newer. Both
	 * timestamps are parsed as long. For example, a saved "1700" with a command "1650" or "1700"
	 * is skipped, while "1800" uploads. If either value is empty, the upload goes ahead.
	 */
	public static void uploadLogAuto(Context mContext, UploadLogCommands action) {
		// A count of 1 fits the single countDown made by either onComplete or onFail.
		final CountDownLatch latch = new CountDownLatch(1);
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount == null) {
			MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] current user is empty and return!");
			return;
		}
		String path = action.getUrl();
		String lastSaveTimeStamp = MXPreferenceEngine.getInstance(mContext).getAutoUploadLogTime(userAccount.getAccount_id());
		MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] get last save timeStamp {} ", lastSaveTimeStamp);
		if (!TextUtils.isEmpty(lastSaveTimeStamp) && !TextUtils.isEmpty(action.getTimestamp()) && Long.parseLong(action.getTimestamp()) <= Long.parseLong(lastSaveTimeStamp)) {
			MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] timeStamp is not smaller and return");
			return;
		}
		MXLog.log(MXLog.DEBUG, "[LogUploader][uploadLogAuto] start uploadLog");
		uploadLog(mContext, path, action.getTimestamp(), userAccount.getAccount_id(), latch);

	}

	/**
	 * Zips the log folder's db subfolder into the zip path dir and uploads it under fileName. A
	 * zip failure is reported through callback.onFail with a null chunker and nothing is uploaded.
	 */
	public void uploadDBLog(Context context, String path, String dir, String fileName, FileUploader2.UploadListener callback) {
		String dbName = LogConfigurator.getLogPath() + File.separator + "db";
		try {
			File file = new File(dir);
			if (file.exists()) {
				file.delete();
			}
			FileUtils2.zipFolder(dbName, dir);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFail(null, new MXError(e.getMessage()));
			return;
		}
		upload(context, path, dir, fileName, callback);
	}


	/**
	 * Prunes empty files from sdcardDir, zips that folder to logZipPath and uploads it.
	 * appinfo.txt is written to the LogConfigurator log folder, not to sdcardDir, so it ends up in
	 * this zip only when that folder lies inside sdcardDir.
	 */
	public void uploadMailLog(Context context, String path, String sdcardDir, String logZipPath, String fileName, FileUploader2.UploadListener callback) {

		removeEmptyFile(sdcardDir);
		try {
			// Falls back to "unknown" when no user is signed in, so appinfo.txt is still written.
			String currentUserName = "unknown";
			UserAccount currentUserAccount = MXCacheManager.getInstance().getCurrentUser();
			if (currentUserAccount != null) {
				currentUserName = currentUserAccount.getLogin_name();
			}
			PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(context);
			LogUploader.getInstance().addAppInfo(context, packageInfo, currentUserName);


			File file = new File(logZipPath);
			if (file.exists()) {
				file.delete();
			}
			FileUtils2.zipFolder(sdcardDir, logZipPath);
		} catch (Exception e) {
			MXLog.log(MXLog.DEBUG, "[uploadLog]  upload fail error is {}", e);
			e.printStackTrace();
			callback.onFail(null, new MXError(e.getMessage()));
			return;
		}

		upload(context, path, logZipPath, fileName, callback);
	}

	/**
	 * Prunes empty files, refreshes appinfo.txt, removes any old zip, deletes the db subfolder and
	 * zips the rest of the log folder before uploading. The db subfolder is the one uploadDBLog
	 * archives, and after this call it is no longer on disk.
	 */
	public static void uploadLog(Context context, String path, String logZipPath, String fileName, FileUploader2.UploadListener callback) {

		String logPath = LogConfigurator.getLogPath();
		MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]uploadLog");
		removeEmptyFile(logPath);
		MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]removeEmptyFile finish!");
		try {
			String currentUserName = "unknown";
			UserAccount currentUserAccount = MXCacheManager.getInstance().getCurrentUser();
			if (currentUserAccount != null) {
				currentUserName = currentUserAccount.getLogin_name();
			}
			PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(context);
			LogUploader.getInstance().addAppInfo(context, packageInfo, currentUserName);


			File file = new File(logZipPath);
			if (file.exists()) {
				file.delete();
			}
			//delete  DB Log
			String dbPath = logPath + File.separator + "db";
			File dbFile = new File(dbPath);
			FileUtils2.deleteFolder(dbFile);
			MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]zip");
			FileUtils2.zipFolder(logPath, logZipPath);
			MXLog.log(MXLog.DEBUG, "[uploadLog][LogUploader]zip finish");
		} catch (Exception e) {
			MXLog.log(MXLog.DEBUG, "[uploadLog]  upload fail error is {}", e);
			e.printStackTrace();
			// Listeners must accept a null chunker, because failures before the upload starts pass
			// null.
			callback.onFail(null, new MXError(e.getMessage()));
			return;
		}

		upload(context, path, logZipPath, fileName, callback);
	}
}
