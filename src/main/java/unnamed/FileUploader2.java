/*
 * Uploads a list of chunked items, either through an upload engine or directly one item at a time,
 * and reports to a listener the caller supplies. upload takes the engine path when chunking is not
 * disabled and a positive chunk size is configured, and the direct path otherwise. uploadFiles
 * with batching always takes the engine path at the caller's URL. On the direct path,
 * scheduleNextItem picks the first unfinished item and an AsyncTask hands it to uploadSingleItem.
 * That method's callbacks then either upload the same item's next chunk or call scheduleNextItem
 * again. The progress getters delegate to the engine when one is set and otherwise compute their
 * figures from the items.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;

import java.util.ArrayList;
import java.util.List;

public class FileUploader2 {
    private Context context;
    private List<UploadChunker> uploadItems;
    private RequestBuilder2 uploadOptions;
    private FileUploader uploadEngine;
    private UploadTask uploadTask;
    public interface UploadListener {
        void onSingleComplete(UploadChunker info, String path);
        void onComplete(UploadChunker info);
        void onProgress(UploadChunker info);
        void onFail(UploadChunker info, MXError error);
        void onReupload(UploadChunker info);
    }

    public interface BatchUploadListener {
        void onProgress(UploadChunker info, int percentInt, String percent);
        void onComplete(ArrayList<String> uploadIds, List<UploadChunker> uploadItems);
        void onFail(UploadChunker info, MXError error);
    }

    private HttpUploadConnection fileStore;
    private UploadListener listener;
    private String logTag = "HttpFileUploader";
    private boolean cancelled = false;
    private boolean chunkDisabled = false;

    /**
     * Despite its name, returns the first item in the paused state, or null when none is paused.
     * scheduleNextItem passes this item to onComplete.
     */
    private UploadChunker findFinishedItem() {
        for (UploadChunker item : uploadItems) {
            if (item.getState() == UploadChunker.STATE_PAUSED) {
                return item;
            }
        }
        return null;
    }

    /**
     * Clearing uploadEngine makes the progress getters fall back to figures computed from the
     * items. Resetting cancelled lets a new run proceed even after cancelUpload.
     */
    private void startDirectUpload(Context context, List<UploadChunker> uploadItems, RequestBuilder2 options, UploadListener listener) {
        uploadEngine = null;
        this.context = context;
        this.cancelled = false;
        this.listener = listener;
        this.uploadOptions = options;
        this.uploadItems = uploadItems;
        fileStore = new HttpUploadConnection(this.context);
        scheduleNextItem();
    }

    private String uploadUrl;
    /**
     * When trushExit is false, the caller's URL is saved in uploadUrl and the options are pointed
     * at the UPLOAD_FILE_TUS endpoint constant; the listener wrapper puts the saved URL back on a
     * 1004 failure.
     */
    private void startUpload(Context context, List<UploadChunker> uploadItems, RequestBuilder2 options, boolean trushExit, UploadListener listener) {
        if (trushExit) {
            uploadEngine = new FileUploader();
        } else {
            uploadUrl = options.getUrl();
            options.setUrl(MXInterface.UPLOAD_FILE_TUS);
            uploadEngine = new TusFileUploader();
        }

        UploadListener listener2 = new UploadListener() {
            @Override
            public void onSingleComplete(UploadChunker info, String path) {
                listener.onSingleComplete(info, path);
            }

            @Override
            public void onComplete(UploadChunker info) {
                listener.onComplete(info);
            }

            @Override
            public void onProgress(UploadChunker info) {
                listener.onProgress(info);
            }

            @Override
            public void onFail(UploadChunker info, MXError error) {
                // on error 1004 the original url is restored and, unless batching, a direct upload is started instead
                if ( error.getErrorCode() == 1004) {
                    // Returning the item to the new state means scheduleNextItem no longer skips
                    // it as completed, failed or paused.
                    info.setState(UploadChunker.STATE_NEW);
                    options.resetUrl(uploadUrl);
                    if (!trushExit) {
                        startDirectUpload(context, uploadItems, options, listener);
                    } else {
                        listener.onFail(info, error);
                    }
                } else {
                    listener.onFail(info, error);
                }
            }

            @Override
            public void onReupload(UploadChunker info) {
                listener.onReupload(info);
            }
        };
        // The resume flag reaches the engine only here, through setTestMode, so setResumeEnabled
        // must be called before the upload starts.
        uploadEngine.setTestMode(resumeEnabled);
        uploadEngine.start4(context, uploadItems, options, listener2);
    }

    /**
     * Keeps only one AsyncTask: any previous task is cancelled with interruption before the next
     * one starts. onProgress fires before the task runs, and nothing happens after cancelUpload.
     */
    private void uploadTask(UploadChunker chunker) {
        if (cancelled) {
            return;
        }
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        listener.onProgress(chunker);
        uploadTask = new UploadTask();
        uploadTask.execute(chunker);
    }

    /**
     * True when every item is completed or paused, and also for an empty list.
     */
    private boolean isAllFinished() {
        for (UploadChunker item : uploadItems) {
            if (item.getState() != UploadChunker.STATE_COMPLETED && item.getState() != UploadChunker.STATE_PAUSED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the items in order. It marks items whose chunks are exhausted as completed, skips
     * failed and paused items, and starts a task for the first remaining item only. If every
     * remaining item has failed, the loop ends without starting a task or calling onComplete.
     */
    private void scheduleNextItem() {
        if (cancelled) {
            return;
        }
        if (isAllFinished()) {
            listener.onComplete(findFinishedItem());
            return;
        }
        for (UploadChunker item : uploadItems) {
            if (item.getState() == UploadChunker.STATE_COMPLETED) {
                continue;
            }
            item.loadNextChunk();
            if (item.isComplete() || item.getState() == UploadChunker.STATE_COMPLETED) {
                item.setState(UploadChunker.STATE_COMPLETED);
                if (isAllFinished()) {
                    listener.onComplete(item);
                }
                continue;
            }
            if (item.getState() == UploadChunker.STATE_FAILED || item.getState() == UploadChunker.STATE_PAUSED) {
                continue;
            }
            uploadTask(item);
            break;
        }
    }

    private boolean resumeEnabled = false;
    public void setResumeEnabled(boolean enabled) {
        resumeEnabled = enabled;
    }

    /**
     * Divides the summed end offsets by the summed total sizes in long arithmetic: offsets 50 and
     * 150 of sizes 100 and 300 give 200*100/400 = 50. When no bytes are loaded it returns 0 before
     * dividing.
     */
    public int getProgressPercent() {
        if (uploadEngine != null) {
            return uploadEngine.getProgress();
        }
        long loaded = 0;
        long total = 0;
        for (UploadChunker item : uploadItems) {
            loaded += item.getEndOffset();
            total += item.getTotalSize();
        }
        if (loaded == 0) {
            return 0;
        }
        return (int) (100 * loaded / total);
    }

    /**
     * The configured chunk size is read on every call, and chunking is skipped only after
     * setChunkDisabled(true).
     */
    public void upload(Context context, List<UploadChunker> uploadItems, RequestBuilder2 options, UploadListener listener) {
        if (!chunkDisabled && MXKit.getInstance().getKitConfiguration().getUploadChunkSize(context) > 0) {
            startUpload(context, uploadItems, options, false, listener);
        } else {
            startDirectUpload(context, uploadItems, options, listener);
        }

    }

    /**
     * Batching passes trushExit as true, which keeps the caller's URL and reports a 1004 failure
     * to the listener instead of switching to the direct path.
     */
    public void uploadFiles(Context context, List<UploadChunker> uploadItems, RequestBuilder2 options, boolean batchWithTwoGW, UploadListener listener) {
        if (!batchWithTwoGW) {
            upload(context, uploadItems, options, listener);
        } else {
            startUpload(context, uploadItems, options, true, listener);
        }
    }

    /**
     * Runs on the AsyncTask's background thread when reached through UploadTask, so the listener
     * may be called off the main thread. Without a network connection the item fails with code -1
     * and nothing else is scheduled.
     */
    public void uploadSingleItem(UploadChunker uploadItem) {
            if (context != null && !WBSysUtils.isNetworkConnected(context)) {
                MXError error = new MXError();
                error.setErrorCode(-1);
                error.setMessage(WBSysUtils.getNetWorkErrorMessage(context));
                listener.onFail(uploadItem, error);
                return;
            }
            fileStore.upload(context, uploadItem, uploadOptions, new UploadListener() {
                @Override
                public void onSingleComplete(UploadChunker info, String path) {
                    // The item is marked completed before isAllFinished is checked, so it already
                    // counts as finished.
                    info.setState(UploadChunker.STATE_COMPLETED);
                    listener.onSingleComplete(info, path);
                    if (isAllFinished()) {
                        onComplete(info);
                    } else {
                        scheduleNextItem();
                    }
                }

                @Override
                public void onComplete(UploadChunker info) {
                    listener.onComplete(info);
                }

                @Override
                public void onProgress(UploadChunker info) {
                    // If the item is failed or paused after advance, control passes to the next
                    // item. Otherwise the item is set ready and, while chunks remain, another task
                    // uploads its next chunk.
                    info.advance();
                    if (info.getState() == UploadChunker.STATE_FAILED || info.getState() == UploadChunker.STATE_PAUSED) {
                        scheduleNextItem();
                    } else {
                        info.setState(UploadChunker.STATE_READY);
                        listener.onProgress(info);
                        if (!info.isComplete()) {
                            uploadTask(info);
                        }
                    }
                }

                @Override
                public void onFail(UploadChunker info, MXError error) {
                    // The item is marked failed only after the listener runs. Nothing here
                    // schedules the next item, so the queue stops.
                    listener.onFail(info, error);
                    info.setState(UploadChunker.STATE_FAILED);
                }

                @Override
                public void onReupload(UploadChunker info) {
                    // The item is reset before the listener hears of it and before
                    // scheduleNextItem chooses what to send next.
                    info.reset();
                    listener.onReupload(info);
                    scheduleNextItem();
                }
            });

    }

    public void setChunkDisabled(boolean disabled) {
        chunkDisabled = disabled;
    }

    /**
     * Counts items that are completed or report isComplete, so 2 finished items out of 3 give 2/3.
     */
    public String getProgressText() {
        if (uploadEngine != null) {
            return uploadEngine.getProgressText();
        }
        int completed = 0;
        for (UploadChunker item : uploadItems) {
            if (item.getState() == UploadChunker.STATE_COMPLETED || item.isComplete()) {
                completed ++;
            }
        }
        if (completed < uploadItems.size()) {
            return completed + "/" + uploadItems.size();
        }
        return uploadItems.size() + "/" + uploadItems.size();
    }

    /**
     * Stops new chunks from being scheduled on the direct path and cancels the engine if there is
     * one. An UploadTask that is already running is not cancelled here.
     */
    public void cancelUpload() {
        if (uploadEngine != null) {
            uploadEngine.cancel();
        }
        cancelled = true;
    }

    /**
     * doInBackground calls uploadSingleItem and returns null, and onPostExecute does nothing, so
     * results arrive only through the listener.
     */
    private class UploadTask extends AsyncTask<UploadChunker, Void, UploadChunker> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected UploadChunker doInBackground(UploadChunker... item) {
            UploadChunker uploadItem = item[0];
            uploadSingleItem(uploadItem);
            return null;
        }

        @Override
        protected void onPostExecute(UploadChunker item) {
        }
    }
}
