package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;

/**
 * Image utility
 */
public final class ImageUtils {
    /**
     * Throws so that even reflective instantiation fails; this class has only static methods.
     */
    private ImageUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Create an intent to capture an image
     *
     * @param outputUri new picture save path data
     * @return 相机intent
     */
    public static Intent createImageCaptureIntent(Uri outputUri) {
        // With EXTRA_OUTPUT set, the camera writes the full image to outputUri instead of
        // returning it in the result extras.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    }

    /**
     * Returns null for a null intent or when decoding fails; the IOException is only logged.
     */
    public static Bitmap getBitmapFromIntent(Activity activity, Intent intent) {
        if (intent == null) return null;
        ContentResolver contentResolver = activity.getContentResolver();
        Uri uri = intent.getData();
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        }
        catch (IOException ioe) {
            MXLog.e("mx_app_warning", ioe);
        }
        return bitmap;
    }

    /**
     * Prefers the DATA column path, falls back to uri.getPath() when that is blank or unreadable,
     * and returns null only for a null intent or URI.
     */
    public static String getPathFromIntent(Activity activity, Intent intent) {
        if (intent == null) return null;
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        String path = "";
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            try {
                // 获取指定列的索引
                int img_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst()) {
                    // 根据列的索引获得数据
                    path = cursor.getString(img_index);
                }
            }
            catch (IllegalArgumentException e) {
                MXLog.e("mx_app_warning", e);
            }
            finally {
                // A failure while closing is only logged, so the path read so far is still
                // returned.
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }
        return FileUtils2.isBlank(path) ? uri.getPath() : path;
    }

    /**
     * Generate an intent to crop pictures
     *
     * @param aspectX  x scaling
     * @param aspectY  y scaling
     * @param width    picture width
     * @param height   picture height
     * @param photoUri The URI address of the picture to be clipped
     * @param outUri   URI address after clipping
     * @return Intent
     */
    public static Intent createCropIntent(int aspectX, int aspectY, int width, int height, Uri photoUri, Uri outUri) {
        // Same as createCropIntentFull with scale set to true.
        return createCropIntentFull(aspectX, aspectY, width, height, true, photoUri, outUri);
    }

    public static Intent createCropIntentFull(int aspectX, int aspectY, int width, int height, boolean scale,
                                              Uri photoUri, Uri outUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // Non-positive ratios become 1, so aspectX 0 with aspectY 4 asks for a 1:4 crop.
        intent.putExtra("aspectX", aspectX <= 0 ? 1 : aspectX);
        intent.putExtra("aspectY", aspectY <= 0 ? 1 : aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", scale);
        intent.putExtra("scaleUpIfNeeded", true);
        // The cropped image comes back only through outUri, not as a bitmap extra.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The enum name, "JPEG", is passed as the format string.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// no face detection
        return intent;
    }

    /**
     * Generate a square crop image intent
     *
     * @param width    picture width
     * @param height   picture height
     * @param photoUri The URI address of the picture to be clipped
     * @param outUri   URI address after clipping
     * @return Intent
     */
    public static Intent createSquareCropIntent(int width, int height, Uri photoUri, Uri outUri) {
        return createCropIntentFull(1, 1, width, height, true, photoUri, outUri);
    }

    /*************************************** 选择已有照片裁剪开始 ***************************************/
    public static Intent createPickImageIntent() {
        // Picks from external-storage images of any image type.
        return new Intent(Intent.ACTION_PICK, null).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    /**
     * Generate an intent to crop pictures
     *
     * @param aspectX  x scaling
     * @param aspectY  y scaling
     * @param width    picture width
     * @param height   picture height
     * @param photoUri The URI address of the picture to be clipped
     * @param outUri   URI address after clipping
     * @return Intent
     */
    public static Intent createPickCropIntent(int aspectX, int aspectY, int width, int height, Uri photoUri, Uri outUri) {
        return createPickCropIntentFull(aspectX, aspectY, width, height, true, photoUri, outUri);
    }

    public static Intent createPickCropIntentFull(int aspectX, int aspectY, int outputX, int outputY,
                                                  boolean scale, Uri photoUri, Uri outUri) {
        // Same crop extras as createCropIntentFull, but launched as ACTION_PICK so the user first
        // chooses the picture.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX <= 0 ? 1 : aspectX);
        intent.putExtra("aspectY", aspectY <= 0 ? 1 : aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", scale);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent.putExtra("noFaceDetection", true);// no face detection
    }

    /**
     * Generate a square cropped picture pick intent
     *
     * @param width    picture width
     * @param height   picture height
     * @param photoUri The URI address of the picture to be clipped
     * @param outUri   URI address after clipping
     * @return Intent
     */
    public static Intent createSquarePickCropIntent(int width, int height, Uri photoUri, Uri outUri) {
        // Forces a 1:1 aspect ratio; width and height still set the output size.
        return createPickCropIntentFull(1, 1, width, height, true, photoUri, outUri);
    }
    /*************************************** 选择已有照片裁剪结束 ***************************************/

    public static Intent createCaptureIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    // 将拍照后的图片提取出来
    public static File saveBitmapFromIntent(Intent intent, String path) {
        if (intent == null) return null;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
        File file = new File(path);
        if (ImageFileUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG)) {
            return file;
        }
        return null;
    }
    /**************************************** 拍照裁剪结束 ****************************************/
}
