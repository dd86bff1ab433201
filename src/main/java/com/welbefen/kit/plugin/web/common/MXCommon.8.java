package com.welbefen.kit.plugin.web.common;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.FileUtils2;
import unnamed.ConversationMessageSender;
import unnamed.UploadRecord;
import unnamed.UploadFinishListener;
import unnamed.PreferenceHelper;

public class MXCommon extends CordovaPlugin {

    /**
     * Asks for confirmation before downloading over a non-wifi connection when the file is larger
     * than the configured limit, and downloads directly otherwise. With no network at all, it
     * reports an error to the callback instead.
     */
    private void downloadFile(final String url, long byteSize, final CallbackContext callbackContext) {
        MXLog.e("FileViewTool", "[downloadFile]");

        final ConnectivityManager connManager = (ConnectivityManager) cordova.getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean networkConnected = WBSysUtils.isNetworkConnected(cordova.getActivity());
        if (networkConnected) {
            boolean isWifiActive = false;
            // Wifi counts as active only if it is both available and fully CONNECTED. An available
            // link that is still connecting is treated as not wifi.
            if (networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                isWifiActive = true;
            }

            // With no stored limit, the limit stays 0, so off wifi any byteSize above 0 needs
            // confirmation. For example, a stored limit of "1048576" with byteSize 2000000 off
            // wifi shows the dialog.
            int limitSize = 0;
            String dlsl = PreferenceHelper.getString(cordova.getActivity(), "mx_down_file_size_limit");
            if (!TextUtils.isEmpty(dlsl)) {
                // The preference must hold a plain decimal integer, or Integer.parseInt throws
                // NumberFormatException.
                limitSize = Integer.parseInt(dlsl);
            }

            // Without wifi, files above the configured limit need the user's confirmation
            if (!isWifiActive && byteSize > limitSize) {
                Resources res = cordova.getActivity().getResources();
                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when the user confirms the dialog.
                        invokeDownloadFileByUb(MXCommon.this, url, null, callbackContext);
                    }
                };
                WBSysUtils.showSystemDialog(cordova.getActivity(), res.getString(R.string.mx_system_tip), res.getString(R.string.mx_file_to_server_no_wifi_confirm), confirmListener, null,
                        true);
            } else {
                // Covers wifi, and files at or under the limit, with no prompt.
                downloadFile(url, null, callbackContext);
            }

        } else {
            // The callback gets the error and the user also sees a toast.
            callbackContext.mxError(WBSysUtils.getNetWorkErrorMessage(cordova.getActivity()));
            WBSysUtils.toast(cordova.getActivity(), R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    private void openFile(int requestCode) {
        // If no picker is available, nothing is started and no result is delivered for
        // requestCode.
        if (FileUtils2.isPickerAvailable(cordova.getActivity())) {
            FilePickerActivity.startPickerFromCordova(this, cordova.getActivity(), cordova, requestCode, 15);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public interface OnImageSelectListener {

        void onCloudDriveSelect(String[] bucket, String[] file, String path, long bucketId) throws JSONException;

        void onFail();

        void onFileSelect(String[] files, String[] fileNames, int code) throws JSONException;

        void onImageSelect(String[] images) throws JSONException;

        void setAsyncCallbackContext(CallbackContext callbackContext);
    }

    /**
     * Collects every upload result for one save request into a single JSONObject, under "fail" and
     * "success" arrays. Each array is created on first use, so an absent key means no entries of
     * that kind.
     */
    static class Save2CloudUploadFinishListener implements UploadFinishListener {

        private String uniqueness;

        private CallbackContext callbackContext;

        private JSONObject jsonObject;

        public Save2CloudUploadFinishListener(String uniqueness, CallbackContext callbackContext) {
            this.uniqueness = uniqueness;
            this.callbackContext = callbackContext;
            jsonObject = new JSONObject();
        }

        @Override
        public void onUploadFinish(UploadRecord uploadRecord) {
            boolean uploadFail = uploadRecord.isFailed();
            if (uploadFail) {
                JSONArray failArr = jsonObject.optJSONArray("fail");
                if (failArr == null) {
                    failArr = new JSONArray();
                    try {
                        jsonObject.put("fail", failArr);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    // The result must be a JSONObject. Any other type throws ClassCastException,
                    // which is logged, and that failure is left out of "fail".
                    JSONObject json = (JSONObject) uploadRecord.getResult();
                    json.put("errorMsg", uploadRecord.getErrorMessage());
                    failArr.put(json);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                JSONArray successArr = jsonObject.optJSONArray("success");
                if (successArr == null) {
                    successArr = new JSONArray();
                    try {
                        jsonObject.put("success", successArr);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    successArr.put(uploadRecord.getResult());
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            // The remaining count is looked up by uniqueness and decremented only locally. The
            // callback succeeds when the stored count is 1 or less at the time of this call.
            int restNum = ((Integer) getSave2CloudRequest().get(uniqueness)).intValue();
            restNum -= 1;
            if (restNum == 0 || restNum < 0) {
                callbackContext.success(jsonObject);
            }
        }
    }

    static class MessageSendCallBack implements ConversationMessageSender.MessageSendListener {

        CallbackContext callbackContext;

        MessageSendCallBack(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage conversationMessage) {
            // A listener built with a null callback ignores the outcome.
            if (callbackContext == null) {
                return;
            }
            JSONObject result = new JSONObject();
            try {
                // Success always reports code 200.
                result.put("code", 200);
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNewConversationSuccess(Conversation conversation) {

        }

        @Override
        public void onMessageSendFail(MXError error) {
            if (callbackContext == null) {
                return;
            }
            try {
                JSONObject result = new JSONObject();
                result.put("code", error.getErrorCode());
                result.put("msg", error.getMessage());
                // Failures go through error() with the MXError code and message.
                callbackContext.error(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class FileAttributeBean {

        private int count;

        private int limitedTime;

        private int maxFileSize;

        private String quality;

        private boolean chooseFileFlag;

        private int fileType;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public int getLimitedTime() {
            return limitedTime;
        }

        public void setLimitedTime(int limitedTime) {
            this.limitedTime = limitedTime;
        }

        public int getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public boolean isChooseFileFlag() {
            return chooseFileFlag;
        }

        public void setChooseFileFlag(boolean chooseFileFlag) {
            this.chooseFileFlag = chooseFileFlag;
        }
    }

    class ShowChooseFileOptionClickListener implements DialogInterface.OnClickListener {

        private String[] type;

        private FileAttributeBean mAttributeBean;

        public ShowChooseFileOptionClickListener(String[] type, FileAttributeBean mAttributeBean) {
            this.type = type;
            this.mAttributeBean = mAttributeBean;
        }

        /**
         * The index which selects an entry from type. Lists without exactly two entries pass the
         * picked value straight through. Two-entry lists are routed by name, and an unmatched name
         * does nothing.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int count = mAttributeBean.getCount();
            String value = type[which];
            if (type.length == 2) {
                if (mAttributeBean.isChooseFileFlag()) {
                    if ("album".equalsIgnoreCase(value)) {
                        delegateOpenByChooseType(MXCommon.this, type, type[which], mAttributeBean);
                    } else if ("camera".equalsIgnoreCase(value)) {
                        String chooseType = null;
                        try {
                            // This reads type[1] whichever entry was picked. Any JSONException,
                            // including a missing "type" or "quality" key, falls back to the
                            // picked value as the choose type.
                            JSONObject object = new JSONObject(type[1]);
                            chooseType = object.getString("type");
                            String quality = object.getString("quality");
                            mAttributeBean.setQuality(quality);
                        } catch (JSONException e) {
                            chooseType = type[which];
                        }
                        delegateOpenByChooseType(MXCommon.this, type, chooseType, mAttributeBean);
                    }
                } else {
                    if ("album".equalsIgnoreCase(value) || "album_photo".equalsIgnoreCase(value)) {
                        delegateOpenAlbum(MXCommon.this, count, 16);
                    } else if ("camera".equalsIgnoreCase(value)) {
                        delegateOpenCamera(MXCommon.this, type, 17);
                    } else if ("album_video".equalsIgnoreCase(value)) {
                        selectVideoFromCommon(MXCommon.this);
                    } else if ("album_all".equalsIgnoreCase(value)) {
                        selectAllFromCommon(MXCommon.this);
                    } else if ("record_video".equalsIgnoreCase(value)) {
                        callStartRecordVideo(MXCommon.this, mAttributeBean);
                    }
                }
            } else {
                delegateOpenByChooseType(MXCommon.this, type, value, mAttributeBean);
            }
        }
    }

}
