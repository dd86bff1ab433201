package com.welbefen.kit.plugin.web.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import unnamed.ImageCompressor;
import unnamed.FileUtils2;
import unnamed.ImageUtil;
import unnamed.PreferenceHelper;

public class MXCommon extends CordovaPlugin {

    private OnImageSelectListener onImageSelectListener;

    private int maxSize;

    HashMap<String, String> mediaMap = new HashMap<String, String>();
    HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();
    private String currentUrl;
    private Boolean chooseFile = false;
    // 是否可以使用MxResource字段获取私有空间的数据
    private boolean getPrivateResource = false;
    private CallbackContext mCallbackHolder;
    private String extraParams;

    /* (non-Javadoc)
     * @see org.apache.cordova.CordovaPlugin#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // 拍照返回
            case 17: {
                try {
                    if (targetFile == null) {
                        return;
                    }
                    String imagePath = targetFile.getAbsolutePath();
                    makeRubberStamps(BitmapFactory.decodeFile(imagePath), ImageUtil.readPictureDegree(imagePath),
                            imagePath);
                    if (maxSize != 0) {
                        imagePath = ImageCompressor.with(cordova.getActivity(), new File(imagePath))
                                .setMaxSizeKb(maxSize / 1024).setMaxWidth(1920).setMaxHeight(1080)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG).setInSampleSize(4)
                                .compressToFile().getAbsolutePath();
                    } else {
                        imagePath = WBSysUtils.prepareSmallBitmap(imagePath, 0, 0);
                    }
                    if (imagePath == null) {
                        return;
                    }
                    if (chooseFile) {
                        String[] uris = {
                                imagePath
                        };
                        String[] paths = {
                                imagePath
                        };
                        onImageSelectListener.onFileSelect(uris, paths, 0);
                    } else {
                        onImageSelectListener.onImageSelect(new String[]{
                                imagePath
                        });
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            case 16: {
                try {
                    if (data == null) {
                        return;
                    }
                    String[] photoPaths = data.getStringArrayExtra("all_thumbnail_path");
                    if (photoPaths == null || photoPaths.length == 0) {
                        photoPaths = data.getStringArrayExtra("all_path");
                    }
                    if (photoPaths == null || photoPaths.length == 0) {
                        return;
                    }
                    String[] names = new String[photoPaths.length];
                    for (int index = 0; index < photoPaths.length; index++) {
                        names[index] = getFileNameByPath(photoPaths[index]);
                    }
                    onImageSelectListener.onFileSelect(photoPaths, names, 0);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            case 15: {
                try {
                    if (data == null) {
                        return;
                    }
                    FilePickerParcelObject result = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    if (result == null || result.selectedCount <= 0) {
                        return;
                    }
                    boolean[] checkedStates = result.checkedStates;
                    boolean[] expandedStates = result.expandedStates;
                    List<String> selectedPaths = result.selectedPaths;
                    List<String> displayNames = result.displayNames;
                    String[] photoPaths = new String[selectedPaths.size()];
                    String[] names = new String[displayNames.size()];
                    for (int index = 0; index < selectedPaths.size(); index++) {
                        String selectedPath = null;
                        String name = null;
                        if (checkedStates[index]) {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (selectedPath != null) {// 判断附件的大小
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                            }
                        } else if (expandedStates[index]) {
                            // 如果是视频文件
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            Bitmap bitmap = null;
                            if (selectedPath != null && !("".equals(selectedPath))) {
                                // 判断附件的大小
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                                bitmap = ThumbnailUtils.createVideoThumbnail(selectedPath,
                                        Thumbnails.MINI_KIND);
                            }
                            if (bitmap == null) {
                                WBSysUtils.toast(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
                                continue;
                            }
                        } else {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                WBSysUtils.toast(
                                        cordova.getActivity(),
                                        String.format(
                                                cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                WBSysUtils.uploadFileMaxSize()), 0, true);
                                continue;
                            }
                        }
                        photoPaths[index] = selectedPath;
                        names[index] = name;

                    }
                    onImageSelectListener.onFileSelect(photoPaths, names, 1);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }

            case 3: {
                try {
                    if (data == null) {
                        return;
                    }
                    String[] photoPaths = data.getStringArrayExtra("all_path");
                    onImageSelectListener.onImageSelect(photoPaths);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 云端选择文件
            case 20: {
                try {
                    if (data == null) {
                        return;
                    }
                    FilePickerParcelObject result = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    if (result == null || result.selectedCount <= 0) {
                        return;
                    }
                    boolean[] checkedStates = result.checkedStates;
                    boolean[] expandedStates = result.expandedStates;
                    String companyName = result.title;
                    long companyId = result.timestamp;
                    List<String> selectedPaths = result.selectedPaths;
                    List<String> displayNames = result.displayNames;
                    String[] photoPaths = new String[selectedPaths.size()];
                    String[] names = new String[displayNames.size()];
                    for (int index = 0; index < selectedPaths.size(); index++) {
                        String selectedPath = null;
                        String name = null;
                        if (checkedStates[index]) {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (selectedPath != null) {// 判断附件的大小
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                            }
                        } else if (expandedStates[index]) {
                            // 如果是视频文件
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            Bitmap bitmap = null;
                            if (selectedPath != null && !("".equals(selectedPath))) {
                                // 判断附件的大小
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                                bitmap = ThumbnailUtils.createVideoThumbnail(selectedPath,
                                        Thumbnails.MINI_KIND);
                            }
                            if (bitmap == null) {
                                WBSysUtils.toast(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
                                continue;
                            }
                        } else {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                WBSysUtils.toast(
                                        cordova.getActivity(),
                                        String.format(
                                                cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                WBSysUtils.uploadFileMaxSize()), 0, true);
                                continue;
                            }
                        }
                        photoPaths[index] = selectedPath;
                        names[index] = name;

                    }
                    onImageSelectListener.onCloudDriveSelect(photoPaths, names, companyName, companyId);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 多张图片
            case 202: {
                try {
                    String[] fileUrls = data.getStringArrayExtra("all_path");
                    if (fileUrls == null || fileUrls.length < 1) {
                        return;
                    }
                    String[] fileNames = new String[fileUrls.length];
                    for (int index = 0; index < fileUrls.length; index++) {
                        File file = new File(fileUrls[index]);
                        if (file.exists()) {
                            fileNames[index] = file.getName();

                        }
                    }
                    onImageSelectListener.onFileSelect(fileUrls, fileNames, 1);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 单个文件
            case 203: {
                try {
                    String fileUrl = data.getStringExtra("send_file_path");
                    String fileName = data.getStringExtra("send_file_name");
                    String thumbnailUrl = data.getStringExtra("thumbail_path");
                    if (fileUrl == null) {
                        return;
                    }
                    String[] fileUrls = new String[1];
                    fileUrls[0] = fileUrl;
                    String[] fileNames = new String[1];
                    fileNames[0] = fileName;
                    onImageSelectListener.onFileSelect(fileUrls, fileNames, 1);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 图片和视频选取
            case 204: {
                try {
                    String[] mediaUrls = data.getStringArrayExtra("all_media_path");
                    String[] mediaTypes = data.getStringArrayExtra("all_media_type");
                    if (mediaUrls == null || mediaUrls.length < 1) {
                        return;
                    }
                    String[] fileNames = new String[mediaUrls.length];
                    for (int index = 0; index < mediaUrls.length; index++) {
                        File file = new File(mediaUrls[index]);
                        if (file.exists()) {
                            fileNames[index] = file.getName();

                        }
                    }

                    onImageSelectListener.onFileSelect(mediaUrls, fileNames, 2);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }

            // 播放视频返回
            case 624: {
                try {
                    if (mCallbackHolder != null && data != null) {
                        int totalTime = data.getIntExtra("totalTime", -1);
                        int playingTime = data.getIntExtra("playingTime", -1);
                        JSONObject object = new JSONObject();
                        //四舍五入到秒
                        int total = Math.round(totalTime * 1.0f / 1000);
                        int playingT = Math.round(playingTime * 1.0f / 1000);
                        object.put("playVideoTime", playingT);
                        object.put("totalVideoTime", total);
                        mCallbackHolder.success(object);
                        return;
                    } else if (mCallbackHolder != null) {
                        mCallbackHolder.error("playVideo callback error: no data return.");
                        return;
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }

            }
            default: {
                return;
            }
        }
    }

    /**
     * @see org.apache.cordova.CordovaPlugin#onMessage(java.lang.String, java.lang.Object)
     */
    @Override
    public Object onMessage(final String action, Object obj) {
        WebManager webManager = MXUIEngine.getInstance().getWebManager();
        if (webManager != null && webManager.getMxWebviewListener() != null) {
            webManager.getMxWebviewListener().onMessage(cordova.getActivity(), action, obj);
        }
        if ("onPageStarted".equals(action)) {
            MXLog.log("web", "[MXCommon][onPageStarted] {}", obj);
            currentUrl = String.valueOf(obj);

        } else if ("onPageFinished".equals(action)) {
            MXLog.log("web", "[MXCommon][onPageFinished] {}", obj);
            // 远程js检测
            injectRemoteCordovaJSLibCheck(obj);
            injectWaterMark(obj);
            injectWebdebug();
            injectWXJS(obj);
            return null;
        } else if ("onPageStarted".equals(action)) {
            MXLog.e("Tag", "========" + obj);

        } else if ("notice_product_action".equals(action)) {
            extraParams = (String) obj;
        }

        return super.onMessage(action, obj);
    }

