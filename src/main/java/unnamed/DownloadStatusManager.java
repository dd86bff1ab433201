package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads cloud-drive files and keeps their download state, keyed by the row's content URI:
 * "download_loading" while it runs, "download_complete" once the file is saved. The row itself
 * gets the state and the saved path (file_download_status, file_pan_local_path), and progress goes
 * to the row's progress binder through CallbackRegistry.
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
     * Fetches the file's download address, then downloads it into the folder under the row's
     * name. The owner is the sharing area's or the user's id the row belongs to.
     */
    public void download(final Context context, final String key, String owner, final String folder, String fid) {
        final Context appContext = context.getApplicationContext();
        statuses.put(key, STATUS_LOADING);
        CallbackRegistry.getInstance().enableCallback(key);
        new PanRepository().getDownloadUrl(fid, new WBViewCallBack(context) {
            @Override
            public void success(Object response) {
                String url = null;
                if (response instanceof JSONObject) {
                    JSONObject json = (JSONObject) response;
                    url = json.getString("url");
                    if (TextUtils.isEmpty(url)) {
                        url = json.getString("download_url");
                    }
                } else if (response instanceof String) {
                    url = (String) response;
                }
                if (TextUtils.isEmpty(url)) {
                    finish(appContext, key, null);
                    return;
                }
                final String downloadUrl = url;
                new Thread(() -> runDownload(appContext, key, folder, downloadUrl), "pan-download").start();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                finish(appContext, key, null);
            }
        });
    }

    private String rowName(Context context, String key) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(key), new String[]{"name"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            MXLog.e("mx_app_warning", e);
        }
        return null;
    }

    private void runDownload(final Context context, final String key, String folder, String url) {
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileDownloader downloader = new FileDownloader(dir, rowName(context, key), new FileDownloader.DownloadListener() {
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

    /** Records the saved file, or with none clears the row's state; a cancelled result is dropped. */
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
        if (file != null) {
            statuses.put(key, STATUS_COMPLETE);
            values.put("file_download_status", STATUS_COMPLETE);
            values.put("file_pan_local_path", file.getAbsolutePath());
        } else {
            statuses.remove(key);
            values.put("file_download_status", "");
        }
        CallbackRegistry.getInstance().disableCallback(key);
        try {
            context.getContentResolver().update(Uri.parse(key), values, null, null);
        } catch (RuntimeException e) {
            MXLog.e("mx_app_warning", e);
        }
    }
}
