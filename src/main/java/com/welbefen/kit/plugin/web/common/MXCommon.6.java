package com.welbefen.kit.plugin.web.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.core.worker.PushConnectWorker;
import com.welbefen.kit.internal.core.worker.PushDataHandleWorker;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.plugin.api.common.CommonApi;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CloudDocHelper;
import unnamed.ConfigManager;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.FileDbService;
import unnamed.FileUploader2;
import unnamed.FileUrlUtils;
import unnamed.FileUtils2;
import unnamed.ImageUtil;
import unnamed.PanUploadManager;
import unnamed.PreferenceHelper;
import unnamed.RequestBuilder2;
import unnamed.ScreenShotListenManager;
import unnamed.UploadChunker;
import unnamed.VoiceRecorder;

public class MXCommon extends CordovaPlugin {
    File targetFile = null;
    HashMap<String, String> mediaMap = new HashMap<>();
    HashMap<String, LocalResource> localResMap = new HashMap<>();
    HashMap<String, Long> limitUploadSizeMap = new HashMap<>();
    private OnImageSelectListener onImageSelectListener;
    private VoiceRecorder mRecordHelper = new VoiceRecorder();
    private JSONObject audioUrlObj = new JSONObject();
    private JSONArray audioUrlArray = null;
    private String currentRecordPath = null;
    private String currentPlayPath = null;
    private String currentUrl;
    private Boolean chooseFile = false;
    private JSONArray rubberStampArray = null;
    private int chooseFileCount = 0;
    private long onFileSelectLastExecuteTimestamp;
    private String extraParams;
    private boolean exclusiveRes = false;
    private boolean getPrivateResource = false;
    //存储保存到云盘请求数组
    private static Map<String, Integer> save2CloudRequest = new HashMap<>();

    static class MessageSendCallBack implements ConversationMessageSender.MessageActionListener{
        CallbackContext callbackContext;

