/*
 * Downloads one file by id and access token into the kit's download root and mirrors the progress
 * in notification 998876. checkDuplicateAndDownload first looks for an existing local copy
 * recorded for the current identity and hands it to the listener; otherwise startDownloading posts
 * the notification and runs the AsyncTask, whose background step calls download. FileDownloader
 * reports back through that task: file info sets the shared record, progress updates the
 * notification, and completion posts a tap-to-open notification and saves the record.
 * onPostExecute turns failure statuses into toasts and listener errors.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;

public class NotifyingFileDownloader {
    /**
     * Status codes that download returns to onPostExecute, which maps each failure status to a
     * toast.
     */
    private static final int STATUS_DOWNLOAD_ERROR = 3;
    private static final int STATUS_ERROR_MESSAGE = 5;
    private static final int STATUS_NO_SDCARD = 4;
    private static final int STATUS_SUCCESS = 2;
    private FileDownloader downloader;
    private final Context context;
    /**
     * Set only when the download fails and the downloader reports the file as not downloadable; it
     * becomes the toast text for STATUS_ERROR_MESSAGE.
     */
    private String errorMessage = null;
    private String fileId = null;
    private String accessToken = null;
    /**
     * The record delivered through onFileInfo; progress, completion and the completion
     * notification all read it, so it must arrive before them.
     */
    private FilePO file = null;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private DownloadListener listener;
    /**
     * A single AsyncTask created with the object, which also serves as the FileDownloader's
     * callback. Because an AsyncTask can be executed only once, each instance runs at most one
     * download.
     */
    private DownloadTask downloadTask = new DownloadTask();

    public interface DownloadListener {
        void onComplete(File file);

        void onDuplicate(FilePO filePO, File file);

        void onError(String str);

        void onProgress(long progress, long total);
    }

    /**
     * Ensures the download root directory exists, then builds the FileDownloader with the task as
     * its callback. The constructors call this, so the downloader is ready before any start.
     */
    private void createDownloader(DownloadRequestParams requestParams) {
        File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
        if (!file.exists()) {
            file.mkdirs();
        }
        this.downloader = new FileDownloader(file, null, this.downloadTask);
        this.downloader.setContext(this.context);
        this.downloader.setRequestParams(requestParams);
    }

    public NotifyingFileDownloader(Context context, String fileId, String accessToken) {
        this(context, fileId, accessToken, null);
    }

    public NotifyingFileDownloader(Context context, String fileId, String accessToken, DownloadRequestParams requestParams) {
        this.context = context;
        this.fileId = fileId;
        this.accessToken = accessToken;
        this.notificationManager = (NotificationManager) this.context.getSystemService("notification");
        createDownloader(requestParams);
    }

    public void setListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startDownloading() {
        if (this.notification != null) {
            this.notificationManager.cancel(998876);
            this.notification = null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "mx_own_notification_channel_id_other");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setTicker(this.context.getString(R.string.mx_notification_downloading_message));
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        Intent intent = new Intent("android.intent.action.MAIN");
        // FLAG_CANCEL_CURRENT drops any existing pending intent with request code 0 before
        // creating this one, and FLAG_IMMUTABLE stops senders from filling in the intent.
        builder.setContentIntent(PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        this.notification = builder.build();
        this.notificationManager.notify(998876, this.notification);
        this.downloadTask.execute(new Integer[0]);
    }

    /**
     * Shows the given message as a toast and removes the download notification, if the manager is
     * available.
     */
    private void showErrorToast(int messageId) {
        WBSysUtils.toast(this.context, messageId, 0);
        NotificationManager notificationManager = this.notificationManager;
        if (notificationManager != null) {
            notificationManager.cancel(998876);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showCompleteNotification(String path) {
        PendingIntent pendingIntent;
        if (this.notification != null) {
            this.notificationManager.cancel(998876);
            this.notification = null;
        }
        if (this.file == null) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        builder.setTicker(this.file.getName() + this.context.getString(R.string.mx_notification_file_download_complete_message));
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        this.notification = new NotificationCompat.Builder(this.context, "mx_own_notification_channel_id_other").setSmallIcon(R.drawable.mx_download_file_complete).setContentTitle(this.file.getName()).setContentText(this.context.getString(R.string.mx_notification_file_download_complete_message)).setAutoCancel(false).build();
        this.notification.defaults = Notification.DEFAULT_LIGHTS;
        this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File file = new File(path);
            MXLog.e("FileViewTool", "[showAttachmentFile]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            Context context = this.context;
            // FileProvider supplies a content URI, and FLAG_GRANT_READ_URI_PERMISSION lets the
            // viewing app read it; exposing a raw file URI to another app is rejected on newer
            // Android releases.
            Uri uriForFile = FileProvider.getUriForFile(context, WBSysUtils.getFileProviderAuthority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uriForFile, this.file.getContent_type());
            pendingIntent = null;
            // If building the pending intent throws, pendingIntent stays null and the notification
            // is posted without a tap action.
            try {
                pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (ActivityNotFoundException unused) {
                WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), 0);
            } catch (Exception e) {
                MXLog.e("FileViewTool", "[switchCompleteNotification]Exception:" + e.toString());
                MXLog.e("mx_app_warning", e);
            }
            builder.setContentIntent(pendingIntent);
            this.notification = builder.build();
        }
        this.notificationManager.notify(998876, this.notification);
    }

    /**
     * Runs on the background thread. When download returns without throwing, the result is
     * SUCCESS. A DownloadException becomes ERROR_MESSAGE, carrying the exception's message, when
     * the downloader reports the file as not downloadable, and DOWNLOAD_ERROR otherwise.
     */
    private int download() {
        try {
            this.downloader.download(this.fileId, this.accessToken);
            return STATUS_SUCCESS;
        } catch (DownloadException e) {
            MXLog.e("mx_app_warning", e);
            if (!this.downloader.isDownloadable()) {
                this.errorMessage = e.getMessage();
                return STATUS_ERROR_MESSAGE;
            }
            return STATUS_DOWNLOAD_ERROR;
        }
    }

    /**
     * Does nothing when there is no current user. The file is treated as a duplicate only if the
     * current identity has a record for this file id, the named file exists, and a listener is
     * set; otherwise a fresh download starts.
     */
    public void checkDuplicateAndDownload() {
        FileDbService fileDbService = FileDbService.getInstance(this.context);
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }
        FilePO findFileByUrl = fileDbService.findFileByUrl(currentUser.getCurrentIdentity().getId(), this.fileId);
        File file = null;
        if (findFileByUrl != null) {
            // The path is the root string plus the record's name with no separator inserted, so
            // the configured root must already end with one.
            file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + findFileByUrl.getName());
        }
        if (findFileByUrl == null || file == null || !file.exists() || this.listener == null) {
            startDownloading();
        } else {
            this.listener.onDuplicate(findFileByUrl, file);
        }
    }

    private class DownloadTask extends AsyncTask<Integer, Long, Integer> implements FileDownloader.DownloadListener {
        /**
         * Stores the record that the progress notifications and completion handling later read and
         * update.
         */
        @Override
        public void onFileInfo(FilePO filePO) {
            NotifyingFileDownloader.this.file = filePO;
        }

        @Override
        public void onProgressChanged(long progress, boolean shouldNotify) {
            // The progress is cast to int and drawn against a maximum of 100, so 42 shows as 42 of
            // 100. The listener receives -1 as the total.
            if (shouldNotify) {
                NotifyingFileDownloader.DownloadListener listener = NotifyingFileDownloader.this.listener;
                if (listener != null) {
                    listener.onProgress(progress, -1L);
                }
                Notification build = new NotificationCompat.Builder(NotifyingFileDownloader.this.context, "mx_own_notification_channel_id_other").setContentText(NotifyingFileDownloader.this.file.getName()).setSmallIcon(R.drawable.mx_download_file).setProgress(100, (int) progress, false).setAutoCancel(false).setContentTitle(NotifyingFileDownloader.this.context.getString(R.string.mx_notification_downloading_message)).build();
                NotifyingFileDownloader.this.notificationManager.notify(998876, build);
            }
        }

        @Override // android.os.AsyncTask
        protected Integer doInBackground(Integer... params) {
            return Integer.valueOf(NotifyingFileDownloader.this.download());
        }

        @Override // android.os.AsyncTask
        protected void onProgressUpdate(Long... values) {
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Integer num) {
            if (NotifyingFileDownloader.this.notification != null && num.intValue() != STATUS_SUCCESS) {
                NotifyingFileDownloader.this.showCompleteNotification(null);
            }
            if (num.intValue() == STATUS_DOWNLOAD_ERROR) {
                NotifyingFileDownloader.this.showErrorToast(R.string.mx_toast_download_error);
            } else if (num.intValue() == STATUS_ERROR_MESSAGE) {
                NotifyingFileDownloader downloader = NotifyingFileDownloader.this;
                WBSysUtils.toast(downloader.context, downloader.errorMessage, 0);
                downloader.notificationManager.cancel(998876);
            } else if (num.intValue() == STATUS_NO_SDCARD) {
                NotifyingFileDownloader.this.showErrorToast(R.string.mx_toast_sdcard_not_existed);
            }
            if (NotifyingFileDownloader.this.listener == null || num.intValue() == STATUS_SUCCESS) {
                return;
            }
            NotifyingFileDownloader.this.listener.onError(String.valueOf(num));
        }

        @Override
        public void onDownloadComplete(File file) {
            NotifyingFileDownloader.this.showCompleteNotification(file.getPath());
            NotifyingFileDownloader.this.file.setSize(file.length());
            try {
                NotifyingFileDownloader.this.file.setLocal_file_path(file.getCanonicalPath());
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                NotifyingFileDownloader.this.file.setLocal_file_path(file.getAbsolutePath());
            }
            FileDbService fileDbService = FileDbService.getInstance(NotifyingFileDownloader.this.context);
            ArrayList<FilePO> files = new ArrayList<>();
            files.add(NotifyingFileDownloader.this.file);
            fileDbService.insertFiles(files);
            if (NotifyingFileDownloader.this.listener != null) {
                NotifyingFileDownloader.this.listener.onComplete(file);
            }
        }
    }
}