    /**
     * @see org.apache.cordova.CordovaPlugin#onOverrideUrlLoading(java.lang.String)
     */
    @Override
    public boolean onOverrideUrlLoading(final String url) {
        WebManager webManager = MXUIEngine.getInstance().getWebManager();
        if (webManager != null && webManager.getMxWebviewListener() != null) {
            webManager.getMxWebviewListener().shouldOverrideUrlLoading(cordova.getActivity(), url);

        }
        return super.onOverrideUrlLoading(url);
    }
    File targetFile = null;

    /**
     * 在图片目录下创建拍照用的临时文件
     *
     * @param extension 文件扩展名
     */
    public void ready(String extension) {
        String fileName = System.currentTimeMillis() + "TEMP." + extension;
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return;
        }
        MXLog.log("web_error", "[MXCommon] [ready] create temp target path {} ",
                MXKit.getInstance().getKitConfiguration().getImageEnginePath());
        File dir = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath()
                + File.separator + fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * <pre>
     * 对uri进行映射处理
     * </pre>
     *
     * @param uri
     * @return
     */
    @SuppressWarnings("deprecation")
    @Override
    public Uri remapUri(final Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        Uri mapUri = null;
        String url = uri.toString();
        MXLog.log("web", "[MXCommon][remapUri] url: {} ", url);
        url = LocalResourceUrlHelper.trimPublicLocalResUrl(url);
        if (LocalResourceUrlHelper.isLocalResUri(uri)) {
            String filePath = getLocalUrlByLocalId(url);
            String cameraUrl = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
            if (localResMap.get(filePath) != null
                    && (localResMap.get(filePath).getContentType() == null || "".equals(localResMap.get(filePath).getContentType()))) {
                try {
                    filePath = this.encodeFileNameInUrl(filePath);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                mapUri = Uri.parse("file://" + filePath);
            } else if (!getPrivateResource && !filePath.startsWith(cameraUrl)) {
                if (localResMap.get(filePath) != null
                        && localResMap.get(filePath).getContentType().startsWith("image/")) {
                    if (localResMap.get(filePath).getDownloadUrl() != null) {
                        mapUri = PreferenceHelper.resourceUri(cordova.getActivity(),
                                R.drawable.mx_file_image_90x90);
                    } else {
                        try {
                            filePath = this.encodeFileNameInUrl(filePath);
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                        mapUri = Uri.parse("file://" + filePath);
                    }
                } else if (localResMap.get(filePath) != null
                        && localResMap.get(filePath).getContentType().startsWith("video/")) {
                    String extra = localResMap.get(filePath).getThumbnailUrl();
                    if (extra != null) {
                        mapUri = Uri.parse("file://" + extra);
                    } else {
                        mapUri = Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost()
                                + FileUtils2.resourcePathFor(localResMap.get(filePath).getContentType()));
                    }
                } else if (localResMap.get(filePath) != null) {
                    mapUri = Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost()
                            + FileUtils2.resourcePathFor(localResMap.get(filePath).getContentType()));
                }
            } else {
                try {
                    filePath = this.encodeFileNameInUrl(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mapUri = Uri.parse("file://" + filePath);
            }
        } else if (uri.getScheme().equals("mxResource")) {
            return Uri.parse(convertLocalNativeUrl(url));
        } else if (url.endsWith("?mxinject")) {
            String url_debug = url.replace("?mxinject", "");
            int last_debug = url_debug.lastIndexOf(url_debug.contains("/plugins/") ? "/plugins/"
                    : "/");
            String url_debug_host = url_debug.substring(0, last_debug);
            url_debug = url_debug.replace(url_debug_host, "file:///android_asset/appstore/plugin/core/www");
            return Uri.parse(url_debug);
        } else if (url.contains("http://android_asset/appstore/plugin/core/www/mx_watermark.js")) {
            return Uri.parse(url.replace("http://", "file:///"));
        } else if (LocalResourceUrlHelper.isLocalResUrl(url)) {
            String localId = LocalResourceUrlHelper.extractLocalId(url);
            return Uri.parse(mediaMap.get(localId));
        }
        return mapUri;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        if (TextUtils.isEmpty(url)) return null;
        if (LocalResourceUrlHelper.isLocalResUrl(url)) {
            return true;
        }
        return null;
    }

    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        return false;
    }

    /**
     * 拍照
     *
     * @param isSdkCamera
     * @param camera_request_code
     */
    public void takePhotoWithRequestCode(boolean isSdkCamera, int camera_request_code) {
        Intent intent;
        if (isSdkCamera) {
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtil.getFileUri(cordova.getActivity(), targetFile));
        cordova.startActivityForResult(this, intent, camera_request_code);
    }
}
