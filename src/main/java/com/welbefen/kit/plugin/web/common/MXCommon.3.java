package com.welbefen.kit.plugin.web.common;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ImageUtil;
import unnamed.UploadAttachmentExpander;
import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.StringUtils2;
import unnamed.RequestBuilder2;
import unnamed.WatermarkRenderer;
import unnamed.UploadChunker;

public class MXCommon extends CordovaPlugin {
  private CallbackContext mCallbackHolder;
  HashMap<String, String> mediaMap = new HashMap<>();
  private ProgressDialog onFileSelectDialog;

  private FullScreenProgressDialog progressDialog;

  private int maxSize;

  private String currentRecordPath = null;
  private JSONArray rubberStampArray = null;

  /**
   * Injects the Cordova check script and, for a logged-in user, an XMLHttpRequest hook
   * that adds the default headers to outgoing requests.
   */
  private void injectRemoteCordovaJSLibCheck(Object obj) {
    if (obj == null || !(obj instanceof String)) {
      return;
    }
    String url = (String) obj;

    // With no scheme from the URL, the scheme falls back to that of the configured server host,
    // and anything not starting with "https" becomes "http".
    String schemeToinject = getSchemeToinject(url);
    if (schemeToinject == null) {
      String kitHost = MXKit.getInstance().getKitConfiguration().getServerHost();
      if (kitHost != null && kitHost.startsWith("https")) {
        schemeToinject = "https";
      } else {
        schemeToinject = "http";
      }
    }
    // disableInjectCordova skips only the check script. The XMLHttpRequest hook below is still
    // installed.
    if (!((CordovaActivity) this.cordova.getActivity()).disableInjectCordova) {
      ((CordovaActivity) this.cordova.getActivity())
        .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"
          + schemeToinject
          + "/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject'); "
          + "document.body.appendChild(script);})();");
    }

    final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

