/*
 * Downloads an app upgrade in the background, either a patch or a full APK, and checks the result
 * against the upgrade info's MD5 fingerprint. If it matches, it launches the install and posts a
 * tap-to-install notification. The constructor picks the URL and builds the downloader with the
 * inner task as its listener. showDownloadNotification posts an ongoing notification and starts
 * that task. The downloader's progress and completion callbacks flow through the task to the
 * listener and the notification. Every notification uses the single id 998877, and a non-null
 * notification field means a download notification is showing.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.welbefen.client.R;
import com.welbefen.client.upgrade.AppUpgradeInfo;
import com.welbefen.client.upgrade.DownloadException;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;

/**
 * 应用升级apk下载.
 *
 */
public class ApkDownloader {

    /**
     * Results of downloadFile handed to onPostExecute. RESULT_OK gets no handling there, because
     * work after a successful download runs in onDownloadComplete.
     */
    private final static int RESULT_OK = 2;

    private static final int RESULT_DOWNLOAD_FAILED = 3;

    private static final int RESULT_NO_SPACE = 4;

    /** 应用升级信息. */
    private AppUpgradeInfo upgradeInfo;

    /** <p> 应用上下文. */
    private final Context context;

    /** <p> Notification信息 */
    private NotificationManager notificationManager = null;

    /** <p> Notification */
    private Notification notification = null;

    /** <p> 下载地址 */
    private String downloadUrl = null;

    /** <p> 是否智能升级 */
    private boolean smartUpgrade = false;

    /** <p> 下载器 */
    private FileDownloader2 downloader;

    /**
     * Initialized before the constructor body runs, so prepareDownload can register it with the
     * downloader. retryDownload replaces it with a new instance and registers that one.
     */
    private DownloadTask downloadTask = new DownloadTask();

    /**
     * Optional: every callback site checks for null, so without a listener the callbacks are
     * simply skipped.
     */
    private UpgradeListener listener;

    /**
     * UI-facing callbacks; onError receives one of the CODE_ constants below.
     */
    public interface UpgradeListener {
        void onStart();
        void onProgress(int progress, String description);
        void onVerified();
        void onError(int errorCode);
    }

    /**
     * Failed downloads report SMART or FULL depending on the mode. RESULT_NO_SPACE reports
     * SDCARD_MISSING. A fingerprint mismatch, or a read failure in startInstall, reports
     * MD5_MISMATCH. Any exception in onDownloadComplete reports PATCH_ERROR.
     */
    public static final int CODE_SDCARD_MISSING = 101;
    public static final int CODE_SMART_FAILED = 102;
    public static final int CODE_FULL_FAILED = 103;
    public static final int CODE_MD5_MISMATCH = 104;
    public static final int CODE_PATCH_ERROR = 105;

