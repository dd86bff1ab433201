/*
 * Wraps the cloud drive's server calls and keeps a local content-provider table of drive entries
 * in step with upload results. Most methods build a RequestBuilder2 with an HTTP method, an
 * interface and name-value params, wrap the caller's WBViewCallBack in an ApiCallback and run it
 * through a new RequestExecutor. Uploads go from uploadFile or uploadFiles into FileUploader2,
 * then into reportUpload, which registers the finished transfer with the server and updates the
 * row whose _id is the last segment of the chunk's local path. Row queries and updates are
 * filtered by the current identity id, read from MXCacheManager when each step runs.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.db.PanStoreContract.PanStoreColumns;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PanRepository {
    /**
     * Builds a slash-separated path from the root down to fid by following parent links in the
     * local table, one query per level. For example, fid 7 named b with parent 3, and 3 named a
     * with parent 0, yields /a/b. Returns an empty string when fid is 0 or not a number, when no
     * user or identity is cached, or when the first lookup finds no row.
     */
    public String buildFilePath(Context context, String fid) {
        long currentFid;
        try {
            currentFid = Long.parseLong(fid);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            // A fid that is not a number falls back to 0, which skips the loop below and yields an
            // empty path.
            currentFid = 0L;
        }
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        String path = "";
        if (account != null && account.getCurrentIdentity() != null) {
            // Walks up the cached parents, prepending each name to the path
            while (currentFid != 0L) {
                String[] args = new String[]{String.valueOf(account.getCurrentIdentity().getId()), String.valueOf(currentFid), "Y"};
                Cursor cursor = null;
                try {
                    // Only rows of the current identity with exist_status Y match; any other row
                    // ends the walk as if the root were reached.
                    cursor = context.getContentResolver().query(PanStoreColumns.getContentUri(context), null, "current_user_id = ? and fid = ? and exist_status = ? ", args, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Prepending keeps the path root-first even though the walk goes from
                        // child to parent.
                        path = File.separator + cursor.getString(cursor.getColumnIndex("name")) + path;
                        currentFid = cursor.getLong(cursor.getColumnIndex("parent"));
                    } else {
                        // A missing ancestor ends the walk, so the path keeps only the levels
                        // found so far.
                        currentFid = 0L;
                    }
                } finally {
                    // Closed in finally because every pass of the loop opens a new cursor.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Asks the server for a preview of fid with a GET that carries it as the fid parameter; the
     * response object reaches callBack untouched.
     */
    public void previewFile(String fid, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fid", fid));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_PREVIEW);
        // Both outcomes are forwarded unchanged to the inherited mCallBack; most request methods
        // in this class repeat this pass-through wrapper.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        // The caller's callback is attached before execute starts the request.
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Lists the files of group gid with a GET, using the same pass-through handling as
     * previewFile.
     */
    public void getGroupFiles(String gid, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("gid", gid));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_GROUP);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Renames fid to name with a PUT; the local table is not updated here.
     */
    public void renameFile(String name, String fid, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.PUT);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fid", fid));
        params.add(new BasicNameValuePair("name", name));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_RENAME);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Requests a download URL for fid with a GET and passes the raw response to callBack.
     */
    public void getDownloadUrl(String fid, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fid", fid));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_GET_DOWNLOAD_URL);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Moves an entry with a PUT to the move interface; the local table is not updated here.
     */
    public void moveFile(String fid, String oldParentFid, String newParentFid, boolean all, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.PUT);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("srcFid", oldParentFid));
        params.add(new BasicNameValuePair("destParent", newParentFid));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_MOVE);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Creates a directory called name under parent fid with a POST; unlike uploadFromMx, no row is
     * inserted into the local table for it.
     */
    public void createDir(String fid, String name, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("parent", fid));
        params.add(new BasicNameValuePair("name", name));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_CREATE_DIR);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Deletes with a DELETE request that has no parameters; the fid travels inside the interface
     * through insertParam.
     */
    public void deleteFile(String fid, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.DELETE);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        builder.setParams(null);
        builder.setInterface(MXInterface.PAN_DELETE.insertParam(fid));
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Reports a finished upload to the server and mirrors the outcome into the local row. Within
     * this class uuid is the upload fingerprint and sequence, sent as pos, is the target parent
     * fid. filePath names the row to update, and an empty filePath skips all local writes.
     */
    public void reportUpload(String uuid, long sequence, String fileName, String filePath, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("uuid", uuid));
        params.add(new BasicNameValuePair("name", fileName));
        params.add(new BasicNameValuePair("pos", String.valueOf(sequence)));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_UPLOAD);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                if (!TextUtils.isEmpty(filePath)) {
                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                    // filePath is the row's content URI: its last segment is the row _id. A path
                    // made only of slashes splits into an empty array, so the length check skips
                    // the update.
                    String[] paths = filePath.split("/");
                    if (account != null && account.getCurrentIdentity() != null && paths.length > 0) {
                        // Shadows the fileName parameter: this is the row _id, not a display name.
                        // For a path ending in /42 it is 42.
                        String fileName = paths[paths.length - 1];
                        String[] args = new String[]{String.valueOf(account.getCurrentIdentity().getId()), fileName};
                        ContentValues values = new ContentValues();
                        values.put("file_upload_status", "upload_error");
                        getContext().getContentResolver().update(PanStoreColumns.getContentUri(getContext()), values, "current_user_id = ? and _id = ? ", args);
                    }
                }
                // The caller hears of the failure only after the row is marked upload_error.
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                // Unlike failure, the caller is told before the row is updated.
                mCallBack.success(responseObject);
                // The response must be a fastjson JSONObject; any other type throws
                // ClassCastException here, after the caller was already told of success.
                JSONObject object = (JSONObject) responseObject;
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
                String[] paths = filePath.split("/");
                if (mAccount != null && mAccount.getCurrentIdentity() != null && paths.length > 0) {
                    String fileName = paths[paths.length - 1];
                    String[] args = new String[]{String.valueOf(mAccount.getCurrentIdentity().getId()), fileName};
                    // Server fields for the entry are written into the row, then the status is set
                    // to upload_complete on top of them.
                    ContentValues values = CloudFileInfo.toContentValues(object, mAccount);
                    values.put("file_upload_status", "upload_complete");
                    getContext().getContentResolver().update(PanStoreColumns.getContentUri(getContext()), values, "current_user_id = ? and _id = ? ", args);
                }
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Uploads a prepared list of chunkers through FileUploader2 to the TUS upload interface and
     * reports each finished chunker through reportUpload, with fid as its pos. The caller's
     * listener hears of completion only after that report resolves; every failure path first marks
     * the chunker's row upload_error.
     */
    public void uploadFiles(final Context mContext, List<UploadChunker> uploadChunkers, final long fid, final String fileName, final FileUploader2.UploadListener uploadListener) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setInterface(MXInterface.UPLOAD_FILE_TUS);
        FileUploader2 uploader = new FileUploader2();
        uploader.uploadFiles(mContext, uploadChunkers, builder, true, new FileUploader2.UploadListener() {
            @Override
            public void onSingleComplete(UploadChunker uploadChunker, String objectId) {
            }

            @Override
            public void onComplete(final UploadChunker mChunker) {
                // Without upload info there is no fingerprint to report, so the else branch treats
                // the upload as failed.
                if (mChunker.getUploadInfo() != null) {
                    String fingerPrint = mChunker.getUploadInfo().getFingerprint();
                    // Passes the method's fileName; the fileName declared in the else branch is
                    // the row id.
                    PanRepository.this.reportUpload(fingerPrint, fid, fileName, mChunker.getLocalPath(), new WBViewCallBack(mContext) {
                        @Override
                        public void failure(MXError error) {
                            // super runs first so WBViewCallBack's own handling happens before the
                            // listener is told.
                            super.failure(error);
                            uploadListener.onFail(mChunker, error);
                        }

                        @Override
                        public void success(Object object) {
                            super.success(object);
                            uploadListener.onComplete(mChunker);
                        }
                    });
                } else {
                    UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
                    String[] paths = mChunker.getLocalPath().split("/");
                    if (mAccount != null && mAccount.getCurrentIdentity() != null && paths.length > 0) {
                        String fileName = paths[paths.length - 1];
                        String[] args = new String[]{String.valueOf(mAccount.getCurrentIdentity().getId()), fileName};
                        ContentValues values = new ContentValues();
                        values.put("file_upload_status", "upload_error");
                        mContext.getContentResolver().update(PanStoreColumns.getContentUri(mContext), values, "current_user_id = ? and _id = ? ", args);
                    }
                    // An empty MXError is sent because this case has no server error to pass on.
                    uploadListener.onFail(mChunker, new MXError());
                }
            }

            @Override
            public void onFail(UploadChunker mChunker, MXError error) {
                UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
                String[] paths = mChunker.getLocalPath().split("/");
                if (mAccount != null && mAccount.getCurrentIdentity() != null && paths.length > 0) {
                    String fileName = paths[paths.length - 1];
                    String[] args = new String[]{String.valueOf(mAccount.getCurrentIdentity().getId()), fileName};
                    ContentValues values = new ContentValues();
                    values.put("file_upload_status", "upload_error");
                    mContext.getContentResolver().update(PanStoreColumns.getContentUri(mContext), values, "current_user_id = ? and _id = ? ", args);
                }
                uploadListener.onFail(mChunker, error);
            }

            @Override
            public void onReupload(UploadChunker uploadChunker) {
            }

            @Override
            public void onProgress(UploadChunker mChunker) {
                uploadListener.onProgress(mChunker);
            }
        });
    }

    /**
     * Forwards drive file fileId into a chat. isSingle picks the single-chat interface with uuid
     * sent as uid; otherwise the group interface is used with uuid sent as cid. For example,
     * isSingle false and uuid c9 sends fid and cid=c9.
     */
    public void forwardToChat(long fileId, String uuid, boolean isSingle, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fid", String.valueOf(fileId)));
        if (!isSingle) {
            builder.setInterface(MXInterface.PAN_FORWARD_TO_MUTIL_CHAT);
            params.add(new BasicNameValuePair("cid", String.valueOf(uuid)));
        } else {
            builder.setInterface(MXInterface.PAN_FORWARD_TO_SINGLE_CHAT);
            params.add(new BasicNameValuePair("uid", uuid));
        }
        builder.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                mCallBack.success(responseObject);
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Copies an existing file mxfid into the drive at pos with a POST; on success the returned
     * entry is inserted as a new row for the current user.
     */
    public void uploadFromMx(final int mxfid, final long pos, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mxfid", String.valueOf(mxfid)));
        params.add(new BasicNameValuePair("pos", String.valueOf(pos)));
        builder.setParams(params);
        builder.setInterface(MXInterface.PAN_MX_UPLOAD);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError err) {
                mCallBack.failure(err);
            }

            @Override
            public void success(Object responseObject) {
                // The caller is told before the row is inserted, and the response must be a
                // fastjson JSONObject.
                mCallBack.success(responseObject);
                JSONObject jsonObject = (JSONObject) responseObject;
                UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
                if (mAccount != null && mAccount.getCurrentIdentity() != null) {
                    ContentValues values = CloudFileInfo.toContentValues(jsonObject, mAccount);
                    // Inserts rather than updates, since no row _id is known for this entry.
                    getContext().getContentResolver().insert(PanStoreColumns.getContentUri(getContext()),
                            values);
                }
            }
        };
        apiCallback.setViewCallBack(callBack);
        new RequestExecutor(apiCallback).execute(builder);
    }

    /**
     * Uploads one local file as a single chunker and reports it the same way uploadFiles does.
     * Each outcome also goes out as an UploadRecord tagged with tag through
     * PanUploadManager.notifyResult, on top of the listener calls. fid is the target parent, sent
     * as pos in the report.
     */
    public void uploadFile(final Context mContext, final String mId, final long fid, final String fileName, final String filePath, final String tag, final FileUploader2.UploadListener uploadListener) {
        File file = new File(filePath);
        UploadFile mUploadFile = new UploadFile(fileName, file);
        List<UploadChunker> mChunkers = new ArrayList<>();
        UploadChunker mChunker = new UploadChunker(mUploadFile);
        // Offset 0 starts the transfer from the first byte.
        mChunker.setOffset(0L);
        mChunker.setId(mId);
        mChunkers.add(mChunker);

        RequestBuilder2 builder = new RequestBuilder2();
        builder.setInterface(MXInterface.UPLOAD_FILE_TUS);
        final FileUploader2 uploader = new FileUploader2();
        // Registered under mId before upload starts, so it is known to the manager before any
        // callback can fire.
        PanUploadManager.getInstance().addUploader(mId, uploader);
        uploader.uploadFiles(mContext, mChunkers, builder, true, new FileUploader2.UploadListener() {
            @Override
            public void onSingleComplete(UploadChunker uploadChunker, String objectId) {
            }

            @Override
            public void onComplete(final UploadChunker mChunker) {
                if (mChunker.getUploadInfo() != null) {
                    String fingerPrint = mChunker.getUploadInfo().getFingerprint();
                    PanRepository.this.reportUpload(fingerPrint, fid, fileName, mChunker.getLocalPath(), new WBViewCallBack(mContext) {
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            uploadListener.onFail(mChunker, error);
                            // The failure record holds parent, fileName and filePath exactly as
                            // given to this method.
                            UploadRecord mRecord = new UploadRecord();
                            mRecord.setFailed(true);
                            // org.json's put declares a checked JSONException, hence the try; if
                            // it throws, the record goes out without data.
                            try {
                                org.json.JSONObject object = new org.json.JSONObject();
                                object.put("parent", fid);
                                object.put("fileName", fileName);
                                object.put("filePath", filePath);
                                mRecord.setData(object);
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning", e);
                            }
                            // Only this failure branch sets an error message; the other two
                            // failure records carry none.
                            mRecord.setErrorMessage(error.getMessage());
                            mRecord.setTag(tag);
                            PanUploadManager.getInstance().notifyResult(mRecord);
                        }

                        @Override
                        public void success(Object object) {
                            super.success(object);
                            uploadListener.onComplete(mChunker);
                            UploadRecord mRecord = new UploadRecord();
                            // Success data is the raw response object from reportUpload.
                            mRecord.setData(object);
                            mRecord.setFailed(false);
                            mRecord.setTag(tag);
                            PanUploadManager.getInstance().notifyResult(mRecord);
                        }
                    });
                } else {
                    UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
                    String[] paths = mChunker.getLocalPath().split("/");
                    if (mAccount != null && mAccount.getCurrentIdentity() != null && paths.length > 0) {
                        String fileName = paths[paths.length - 1];
                        String[] args = new String[]{String.valueOf(mAccount.getCurrentIdentity().getId()), fileName};
                        ContentValues values = new ContentValues();
                        values.put("file_upload_status", "upload_error");
                        mContext.getContentResolver().update(PanStoreColumns.getContentUri(mContext), values, "current_user_id = ? and _id = ? ", args);
                    }
                    uploadListener.onFail(mChunker, new MXError());
                    // Same failure record as above but without an error message, since no server
                    // error exists here.
                    UploadRecord mRecord = new UploadRecord();
                    mRecord.setFailed(true);
                    try {
                        org.json.JSONObject object = new org.json.JSONObject();
                        object.put("parent", fid);
                        object.put("fileName", fileName);
                        object.put("filePath", filePath);
                        mRecord.setData(object);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    mRecord.setTag(tag);
                    PanUploadManager.getInstance().notifyResult(mRecord);
                }
            }

            @Override
            public void onFail(UploadChunker mChunker, MXError error) {
                UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
                String[] paths = mChunker.getLocalPath().split("/");
                if (mAccount != null && mAccount.getCurrentIdentity() != null && paths.length > 0) {
                    String fileName = paths[paths.length - 1];
                    String[] args = new String[]{String.valueOf(mAccount.getCurrentIdentity().getId()), fileName};
                    ContentValues values = new ContentValues();
                    values.put("file_upload_status", "upload_error");
                    mContext.getContentResolver().update(PanStoreColumns.getContentUri(mContext), values, "current_user_id = ? and _id = ? ", args);
                }
                uploadListener.onFail(mChunker, error);
                UploadRecord mRecord = new UploadRecord();
                mRecord.setFailed(true);
                try {
                    org.json.JSONObject object = new org.json.JSONObject();
                    object.put("parent", fid);
                    object.put("fileName", fileName);
                    object.put("filePath", filePath);
                    mRecord.setData(object);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                mRecord.setTag(tag);
                PanUploadManager.getInstance().notifyResult(mRecord);
            }

            @Override
            public void onReupload(UploadChunker uploadChunker) {
            }

            @Override
            public void onProgress(UploadChunker mChunker) {
                uploadListener.onProgress(mChunker);
            }
        });
    }
}
