/*
 * Launches the system camera and turns its result into a TImage for a listener. pickFromCapture
 * picks an output Uri and starts the capture intent with request code 1003. onActivityResult later
 * resolves the saved Uris to a file path and reports success, failure or cancel. saveState and
 * restoreState carry the Uris and options across activity recreation, so the Uris set before
 * launch are still there when the result comes back. Both success and failure end in resetOptions.
 */
package com.welbefen.kit.internal.takephoto.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.takephoto.model.TException;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TakePhotoOptions;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

import unnamed.ActivityResultHolder;
import unnamed.ActivityStarter;
import unnamed.CaptureIntents;
import unnamed.ContextHolder;
import unnamed.FileUriResolver;
import unnamed.TakeResult;

public class CapturePhotoHandler implements TakePhotoActions {
    /**
     * Wraps the activity used to start the camera, reach the content resolver and resolve file
     * paths.
     */
    private ContextHolder takeHelper;
    private TakePhotoActions.TakePhotoListener listener;
    private TImage.FromType fromType;
    /**
     * Uri handed to the camera as its output target.
     */
    private Uri outputUri;//照片的保存地址，多用于回调时获取照片的地址
    /**
     * Only set below Android 10, where the capture goes to a plain file.
     */
    private Uri filePutUri;//拍照文件的 file:// 地址
    /**
     * Only saved and restored in this class.
     */
    private Uri tempUri;
    /**
     * Assigned only by restoreState and cleared by resetOptions.
     */
    private TakePhotoOptions takePhotoOptions;
    private boolean showCompressDialog;

    public CapturePhotoHandler(Activity act, TakePhotoActions.TakePhotoListener listener) {
        takeHelper = ContextHolder.of(act);
        this.listener = listener;
    }

    /**
     * Any message marks failure, and only the first is used: finishResult(r) calls takeSuccess(r),
     * finishResult(r, "err", "x") calls takeFail(r, "err").
     */
    private void finishResult(TakeResult result, String... msg) {
        if (msg.length > 0) {
            listener.takeFail(result, msg[0]);
        } else {
            listener.takeSuccess(result);
        }
        resetOptions();
    }

    /**
     * Inserts an empty image row into MediaStore; the returned row Uri becomes the camera's output
     * target. External storage is used when mounted, internal otherwise.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡，有则插入到外部存储，得到外部存储中的 uri
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return takeHelper.getActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {//如果没有SD卡
            return takeHelper.getActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private void deliverResult(TakeResult result, String... msg) {
        finishResult(result, msg);
    }

    @Override
    public void onPickFromUri(final Uri outputFile) {
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the current fields are kept.
        if (savedInstanceState != null) {
            takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable("takePhotoOptions");
            showCompressDialog = savedInstanceState.getBoolean("showCompressDialog");
            outputUri = savedInstanceState.getParcelable("outPutUri");
            tempUri = savedInstanceState.getParcelable("tempUri");
            fromType = (TImage.FromType) savedInstanceState.getSerializable("fromType");
            filePutUri = savedInstanceState.getParcelable("filePutUri");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MXLog.log("mxdebug", "[onActivityResult]requestCode:{}", requestCode);
        // 1003 is the request code used by pickFromCapture; other request codes are ignored.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    MXLog.log("mxdebug", "[onActivityResult]outPutUri {} and fromType {}", outputUri, fromType);
                    // filePutUri is only set by a capture below Android 10, so on newer systems
                    // the path comes from outputUri alone or from an earlier capture's file Uri.
                    TImage image = TImage.of(FileUriResolver.getFilePathWithUri(outputUri, filePutUri, takeHelper.getActivity()), fromType);
                    deliverResult(TakeResult.of(image));
                } catch (TException e) {
                    MXLog.log("mxdebug", "[onActivityResult]TException:{}", e);
                    // Even on failure the listener gets an image built from outputUri's path, with
                    // the exception detail as the failure message.
                    deliverResult(TakeResult.of(TImage.of(outputUri, fromType)), e.getDetailMessage());
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                //取消拍照
                listener.takeCancel();
            }
        }
    }

    /**
     * Keys must match restoreState exactly, including "outPutUri". fromType and filePutUri are
     * saved as well.
     */
    @Override
    public void saveState(Bundle outState) {
        outState.putSerializable("takePhotoOptions", takePhotoOptions);
        outState.putBoolean("showCompressDialog", showCompressDialog);
        outState.putParcelable("outPutUri", outputUri);
        outState.putParcelable("tempUri", tempUri);
        outState.putSerializable("fromType", fromType);
        outState.putParcelable("filePutUri", filePutUri);
    }

    private void resetOptions() {
        // Only the options are cleared; the Uris stay until the next capture replaces them.
        takePhotoOptions = null;
    }

    @Override
    public void pickFromCapture(final File file) {
        // Set first so that the failure path below also reports the image as CAMERA.
        fromType = TImage.FromType.CAMERA;
        //Android 10 及以上通过 MediaStore 插入得到 Uri，否则通过 FileProvider 生成 Uri
        int sdkInt = Build.VERSION.SDK_INT;
        MXLog.log("mxdebug", "[onPickFromCapture]SDK version:{}", sdkInt);
        // Q is API 29; MediaStore insertion does not need a file path the camera app can write to.
        if (sdkInt >= Build.VERSION_CODES.Q) {
            outputUri = createImageUri();
        } else {
            filePutUri = Uri.fromFile(file);
            MXLog.log("mxdebug", "[onPickFromCapture]this.filePutUri:{}", filePutUri);
            outputUri = FileProvider.getUriForFile(takeHelper.getActivity(),
                    WBSysUtils.getFileProviderAuthority(takeHelper.getActivity().getApplicationContext()), file);
        }
        MXLog.log("mxdebug", "[onPickFromCapture]this.outPutUri:{}", outputUri);
        try {
            // The request code must stay 1003 to match the check in onActivityResult.
            ActivityStarter.startForResult(takeHelper, new ActivityResultHolder(CaptureIntents.getCaptureIntent(outputUri), 1003));
        } catch (TException e) {
            MXLog.log("mxdebug", "[onPickFromCapture]this.TException:{}", e);
            // No photo exists yet, so an empty path is reported together with the failure message.
            deliverResult(TakeResult.of(TImage.of("", fromType)), e.getDetailMessage());
            MXLog.e("mx_app_warning", e);
        }
    }
}
