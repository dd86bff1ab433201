package com.welbefen.kit.internal.common.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the system crop screen on an image, writing the result to the destination; the caller gets
 * it back in onActivityResult with REQUEST_CROP.
 */
public class CropHelper {
    public static final int REQUEST_CROP = 6709;

    private final Intent cropIntent;

    private CropHelper(Uri source, Uri destination) {
        cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(source, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static CropHelper of(Uri source, Uri destination) {
        return new CropHelper(source, destination);
    }

    public CropHelper asSquare() {
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }
}
