/*
 * Hosts the image editor. It decodes the source picture, downsampled until its longest side is at
 * most 2048 pixels, and passes each editing command to the imageCanvas view. When done, it
 * flattens the edits and compresses them to the save path. Clip mode shows the second operation
 * child, and cancelling or confirming a clip shows the first again, with the mode selection
 * refreshed each time. The caller learns the outcome only through the result code and, on success,
 * the save path sent back.
 */
package com.welbefen.kit.internal.core.image.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.internal.core.image.edit.core.IMGMode;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ImageText;

/**
 * Edits the image at the "IMAGE_URI" extra (doodle, mosaic, text, clip and rotate) and, when done
 * with changes, writes the result to the "IMAGE_SAVE_PATH" extra and answers RESULT_OK.
 */
public class IMGEditActivity extends ImageEditBaseActivity {

    public static final String EXTRA_IMAGE_URI = "IMAGE_URI";
    public static final String EXTRA_IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";

    private static final String TAG = "IMGEditActivity";
    /**
     * Longest side, in pixels, that the decoded source may keep; larger images are halved until
     * they fit.
     */
    private static final int MAX_SIDE = 2048;

    @Override
    public Bitmap getSourceBitmap() {
        // No URI means no image: null is returned without touching the content resolver.
        Uri uri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions into bounds and allocates no pixels; its
            // stream is closed before the second pass opens a fresh one.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the longest side still exceeds MAX_SIDE: for a 5000 by
            // 3000 image, 5000/1 and 5000/2 are over 2048, so it stops at 4 and decodes about 1250
            // by 750. If the bounds could not be read, outWidth is -1 and the loop does not run.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure to open or decode is logged and yields null instead of an exception.
            MXLog.e(TAG, "[getSourceBitmap] cannot read " + uri, e);
            return null;
        }
    }

    @Override
    public void setMode(IMGMode mode) {
        IMGMode current = imageCanvas.getMode();
        // Choosing the active mode again switches it off to NONE, except CLIP, which stays CLIP.
        // The canvas mode is read back afterwards because the toggle may have changed it.
        imageCanvas.setMode(current == mode && mode != IMGMode.CLIP ? IMGMode.NONE : mode);
        if (imageCanvas.getMode() == IMGMode.CLIP) {
            showOpChild(CHILD_SECOND);
        }
        updateModeSelection();
    }

    @Override
    public void setPaintColor(int color) {
        imageCanvas.setPenColor(color);
    }

    @Override
    public void undo() {
        imageCanvas.undo();
    }

    @Override
    public void resetClip() {
        imageCanvas.resetClip();
    }

    @Override
    public void rotateClip() {
        imageCanvas.rotateClip();
    }

    @Override
    public void cancelClip() {
        imageCanvas.cancelClip();
        // cancelClip puts back the canvas mode from before clipping; the first child and a
        // refreshed selection follow so the panel matches.
        showOpChild(CHILD_FIRST);
        updateModeSelection();
    }

    @Override
    public void confirmClip() {
        // doClip bakes the edits into the cropped image, so they can no longer be undone one by
        // one.
        imageCanvas.doClip();
        showOpChild(CHILD_FIRST);
        updateModeSelection();
    }

    @Override
    public boolean hasChanges() {
        return imageCanvas.hasChanges();
    }

    @Override
    public void onTextConfirmed(ImageText text) {
        imageCanvas.addText(text);
    }

    @Override
    public void onCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDone() {
        String savePath = getIntent().getStringExtra(EXTRA_IMAGE_SAVE_PATH);
        // When nothing was edited or no save path was supplied, the result is a cancel and no file
        // is written.
        if (!hasChanges() || TextUtils.isEmpty(savePath)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap result = imageCanvas.saveBitmap();
        // The output format follows the path's extension, ignoring case. Paths ending in .png or
        // .webp get those formats, and anything else, such as .jpg, becomes JPEG.
        String lower = savePath.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(savePath)) {
            // Quality 90 applies to JPEG and WEBP; PNG is lossless and ignores it.
            result.compress(format, 90, out);
        } catch (Exception e) {
            // A write failure is logged and reported as a cancel, so RESULT_OK is only sent after
            // compress ran without throwing.
            MXLog.e(TAG, "[onDone] cannot write " + savePath, e);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        // The save path is sent back in the result data under the same extra key it arrived on.
        data.putExtra(EXTRA_IMAGE_SAVE_PATH, savePath);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