    /**
     * Runs downloadFile off the main thread and also acts as the downloader's listener. Progress
     * events reach the notification through publishProgress and onProgressUpdate.
     */
    private class DownloadTask extends AsyncTask<Integer, Long, Integer> implements FileDownloader2.DownloadListener {
        @Override
        protected Integer doInBackground(Integer... params) {
            return downloadFile();
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Checked whatever the result, and showToast also cancels the notification, so being
            // offline at this point removes it even after a success.
            if (!AppUtils.isNetworkConnected(context)) {
                showToast(R.string.error_no_network);
            }

            // The code depends on smartUpgrade, so a caller can tell a failed patch download from
            // a failed full download and, in the patch case, fall back to retryDownload.
            if (result == RESULT_DOWNLOAD_FAILED) { // 文件下载失败

                if (notification != null) {
                    // Clearing the field together with the cancel makes later updateProgress and
                    // updateProgressView calls return early.
                    notificationManager.cancel(998877);
                    notification = null;
                }

                if (listener != null) {
                    listener.onError(smartUpgrade ? CODE_SMART_FAILED : CODE_FULL_FAILED);
                }
            } else if (result == RESULT_NO_SPACE) {

                if (listener != null) {
                    listener.onError(CODE_SDCARD_MISSING);
                }
                showToast(R.string.toast_sdcard_not_existed);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Only the first value is used. Values above 100 are shown as byte counts by
            // updateProgressView, not as percentages.
            updateProgress(values[0].intValue());
        }

        /**
         * Receives the downloaded file's path. In smart mode that file is a patch turned into the
         * new APK; otherwise it is the APK itself, moved to its final name. Either way the APK's
         * MD5 must equal the fingerprint, ignoring case, before installing.
         */
        @Override
        public void onDownloadComplete(String filePath) {
            MXLog.log("mxdebug", "[SmartUpgradeHelper] [UpgradeThread] filePath {} ", filePath);

            updateProgress(100);

            // For example, app name "Demo" with version code 12 gives "Demo_version_12.apk",
            // placed under the download root.
            String fileName = upgradeInfo.getApp_name() + "_version_" + upgradeInfo.getVersion_code() + ".apk";

            MXLog.log("mxdebug", "[SmartUpgradeHelper] [UpgradeThread] fileName {} ", fileName);
            try {

                if (smartUpgrade) {
                    MXLog.log("mxdebug", "DO Patch!!");

                    MXLog.log("mxdebug", "Before Patch: {} and apk md5 is {}", filePath, Md5Utils.getFileMd5(new File(filePath)));

                    // Builds the full APK at the versioned path from the patch. The patch is
                    // deleted right after, so a mismatch below means downloading again.
                    String patchedFilePath = MXKit.getInstance().smartPatch(context, filePath, MXKit.getInstance().getKitConfiguration().getDownloadApkRoot() + fileName);

                    deleteFile(filePath);
                    filePath = patchedFilePath;

                    String patchedFileMd5 = Md5Utils.getFileMd5(new File(filePath));

                    MXLog.log("mxdebug", "After Patch: {} and apk md5 is {}", filePath, patchedFileMd5);

                    MXLog.log("mxdebug", "server MD5 is {} ",upgradeInfo.getFingerprint());

                    if (patchedFileMd5.equalsIgnoreCase(upgradeInfo.getFingerprint())) {
                        MXLog.log("mxdebug", "Install APK!");
                        installApk(filePath);

                        showInstallNotification(filePath);

                    } else {
                        MXLog.log("mxdebug", "MD5 NOT MATCH , retryDownload!!");

                        if (notification != null) {
                            notificationManager.cancel(998877);
                            notification = null;
                        }
                        if (listener != null) {
                            listener.onError(CODE_MD5_MISMATCH);
                        }
                    }
                } else {
                    MXLog.log("mxdebug", "DO FULL!!");
                    // full Upgrade
                    File file = new File(filePath);
                    File newFile = new File(MXKit.getInstance().getKitConfiguration().getDownloadApkRoot() + fileName);
                    // filePath is taken from the new name afterwards, so the MD5 check, the
                    // install and the notification all use the versioned path.
                    file.renameTo(newFile);
                    filePath = newFile.getAbsolutePath();

                    if (Md5Utils.getFileMd5(newFile).equalsIgnoreCase(upgradeInfo.getFingerprint())) {

                        installApk(filePath);

                        showInstallNotification(filePath);
                    } else {
                        if (notification != null) {
                            notificationManager.cancel(998877);
                            notification = null;
                        }
                        if (listener != null) {
                            listener.onError(CODE_MD5_MISMATCH);
                        }
                    }
                }

            } catch (IOException e){
                // Reading and patching failures, and any other Throwable below, both remove the
                // notification and end as CODE_PATCH_ERROR.
                MXLog.log("mxdebug", "[SmartUpgradeHelper][onDownloadComplete] IOException {}", e.getMessage());
                if (notification != null) {
                    notificationManager.cancel(998877);
                    notification = null;
                }
                if (listener != null) {
                    listener.onError(CODE_PATCH_ERROR);
                }
            } catch (Throwable e) {

                MXLog.log("mxdebug", "[SmartUpgradeHelper][onDownloadComplete] Throwable {}", e.getMessage());

                if (notification != null) {
                    notificationManager.cancel(998877);
                    notification = null;
                }

                if (listener != null) {
                    listener.onError(CODE_PATCH_ERROR);
                }
            }

        }

        @Override
        public void onProgress(long progress, String description) {
            if (listener != null) {
                listener.onProgress((int)progress, description);
            }
            publishProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * Only selects the URL and builds the downloader; nothing downloads until
     * showDownloadNotification or retryDownload runs the task.
     */
    public ApkDownloader(Context context, AppUpgradeInfo upgradeInfo) {
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //由于只有两个可选升级方式
        prepareDownload();
    }

    private void deleteFile(String path) {
        File file = new File(path);

        file.delete();
    }

    /**
     * Creates the download root if needed. It uses the smart URL when isSmartUpgrade is true and
     * the full upgrade URL otherwise, recording the choice in smartUpgrade.
     */
    private void prepareDownload() {
        File dirContainer = new File(MXKit.getInstance().getKitConfiguration().getDownloadApkRoot());
        if (!dirContainer.exists()) {
            dirContainer.mkdirs();
        }

        if (upgradeInfo.isSmartUpgrade()) {
            downloadUrl = upgradeInfo.getSmart_url();
            MXLog.log("mxdebug", "smart upgrade download url: " + downloadUrl);

            smartUpgrade = true;
        } else {
            downloadUrl = upgradeInfo.getUpgrade_url();
            MXLog.log("mxdebug", "normal download url: " + downloadUrl);
            smartUpgrade = false;
        }

        // The task is the downloader's listener, so its onProgress and onDownloadComplete receive
        // this download's events; the URL itself is passed later in downloadFile.
        downloader = new FileDownloader2(context, upgradeInfo, dirContainer, "patcher.patch", downloadTask);
    }

    /**
     * Removes the download notification before handing the file to installApkChecked; the
     * notification field is left as it is.
     */
    private void installApk(String filePath) {
        if (notificationManager != null) {
            notificationManager.cancel(998877);
        }
        AppUtils.installApkChecked(context, filePath);
    }

    /**
     * Replaces any download notification with an auto-cancelling one whose tap opens the APK
     * through a content URI with read permission. Any exception, including a FileProvider
     * authority mismatch, is only logged.
     */
    private void showInstallNotification(String filePath) {
        try {

            if (notification != null) {
                notificationManager.cancel(998877);
                notification = null;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mx_own_notification_channel_id_other");
            builder.setContentTitle(context.getString(com.dalletia.R.string.app_name))
                    .setContentText(context.getString(R.string.notification_downloading_upgrade_complete))
                    .setSmallIcon(R.drawable.ic_launcher);
            Intent finishedIntent = new Intent();
            finishedIntent.setAction(Intent.ACTION_VIEW);

            File file = new File(filePath);

            String fileProvideUrl = "";
            // The FileProvider authority must match the manifest. It is "mx.file.provider" for
            // com.welbefen.client, otherwise prefixed, e.g. "com.example.app.mx.file.provider". A
            // mismatch makes getUriForFile throw, and that is logged below.
            if("com.welbefen.client".equals(context.getPackageName())){
                fileProvideUrl = "";
            }else{
                fileProvideUrl = context.getPackageName() + ".";
            }

            Uri uri = FileProvider.getUriForFile(context, fileProvideUrl + "mx.file.provider", file);
            finishedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            finishedIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            finishedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_CANCEL_CURRENT drops an earlier matching PendingIntent so the current file URI
            // is used; FLAG_IMMUTABLE keeps the intent's contents fixed.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    finishedIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            // This local shadows the field, which stays null, so progress updates never rewrite
            // this finished notification.
            Notification notification = builder.build();
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notificationManager.notify(998877, notification);
        } catch (Exception e){
            MXLog.e("mx_app_warning", e);
        }
    }

    private String makeDownloadUrl() {
        if (downloadUrl != null && !downloadUrl.startsWith("http")) {
            downloadUrl = PreferenceUtils.getString(context, "upgrade_download_url_server_host") + downloadUrl;
        }

        MXLog.log("mxdebug", "[makeUpDownloadUrl] make up download url {} ", downloadUrl);

        return downloadUrl;
    }

    /**
     * Values up to 100 show as a percentage, e.g. 42 gives "42%". Larger values are formatted as a
     * byte count, while the bar, with max 100, shows full.
     */
    private void updateProgressView(int progress) {
        try {
            if (notification == null) {
                return;
            }

            String v;
            if (progress > 100) {
                v = FileUtils4.formatBytes(progress);
            } else {
                v = progress + "%";
            }

            String progressTxt = ApkDownloader.this.context.getString(R.string.notification_downloading_upgrade_progress) + v;
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.upgrade_notification);
            view.setTextViewText(R.id.tv_process, progressTxt);
            view.setProgressBar(R.id.pb_download, 100, progress, false);
            // Only swaps the content view; the caller must call notify for the change to appear.
            notification.contentView = view;
        } catch (Exception e){
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * 文件下载,下载过程需要更新 Notification 上的数据
     */
    private int downloadFile() {

        // A DownloadException maps to RESULT_DOWNLOAD_FAILED, anything else to RESULT_OK; install
        // work happens in onDownloadComplete, not from this return value.
        try {
            downloader.start(context, makeDownloadUrl(), null);
        } catch (DownloadException e) {
            return RESULT_DOWNLOAD_FAILED;
        }

        return RESULT_OK;
    }

    /**
     * Switches to the full upgrade URL and asks the system to view it with ACTION_VIEW, showing a
     * toast if no activity handles it. It does not run the download task.
     */
    public void showRetryDownloadDialog() {
        downloadUrl = upgradeInfo.getUpgrade_url();
        smartUpgrade = false;

        if (notification != null) {
            notificationManager.cancel(998877);
            notification = null;
        }

        Uri uri = null;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            uri = Uri.parse(makeDownloadUrl());
            intent.setData(uri);
            intent.putExtra("direct", true);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MXLog.log("mxdebug", "[showRetryDownloadDialog] full upgrade failed by url {} ", uri);
            AppUtils.showToastMessage(context,
                    "无法跳转浏览器下载原始安装文件，请联系管理员操作",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Switches to full APK mode and runs a new task, because an AsyncTask instance executes only
     * once. It re-registers the task so the downloader's events reach it; no notification is
     * posted here, so progress only reaches the listener.
     */
    public void retryDownload(){
        downloadUrl = upgradeInfo.getUpgrade_url();
        smartUpgrade = false;
        downloadTask = new DownloadTask();
        downloader.setListener(downloadTask);
        downloadTask.execute();
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the notification but leaves the notification field set, so a later updateProgress
     * posts it again under the same id.
     */
    public void showToast(int src) {
        AppUtils.showToastMessage(context, context.getString(src), Toast.LENGTH_SHORT);

        if (notificationManager != null) {
            notificationManager.cancel(998877);
        }
    }

    /**
     * Checks an existing file's MD5 against the fingerprint. On a match it calls onVerified and
     * then installs. On a mismatch or an IOException it removes the notification and reports
     * CODE_MD5_MISMATCH.
     */
    public void startInstall(String filePath) {
        try {
            MXLog.log("mxdebug", "DO startInstall!!");
            File file = new File(filePath);

            String md5 = Md5Utils.getFileMd5(file);

            if (md5.equalsIgnoreCase(upgradeInfo.getFingerprint())) {
                if (listener != null) {
                    listener.onVerified();
                }
                installApk(file.getAbsolutePath());

                showInstallNotification(file.getAbsolutePath());
            } else {
                MXLog.log("mxdebug", "DO FULL, MD5 NOT MATCH , retryDownload!!");

                if (notification != null) {
                    notificationManager.cancel(998877);
                    notification = null;
                }

                if (listener != null) {
                    listener.onError(CODE_MD5_MISMATCH);
                }
            }
        } catch (IOException e){
            MXLog.log("mxdebug", "SmartUpgradeHelper , startInstall exception: " + e);
            if (notification != null) {
                notificationManager.cancel(998877);
                notification = null;
            }
            if (listener != null) {
                listener.onError(CODE_MD5_MISMATCH);
            }
        }
    }

    /**
     * Posts an ongoing notification at 0% whose tap opens the launcher activity, then starts the
     * current task. The context parameter is used only for the builder; strings and the
     * PendingIntent use the field. A task that has already run throws on execute, and that
     * exception is logged.
     */
    public void showDownloadNotification(Context context) {
        try {
            if (notification != null) {
                notificationManager.cancel(998877);
                notification = null;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "mx_own_notification_channel_id_other");
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
            builder.setContentText(this.context.getString(R.string.notification_downloading_upgrade));
            this.notification = builder.build();
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // Ongoing flag keeps the user from swiping the notification away during the download.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, launcherIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notification.contentIntent = contentIntent;
            // Sets the initial content view before the first notify so the notification shows the
            // progress layout from the start.
            updateProgressView(0);

            notificationManager.notify(998877, notification);
            downloadTask.execute();
        } catch (Exception e){
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Refreshes the content view and posts again under the same id; does nothing when no download
     * notification is showing.
     */
    private void updateProgress(int currentProgress) {
        try {
            if (notification == null) {
                return;
            }

            updateProgressView(currentProgress);

            notificationManager.notify(998877, notification);
        } catch (Exception e){
            MXLog.e("mx_app_warning", e);
        }
    }
}
