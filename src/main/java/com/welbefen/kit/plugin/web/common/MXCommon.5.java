package com.welbefen.kit.plugin.web.common;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import unnamed.FileDownloader3;
import unnamed.FileUploader2;
import unnamed.FileUrlUtils;
import unnamed.FormDataUploader;
import unnamed.MessageExtra;
import unnamed.PanRepository;
import unnamed.PanUploadManager;
import unnamed.PreferenceHelper;

/**
 * Cordova plugin that exposes native upload, log-upload, cloud-drive and file helpers to web
 * pages. The fields below keep state between calls, so overlapping calls share it.
 */
public class MXCommon extends CordovaPlugin {
    ProgressDialog defaultProgressDialog;
    /**
     * Holds non-resumable attachments from uploadMixAttachment until uploadMixSourceTypeComplete
     * reports them. It is cleared only there, in its finally block.
     */
    private List<MessageExtra> finalAttachments = new ArrayList<>();
    /**
     * Kept as a field because the upload listener reads it later to delete the zip. A later
     * uploadLog call overwrites it.
     */
    String zipFileFullPath = "";

    private FullScreenProgressDialog progressDialog;

    /**
     * Runs on Cordova's thread pool so the upload does not block the calling thread. Results
     * arrive only through callBack.
     */
    private void uploadFormData(final String url, final String method, final String reqCharset, final int timeOut, final Map<String, String> headers, final Map<String, Object> params, final List<FormFile> formFiles, final MXUploadCallback callBack) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FormDataUploader.getInstance(cordova.getActivity().getApplicationContext()).upload(cordova.getActivity(), url, method,
                        reqCharset, timeOut, headers, params, formFiles, false, callBack);
            }
        });
    }

    /**
     * Builds a per-user zip path, removes any stale file at that path, then uploads it. If a step
     * in the try block throws, the upload still starts with whatever name and path were set up to
     * that point.
     */
    private void uploadLog(String description, final CallbackContext callbackContext) {
        MXLog.log("mxdebug", "[uploadLog]uploadLog");
        String zipFileName = "";
        try {
            String userName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
            PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(cordova.getActivity());
            String packageName = packageInfo.packageName;
            LogUploader.getInstance().addAppInfo(cordova.getActivity(), packageInfo, userName);
            // For example, package "com.example.app" and login "user1" give
            // "com.example.app_user1.zip".
            zipFileName = packageName + "_" + userName + ".zip";
            String sdCardPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder();
            zipFileFullPath = sdCardPath + File.separator + zipFileName;

            File logFile = new File(zipFileFullPath);
            MXLog.log("mxdebug", "[uploadLog]uploadLog zipFileFullPath{}", zipFileFullPath);
            if (logFile.exists()) {
                MXLog.log("mxdebug", "[uploadLog]uploadLog logFile.exists");
                logFile.delete();
            }
            MXLog.log("mxdebug", "[uploadLog]zip start");
            MXLog.log("mxdebug", "[uploadLog]zip finish， size:{}", logFile.length());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        MXLog.log("mxdebug", "[uploadLog]upload start");
        LogUploader.getInstance().uploadLog(cordova.getActivity(), description, zipFileFullPath, zipFileName, new FileUploader2.UploadListener() {
            @Override
            public void onComplete(MessageExtra message) {
                MXLog.log("mxdebug", "[uploadLog]onComplete");
                try {
                    // The local zip is removed only after a successful upload; onFail leaves it in
                    // place.
                    File logFile = new File(zipFileFullPath);
                    MXLog.log("mxdebug", "[uploadLog]onComplete logFile size{}", logFile.length());
                    if (logFile.exists()) {
                        logFile.delete();
                        MXLog.log("mxdebug", "[uploadLog]delete finish");
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
                        // Keeping the callback lets the page receive more results on the same
                        // callback id after this one.
                        mPlugin.setKeepCallback(true);
                        callbackContext.sendPluginResult(mPlugin);
                        MXLog.log("mxdebug", "[uploadLog]delete success!");
                        WBSysUtils.toast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_upload_success), 0);
                    }
                });
            }

            @Override
            public void onFail(MessageExtra message, final MXError error) {
                MXLog.log("mxdebug", "[uploadLog]onFail");
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR);
                        mPlugin.setKeepCallback(true);
                        callbackContext.sendPluginResult(mPlugin);
                        WBSysUtils.toast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_log_file_upload_fail), 0);
                    }
                });
            }

            @Override
            public void onProgress(final MessageExtra message) {
                // Integer percentage: an offset of 512 and a total of 2048 give 25. A total size
                // of 0 throws ArithmeticException here.
                final long progress = message.getOffset() * 100L / message.getTotalSize();
                MXLog.log("mxdebug", "[uploadLog]uploaded:{} and progress:{}", message.getOffset(), progress);
            }

            @Override
            public void onReupload(MessageExtra message) {
                MXLog.log("mxdebug", "[uploadLog]onReupload");
            }

            @Override
            public void onSingleComplete(MessageExtra message, String filePath) {
                MXLog.log("mxdebug", "[uploadLog]onSingleComplete");
            }
        });

    }

    /**
     * Resumable attachments go through uploadRes with mixType true. The others wait in
     * finalAttachments. With no resumable items, the report is sent at once.
     */
    private void uploadMixAttachment(final List<MessageExtra> attachments, final boolean isShowProgressTips,
                                     long totalSize, final CallbackContext callbackContext) {
        List<MessageExtra> messages = new ArrayList<MessageExtra>();
        for (int index = 0; index < attachments.size(); index++) {
            final MessageExtra targetMessage = attachments.get(index);
            if (targetMessage.isResumable()) {
                messages.add(targetMessage);
            } else {
                finalAttachments.add(targetMessage);
            }
        }
        if (messages.size() > 0) {
            uploadRes(messages, isShowProgressTips, totalSize, true, callbackContext);
        } else {
            uploadMixSourceTypeComplete(finalAttachments, isShowProgressTips, callbackContext);
        }
    }

    /**
     * Sends one JSON object per attachment to the page, as a single string. If building the JSON
     * throws, no callback is sent, but finalAttachments is still cleared and the dialog dismissed.
     */
    private void uploadMixSourceTypeComplete(List<MessageExtra> attachments, final boolean isShowProgressTips,
                                             final CallbackContext callbackContext) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (MessageExtra message : attachments) {
                JSONObject jsonObj = new JSONObject();
                File file = message.getUploadFile().getFile();
                String localId = FileUrlUtils.toLocalId(file.getAbsolutePath());
                if (message.getRemoteId() != null) {
                    // Strips the prefix, so "uploaded_file:123" becomes "123". Without a remote id
                    // the key is left out.
                    jsonObj.put("serverId", message.getRemoteId().replace("uploaded_file:", ""));// serverId
                }
                jsonObj.put("localId", LocalResourceUrlHelper.buildUrl(localId));// localId
                jsonObj.put("url", LocalResourceUrlHelper.buildUrl(localId));// url

                if(message.getUploadFile() != null){
                    jsonObj.put("name", message.getUploadFile().getFileName());
                    // When the total size is 0, the remote path is reported under "size" instead.
                    if(message.getTotalSize() != 0){
                        jsonObj.put("size", message.getTotalSize());
                    }else {
                        jsonObj.put("size", message.getRemotePath());
                    }
                    final FilePO filePO = message.getFilePo();
                    if(filePO != null){

                        // The content type is taken from the file record, then from the message's
                        // MIME type, then guessed from the file name. If all are empty it ends at
                        // "image/jpeg".
                        String contentType = filePO.getContent_type();
                        if(TextUtils.isEmpty(contentType)){
                            contentType = message.getMimeType();
                        }
                        if(TextUtils.isEmpty(contentType)){
                            contentType = MimeUtils.getMimeTypeByFileName(file.getName());
                        }
                        if(TextUtils.isEmpty(contentType)){
                            contentType = "image/jpeg";
                        }
                        jsonObj.put("contentType", contentType);

                        jsonObj.put("fingerprint", filePO.getFingerprint());
                        jsonObj.put("file_pointer", filePO.getFile_pointer());
                    }
                }

                // With an upload URL present, this contentType replaces the one above. Its
                // fallback stops at the file-name guess, with no "image/jpeg" default.
                if (!TextUtils.isEmpty(message.getUploadUrl())) {
                    jsonObj.put("downloadUrl", message.getUploadUrl());
                    String mimeType = message.getMimeType();
                    if(TextUtils.isEmpty(mimeType)){
                        mimeType = MimeUtils.getMimeTypeByFileName(file.getName());
                    }
                    jsonObj.put("contentType", mimeType);
                }

                if (message.getFileName() != null) {
                    jsonObj.put("file_id", message.getFileName());
                }

                jsonArray.put(jsonObj);
            }

            // The array goes to the page as a string, not as a JSON array.
            callbackContext.success(jsonArray.toString());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            finalAttachments.clear();
            if (isShowProgressTips) {
                if (progressDialog != null) {
                    // Dialog calls are posted to the UI thread, because this method can run from
                    // an upload callback thread.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MXCommon.getProgressDialog(MXCommon.this).dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads only with a network. On a non-WiFi connection, when totalSize is above the stored
     * limit, the user must confirm first. With no network, only a toast is shown and
     * callbackContext gets no result.
     */
    private void uploadRes(final List<MessageExtra> attachments, final boolean isShowProgressTips, long totalSize,
                           final boolean mixType, final CallbackContext callbackContext) {

        ConnectivityManager cm = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean hasNetwork = WBSysUtils.isNetworkConnected(cordova.getActivity());
        if (hasNetwork) {
            // if currently on WiFi
            boolean isWifi = wifiInfo.isAvailable() && wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            // The limit is compared directly with totalSize, so it must use the same unit. A
            // missing value leaves the limit at 0, so any non-zero size on mobile data asks for
            // confirmation. A non-numeric value throws NumberFormatException.
            String fileLimit = PreferenceHelper.getString(cordova.getActivity(), "mx_down_file_size_limit");
            long fileSizeLimitLong = 0;
            if (!TextUtils.isEmpty(fileLimit)) {
                fileSizeLimitLong = Integer.parseInt(fileLimit);
            }
            if (!isWifi && totalSize > fileSizeLimitLong) {
                Resources resource = cordova.getActivity().getResources();
                WBSysUtils.showSystemDialog(cordova.getActivity(), resource.getString(R.string.mx_system_tip),
                        resource.getString(R.string.mx_file_to_server_no_wifi_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog has no negative action, so declining leaves
                                // callbackContext without a result.
                                MXCommon.callUpload(MXCommon.this, attachments, isShowProgressTips, mixType, callbackContext);
                            }
                        }, null, true);
            } else {
                upload(attachments, isShowProgressTips, mixType, callbackContext);
            }
        } else {
            // Don't have any network
            WBSysUtils.toast(cordova.getActivity(), R.string.mx_error_no_network,
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Uploads one item per call and calls itself again after each one finishes. All cloud-drive
     * file ids go first, then local attachments. Both lists are consumed from the head. The chain
     * ends, and the progress dialog is dismissed and cleared, once both lists are empty. mxFileIds
     * must be non-null whenever the lists are not both empty.
     */
    private void uploadToPan(final Context context, final long parentId, final List<MessageExtra> attachments,
                             final List<Integer> mxFileIds, final CallbackContext callbackContext) {
        if ((attachments == null || attachments.isEmpty()) && (mxFileIds == null || mxFileIds.isEmpty())) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (defaultProgressDialog != null && defaultProgressDialog.isShowing()) {
                        defaultProgressDialog.dismiss();
                        defaultProgressDialog = null;
                    }
                }
            });
            return;
        }
        if (!mxFileIds.isEmpty()) {
            int fileId = mxFileIds.get(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created once and reused for the whole chain. Setting it to
                    // null at the end makes the next chain create a fresh one.
                    if (defaultProgressDialog == null) {
                        defaultProgressDialog = new ProgressDialog(context);
                        defaultProgressDialog.setCancelable(false);
                        defaultProgressDialog.show();
                    }
                }
            });
            PanRepository repo = new PanRepository();
            repo.uploadFromMx(fileId, parentId, new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    //Remove fileId
                    mxFileIds.remove(0);
                    //Upload the next item
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }

                @Override
                public void success(Object obj) {
                    super.success(obj);
                    //Remove fileId
                    mxFileIds.remove(0);
                    //Upload the next item
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }
            });
        } else if (!attachments.isEmpty()) {
            List<MessageExtra> resourceToUpload = new ArrayList<>();
            MessageExtra msg = attachments.get(0);

            // Attachments without an upload file are dropped, and the chain moves on.
            if (msg.getUploadFile() == null) {
                attachments.remove(0);
                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                return;
            }
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            // Without a current identity, the creator and user id columns cannot be filled, so the
            // item is skipped.
            if (account == null || account.getCurrentIdentity() == null) {
                attachments.remove(0);
                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                return;
            }
            ContentValues values = new ContentValues();

            values.put("name", msg.getUploadFile().getFileName());
            values.put("parent", String.valueOf(parentId));
            values.put("c_ctime", String.valueOf(System.currentTimeMillis()));
            values.put("creator", account.getCurrentIdentity().getName());
            values.put("type", "file");
            values.put("icon", "image");
            values.put("current_user_id", Integer.valueOf(account.getCurrentIdentity().getId()));
            values.put("file_local_original_path", msg.getUploadFile().getFile().getAbsolutePath());
            values.put("file_upload_status", "uploading");
            values.put("exist_status", "Y");

            // A local row marked "uploading" is inserted first. Its content Uri becomes the
            // message's remote id, which onComplete passes to saveUploadRecord.
            Uri uri = context.getContentResolver().insert(PanStoreContract.PanStoreColumns.getContentUri(context), values);
            msg.setRemoteId(uri.toString());
            resourceToUpload.add(msg);

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (defaultProgressDialog == null) {
                        defaultProgressDialog = new ProgressDialog(context);
                        defaultProgressDialog.setCancelable(false);
                        defaultProgressDialog.show();
                    }
                }
            });
            PanRepository repo = new PanRepository();
            // Only the head attachment is sent. Each listener outcome removes it and continues the
            // chain.
            repo.uploadFiles(context, resourceToUpload, parentId, msg.getUploadFile().getFileName(), new FileUploader2.UploadListener() {
                @Override
                public void onProgress(MessageExtra message) {

                }

                @Override
                public void onReupload(MessageExtra message) {

                }

                @Override
                public void onSingleComplete(MessageExtra message, String path) {

                }

                @Override
                public void onFail(MessageExtra message, MXError error) {
                    attachments.remove(0);
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }

                @Override
                public void onComplete(MessageExtra messageExtra) {
                    PanUploadManager.saveUploadRecord(context, messageExtra.getRemoteId()
                            , parentId, messageExtra.getUploadFile().getFileName(), messageExtra.getUploadFile().getFile().getAbsolutePath());
                    attachments.remove(0);
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }
            });
        }
    }

    /**
     * "camera" takes precedence over "front_camera". Neither one, or an empty array, means the
     * rear camera (false).
     */
    private boolean useFrontCamera(String[] strArr) {
        List<String> list = Arrays.asList(strArr);
        if (list.contains("camera")) {
            return false;
        }
        return list.contains("front_camera");
    }

    /**
     * Returns "success", the not-found message, or the exception message. The not-found message is
     * also returned when the source is not a readable regular file.
     */
    public String copyFile(String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            if (!file.exists()) {
                return "文件不存在";
            }
            if (file.isFile() && file.canRead()) {
                FileInputStream fileInputStream = new FileInputStream(oldPath);
                // An existing destination is deleted before writing, so the copy replaces it
                // rather than appending.
                if (new File(newPath).exists()) {
                    new File(newPath).delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(newPath);
                // Copies in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                while (true) {
                    int byteread = fileInputStream.read(buffer);
                    if (byteread == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, byteread);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                return "success";
            } else {
                return "文件不存在";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }


    /**
     * Static forwarders that let code outside this instance call its private methods.
     */
    static void openGallery(MXCommon mxCommon, int i, int i1) {
        mxCommon.openGalleryActivity(i, i1);
    }

    static void selectAllFromCommon(MXCommon mxCommon) {
        mxCommon.selectAll();
    }

    static void selectVideoFromCommon(MXCommon mxCommon) {
        mxCommon.selectVideo();
    }

    static void showDownloadWarningDialog(MXCommon mxCommon, FileDownloader3 fileDownloader3, FilePO filePO, File file) {
        mxCommon.showDownloadWarigDialog(fileDownloader3, filePO, file);
    }

    static void showPermissionPrompt(MXCommon mxCommon, String str) {
        mxCommon.showPermissionDialog(str);
    }
}