    // Without a current user and identity, no header hook is installed.
    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
      return;
    }

    MXLog.log("mxdebug", "[MXCommon][injectRemoteCordovaJSLibCheck] url: {} ", url);
    String kitHost = MXKit.getInstance().getKitConfiguration().getServerHost();
    MXLog.log("mxdebug", "[MXCommon][injectRemoteCordovaJSLibCheck] serverHost: {} ", kitHost);

    ((CordovaActivity) this.cordova.getActivity())
      .loadUrl("javascript:(function() {\n" + "const origOpen = window.XMLHttpRequest.prototype.open; "
        + "const origSend = window.XMLHttpRequest.prototype.send; "
        + "const origSetRequestHeader = window.XMLHttpRequest.prototype.setRequestHeader; "
        + "XMLHttpRequest.prototype.open = function (method, url, async, user, password) { "
        + "  this._url = url; "
        + "  this._mx_hasAuthHeader = false; "
        + "  origOpen.apply(this, arguments); "
        + "}; "
        + "XMLHttpRequest.prototype.setRequestHeader = function(header, value) { "
        + "  if (header && header.toLowerCase() === 'authorization') { this._mx_hasAuthHeader = true; } "
        + "  origSetRequestHeader.apply(this, arguments); "
        + "}; "
        + "XMLHttpRequest.prototype.send = function () { "
        + "  if (this.onreadystatechange) { "
        + "    this._onreadystatechange = this.onreadystatechange; "
        + "  }; "
        + "  this.onreadystatechange = onReadyStateChangeReplacement; " + "  console.log(`sending url ${this._url} body:`, arguments[0]); "

        + getMXDefaultHeader(currentUser, url, isUnderServerHost(url, kitHost))

        + "    origSend.apply(this, arguments); "
        + "  function onReadyStateChangeReplacement() { "
        + "    if (this._onreadystatechange) { "
        + "      return this._onreadystatechange.apply(this, arguments); "
        + "    }; " + "  }; "
        + "} " + "})();");
  }

  private void injectWXJS(Object obj) {
    if (obj == null || !(obj instanceof String)) {
      return;
    }
    String url = (String) obj;

    String schemeToinject = getSchemeToinject(url);
    if (schemeToinject == null) {
      String kitHost = MXKit.getInstance().getKitConfiguration().getServerHost();
      if (kitHost != null && kitHost.startsWith("https")) {
        schemeToinject = "https";
      } else {
        schemeToinject = "http";
      }
    }

    ((CordovaActivity) this.cordova.getActivity())
      .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"
        + schemeToinject
        + "/android_asset/appstore/plugin/core/www/wxApiToMxApi.js?mxinject'); "
        + "document.body.appendChild(script);})();");
  }

  private void injectWaterMark(Object obj) {
    if (obj != null && obj instanceof String) {
      String url = (String) obj;
      if (TextUtils.isEmpty(url)) {
        return;
      }

      String urldecoded = null;
      try {
        urldecoded = URLDecoder.decode(url, "UTF-8");
      } catch (Exception e) {
        MXLog.e("mx_app_warning", e);
      }

      if (TextUtils.isEmpty(urldecoded)) {
        return;
      }

      // The parameter is looked up in the decoded URL. Without mxInjected nothing is loaded, and
      // its value names the script "<serverHost>/injected/<value>.js".
      String injectedParam = StringUtils2.getUrlParamValue(urldecoded, "mxInjected");

      if (TextUtils.isEmpty(injectedParam)) {
        return;
      }

      // Posting to the activity's main looper runs loadUrl on the UI thread, after the current
      // call returns.
      Handler detectJSReady = new Handler(((CordovaActivity) this.cordova.getActivity()).getMainLooper());

      final String jsFullPath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/"
        + injectedParam + ".js";

      Runnable jsCheck = new Runnable() {
        @Override
        public void run() {

          ((CordovaActivity) MXCommon.this.cordova.getActivity())
            .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"
              + jsFullPath + "'); " + "document.body.appendChild(script);})();");
        }
      };
      detectJSReady.post(jsCheck);

    }
  }

  private void injectWebdebug() {
    boolean webDebugFlag = MXPreferenceEngine.getInstance(this.cordova.getActivity()).getWebDebugFlag();
    if (!webDebugFlag) {
      return;
    }

    // The stored output address is appended as the query string of debuggap.js.
    String address = MXPreferenceEngine.getInstance(this.cordova.getActivity()).getWebDebugOutputAddress();

    final String fullpath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/"
      + "debuggap.js?" + address;

    Runnable jscheck = new Runnable() {
      @Override
      public void run() {
        ((CordovaActivity) MXCommon.this.cordova.getActivity())
          .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"
            + fullpath
            + "'); "
            + "document.body.appendChild(script);})();");
      }
    };
    // This uses the calling thread's looper, so the caller must run on a thread that has one.
    Handler handler = new Handler(Looper.myLooper());
    handler.post(jscheck);
  }

  /**
   * Always returns true, including when type or url is empty. In that case no request is sent and
   * callbackContext is never called. A data string that is not valid JSON throws JSONException out
   * of this method.
   */
  private boolean invokeAjaxRequrst(JSONObject args, boolean isJSONParamsExpand, boolean isFormDataSubmit,
      final CallbackContext callbackContext) throws JSONException {
    args.toString();

    String method = args.optString("type");
    String url = args.optString("url");
    Log.e("Tagg", "ajax url " + url);

    TreeMap<String, String> headers = new TreeMap<String, String>();
    String paramsStr = null;
    JSONObject json = null;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // Form values are split into multiple pairs unless the caller accepts JSON
    boolean expandParams = true;
    boolean isJsonParam = false;
    boolean isTextParam = false;
    String contentTypeValue = null;
    JSONObject jHeaders;
    // Headers are read only when isJSONParamsExpand is set. Otherwise the request goes out with no
    // caller headers and with form-style params.
    if (isJSONParamsExpand && (jHeaders = args.optJSONObject("headers")) != null) {
      for (Iterator iterator = jHeaders.keys(); iterator.hasNext(); ) {
        String key = (String) iterator.next();
        String value = jHeaders.getString(key);
        // An Accept header containing application/json keeps each data value as a single pair
        // instead of splitting it.
        if ("Accept".equals(key) && value.contains("application/json")) {
          expandParams = false;
        }
        if ("Content-Type".equals(key) && value.contains("application/json")) {
          isJsonParam = true;
          contentTypeValue = value;
        }

        // A text Content-Type also sends data as a raw string. If both checks match, the later one
        // decides contentTypeValue.
        if ("Content-Type".equals(key) && value.contains("text")) {
          isTextParam = true;
          contentTypeValue = value;
        }
        headers.put(key, value);
      }
    }
    // For JSON or text bodies, data is passed through as paramsStr and params stays empty.
    if (isTextParam || isJsonParam) {
      if (args.has("data")) {
        paramsStr = args.getString("data");
      }
    } else {
      if (args.has("data")) {
        try {
          json = args.getJSONObject("data");
          paramsStr = null;
        } catch (JSONException e) {
          // Data that is not an object is kept raw only when dataType is "json". Otherwise the
          // string itself is parsed as an object.
          if (args.has("dataType") && "json".equals(args.getString("dataType"))) {
            paramsStr = args.getString("data");
          } else {
            json = new JSONObject(args.getString("data"));
          }
        }
      }
    }
    if (json != null) {
      for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
        String key = (String) iterator.next();
        String value = json.getString(key);
        if (expandParams) {
          List<NameValuePair> all = this.appendSplitValues(key, value);
          if (all == null || all.isEmpty()) {
            params.add(new BasicNameValuePair(key, value));
          } else {
            params.addAll(all);
          }
        } else {
          params.add(new BasicNameValuePair(key, value));
        }
      }
    }

    // This check runs after data parsing, so malformed data still throws even when url is empty.
    if (method == null || "".equals(method) || url == null || "".equals(url)) {
      return true;
    }
    MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
    requestInfo.setContentType(contentTypeValue);
    requestInfo.setMethod(method.toUpperCase());
    requestInfo.setRequestUrl(url);
    requestInfo.setParams(params);
    requestInfo.setParamsStr(paramsStr);
    requestInfo.setHeaders(headers);
    requestInfo.setAjax(true);
    MXInternalService.getInstance(this.cordova.getActivity().getBaseContext()).invokeRequest(requestInfo,
      new MXRequestCallBack(this.cordova.getActivity().getBaseContext()) {
        @Override
        public void onFailure(MXError error) {
          try {
            // The server error message is forwarded as JSON when it parses. Otherwise it is
            // wrapped as {status:-1, data:<message>, headers:{}}, so the page always gets an
            // object.
            callbackContext.error(new JSONObject(error.getMessage()));
          } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            try {
              jsonObject.put("status", -1);
              jsonObject.put("data", error.getMessage());
              jsonObject.put("headers", new JSONObject());
              callbackContext.error(jsonObject);
              MXLog.e("mx_app_warning", e);
            } catch (JSONException e1) {
              MXLog.e("mx_app_warning", e1);
            }
          }
          MXLog.d("MXCommon", "error:" + error);
          MXLog.log("error", "[invokeRequest][onFailure]logout success!{}", error);
        }

        @Override
        public void onSuccess(String response) {
          try {
            // A response that is not a JSON object is only logged, and the page gets no callback.
            callbackContext.success(new JSONObject(response));
          } catch (JSONException e) {
            MXLog.e("mx_app_warning", e);
          }
        }
      });

    return true;
  }

  /**
   * These static helpers let other classes set private state and call private methods on a given
   * instance.
   */
  static void setCurrentRecordPath(MXCommon mxCommon, String currentPath) {
    mxCommon.currentRecordPath = currentPath;
  }

  static void setOnFileSelectDialog(MXCommon mxCommon, ProgressDialog dialog) {
    mxCommon.onFileSelectDialog = dialog;
  }

  static void setProgressDialog(MXCommon mxCommon, FullScreenProgressDialog dialog) {
    mxCommon.progressDialog = dialog;
  }

  /**
   * A null response yields an error with an empty object. A response that is not a JSON array
   * gives no callback at all.
   */
  private static void replyWithJsonArray(String response, CallbackContext callbackContext) {
    if (response == null) {
      if (callbackContext != null) {
        callbackContext.error(new JSONObject());
      }
      return;
    }
    try {
      JSONArray jsonArray = new JSONArray(response);
      if (callbackContext != null) {
        callbackContext.success(jsonArray);
      }
    } catch (Exception ignored) {
    }
  }

  private void fetchUserInfoAndReply(List userIds, CallbackContext callbackContext) {
    // The user info request runs on the calling thread, and only the reply is posted to the main
    // thread.
    String selectedUserInfo = ChatController.getInstance()
      .requestUserInfo(cordova.getActivity(), StringUtils2.joinWithComma(userIds));
    ThreadHelper.runOnMain(() -> replyWithJsonArray(selectedUserInfo, callbackContext));
  }

  static void invokeCopyChooseFileCacheToLocal(MXCommon mxCommon, String cachePath) {
    mxCommon.copyChooseFileCacheToLocal(cachePath);
  }

  /**
   * The bitmap is rotated before any stamps are drawn, so stamps are not turned with it. Output is
   * saved at quality 100, and any failure only prints a stack trace, leaving savePath unwritten.
   */
  private void makeRubberStamps(Bitmap bitmap, int angle, String savePath) {
    try {
      Bitmap rotateBitmap = ImageUtil.rotateBitmap(bitmap, angle);
      if (null != rubberStampArray && rubberStampArray.length() > 0) {
        WatermarkRenderer renderer = new WatermarkRenderer();
        WBSysUtils.SaveBitmapToPath(
          renderer.applyWatermarksWithLocalRes(cordova.getActivity(), rubberStampArray, rotateBitmap, mediaMap,
            encryptedTempFile()), savePath, 100);
      } else {
        WBSysUtils.SaveBitmapToPath(rotateBitmap, savePath, 100);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Targets are matched to sources by object identity of their UploadFile, not by equality. Only
   * the first matching target takes the source's filePo and remoteId. Thumbnail entries are
   * skipped, so their upload results are never copied over.
   */
  private void mergeH5UploadResultIntoLogicalAttachments(List<UploadChunker> sourceFiles, List<UploadChunker> targetFiles) {
    if (sourceFiles == null || targetFiles == null) {
      return;
    }

    for (UploadChunker sourceChunker : sourceFiles) {
      if (sourceChunker == null || sourceChunker.getUploadFile() == null) {
        continue;
      }

      UploadFile sourceUploadFile = sourceChunker.getUploadFile();
      if (UploadAttachmentExpander.isThumbnailFormId(sourceUploadFile.getFormId())) {
        continue;
      }

      for (UploadChunker targetChunker : targetFiles) {
        if (targetChunker == null || targetChunker.getUploadFile() != sourceUploadFile) {
          continue;
        }
        targetChunker.setFilePo(sourceChunker.getFilePo());
        targetChunker.setRemoteId(sourceChunker.getRemoteId());
        break;
      }
    }
  }

  static void invokeDismissOnFileSelectDialog(MXCommon mxCommon) {
    mxCommon.dismissOnFileSelectDialog();
  }

  private static boolean isUnderServerHost(String url, String serverHost) {
    if (url == null || TextUtils.isEmpty(serverHost) || !url.startsWith(serverHost)) {
      return false;
    }
    // An exact match, or a host ending in "/", leaves no partial host name that could continue
    // past the prefix.
    if (url.length() == serverHost.length() || serverHost.endsWith("/")) {
      return true;
    }
    char next = url.charAt(serverHost.length());
    return next == '/' || next == '?' || next == '#';
  }

  private boolean needInjectToken(String currentUrl, boolean currentUrlHost) {
    return currentUrlHost || currentUrl.startsWith("file://");
  }

  static void invokeDownloadFileByLong(MXCommon mxCommon, String url, long groupId,
      CallbackContext callbackContext) {
    mxCommon.downloadFile(url, groupId, callbackContext);
  }

  private void openAlbum(final int count, final int callbackId) {
    String permission = PermissionRequest.getWriteExternalStoragePermission();
    // A null permission means no runtime request is needed, so the gallery opens directly. A
    // denial does nothing.
    if (permission == null) {
      openGalleryActivity(count, callbackId);
    } else {

      new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[] { permission },
        new PermissionListener() {
          @Override
          public void onGranted() {
            MXCommon.openGallery(MXCommon.this, count, callbackId);
          }

          @Override
          public void onDenied(List<String> deniedPermissions) {
          }

          @Override
          public void onShouldShowRationale(List<String> deniedPermissions) {
            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
              PermissionRequest.deniedPermissionToMsg(deniedPermissions));
          }
        });
    }
  }

  /**
   * Type names compare case-insensitively, and each check is independent. Camera and front_camera
   * share request code 17, and both album types share 16.
   */
  private void openByChooseType(String[] imageSizeType, String type, FileAttributeBean bean) {
    if (TextUtils.isEmpty(type)) {
      return;
    }
    if ("camera".equalsIgnoreCase(type) || "front_camera".equalsIgnoreCase(type)) {
      this.openCamera(imageSizeType, 17);
    }
    if ("record_video".equalsIgnoreCase(type)) {
      this.startRecordVideo(bean);
    }
    if ("album".equalsIgnoreCase(type) || "album_photo".equalsIgnoreCase(type)) {
      this.openAlbum(bean.getCount(), 16);
    }
    if ("album_video".equalsIgnoreCase(type)) {
      this.selectVideo();
    }
    if ("album_all".equalsIgnoreCase(type)) {
      this.selectAll();
    }
    if ("file".equalsIgnoreCase(type)) {
      this.openFile(bean.getCount());
    }
    if ("cloudDrive".equalsIgnoreCase(type)) {
      this.openCloudDrive();
    }
  }

  private void openCamera(final String[] imageSizes, final int requestCode) {
    new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[] { "android.permission.CAMERA" },
      new PermissionListener() {
        @Override
        public void onGranted() {
          MXKit.getInstance().refreshInitTimestamp();
          MXCommon.this.ready("jpg");
          MXCommon.this.takePhotoWithRequestCode(MXCommon.callUseFrontCamera(MXCommon.this, imageSizes), requestCode);
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
        }

        @Override
        public void onShouldShowRationale(List<String> deniedPermissions) {
          PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
        }
      });
  }

  private void openCloudDrive() {
    if (!WBSysUtils.isDisplaySaveToCloudDiskOption(this.cordova.getActivity())) {
      String message = this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert);
      WBSysUtils.toast(this.cordova.getActivity(), message, Toast.LENGTH_SHORT);
      return;
    }
    PanMainActivity.startPanFromPlugin(this, this.cordova.getActivity(), this.cordova, 20);
  }

  private void openFile(String complete, File file) {
    try {
      String fileName = file.getAbsolutePath();
      String fileType = FileUtils2.getMimeType(fileName);
      String mediaType = FileUtils2.getFileCatalog(fileType);
      MXLog.e("FileViewTool", "[openFile]fileName:" + fileName);
      MXLog.e("FileViewTool", "[openFile]mimeType:" + fileType);
      MXLog.e("FileViewTool", "[openFile]catalog:" + mediaType);
      // Audio is shown only if the file exists, with -1 and no completion value. Every other type
      // is passed to the viewer with 0 and complete whether or not the file exists.
      if ("audio".equals(mediaType)) {
        if (file.exists()) {
          FileViewTool fileDialog = new FileViewTool(this.cordova.getActivity());
          fileDialog.showMedia(file.getAbsolutePath(), "audio", null, -1, null, this.cordova.getActivity());
        }
      } else {
        FileViewTool fileDialog = new FileViewTool(this.cordova.getActivity());
        fileDialog.showMedia(file.getAbsolutePath(), mediaType, fileType, 0, complete, this.cordova.getActivity());
      }
    } catch (Exception e) {
      MXLog.e("mx_app_warning", e);
    }
  }

  private void openGalleryActivity(int count, int requestCode) {
    // Without READ_MEDIA_IMAGES the gallery does not open and no result is delivered.
    if (FileUtils2.hasPermission(this.cordova.getActivity(), "android.permission.READ_MEDIA_IMAGES")) {
      Intent intent = new Intent(this.cordova.getActivity(), GalleryActivity.class);
      intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
      intent.putExtra("IS_MAX_SIZE_ENABLE", true);
      intent.putExtra("is_need_compress_before_back", true);
      // maxSize is the field value at the time of the call, which limits how far images are
      // compressed before they come back.
      intent.putExtra("compress_image_with_limit_max_size", maxSize);
      intent.putExtra("no_origin_image_btn", true);

      this.cordova.startActivityForResult(this, intent, requestCode);
    }
  }

  private void openVideo(JSONArray args) {
    String str = null, localPath = null;
    try {
      str = args.get(0).toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Only local resource URLs resolve to a path. Anything else, or a failed lookup, returns
    // without opening a preview.
    str = trimPublicLocalResUrl(str);

    if (LocalResourceUrlHelper.isLocalResUrl(str)) {
      localPath = getLocalUrlByLocalId(str);
    }

    if (TextUtils.isEmpty(localPath)) {
      return;
    }

    Intent intent = new Intent(this.cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);

    intent.putExtra("previewFilePath", localPath);
    intent.putExtra("INTENT_KEY_CANCELABLE", true);

    this.cordova.getActivity().startActivity(intent);
  }

  static void invokeDownloadFileByUb(MXCommon mxCommon, String shortUrl, RequestBuilder2 requestBuilder2,
      CallbackContext callbackContext) {
    mxCommon.downloadFile(shortUrl, requestBuilder2, callbackContext);
  }

  private void playVideoWithCallback(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (args == null || callbackContext == null) {
      if (callbackContext != null) {
        callbackContext.error("playVideo error: args is null.");
      }
      return;
    }

    // The callback is kept so the activity result for request code 624 can answer the page later.
    this.mCallbackHolder = callbackContext;

    JSONObject json = args.getJSONObject(0);
    String fileUrl = json.optString("url");
    Intent intent = new Intent(this.cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
    intent.putExtra("video_donwload_url", fileUrl);
    intent.putExtra("fileName", FileUtils2.getFileNameFromUrl(fileUrl));
    // The activity is started directly rather than through cordova.startActivityForResult, so this
    // registration is what routes the result back to this plugin.
    this.cordova.setActivityResultCallback(this);
    this.cordova.getActivity().startActivityForResult(intent, 624);
  }
}
