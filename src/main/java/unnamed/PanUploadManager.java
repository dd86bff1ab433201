package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the cloud-drive uploads and keeps their state, keyed by the row's content URI:
 * "uploading" while it runs, then "upload_complete" or "upload_error". The uploader of each
 * running upload is kept so it can be cancelled, and every end result goes to the upload finish
 * listener.
 */
public class PanUploadManager {

    public static final String STATUS_UPLOADING = "uploading";
    public static final String STATUS_COMPLETE = "upload_complete";
    public static final String STATUS_ERROR = "upload_error";

    private static final PanUploadManager INSTANCE = new PanUploadManager();

    private final Map<String, FileUploader2> uploaders = new ConcurrentHashMap<>();
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private UploadFinishListener uploadFinishListener;

    private PanUploadManager() {
    }

    public static PanUploadManager getInstance() {
        return INSTANCE;
    }

    /** Marks the row of an upload done outside the manager as uploaded, with its parent, name and path. */
    public static void saveUploadRecord(Context context, String key, long parentId, String fileName, String filePath) {
        INSTANCE.statuses.put(key, STATUS_COMPLETE);
        ContentValues values = new ContentValues();
        values.put("parent", String.valueOf(parentId));
        values.put("name", fileName);
        values.put("file_local_original_path", filePath);
        values.put("file_upload_status", STATUS_COMPLETE);
        try {
            context.getContentResolver().update(Uri.parse(key), values, null, null);
        } catch (RuntimeException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    public void setUploadFinishListener(UploadFinishListener listener) {
        this.uploadFinishListener = listener;
    }

    /** The state of a running or finished upload, else the state stored with the row. */
    public String getUploadStatus(String key, String storedStatus) {
        String status = statuses.get(key);
        return status != null ? status : storedStatus;
    }

    public void addUploader(String key, FileUploader2 uploader) {
        uploaders.put(key, uploader);
    }

    public FileUploader2 getUploader(String key) {
        return uploaders.get(key);
    }

    public void unregisterUploader(String key) {
        uploaders.remove(key);
        statuses.remove(key);
        UploadProgressManager.getInstance().unregister(key);
    }

    /** Uploads the local file into the folder parentId; tag goes with the result to the finish listener. */
    public void upload(Context context, final String key, long parentId, String fileName, String filePath, String tag) {
        statuses.put(key, STATUS_UPLOADING);
        UploadProgressManager.getInstance().setUploading(key);
        new PanRepository().uploadFile(context, key, parentId, fileName, filePath, tag, new FileUploader2.UploadListener() {
            @Override
            public void onSingleComplete(UploadChunker chunker, String objectId) {
            }

            @Override
            public void onComplete(UploadChunker chunker) {
                finish(key, STATUS_COMPLETE);
            }

            @Override
            public void onFail(UploadChunker chunker, MXError error) {
                finish(key, STATUS_ERROR);
            }

            @Override
            public void onReupload(UploadChunker chunker) {
            }

            @Override
            public void onProgress(UploadChunker chunker) {
                UploadProgressManager.getInstance().postProgress(key, chunker.getProgress());
            }
        });
    }

    /** Uploads again a row whose upload stopped or failed. */
    public void startUpload(Context context, String key, long parentId, String fileName, String filePath) {
        upload(context, key, parentId, fileName, filePath, null);
    }

    public void notifyResult(UploadRecord record) {
        UploadFinishListener listener = uploadFinishListener;
        if (listener != null) {
            listener.onUploadFinish(record);
        }
    }

    private void finish(String key, String status) {
        statuses.put(key, status);
        uploaders.remove(key);
        UploadProgressManager.getInstance().unregister(key);
    }
}