        MessageSendCallBack(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onNewConversationSuccess(Conversation conversation) {

        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
            if (callbackContext == null) {
                return;
            }
            try {
                JSONObject result = new JSONObject();
                result.put("code", 200);
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                callbackContext.error(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnImageSelectListener {
        void onImageSelect(String[] urls) throws JSONException;

        void onFileSelect(String[] urls, String[] mxFileIds, int selectMode) throws JSONException;

        void setAsyncCallbackContext(CallbackContext callbackContext);

        void onCloudDriveSelect(String[] urls, String[] mxFileIds, String extraParams, long size) throws JSONException;

        void onFail();
    }

    @Override
    public boolean execute(String action, JSONArray args,
            final CallbackContext callbackContext) throws JSONException {

        if (TextUtils.isEmpty(action))
            return false;

        if (onImageSelectListener == null) {
            onImageSelectListener = new OnImageSelectListener() {

                private CallbackContext asyncCallbackContext;

                @Override
                public void setAsyncCallbackContext(CallbackContext callbackContext) {
                    this.asyncCallbackContext = callbackContext;
                }

                @Override
                public void onImageSelect(String[] originalUrls) throws JSONException {
                    JSONObject result = new JSONObject();
                    JSONArray localIds = new JSONArray();
                    JSONArray localUrls = new JSONArray();
                    JSONArray encryptUrls = new JSONArray();
                    JSONArray fileNames = new JSONArray();
                    JSONArray fileSizes = new JSONArray();
                    JSONArray timeStamps = new JSONArray();
                    String[] tempurls = new String[originalUrls.length];
                    if (originalUrls.length > 0) {
                        for (int i = 0; i < originalUrls.length; i++) {
                            String url = originalUrls[i];
                            File file = new File(url);
                            invokeCopyChooseFileCacheToLocal(MXCommon.this, url);
                            // 选中单张图片的时候读取exif信息来修改图片的显示方向
                            int rotation = ImageUtil.readExifRotation(url);
                            if (rotation != 0) {
                                // 如果方向不是0就进行顺时针的旋转。
                                Bitmap bitmap = BitmapFactory.decodeFile(url);
                                bitmap = ImageUtil.rotateBitmap(bitmap, rotation);
                                // 读取图片信息完成，进行旋转，然后将旋转后的图片信息存入文件
                                ImageUtil.saveJpeg(bitmap, url);
                            }
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    String encryptUrl = FileUrlUtils.encryptUrl(url);
                                    LocalResource localResource = new LocalResource();
                                    // 加密url为key，文件路径为值
                                    // 存储到资源集合
                                    localResource.setContentType("");
                                    localResource.setName("");
                                    localResource.setUrl(encryptUrl);
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encryptUrl, url);
                                    tempurls[i] = encryptUrl;
                                    localIds.put(LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    localUrls.put(url);
                                    String base64 = FileUrlUtils.encodeBase64(new File(url));
                                    encryptUrls.put(base64);
                                    fileNames.put(file.getName());
                                    fileSizes.put(file.length());
                                    timeStamps.put(System.currentTimeMillis());
                                } catch (UnsupportedEncodingException e) {
                                    MXLog.e("mx_app_warning", e);
                                }
                            }
                        }
                        result.put("localIds", localIds);
                        result.put("localUrls", localUrls);
                        result.put("base64", encryptUrls);
                        result.put("fileNames", fileNames);
                        result.put("fileSizes", fileSizes);
                        result.put("timestamps", timeStamps);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(result.toString());
                        }

                    }

                }

                @Override
                public void onFileSelect(String[] originalUrls, String[] fileNames, int type) throws JSONException {
                    JSONObject result = new JSONObject();
                    JSONArray localIds = new JSONArray();
                    JSONArray localUrls = new JSONArray();
                    JSONArray encryptUrls = new JSONArray();
                    JSONArray localFileNames = new JSONArray();
                    JSONArray localFileSizes = new JSONArray();
                    JSONArray localtimeStamps = new JSONArray();
                    JSONArray localLocalRes = new JSONArray();
                    String[] tempurls = new String[originalUrls.length];
                    if (originalUrls.length > 0) {
                        for (int i = 0; i < originalUrls.length; i++) {
                            String url = originalUrls[i];
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] url {} ", url);
                            invokeCopyChooseFileCacheToLocal(MXCommon.this, url);
                            if(type == 0) {
                                //image
                                // 选中单张图片的时候读取exif信息来修改图片的显示方向
                                int rotation = ImageUtil.readExifRotation(url);
                                if (rotation != 0) {
                                    // 如果方向不是0就进行顺时针的旋转。
                                    Bitmap bitmap = BitmapFactory.decodeFile(url);
                                    bitmap = ImageUtil.rotateBitmap(bitmap, rotation);
                                    // 读取图片信息完成，进行旋转，然后将旋转后的图片信息存入文件
                                    ImageUtil.saveJpeg(bitmap, url);
                                }
                            }
                            String fileName = fileNames[i];
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    String contentType;
                                    File localFile = new File(url);
                                    if (!localFile.exists()) {
                                        localFile.mkdir();
                                    }
                                    long size = localFile.length();
                                    String encryptUrl = FileUrlUtils.encryptUrl(url);
                                    if (fileName != null && !TextUtils.isEmpty(fileName)) {
                                        contentType = MimeUtils.getMimeTypeByFileName(fileName);
                                    } else {
                                        contentType = null;
                                    }
                                    LocalResource localResource = new LocalResource();
                                    // 加密url为key，文件路径为值
                                    // 存储到资源集合
                                    if (type ==0) {
                                        localResource.setContentType("");
                                    }else {
                                        localResource.setContentType(contentType);
                                    }

                                    localResource.setName(fileName);
                                    localResource.setUrl(encryptUrl);
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encryptUrl, url);
                                    tempurls[i] = encryptUrl;

                                    JSONObject item = new JSONObject();

                                    localIds.put(LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    localUrls.put(url);
                                    String base64 = FileUrlUtils.encodeBase64(new File(url));
                                    encryptUrls.put(base64);
                                    localFileNames.put(localFile.getName());
                                    localFileSizes.put(localFile.length());
                                    localtimeStamps.put(System.currentTimeMillis());



                                    item.put("url", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("thumbnailUrl", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("localUrl", url);
                                    item.put("name", fileName);
                                    item.put("contentType", contentType);
                                    item.put("size", String.valueOf(size));
                                    item.put("timestamp", System.currentTimeMillis());
                                    localLocalRes.put(i,item);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                        result.put("localIds", localIds);
                        result.put("localUrls", localUrls);
                        result.put("base64", encryptUrls);
                        result.put("fileNames", localFileNames);
                        result.put("fileSizes", localFileSizes);
                        result.put("timestamps", localtimeStamps);
                        result.put("localRes", localLocalRes);
                        if (asyncCallbackContext != null) {
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] native2Js callback details {} ", result.toString());
                            asyncCallbackContext.success(result.toString());
                        }

                    }

                }

                @Override
                public void onFail() {
                    if (asyncCallbackContext != null) {
                        asyncCallbackContext.error("Image Select Fail!");
                    }
                }

                @Override
                public void onCloudDriveSelect(String[] originalUrls, String[] fileNames, String downloadUrl, long size) throws JSONException {
                    JSONObject result = new JSONObject();
                    JSONArray localRes = new JSONArray();
                    String[] tempurls = new String[originalUrls.length];
                    if (originalUrls.length > 0) {
                        for (int i = 0; i < originalUrls.length; i++) {
                            String url = originalUrls[i];
                            if (url == null) {
                                url = downloadUrl;
                            }
                            String fileName = fileNames[i];
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    String contentType;
                                    File localFile = new File(url);
                                    if (!localFile.exists()) {
                                        localFile.mkdir();
                                    }
                                    String encryptUrl = FileUrlUtils.encryptUrl(url);
                                    if (fileName != null && !TextUtils.isEmpty(fileName)) {
                                        contentType = MimeUtils.getMimeTypeByFileName(fileName);
                                    } else {
                                        contentType = null;
                                    }
                                    LocalResource localResource = new LocalResource();
                                    // 存储到资源集合
                                    localResource.setContentType(contentType);
                                    localResource.setName(fileName);
                                    localResource.setUrl(encryptUrl);
                                    localResource.setDownloadUrl(downloadUrl);
                                    localResource.setSize(size);
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encryptUrl, url);
                                    tempurls[i] = encryptUrl;

                                    JSONObject item = new JSONObject();
                                    item.put("url", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("thumbnailUrl", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("localUrl", url);
                                    item.put("name", fileName);
                                    item.put("contentType", contentType);
                                    item.put("size", String.valueOf(size));
                                    item.put("timestamp", System.currentTimeMillis());
                                    localRes.put(i, item);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        result.put("localRes", localRes);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(result.toString());
                        }

                    }
                }
            };
        }

        if (action.equals("getSSOToken")) {
            String resource = args.getString(0);
            CommonApi.getInstance().getSSOToken(
                    this.cordova.getActivity().getBaseContext(), resource,
                    callbackContext);
            return true;
        } else if (action.equals("getCurrentUser")) {
            MXLog.log("web_error", "[MXCommon] [getCurrentUser]");
            JSONObject data = CommonApi.getInstance().getCurrentUser(this.cordova.getActivity());
            if (data != null) {
                MXLog.log("web_error", "[MXCommon] [getCurrentUser]data:{}", data.toString());
                callbackContext.success(data);
            } else {
                callbackContext.success(cordova.getActivity().getString(R.string.mx_error_js_api_get_user_fail));
            }
            return true;
        } else if (action.equals("getServerUrl")) {
            callbackContext.success(CommonApi.getInstance().getServerUrl(this.cordova.getActivity()));
            return true;
        } else if (action.equals("getWaterMarkUrl")) {
            callbackContext.success(CommonApi.getInstance().getWaterMarkUrl());
            return true;
        } else if (action.equals("download")) {
            MXLog.e("FileViewTool", "action is download");
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    MXLog.e("FileViewTool", "getThreadPool().execute");
                    String url = null;
                    try {
                        url = args.getString(0);
                        MXLog.e("FileViewTool", "action is download url is " + url);
                    } catch (JSONException e) {
                        MXLog.e("FileViewTool", "JSONException:" + e.toString());
                        MXLog.e("mx_app_warning", e);
                    }

                    if (!TextUtils.isEmpty(url) && url.startsWith("data:image")) {
                        boolean result = FileUtils2.saveBase64ImageToAlbum(url);
                        if(result){
                            callbackContext.success(cordova.getActivity().getString(R.string.mx_toast_pic_have_save_to_album));
                        } else {
                            callbackContext.error(cordova.getActivity().getString(R.string.mx_toast_pic_save_fail));
                        }
                        return;
                    }

                    long size = args.optLong(1);
                    MXLog.e("FileViewTool", "action is download size is " + size);
                    if (size != 0) {
                        invokeDownloadFileByLong(MXCommon.this, url, size, callbackContext);
                        return;
                    }
                    invokeDownloadFileByUb(MXCommon.this, url, null, callbackContext);
                }
            });
            return true;
        } else if (action.equals("call")) {
            String phoneNumber = args.getString(0);
            CommonApi.getInstance().callnumber(this.cordova.getActivity(),
                    phoneNumber);
            return true;
        } else if (action.equals("getPersonInfo")) {
            String userId = args.getString(0);
            CommonApi.getInstance().getPersonInfo(
                    this.cordova.getActivity().getBaseContext(), userId,
                    callbackContext);
            return true;
        } else if (action.equals("viewPersonInfo")) {
            if (PreferenceHelper.getBoolean(this.cordova.getActivity(), "js_api_view_person_info_forbidden")) {
                callbackContext.mxError("forbidden");
                return false;
            }
            final String userId = args.optString(0);
            MXAPI.getInstance(this.cordova.getActivity()).viewPersonInfo(userId, false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    callbackContext.success();
                }
            }, 1500l);
            return true;
        } else if (action.equals("api")) {
            JSONObject config = args.getJSONObject(0);

            CommonApi.getInstance().invokeRequrst(this.cordova.getActivity(), config, false, false, callbackContext);

            return true;
        } else if (action.equals("ajax")) {
            if (!WBSysUtils.isNetworkConnected(this.cordova.getActivity())) {
                JSONObject tips = new JSONObject();
                try {
                    tips.put("status", -1);
                    tips.put("data", this.cordova.getActivity().getResources()
                            .getString(R.string.mx_common_js_ajax_network_error));
                    tips.put("headers", new JSONObject());
                    callbackContext.error(tips);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }

            JSONObject config = args.getJSONObject(0);
            if (config != null) {
                return invokeAjaxRequrst(config, true, true, callbackContext);
            } else
                return true;
        } else if (action.equals("loginWithToken")) {
            String access_token = args.optString(0);
            String token_type = args.optString(1);
            String expires_in = args.optString(2);
            String refresh_token = args.optString(3);
            String mqtt_pass = args.optString(5);
            String ssoToken = args.optString(4);

            UserToken token = new UserToken();
            token.setAccess_token(access_token);
            token.setToken_type(token_type);
            token.setExpires_in(Long.parseLong(expires_in));
            token.setRefresh_token(refresh_token);
            token.setMqtt_password(mqtt_pass);

            MXPreferenceEngine.getInstance(cordova.getActivity()).saveUserToken(token);

            ChatSettings.getInstance().resetSelectedIndex();
            ChatSettings.getInstance().clearPageId();
            WBSysUtils.setHeader2ImageLoader(cordova.getActivity());

            if (WBSysUtils.isNetworkConnected(cordova.getActivity().getBaseContext())) {
                int type = PreferenceHelper.getInt(cordova.getActivity(), "mx_tunnel_version", 4);

                if (WBSysUtils.checkVPNExit() && MXKit.getInstance().getKitConfiguration().isVpnEnable(cordova.getActivity()) && type == 4) {
                    MXKit.getInstance().loginWithTokenForJs(cordova.getActivity(), ssoToken,new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object data) {
                            callSyncUserInfo(MXCommon.this);
                        }
                    });
                } else {
                    syncUserInfo();
                }
            } else {
                MXKit.getInstance().loginFail();
            }
            return true;
        } else if (action.equals("scanQRCode") || action.equals("scanBarCode")) {
            boolean needResult = args.getBoolean(0);
            args.optInt(1);
            final WebManager manager = MXUIEngine.getInstance().getWebManager();
            manager.setScanListener(new WebManager.ScanListener() {
                @Override
                public void onScanResult(String result) {
                    if (needResult) {
                        callbackContext.success(result);
                    }
                    manager.setScanListener(null);
                }

                @Override public void onScanCancel() {
                    callbackContext.error("Scan Canceled!");
                    manager.setScanListener(null);
                }
            });
            MXKit.getInstance().startScan(this.cordova.getActivity());
            return true;
        } else if (action.equals("launchApp")) {
            String appId = args.getString(0);
            String launchMessage = args.getString(1);
            AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
            AppInfo appInfo = appCenterManager.getAppInfoByAppId(this.cordova.getActivity().getBaseContext(), appId);
            if (appInfo == null) {
                WBSysUtils.toast(
                        this.cordova.getActivity(),
                        this.cordova.getActivity().getResources()
                                .getString(R.string.mx_launch_app_deneied),
                        Toast.LENGTH_LONG);
                return true;
            }
            MXAppInfo mxAppInfo = WBSysUtils.convertMXAppInfo(appInfo);
            appCenterManager
                    .launchAppInfo(this.cordova.getActivity(), mxAppInfo, launchMessage,
                            null);
            return true;
        } else if (action.equals("setAppUnreadCount")) {
            String appId = args.getString(0);
            int unreadCount = args.getInt(1);
            AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
            appCenterManager
                    .setAppUnreadCount(this.cordova.getActivity().getBaseContext(), appId,
                            unreadCount);
            return true;
        } else if (action.equals("setAppChatUnreadCount")) {
            String appId = args.getString(0);
            int unreadCount = args.getInt(1);
            AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
            appCenterManager
                    .setAPPMessageUnreadCount(this.cordova.getActivity().getBaseContext(), appId,
                            unreadCount,callbackContext);
            return true;
        } else if (action.equals("chooseImage") || action.equals("chooseFile")) {
            MXLog.log("web_error","[chooseFile] args {} ",args.toString());
            JSONArray types = null;
            try {
                JSONObject obj = args.getJSONObject(0);
                if (obj.has("private")) {
                    exclusiveRes = obj.getBoolean("private");
                }
                types = obj.getJSONArray("types");
                if (obj.has("count")) {
                    chooseFileCount = obj.getInt("count");
                }
            } catch (JSONException e) {
                // 兼容老版本
                chooseFileCount = args.getInt(0);
                types = args.getJSONArray(1);
            }

            if (types == null || types.length() < 1) {
                callbackContext.mxError("Wrong SourceType!");
                return false;
            }
            final String[] typeStr = new String[types.length()];
            for (int i = 0; i < types.length(); i++) {
                typeStr[i] = types.getString(i);
            }
            final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            if (onImageSelectListener != null) {
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }

            if (action.equals("chooseFile")) {
                chooseFile = true;
                rubberStampArray = collectRubberStampParameter(typeStr);
            }

            this.cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callShowSelectFileOption(MXCommon.this, typeStr, getChooseFileCount(MXCommon.this), getChooseFile(MXCommon.this));
                }
            });
            return true;
        } else if ("base64ToLocal".equals(action)) {
            String base64 = null;
            try {
                JSONObject data = args.getJSONObject(0);
                if (data.has("base64")) {
                    base64 = data.getString("base64");
                }
            } catch (JSONException e) {
                // ignore exception
            }

            if (!TextUtils.isEmpty(base64)) {
                Bitmap bitmap = ImageUtil.decodeBase64Bitmap(base64);
                targetFile = ImageUtil.saveBitmapAsPng(bitmap, String.valueOf(System.currentTimeMillis()));
                if (targetFile != null) {
                    if (onImageSelectListener != null) {
                        onImageSelectListener.setAsyncCallbackContext(callbackContext);
                    }
                    onImageSelectListener.onFileSelect(new String[]{targetFile.getAbsolutePath()},
                            new String[]{getFileNameByPath(targetFile.getAbsolutePath())}, 0);
                }
            }
            return true;
        } else if (action.equals("uploadFileByTus")) {
            JSONObject data = args.getJSONObject(0);
            String localId = data.getString("localId");
            long timestamp = data.optLong("timestamp", -1);
            List<UploadChunker> uploadChunks = new ArrayList<>();
            localId = trimPublicLocalResUrl(localId);
            String localUrl = getLocalUrlByLocalId(localId);
            File localFile = new File(localUrl);
            if (!localFile.exists()) {
                //间间距之间的文件不存在
                JSONObject result = new JSONObject();
                result.put("code", 404);
                result.put("timestamp", timestamp);
                result.put("msg", cordova.getActivity()
                        .getString(R.string.mx_common_upload_file_error_file_not_exist));
                callbackContext.error(result);
                return true;
            }
            UploadFile uploadFile = new UploadFile(new File(localUrl));
            String fileName = "";
            if (localUrl.contains("/")) {
                fileName = localUrl.substring(localUrl.lastIndexOf("/") + 1);
            }
            uploadFile.setFileName(fileName);
            if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                uploadFile.setFileType(FileType.IMAGE);
            } else {
                String type = FileUtils2.getFileCategory(localResMap.get(localUrl).getContentType());
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("image")) {
                        uploadFile.setFileType(FileType.IMAGE);
                    } else if (type.equals("doc")) {
                        uploadFile.setFileType(FileType.DOC);
                    } else if (type.equals("video")) {
                        uploadFile.setFileType(FileType.VIDEO);
                    } else if (type.equals("audio")) {
                        uploadFile.setFileType(FileType.AUDIO);
                    } else
                        uploadFile.setFileType(FileType.UNKNOWN);
                }
            }

            uploadFile.setResUrl(localUrl);

            UploadChunker uploadChunk = new UploadChunker(uploadFile);
            if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                uploadChunk.setMimeType("image/jpeg");
            } else {
                uploadChunk.setMimeType(MimeUtils.getMimeTypeByFileName(fileName));
            }

            uploadChunks.add(uploadChunk);


            RequestBuilder2 rb = new RequestBuilder2();
            rb.setInterface(MXInterface.UPLOAD_FILE_TUS);

            new FileUploader2().uploadFiles(cordova.getActivity(), uploadChunks, rb, true, new FileUploader2.FileUploadListener() {
                @Override
                public void onProgress(UploadChunker uploadChunk) {
                    if (uploadChunk == null)
                        return;
                    ThreadHelper.runOnMain(() -> {
                        int progress = uploadChunk.getProgress();
                        try {
                            JSONObject result = new JSONObject();
                            result.put("timestamp", timestamp);
                            result.put("progress", progress);
                            callbackContext.mxSuccess(result, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                }

                @Override
                public void onSingleComplete(UploadChunker uploadChunk, String responseBody) {
                    ThreadHelper.runOnMain(() -> {
                        if (uploadChunk.getFilePo() != null) {
                            String uuid = uploadChunk.getFilePo().getFingerprint();
                            try {
                                JSONObject result = new JSONObject();
                                result.put("code", 200);
                                JSONObject data1 = new JSONObject();
                                data1.put("uuid", uuid);
                                result.put("timestamp", timestamp);
                                result.put("data", data1);
                                callbackContext.success(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void onComplete(UploadChunker uploadChunk) {

                }


                @Override
                public void onFail(UploadChunker uploadChunk, MXError error) {
                    ThreadHelper.runOnMain(() -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", error.getErrorCode());
                            result.put("timestamp", timestamp);
                            result.put("msg", error.getMessage());
                            callbackContext.error(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                }

                @Override public void onReupload(UploadChunker uc) {

                }
            });
            return true;
        } else if (action.equals("uploadImage") || action.equals("uploadFile")) {
            JSONArray localIds = args.getJSONArray(0);
            List<UploadChunker> uploadChunks = new ArrayList<>();
            List<UploadChunker> uploadMixChunks = new ArrayList<>();
            long fileTotalSize = 0;
            for (int i = 0; i < localIds.length(); i++) {
                String localId = (String) localIds.get(i);
                localId = trimPublicLocalResUrl(localId);
                String localUrl = getLocalUrlByLocalId(localId);

                String rootPath = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
                String files = null;
                File localFile = new File(localUrl);
                if (!localFile.exists()) {
                    //间间距之间的文件不存在
                    return true;
                }
                UploadFile uploadFile = new UploadFile(new File(files == null ? localUrl : files));
                String fileName = "";
                if (localUrl.indexOf("/") != -1) {
                    fileName = localUrl.substring(localUrl.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(fileName);
                if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                    uploadFile.setFileType(FileType.IMAGE);
                } else {
                    String type = FileUtils2.getFileCategory(localResMap.get(localUrl).getContentType());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("image")) {
                            uploadFile.setFileType(FileType.IMAGE);
                        } else if (type.equals("doc")) {
                            uploadFile.setFileType(FileType.DOC);
                        } else if (type.equals("video")) {
                            uploadFile.setFileType(FileType.VIDEO);
                        } else if (type.equals("audio")) {
                            uploadFile.setFileType(FileType.AUDIO);
                        } else
                            uploadFile.setFileType(FileType.UNKNOWN);
                    }
                }

                uploadFile.setResUrl(TextUtils.isEmpty(files) ? localUrl : files);
                if (uploadFile.getFileType() == FileType.IMAGE || uploadFile.getFileType() == FileType.VIDEO) {
                    enrichUploadFileForTusMedia(cordova.getActivity(), uploadFile);
                }

                UploadChunker uploadChunk = new UploadChunker(uploadFile);
                if (uploadFile.getFileType() == FileType.IMAGE || uploadFile.getFileType() == FileType.VIDEO) {
                    uploadChunk.setUniqueSuffix(allocateH5UploadContextId());
                }

                if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                    uploadChunk.setMimeType("image/jpeg");
                } else {
                    uploadChunk.setMimeType(MimeUtils.getMimeTypeByFileName(fileName));
                }
                File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + uploadFile.getFileName());
                int file_id = 0;
                if (file.exists()) {
                    int userId = MXAPI.getInstance(this.cordova.getActivity()).currentUser().getId();
                    List<FilePO> files_in = FileDbService.getInstance(this.cordova.getActivity()).listFiles(userId);
                    for (FilePO f : files_in) {
                        if (f.getLocal_file_path().equals(file.getAbsolutePath())) {
                            file_id = ((FilePO) f).getFile_id();
                            break;
                        }

                    }
                }
                if (file_id != 0) {
                    uploadChunk.setResumable(false);
                    uploadChunk.setFileName(String.valueOf(file_id));
                    uploadMixChunks.add(uploadChunk);
                } else {
                    if (localResMap.get(localUrl).getDownloadUrl() != null) {
                        uploadChunk.setResumable(false);
                        uploadChunk.setUploadUrl(localResMap.get(localUrl).getDownloadUrl());
                        uploadChunk.setRemotePath(String.valueOf(localResMap.get(localUrl).getSize()));
                        uploadMixChunks.add(uploadChunk);
                    }
                }

                uploadChunks.add(uploadChunk);
                if (limitUploadSizeMap.containsKey(localUrl)) {
                    fileTotalSize += limitUploadSizeMap.get(localUrl);

                }
            }
            boolean stocode = args.getBoolean(1);
            if (uploadMixChunks.size() > 0) {
                uploadMixAttachment(uploadChunks, stocode, fileTotalSize, callbackContext);
            } else {
                uploadRes(uploadChunks, stocode, fileTotalSize, false, callbackContext);
            }

            final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            return true;

        } else if (action.equals("copyLink")) {
            MXAPI.getInstance(this.cordova.getActivity()).copyLink(
                    this.cordova.getActivity(), this.currentUrl);
            return true;
        } else if (action.equals("favoriteLink")) {
            ((CordovaActivity) this.cordova.getActivity()).sendJavascript("MXShare.saveToFavorite()");
            return true;
        } else if (action.equals("openBrowser")) {
            MXAPI.getInstance(this.cordova.getActivity()).openBrowser(
                    this.cordova.getActivity(), this.currentUrl);
            return true;
        } else if (action.equals("browseImages")) {
            JSONArray urls = args.getJSONArray(0);
            int position = 0;
            if (args.get(1) instanceof Integer) {
                position = args.getInt(1);
            } else {
                String positionStr = args.getString(1);
                try {
                    position = Integer.parseInt(positionStr);
                } catch (Exception e) {
                    position = 0;
                }
            }

            boolean supports_save = true;
            if (args.length() > 2 && args.get(2) instanceof Boolean) {
                supports_save = args.getBoolean(2);
            }

            ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
            ArrayList<String> encryptUrls = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                ImageUrl url = new ImageUrl();
                String newurl = getImageNewUrlByType(urls.getString(i));

                // 处理本地图片
                if (LocalResourceUrlHelper.isLocalResUrl(newurl)) {
                    String localUrl = getLocalUrlByLocalId(newurl);
                    if (localUrl.startsWith("file://")) {
                        localUrl = localUrl.replace("file://", "");
                    }
                    //漫相机图片 直接copy 成 加密的文件， 进行多页面浏览
                    if (localUrl.startsWith(MXKit.getInstance().getKitConfiguration().getCacheRoot()+ File.separator+"CameraCache")){
                        InputStream inputStream = FileUtils2.openInputStream(localUrl);
                        File file = encryptedTempFile();
                        encryptUrls.add(file.getAbsolutePath());
                        FileUtils2.writeToFile(file,inputStream);
                        localUrl = file.getAbsolutePath();
                    }
                    String _newurl = "file://" + localUrl;

                    if (!TextUtils.isEmpty(_newurl))
                        newurl = _newurl;
                }

                url.setThumbnailUrl(newurl);
                url.setOrignalUrl(newurl);
                url.setNormalUrl(newurl);
                imageUrls.add(url);
            }
            Intent intent = new Intent(this.cordova.getActivity(), ImageDetailsActivity.class);
            intent.putExtra("encrypt_urls_js", encryptUrls);
            intent.putExtra("js_save_image_enabled", supports_save);
            intent.putExtra("image_position", position);
            intent.putExtra("intent_key_browse_js", supports_save);

            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("intent_key_support_long_click", true);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            this.cordova.getActivity().startActivity(intent);
            return true;
        } else if (action.equals("setGoBackListener")) {
            WebManager manager = MXUIEngine.getInstance().getWebManager();
            manager.setPageEventListener(new WebManager.WebViewPageEventListener() {
                public void onGoBack(String data) {
                    callbackContext.mxSuccess(data, true);
                }

                public void finish() {
                }
            });
            return true;
        } else if (action.equals("uploadLog")) {
            String currentTimestamp = args.getString(0);
            uploadLog(currentTimestamp, callbackContext);
            PluginResult pluginresult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginresult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginresult);
            return true;
        } else if (action.equals("startRecord")) {

            try {
                String type = args.getJSONObject(0).getString("type");
                if (!"mp3".equals(type)) {
                    callbackContext.error("not support type");
                    return false;
                }
                startRecord(type, callbackContext);
            } catch (Exception e) {
                takeVoiceRecord(args);
            }
            return true;

        } else if (action.equals("stopRecord")) {
            mRecordHelper.stopRecord();
            if (currentRecordPath != null && !currentRecordPath.equals("")) {
                JSONArray amrLocalUrls = new JSONArray();
                try {
                    String encryptUrl = FileUrlUtils.encryptUrl(currentRecordPath);
                    LocalResource localResource = new LocalResource();
                    audioUrlArray = new JSONArray();
                    localResource.setContentType("audio/amr");
                    localResource.setName("");
                    localResource.setUrl(encryptUrl);
                    localResMap.put(currentRecordPath, localResource);
                    mediaMap.put(encryptUrl, currentRecordPath);
                    audioUrlArray.put(LocalResourceUrlHelper.buildUrl(encryptUrl));
                    amrLocalUrls.put(currentRecordPath);
                } catch (UnsupportedEncodingException e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    audioUrlObj.put("localIds", audioUrlArray);
                    audioUrlObj.put("localUrls", amrLocalUrls);
                    audioUrlObj.put("localVoiceDurations", getAmrDurations(amrLocalUrls));
                    audioUrlObj.put("localNames", getFileNames(amrLocalUrls));
                    callbackContext.success(audioUrlObj.toString());
                } catch (JSONException e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            return true;
        } else if (action.equals("playVoice")) {

            JSONArray array = args.getJSONArray(0);
            String localId = (String) array.get(0);
            String durationStr = args.optString(1);
            int currentPosition = 0;
            if (!TextUtils.isEmpty(durationStr)) {
                currentPosition = Integer.valueOf(durationStr);
            }

            localId = trimPublicLocalResUrl(localId);
            currentPlayPath = getLocalUrlByLocalId(localId);

            // 音频正在播放中， 设置音频播放进度
            if (AudioMediaManager.getInstance().isPlaying()) {
                if (currentPosition > 0) {
                    AudioMediaManager.getInstance().playAudio(currentPosition);
                    return true;
                }
                AudioMediaManager.getInstance().stopAudio();
            }
            // 播放的语音文件
            File audio = new File(currentPlayPath);
            // 语音文件存在  或者 语音文件不存在
            if (audio.exists()) {
                if (!audio.exists()) {
                    MXLog.d("error", "the file is not exist,please record the audio ");
                }

                AudioMediaManager.getInstance().setAudioFile(audio);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(this.cordova.getActivity(), true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, currentPosition);
            } else {
                // 文件下载
                downloadFile(args.getString(0), null, null);
            }
            return true;
        } else if (action.equals("pauseVoice")) {
            JSONArray array = args.getJSONArray(0);
            String url = (String) array.get(0);
            url = trimPublicLocalResUrl(url);
            url = getLocalUrlByLocalId(url);
            if (url != null) {
                if (url.equals(currentPlayPath)) {
                    callbackContext.success(AudioMediaManager.getInstance().pauseAudio());
                }
            }
            return true;
        } else if (action.equals("stopVoice")) {
            JSONArray array = args.getJSONArray(0);
            String url = (String) array.get(0);
            url = trimPublicLocalResUrl(url);
            url = getLocalUrlByLocalId(url);
            if (url != null) {
                if (url.equals(currentPlayPath)) {
                    AudioMediaManager.getInstance().stopAudio();
                }
            }
            return true;
        } else if (action.equals("getVersionInfo")) {
            String appId = MXUIEngine.getInstance().getWebManager()
                    .getCurrentAppId(String.valueOf(this.cordova.getActivity().hashCode()));
            int startVersion = AppcenterUtils
                    .getAPPVsrsionCode(this.cordova.getActivity().getBaseContext(), appId);
            String endVersion = AppcenterUtils
                    .getAPPVsrsionName(this.cordova.getActivity().getBaseContext(), appId);
            if (endVersion != null) {
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("version_code", startVersion);
                json.put("version_name", endVersion);
                callbackContext.success(json.toJSONString());
            }
            return false;
        } else if (action.equals("h5Log")) {
            MXLog.log("web_error", args.getString(0));
            return false;
        } else if (action.equals("openUrlPage")) {
            Context context = this.cordova.getActivity();
            WebManager manager = context instanceof CordovaActivity ? ((CordovaActivity) context).getWebManager() : null;

            WebManager.OnWebViewUIChangeListener webViewUIChangeListener =
                    manager.getOnWebViewUIChangeListener(String.valueOf(this.cordova.getActivity().hashCode()));
            webViewUIChangeListener.openUrlPage(args.getString(0));
            return false;
        } else if (action.equals("uploadFileToCloud")) {
            String localId = args.getString(0);
            String fileType = args.getString(1);
            ConversationService service = new ConversationService();
            service.storeFileToCloud(localId, fileType, new WBViewCallBack(this.cordova.getActivity().getBaseContext()) {
                @Override
                public void success(Object obj) {
                    callbackContext.success();
                }

                @Override
                public void failure(MXError mxError) {

                    String msg = mxError.getMessage();
                    callbackContext.error(msg);

                }
            });
            return true;
        } else if ("checkLicense".equals(action)) {
            String code = args.getString(0);
            callbackContext.success(String.valueOf(ConfigManager.getInstance().checkLicense(code)));
            return true;
        } else if ("jumpLogin".equals(action)) {
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {
                @Override
                public void onLogout() {
                    WebManager.OnWebViewUIChangeListener webViewUIChangeListener = MXUIEngine.getInstance().getWebManager()
                            .getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode()));
                    webViewUIChangeListener.closeWindow();

                    PushDataHandleWorker.stopWork(cordova.getActivity().getApplicationContext());
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());
                    PushConnectWorker.disconnect();

                    MXError mxError = new MXError();
                    mxError.setMessage("");
                    MXKit.getInstance().callbackUserConflict(mxError);
                }
            });
            return true;
        } else if ("publishChannelNotification".equals(action)) {
            com.alibaba.fastjson.JSONObject data = JSON.parseObject(args.getString(0));
            String channelId = data.getString("channelId");
            if (channelId == null) {
                callbackContext.error("need channelId");
                return false;
            }
            com.alibaba.fastjson.JSONObject channelData = data.getJSONObject("data");
            if (channelData.getString("mx_data") == null) {
                callbackContext.error("need MX_Data");
                return false;
            }
            Intent intent = new Intent("com.welbefen.common.publishChannelNotification");

            intent.putExtra("mxkit_publish_channel_notification_id", channelId);
            intent.putExtra("mxkit_publish_channel_notification_data", channelData.toString());
            this.cordova.getActivity().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);
            return true;
        } else if ("uploadFile2Cloud".equals(action)) {
            JSONArray jsonUrls = args.optJSONArray(0);
            long rootId = args.optLong(1);
            List<UploadChunker> uploadPan = new ArrayList<>();
            long fileTotalSize = 0;
            List<Integer> mxFileIds = new ArrayList<>();
            for (int i = 0; i < jsonUrls.length(); i++) {
                String imageUrl = (String) jsonUrls.get(i);
                // Only local res need upload, share do not need to
                if (!LocalResourceUrlHelper.isLocalResUrl(imageUrl)) {
                    try {
                        mxFileIds.add(Integer.parseInt(imageUrl));
                        continue;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                }
                imageUrl = trimPublicLocalResUrl(imageUrl);
                imageUrl = getLocalUrlByLocalId(imageUrl);
                File localFile = new File(imageUrl);
                if (!localFile.exists())
                    continue;
                UploadFile uploadFile = new UploadFile(new File(imageUrl));
                String fileName = "";
                if (imageUrl.indexOf("/") != -1) {
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(fileName);
                if (TextUtils.isEmpty(localResMap.get(imageUrl).getContentType())) {
                    uploadFile.setFileType(FileType.IMAGE);
                } else {
                    String type = FileUtils2.getFileCategory(localResMap.get(imageUrl).getContentType());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("image")) {
                            uploadFile.setFileType(FileType.IMAGE);
                        } else if (type.equals("doc")) {
                            uploadFile.setFileType(FileType.DOC);
                        } else if (type.equals("video")) {
                            uploadFile.setFileType(FileType.VIDEO);
                        } else if (type.equals("audio")) {
                            uploadFile.setFileType(FileType.AUDIO);
                        } else
                            uploadFile.setFileType(FileType.UNKNOWN);
                    }
                }

                uploadFile.setResUrl(imageUrl);

                UploadChunker uploadChunk = new UploadChunker(uploadFile);
                if (TextUtils.isEmpty(localResMap.get(imageUrl).getContentType())) {
                    uploadChunk.setMimeType("image/jpeg");
                } else {
                    uploadChunk.setMimeType(MimeUtils.getMimeTypeByFileName(fileName));
                }

                uploadPan.add(uploadChunk);
                if (limitUploadSizeMap.containsKey(imageUrl)) {
                    fileTotalSize += limitUploadSizeMap.get(imageUrl);
                }

            }
            ConnectivityManager manager = (ConnectivityManager) this.cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (WBSysUtils.isNetworkConnected(this.cordova.getActivity())) {

                boolean wifi = (network.isAvailable() && network.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
                String sizeStr = PreferenceHelper.getString(this.cordova.getActivity(), "mx_down_file_size_limit");
                int size = 0;
                if (!TextUtils.isEmpty(sizeStr)) {
                    size = Integer.parseInt(sizeStr);
                }
                //当前网络不是WIFI是wang3G且文件大小大于设定值
                if (!wifi && fileTotalSize > size) {
                    Resources res = this.cordova.getActivity().getResources();
                    WBSysUtils.showSystemDialog(this.cordova.getActivity(),
                            res.getString(R.string.mx_system_tip),
                            res.getString(R.string.mx_file_to_server_no_wifi_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callUploadToPan(MXCommon.this, cordova.getActivity(), rootId, uploadPan, mxFileIds, callbackContext);
                                }
                            }, null, true);
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);
                    return true;

                }
                uploadToPan(this.cordova.getActivity(), rootId, uploadPan, mxFileIds, callbackContext);
            } else {
                WBSysUtils.toast(this.cordova.getActivity(),
                        R.string.mx_error_no_network,
                        Toast.LENGTH_SHORT);
            }

            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);

            return true;
        } else if ("saveFile2Cloud".equals(action)) {
            JSONArray jsonUrls = args.optJSONArray(0);
            if (jsonUrls == null){
                return true;
            }
            ArrayList<SavePanFileInfo> uploadPan = new ArrayList<SavePanFileInfo>();
            List<Integer> mxFileIds = new ArrayList<>();
            long fileTotalSize = 0;
            for (int i = 0; i < jsonUrls.length(); i++) {
                JSONObject obj = (JSONObject) jsonUrls.get(i);
                String imageUrl = obj.getString("url");
                if (!LocalResourceUrlHelper.isLocalResUrl(imageUrl)) {
                    try {
                        mxFileIds.add(Integer.parseInt(imageUrl));
                        continue;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                }
                imageUrl = trimPublicLocalResUrl(imageUrl);
                imageUrl = getLocalUrlByLocalId(imageUrl);
                File localFile = new File(imageUrl);
                if (!localFile.exists())
                    continue;
                SavePanFileInfo uploadFile = new SavePanFileInfo();
                String fileName = "";
                if (imageUrl.indexOf("/") != -1) {
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(fileName);
                if (TextUtils.isEmpty(localResMap.get(imageUrl).getContentType())) {
                    uploadFile.setFileType("file");
                } else {
                    String type = FileUtils2.getFileCategory(localResMap.get(imageUrl).getContentType());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("doc")) {
                            uploadFile.setFileType("word");
                        } else
                            uploadFile.setFileType(type);
                    }
                }
                uploadFile.setFilePath(imageUrl);
                uploadFile.setUniqueness("saveFile2Cloud-" + callbackContext.hashCode());
                uploadPan.add(uploadFile);
                if (limitUploadSizeMap.containsKey(imageUrl)) {
                    fileTotalSize += limitUploadSizeMap.get(imageUrl);
                }

            }
            save2CloudRequest.put("saveFile2Cloud-" + callbackContext.hashCode(), jsonUrls.length());

            ConnectivityManager manager = (ConnectivityManager) this.cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (WBSysUtils.isNetworkConnected(this.cordova.getActivity())) {

                boolean wifi = (network.isAvailable() && network.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
                String sizeStr = PreferenceHelper.getString(this.cordova.getActivity(), "mx_down_file_size_limit");
                int size = 0;
                if (!TextUtils.isEmpty(sizeStr)) {
                    size = Integer.parseInt(sizeStr);
                }
                //当前网络不是WIFI是wang3G且文件大小大于设定值
                if (!wifi && fileTotalSize > size) {
                    Resources res = this.cordova.getActivity().getResources();
                    WBSysUtils.showSystemDialog(this.cordova.getActivity(),
                            res.getString(R.string.mx_system_tip),
                            res.getString(R.string.mx_file_to_server_no_wifi_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(cordova.getActivity(), PanMainActivity.class);
                                    intent.putExtra("save_to_pan", true);
                                    intent.putExtra("savePanResKey", uploadPan);
                                    intent.putIntegerArrayListExtra("pan_file_id", (ArrayList<Integer>) mxFileIds);
                                    intent.putExtra("saveAfterFinish", false);
                                    PanUploadManager.getInstance().setUploadFinishListener(new Save2CloudUploadFinishListener("saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                                    cordova.getActivity().startActivity(intent);
                                }
                            }, null, true);
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);
                    return true;

                }
                Intent intent = new Intent(this.cordova.getActivity(), PanMainActivity.class);
                intent.putExtra("save_to_pan", true);
                intent.putExtra("savePanResKey", uploadPan);
                intent.putIntegerArrayListExtra("pan_file_id", (ArrayList<Integer>) mxFileIds);
                intent.putExtra("saveAfterFinish", false);
                PanUploadManager.getInstance().setUploadFinishListener(new Save2CloudUploadFinishListener("saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                this.cordova.getActivity().startActivity(intent);
            } else {
                WBSysUtils.toast(this.cordova.getActivity(),
                        R.string.mx_error_no_network,
                        Toast.LENGTH_SHORT);
            }

            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);

            return true;
        } else if ("getAppId".equals(action)) {
            String appId = MXUIEngine.getInstance().getWebManager()
                    .getCurrentAppId(String.valueOf(this.cordova.getActivity().hashCode()));
            callbackContext.success(appId);
            return true;
        } else if ("getFavoriteApps".equals(action)) {
            AppCenterManager manager = new AppCenterManager();
            manager.getInstallAppOut(this.cordova.getActivity().
                    getApplicationContext(), MXAPI.getInstance(this.cordova.getActivity()).currentUser().getId(), new AppCenterManager.MXAppCenterCallBack() {

                @Override
                public void onFail(MXError error) {
                    callbackContext.error(error.getMessage());

                }

                @Override
                public void onSuccess(List<MXAppInfo> appinfos) {
                    JSONArray array = WBSysUtils.convertMXAppInfoListToObj(appinfos);
                    callbackContext.success(array);
                }
            });
            return true;
        } else if ("showAllApps".equals(action)) {
            AppCenterManager manager = MXUIEngine.getInstance().getAppCenterManager();
            manager.addApp(cordova.getActivity());
            return true;
        } else if ("logOut".equals(action)) {
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {
                @Override
                public void onLogout() {
                    WebManager.OnWebViewUIChangeListener webViewUIChangeListener = MXUIEngine.getInstance().getWebManager()
                            .getOnWebViewUIChangeListener(cordova.getActivity().hashCode() + "");
                    if (webViewUIChangeListener != null) webViewUIChangeListener.closeWindow();

                    PushDataHandleWorker.stopWork(cordova.getActivity().getApplicationContext());
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());

                    MXError mxError = new MXError();
                    mxError.setMessage("");
                    MXKit.getInstance().callbackUserConflict(mxError);
                    callbackContext.success();
                }
            });
            return true;
        } else if ("getUDID".equals(action)) {
            String device_id = WBSysUtils.getUniqueIdentifierByPre(cordova.getActivity());
            if (!TextUtils.isEmpty(device_id)) {
                callbackContext.success(device_id);
            } else {
                callbackContext.error("获取失败，请重试");
            }
            return true;
        } else if ("convertRichText".equals(action)) {
            this.convertRichText(args, callbackContext);
            return true;
        } else if ("selectVideoFromCamera".equals(action)) {
            if (onImageSelectListener != null) {
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }
            takeVideo(args);
            return true;
        } else if ("previewCameraVideo".equals(action)) {
            if (this.onImageSelectListener != null) {
                this.onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }
            previewVideo(args);
            return true;

        } else if ("downloadWithParams".equals(action)) {
            this.downloadWithParams(args, callbackContext);
            return true;
        } else if ("playVideo".equals(action)) {
            this.playVideoWithCallback(args, callbackContext);
            return true;
        } else if ("openSharedOcu".equals(action)) {
            JSONObject object = args.getJSONObject(0);
            int id = object.getInt("ocuid");
            Intent intent = new Intent(this.cordova.getActivity(),
                    ContactDetailPublicActivity.class);
            intent.putExtra("person_id", id);
            cordova.getActivity().startActivity(intent);
            return true;
        } else if ("openVideo".equals(action)) {
            openVideo(args);
            return true;
        } else if ("ajaxFormData".equals(action)) {
            ajaxFormData(args, callbackContext);
            return true;
        } else if ("deleteLocalRes".equals(action)) {
            this.deleteLocalRes(args, callbackContext);
            return true;
        } else if ("getPrivateResource".equals(action)) {
            this.getPrivateResource = true;
            this.getPrivateResource(args, callbackContext);
            return true;
        } else if ("checkFileExist".equals(action)) {

            JSONObject data = null;
            try {
                data = args.getJSONObject(0);
            } catch (JSONException e) {
                MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
            }
            if (data != null) {
                String url = data.getString("url");
                boolean existed = true;
                if (LocalResourceUrlHelper.isLocalResUrl(url)) {
                    url = trimPublicLocalResUrl(url);
                    String path = getLocalUrlByLocalId(url);
                    existed = (new File(path).exists());
                }else {
                    FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
                    existed = dbService.existsByUrl(url);
                }
                PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, existed);
                mPlugin.setKeepCallback(true);
                callbackContext.sendPluginResult(mPlugin);
            }

            return true;
        } else if ("openFile".equals(action)) {
            JSONObject data = null;
            try {
                data = args.getJSONObject(0);
            } catch (JSONException e) {
                MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
            }
            if (data != null) {
                String url = data.getString("url");
                int currentUserId = MXAPI.getInstance(this.cordova.getActivity()).currentUser().getId();
                FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
                FilePO filePO = dbService.findFileByUrl(currentUserId, url);
                if (filePO != null) {
                    File file = new File(filePO.getLocal_file_path());
                    if (file.exists()) {
                        openFile(url, file);
                    }
                }
            }

            return true;
        } else if ("checkH5Debug".equals(action)) {
            String tips = String.valueOf(MXSharePreferenceEngine.isDebugEnable(this.cordova.getActivity()));
            callbackContext.success(tips);
            return true;
        } else if ("deleteFiles".equals(action)) {
            deleteFiles(args, callbackContext);
            return true;
        } else if (action.equals("copyFileToLog")) {
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    String orginalFilePath = null;
                    File file = null;
                    try {
                        orginalFilePath = args.getString(0);
                        if (orginalFilePath.startsWith("file:///")) {
                            orginalFilePath = orginalFilePath.replaceFirst("file:///", "/");
                        }
                        file = new File(orginalFilePath);
                        if (file != null && file.exists()) {
                            File tempfile = new File(LogConfigurator.getLogPath() + File.separator + "H5CopyLog");
                            if (!tempfile.exists()) {
                                tempfile.mkdir();
                            }
                            String copyFilePath = LogConfigurator.getLogPath() + File.separator + "H5CopyLog" + File.separator + file.getName();
                            String copyResult = copyFile(orginalFilePath, copyFilePath);
                            if (copyResult.equalsIgnoreCase("success")) {
                                callbackContext.success("success");
                            } else {
                                callbackContext.error("错误信息：" + copyResult);
                            }
                        } else {
                            callbackContext.error("错误信息：未找到源文件");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("错误信息：" + e.getMessage());
                    }
                }
            });
            return true;
        } else if (action.equals("addEventListener")) {
            JSONObject tag = (JSONObject) args.get(0);
            String eventType = tag.getString("eventType");
            if("screenShot".equals(eventType)) {
                this.cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShotListenManager.getInstance(cordova.getActivity()).startListening();
                        ScreenShotListenManager.getInstance(cordova.getActivity()).setListener(new ScreenShotListenManager.ScreenShotListener() {
                            @Override
                            public void onShot(String imagePath) {
                                String user_name;
                                String time;
                                String des;
                                user_name = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getName();
                                time = new SimpleDateFormat(cordova.getActivity().getResources().getString(R.string.mx_date_format_m_d_h_m)).format(System.currentTimeMillis());
                                des = String.format(cordova.getActivity().getResources().getString(R.string.mx_start_shotscreen), user_name, time);

                                JSONObject result = new JSONObject();
                                try {
                                    result.put("user_name", user_name);
                                    result.put("time", time);
                                    result.put("des", des);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callbackContext.success(result);
                            }
                        });
                    }
                });
            }
            return true;
        } else if (action.equals("removeEventListener")) {
            JSONObject tag = (JSONObject) args.get(0);
            String eventType = tag.getString("eventType");
            if("screenShot".equals(eventType)) {
                this.cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ScreenShotListenManager.getInstance(cordova.getActivity()).stopListening();
                        callbackContext.success();
                    }
                });
            }
            return true;
        } else if(action.equals("enableWebViewScreenShot")) {
            Activity activity = cordova.getActivity();
            if(activity instanceof MXWebActivity) {
                MXWebActivity addressbookActivity = (MXWebActivity)activity;
                addressbookActivity.enableScreenShot();
            }
            callbackContext.success();
            return true;
        } else if(action.equals("disableWebViewScreenShot")) {
            Activity activity = cordova.getActivity();
            if(activity instanceof MXWebActivity) {
                MXWebActivity addressbookActivity = (MXWebActivity)activity;
                addressbookActivity.disableScreenShot();
            }
            callbackContext.success();
            return true;
        } else if (action.equals("getRecentOpenFileList")) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                JSONObject result = new JSONObject();
                result.put("code", 401);
                result.put("msg", "User is NULL");
                callbackContext.error(result);
                return true;
            }

            int currentUserId = user.getCurrentIdentity().getId();
            FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
            List<FileOpenNote> notes = dbService.listOpenNotes(String.valueOf(currentUserId));
            JSONObject result = new JSONObject();
            result.put("code", 200);
            JSONArray array = new JSONArray();
            for (FileOpenNote note : notes) {
                if (note == null)
                    continue;
                JSONObject notejson = new JSONObject();
                notejson.put("id", note.get_id());
                notejson.put("file_name", note.getFileName());
                notejson.put("current_user_id", note.getCurrentUserId());
                notejson.put("owa_url", note.getOwaUrl());
                notejson.put("download_url", note.getDownloadUrl());
                notejson.put("local_url", note.getLocalUrl());
                notejson.put("open_time", note.getOpenTime());
                notejson.put("file_id", note.getFileId());
                notejson.put("source_type", note.getSourceType());
                notejson.put("source_name", note.getSourceName());
                notejson.put("conversation_type", note.getConversationType());
                notejson.put("conversation_id", note.getConversationId());
                notejson.put("message_id", note.getMessageId());
                array.put(notejson);
            }
            result.put("data", array);
            callbackContext.success(result);
            return true;
        } else if (action.equals("operationRecentOpenFile")) {
            final JSONObject jsonObject = (JSONObject) args.get(0);
            final String method = jsonObject.getString("method");
            final JSONObject data = jsonObject.getJSONObject("data");
            final int conversationId = jsonObject.optInt("conversationId", -1);
            if (TextUtils.equals(method, "save_cloud")) {
                final String file_id = data.getString("file_id");
                ConversationService service = new ConversationService();
                service.uploadYozoFile("local", file_id, new WBViewCallBack(this.cordova.getActivity()) {
                    @Override
                    public void success(Object data) {
                        super.success(data);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 200);
                            callbackContext.success(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", error.getErrorCode());
                            result.put("msg", error.getMessage());
                            callbackContext.error(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (TextUtils.equals(method, "send_to_chat")) {
                final String message_id = data.getString("message_id");
                final String current_user_id = data.getString("current_user_id");
                ConversationMessage msg = ChatDatabase.getInstance(this.cordova.getActivity()).queryMessage(message_id, current_user_id);
                if (msg != null) {
                    msg.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
                    msg.setGroupMessageAllRead(false);
                }
                if (conversationId > 0 && msg != null) {
                    Conversation conversation = ChatDatabase.getInstance(this.cordova.getActivity()).getConversation(conversationId, msg.getCurrent_user_id());
                    if (conversation != null) {
                        if (ChatMessageUtils.isSecrecyScene(conversation)) {
                            ChatMessageUtils.sendCloudDocMessage(this.cordova.getActivity(), conversation, msg, new WBViewCallBack(this.cordova.getActivity()) {
                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    if (data != null) {
                                        ConversationMessage requMessage = (ConversationMessage) data;
                                        ChatMessageUtils.saveAndDisplayMessage(cordova.getActivity(), requMessage.getCurrent_user_id(), requMessage, conversation);
                                        ConversationMessageSender.getInstance().queueDraftSend(cordova.getActivity(), conversation, requMessage, new MessageSendCallBack(callbackContext));
                                    }
                                }

                                @Override public void failure(MXError mxError) {
                                    super.failure(mxError);
                                }

                            });
                        } else if (msg.getFile_id() > 0) {
                            msg.setLocalAttach_json(String.format("uploaded_file:%d", msg.getFile_id()));
                            ChatMessageUtils.saveAndDisplayMessage(this.cordova.getActivity(), msg.getCurrent_user_id(), msg, conversation);
                            ConversationMessageSender.getInstance().sendNormal(this.cordova.getActivity(), conversation, msg, new MessageSendCallBack(callbackContext));
                        }
                    }
                } else {
                    List<ConversationMessage> list = new ArrayList<>();
                    list.add(msg);
                    Intent intent = new Intent(cordova.getActivity(), ConversationSelecterActivity.class);
                    intent.putExtra("app2app_data_type", 5);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forward_messages", (Serializable) list);
                    intent.putExtras(bundle);
                    cordova.getActivity().startActivity(intent);
                    JSONObject json = new JSONObject();
                    json.put("code", 200);
                    callbackContext.success(json);
                }

            } else if (TextUtils.equals(method, "delete")) {
                final String id = data.getString("id");
                FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
                int result = dbService.deleteOpenNote(id);
                if (result > 0) {
                    JSONObject json = new JSONObject();
                    json.put("code", 200);
                    callbackContext.success(json);
                } else {
                    JSONObject json = new JSONObject();
                    json.put("code", -1);
                    json.put("msg", "DELETE ERROR");
                    callbackContext.error(json);
                }
            }
            return true;
        } else if (action.equals("showAuthPasswordEntry")) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user == null) {
                JSONObject result = new JSONObject();
                result.put("code", 401);
                result.put("msg", "User is NULL");
                callbackContext.error(result);
                return true;
            }
            final String email = user.getLogin_name();
            MXAPI.getInstance(this.cordova.getActivity()).startAuthPasswordEntry(this.cordova.getActivity(), email, new MXCommonCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 200);
                        callbackContext.success(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void mxError(Object obj) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 500);
                        result.put("msg", "");
                        callbackContext.error(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }else if(TextUtils.equals("search",action)) {
            CommonSearchActivity.startCommonSearch(this.cordova.getActivity());
            return true;
        }else if (action.equals("openThirdApp")){
            JSONObject jsonObject = (JSONObject) args.get(0);
            String open_url = jsonObject.optString("open_url");
            if (TextUtils.isEmpty(open_url))
                return true;

            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct(open_url);
            nativeOperation.getExtParamMap().put("call_back_index", callbackContext.getCallbackId());
            if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(this.cordova.getActivity(),nativeOperation,open_url,null,true)){
                Intent intent = new Intent(this.cordova.getActivity(),MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL",open_url);
                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS",nativeOperation.getExtParamForUrl());
                this.cordova.getActivity().startActivity(intent);
            }
            MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);

            return true;
        }else if (action.equals("executeThirdAppCallBack")){
            JSONObject jsonObject = (JSONObject) args.get(0);
            String callBackIndex = jsonObject.optString("call_back_index");
            JSONObject date = jsonObject.optJSONObject("data");
            CallbackContext context = MXUIEngine.getInstance().getWebManager().getJsCallBackContext(callBackIndex);
            if (context!=null){
                context.success(date);
            }else {
                callbackContext.error(new JSONObject());
            }
            return true;

        }else if(action.equals("getUserAvatars")) {
            getUserAvatars(this.cordova.getActivity(), args, callbackContext);
            return true;
        }else if(action.equals("getClientPreference")){
            JSONObject clientPreference = CommonApi.getInstance().getClientPreference();
            if (clientPreference != null) {
                callbackContext.success(clientPreference);
            } else {
                callbackContext.success("getClientPreference error");
            }
            return true;
        }else if(action.equals("getUsersByIds")){
            JSONObject jsonObject = (JSONObject) args.get(0);
            JSONArray idsPoJson = jsonObject.optJSONArray("ids");
            List<String> userIds = new ArrayList<>();
            if (idsPoJson !=null){
                for (int i =0;i<idsPoJson.length();i++){
                    userIds.add(String.valueOf(idsPoJson.optInt(i)));
                }
            }
           if (!userIds.isEmpty()){
               ThreadPoolManager.getGlobalThreadPool().execute(() -> loadUsersByIds(userIds, callbackContext));
           }

            return true;

        }else if ("launchAnyUrl".equals(action)){
            try {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(args.getString(0));
                String newUrl = jsonObject.getString("url");
                String extParams = jsonObject.getString("extParams");

                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(newUrl);
                nativeOperation.getExtParamMap().put("extParams", extParams);
                nativeOperation.setScenarioId(1401);
                if (UrlAppLaunchHelper.getInstance().launchAnyUrl(this.cordova.getActivity(),nativeOperation,null,newUrl,false)) {
                    callbackContext.success();
                } else {
                    callbackContext.error("launchAnyUrl failed");
                }
            }catch (Exception e){
                MXLog.log("web_error", "[MXCommon] launchAnyUrl error {} ",e);
            }
            return false;
        }else if ("onCloudFileSelectListener".equals(action)){
            long currentTime = System.currentTimeMillis();
            //防重复点击
            if (currentTime - this.onFileSelectLastExecuteTimestamp < 1000) {
                return true;
            }
            this.onFileSelectLastExecuteTimestamp = currentTime;
            JSONObject jsonObject = (JSONObject) args.get(0);
            if (jsonObject == null){
                return true;
            }
            JSONArray result = jsonObject.optJSONArray("result");
            if (result == null || result.length() <= 0) {
                return true;
            }

            JSONObject pickRes = result.optJSONObject(0);
            String resId = pickRes.optString("id");
            String resType = pickRes.optString("type");
            int resDataType = pickRes.optInt("dataType");

            if (TextUtils.isEmpty(extraParams)) {
                return true;
            }
            String[] paramsList = extraParams.split("&");
            Map<String,String> extParamsMap = new HashMap<>();
            if (paramsList.length == 0){
                return true;
            }
            for (int i = 0; i < paramsList.length; i++) {
                String item = paramsList[i];
                if (item == null)
                    continue;
                String[] keyValuePair = item.split("=");
                if (keyValuePair.length != 2) {
                    continue;
                }
                extParamsMap.put(keyValuePair[0], keyValuePair[1]);
            }
                String openAction = extParamsMap.get("open_action");
                if (TextUtils.isEmpty(openAction)) {
                    return true;
                }
                if (TextUtils.equals(openAction, "cloud_file_trans_to_cloud")) {
                    if (!TextUtils.equals("dir", resType)) {
                        return true;
                    }
                    String op_url = extParamsMap.get("operation_url");
                    if (TextUtils.isEmpty(op_url)) {
                        return true;
                    }
                    op_url = URLDecoder.decode(op_url);
                    showOnFileSelectDialog();
                    ConversationService service = new ConversationService();
                    service.shareToFolder(cordova.getActivity(), op_url, resId, new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object data) {
                            super.success(data);
                            WBSysUtils.toast(this.context, context.getResources().getString(R.string.mx_toast_add_success), Toast.LENGTH_SHORT);
                            if (callbackContext != null) {
                                callbackContext.success();
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                        @Override
                        public void failure(MXError mxError) {
                            if (callbackContext != null) {
                                callbackContext.error(mxError.getMessage());
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                    });
                } else if (TextUtils.equals(openAction, "local_file_trans_to_cloud")) {
                    if (!TextUtils.equals("dir", resType)) {
                        return true;
                    }
                    String local_file_id = extParamsMap.get("local_file_id");
                    showOnFileSelectDialog();
                    ConversationService service = new ConversationService();
                    service.saveFileToFolder(local_file_id, resId, new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object data) {
                            super.success(data);
                            WBSysUtils.toast(this.context, context.getResources().getString(R.string.mx_toast_add_success), Toast.LENGTH_SHORT);
                            if (callbackContext != null) {
                                callbackContext.success();
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                        @Override
                        public void failure(MXError mxError) {
                            if (callbackContext != null) {
                                callbackContext.error(mxError.getMessage());
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                    });
                } else if (TextUtils.equals(openAction, "cloud_file_send_to_chat")) {
                    if (!TextUtils.equals("file", resType)) {
                        return true;
                    }
                    boolean isMulti = TextUtils.equals(extParamsMap.get("is_multi"),"true");
                    String conversationId = extParamsMap.get("conversation_id");
                    String personId = extParamsMap.get("user_id");
                    Conversation conversation;
                    if (!TextUtils.isEmpty(conversationId)){
                        conversation = ChatDatabase.getInstance(cordova.getActivity()).queryConversation(Integer.parseInt(conversationId));
                        if (conversation == null) {
                            conversation = new Conversation();
                            conversation.setConversation_id(Integer.parseInt(conversationId));
                        }
                    } else {
                        conversation = new Conversation();
                    }
                    String requestBody = CloudDocHelper.getInstance().buildConversationDocRequest(conversation, isMulti, resDataType, resId, personId);
                    showOnFileSelectDialog();
                    ConversationService conversationService = new ConversationService();
                    conversationService.sendMessageAndRefresh(cordova.getActivity(), requestBody, true, new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object obj) {
                            super.success(obj);
                            if (obj == null){
                                invokeDismissOnFileSelectDialog(MXCommon.this);
                            }else {
                                if (callbackContext != null) {
                                    callbackContext.success();
                                }
                                invokeDismissOnFileSelectDialog(MXCommon.this);
                            }
                        }

                        @Override
                        public void failure(MXError err) {
                            super.failure(err);
                            if (callbackContext != null) {
                                callbackContext.error(err.getMessage());
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                    });

                }

            return true;
        }else if (action.equals("getClientId")){
            callbackContext.success("androidPad");
            return true;
        }
        else {
            return false;
        }

    }

}
