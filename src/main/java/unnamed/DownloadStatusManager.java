package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads cloud-drive files and keeps their download state, keyed by the row's content URI:
 * "download_loading" while it runs. When it ends the row itself gets the state and the saved path
 * (file_download_status "download_complete", file_pan_local_path), and progress goes to the row's
 * progress binder through CallbackRegistry.
 */
public class DownloadStatusManager {

    public static final String STATUS_LOADING = "download_loading";
    public static final String STATUS_COMPLETE = "download_complete";

    private static final DownloadStatusManager INSTANCE = new DownloadStatusManager();

    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final Set<String> cancelled = new HashSet<>();

    private DownloadStatusManager() {
    }

    public static DownloadStatusManager getInstance() {
        return INSTANCE;
    }

    /** The state of a running or finished download, else the state stored with the row. */
    public String getStatus(String key, String storedStatus) {
        String status = statuses.get(key);
        return status != null ? status : storedStatus;
    }

    public String getDownloadStatus(String key, String storedStatus) {
        return getStatus(key, storedStatus);
    }

    public void removeStatus(String key) {
        statuses.remove(key);
    }

    /** The result of a cancelled download is thrown away. */
    public void cancelDownload(String key) {
        synchronized (cancelled) {
            if (STATUS_LOADING.equals(statuses.get(key))) {
                cancelled.add(key);
            }
        }
        statuses.remove(key);
        CallbackRegistry.getInstance().disableCallback(key);
    }

    /**
     * Downloads the file at url (the download address the caller fetched) into the folder, under
     * the row's name.
     */
    public void download(final Context context, final String key, final String name, final String folder, final String url) {
        final Context appContext = context.getApplicationContext();
        statuses.put(key, STATUS_LOADING);
        CallbackRegistry.getInstance().enableCallback(key);
        new Thread(() -> runDownload(appContext, key, name, folder, url), "pan-download").start();
    }

    private void runDownload(final Context context, final String key, String name, String folder, String url) {
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileDownloader downloader = new FileDownloader(dir, name, new FileDownloader.DownloadListener() {
            @Override
            public void onDownloadComplete(File saveFile) {
                finish(context, key, saveFile);
            }

            @Override
            public void onFileInfo(FilePO info) {
            }

            @Override
            public void onProgressChanged(long currentProgress, boolean progressFinalize) {
                if (progressFinalize) {
                    CallbackRegistry.getInstance().postCallback(context, key, (int) currentProgress);
                }
            }
        });
        downloader.setContext(context);
        try {
            downloader.download(url, null);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            finish(context, key, null);
        }
    }

    /**
     * Records the saved file in the row, or with none clears the row's state, and has the list
     * reload it; from then on the row holds the state. A cancelled result is dropped.
     */
    private void finish(Context context, String key, File file) {
        boolean wasCancelled;
        synchronized (cancelled) {
            wasCancelled = cancelled.remove(key);
        }
        if (wasCancelled) {
            if (file != null) {
                file.delete();
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put("file_download_status", file != null ? STATUS_COMPLETE : "");
        if (file != null) {
            values.put("file_pan_local_path", file.getAbsolutePath());
        }
        CallbackRegistry.getInstance().disableCallback(key);
        try {
            // The provider takes the table's URI; the key is the row's, ending in its _id.
            context.getContentResolver().update(PanStoreContract.PanStoreColumns.getContentUri(context), values,
                    "_id = ?", new String[]{Uri.parse(key).getLastPathSegment()});
        } catch (RuntimeException e) {
            MXLog.e("mx_app_warning", e);
        }
        statuses.remove(key);
        CallbackManager.Callback2 callback = CallbackManager.getInstance().getCallback();
        if (callback != null) {
            callback.onUpdate();
        }
    }
}
