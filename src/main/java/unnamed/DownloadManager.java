/*
 * Coordinates file downloads through one shared manager. It keeps an in-memory list of running
 * DownloadTasks and a FileDbService record of finished files. A file's status comes first from the
 * database, then from that list by URL. Starting a download builds a listener that adds the task
 * to the list when it begins and removes it on finish, cancel or error. Only resumable finishes
 * are written to the database. The confirm path checks connectivity and the off-Wi-Fi size limit
 * before it starts anything.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Holds only tasks whose preDownload callback has run. Matching against this list is always
     * done by download URL, never by task identity.
     */
    private List<DownloadTask> downloadTasks = new ArrayList<>();
    private Context context;
    private FileDbService fileDbManager;

    private DownloadManager() {
    }

    /**
     * Checks disk existence before the task list and never consults the database, unlike
     * getFileStatus.
     */
    private FileStatus getDownloadStatus(String targetPath, String url, boolean checkFileEnabled) {
        if (fileExists(targetPath)) {
            return FileStatus.DOWNLOADED;
        }
        if (isDownloadingUrl(url, checkFileEnabled)) {
            return FileStatus.DOWNLOADING;
        }
        return FileStatus.UNDOWNLOAD;
    }

    /**
     * Each call after the first replaces the stored context and the database service with ones
     * taken from the given context. Every caller therefore changes the context used by later
     * toasts and database writes.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        } else {
            instance.updateContext(context);
        }
        return instance;
    }

    private boolean isDownloadingUrl(String downloadUrl, boolean checkFileEnabled) {
        for (DownloadTask task : this.downloadTasks) {
            // When checkFileEnabled is false, no task ever matches, so only the file's existence
            // on disk can block a download.
            if (TextUtils.equals(task.getFile().getDownload_url(), downloadUrl) && checkFileEnabled) {
                MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                return true;
            }
        }
        return false;
    }

    private void updateContext(Context context) {
        this.context = context;
        this.fileDbManager = FileDbService.getInstance(context);
    }

    private boolean isDownloading(FilePO file) {
        for (DownloadTask task : this.downloadTasks) {
            if (TextUtils.equals(file.getDownload_url(), task.getFile().getDownload_url())) {
                MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
                return true;
            }
        }
        return false;
    }

    private boolean fileExists(String path) {
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }

    public FileStatus getFileStatus(FilePO file) {
        // A file recorded in the database counts as downloaded even if a task for the same URL is
        // still in the list.
        if (this.fileDbManager.isFileDownloaded(file)) {
            return FileStatus.DOWNLOADED;
        }
        if (isDownloading(file)) {
            return FileStatus.DOWNLOADING;
        }
        return FileStatus.UNDOWNLOAD;
    }

    public void downloadFile(Context context, FilePO file, String savePath) {
        downloadFileWithConfirm(context, file, savePath, true, null);
    }

    public void downloadFileWithConfirm(Context context, final FilePO file, final String savePath, final boolean resumable, final ConfirmCallback confirmCallback) {
        if (context == null) {
            context = this.context;
        }
        // Network 1 is ConnectivityManager.TYPE_WIFI. The Wi-Fi flag is true only when that
        // network is available and fully connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkinfo = cm.getNetworkInfo(1);
        if (WBSysUtils.isNetworkConnected(context)) {
            boolean isWifi = networkinfo != null && networkinfo.isAvailable() && networkinfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            // The limit is compared with the file size in the same units. With no stored value the
            // limit is 0, so off Wi-Fi only files of size 0 or less skip the dialog. With
            // "1048576" stored, a 500000 file starts at once and a 2000000 file asks first. A
            // non-numeric value makes Integer.parseInt throw out of this method.
            String value = PreferenceUtils.getString(context, "mx_down_file_size_limit");
            int downSize = 0;
            if (!TextUtils.isEmpty(value)) {
                downSize = Integer.parseInt(value);
            }
            if (isWifi || file.getSize() <= ((long) downSize)) {
                startDownloadWithToast(file, savePath, false, resumable);
                return;
            }
            Resources res = context.getResources();
            // On confirm the download starts before positive() is called. On decline nothing
            // starts and cancel() is called. Neither callback runs on the no-network path, which
            // only shows a toast.
            WBSysUtils.showSystemDialog(context, res.getString(R.string.mx_system_tip), res.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.this.startDownloadWithToast(file, savePath, false, resumable);
                    if (confirmCallback != null) {
                        confirmCallback.positive();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmCallback != null) {
                        confirmCallback.cancel();
                    }
                }
            }, true);
            return;
        }
        WBSysUtils.toast(context, R.string.mx_error_no_network, 0);
    }

    public void startDownload(FilePO file, String savePath) {
        startDownloadInternal(file, savePath, false, true, false);
    }

    public void startDownloadWithOption(FilePO file, String savePath, boolean resumable) {
        startDownloadInternal(file, savePath, false, resumable, false);
    }

    public void startDownloadWithToast(FilePO file, String savePath, boolean force, boolean resumable) {
        startDownloadInternal(file, savePath, force, resumable, true);
    }

    /**
     * Unless force is true, a file that is already downloaded or in the task list is left alone
     * and only logged. With force, a second task can run for the same URL.
     */
    public void startDownloadInternal(final FilePO file, String savePath, boolean force, boolean resumable, final boolean showToast) {
        FileStatus status = getFileStatus(file);
        if (!force && (status.equals(FileStatus.DOWNLOADED) || status.equals(FileStatus.DOWNLOADING))) {
            MXLog.log("mxdebug", "[DownloaderManager] [startDownload] force is {} status is {}", Boolean.valueOf(force), status);
            return;
        }
        DownloadListener listener = new DownloadListener() {
            public void preDownload(DownloadTask task) {
                // Each callback reads file.getListener() at the moment it fires, so a listener set
                // on the FilePO after the start still receives the later events.
                DownloadListener2 l = file.getListener();
                if (showToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
                    Context context = DownloadManager.this.context;
                    WBSysUtils.toast(context, context.getString(R.string.mx_toast_file_will_be_download), 0);
                }
                // The task joins the list only here, when its download begins. Until then,
                // isDownloading does not see it and a second start for the same file is not
                // blocked.
                DownloadManager.this.addTask(task);
                if (l != null) {
                    l.start();
                }
            }

            public void updateProcess(DownloadTask task) {
                DownloadListener2 l = file.getListener();
                if (l != null) {
                    l.progress(task.getDownloadedBytes(), task.getTotalSize());
                }
            }

            public void finishDownload(DownloadTask task) {
                DownloadListener2 l = file.getListener();
                if (l != null) {
                    l.completed();
                }
                // Only resumable tasks are stored, with the current time as the download time. A
                // finished non-resumable file is missing from the database and from the list, so
                // getFileStatus reports it as UNDOWNLOAD.
                if (task.isResumable()) {
                    FileDbService fileDbManager = FileDbService.getInstance(DownloadManager.this.context);
                    ArrayList<FilePO> files = new ArrayList();
                    file.setThumbnail_url(file.getThumbnail_url());
                    file.setDownload_at(System.currentTimeMillis());
                    files.add(file);
                    fileDbManager.insertFiles(files);
                }
                DownloadManager.this.removeTask(task);
            }

            public void cancelDownload(DownloadTask task) {
                DownloadManager.this.removeTask(task);
                if (showToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
                    Context context = DownloadManager.this.context;
                    WBSysUtils.toast(context, context.getString(R.string.mx_toast_download_canceled), 0);
                }
            }

            public void errorDownload(DownloadTask task, MXError error) {
                DownloadListener2 l = file.getListener();
                // With an error, its message is shown. Without one, the file name and a failure
                // string are shown. Either toast needs showToast and file download to be enabled,
                // and the FilePO listener always receives an empty message.
                if (error != null) {
                    if (showToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
                        WBSysUtils.toast(DownloadManager.this.context, error.getMessage(), 0);
                    }
                } else if (showToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
                    Context context = DownloadManager.this.context;
                    WBSysUtils.toast(context, task.getFile().getName() + context.getString(R.string.mx_toast_download_fail), 0);
                }
                DownloadManager.this.removeTask(task);
                if (l != null) {
                    l.error("");
                }
            }

            public long timeout() {
                return file.timeout();
            }
        };
        try {
            // The task runs on the shared scheduled thread pool. Any exception while it is built
            // or submitted is logged and swallowed, so no callback fires and the caller is not
            // told.
            DownloadTask task = new DownloadTask(this.context, file, savePath, listener);
            task.setResumable(resumable);
            task.executeOnExecutor(ThreadPoolManager.getGlobalScheduledThreadPool(), new Void[0]);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    public void cancelDownload2(String url) {
        // Only the first task with the URL is cancelled, with interruption. Removing it from the
        // list is left to the cancel callback, and a URL that is not listed does nothing.
        for (DownloadTask task : this.downloadTasks) {
            if (TextUtils.equals(task.getFile().getDownload_url(), url)) {
                task.cancel(true);
                return;
            }
        }
    }

    public void downloadWithListener(String downloadUrl, String fileName, String savePath, boolean checkFileEnabled, DownloadListener listener) {
        // The target path is formed by plain string joining, so savePath needs its trailing
        // separator: "/data/dl/" plus "a.pdf" gives "/data/dl/a.pdf".
        FileStatus status = getDownloadStatus(savePath + fileName, downloadUrl, checkFileEnabled);
        if (!FileStatus.DOWNLOADED.equals(status) && !FileStatus.DOWNLOADING.equals(status)) {
            try {
                FilePO file = new FilePO();
                file.setDownload_url(downloadUrl);
                file.setName(fileName);
                // The caller's listener is handed straight to the task. Unlike
                // startDownloadInternal, this path never adds the task to the list or writes the
                // database, and it runs on the task's default executor.
                new DownloadTask(this.context, file, savePath, listener).execute(new Void[0]);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    public void addTask(DownloadTask task) {
        this.downloadTasks.add(task);
    }

    public void removeTask(DownloadTask task) {
        this.downloadTasks.remove(task);
    }

    public String getFileNameByUrl(String url) {
        // Scans every stored file and returns the name of the first one whose URL matches. It
        // returns null when none match, and entries with a null URL are skipped.
        for (FilePO file : this.fileDbManager.getAllFiles()) {
            if (file != null && file.getDownload_url() != null && TextUtils.equals(file.getDownload_url(), url)) {
                return file.getName();
            }
        }
        return null;
    }

    private DownloadManager(Context context) {
        this.context = context;
        this.fileDbManager = FileDbService.getInstance(context);
    }

    public interface ConfirmCallback {
        void cancel();

        void positive();
    }
}
