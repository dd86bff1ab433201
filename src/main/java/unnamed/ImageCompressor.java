/*
 * Compresses an image file in three passes: a bounds-only decode picks a power-of-two sample size,
 * the sampled bitmap is scaled to fit maxWidth by maxHeight, and encoding repeats at falling
 * quality until the bytes fit the size limit. The setters only change fields that compressToFile
 * reads. launch runs the same work on a new thread and reports to a callback on the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks an image file: it is decoded at the largest power-of-two reduction that still covers
 * the maximum width and height, scaled down to fit them, then written in the format with the
 * quality lowered by the step until the file is within the maximum size (or quality reaches 10).
 * Without a destination the result goes to a new file in the app's cache.
 */
public class ImageCompressor {

    private static final int MIN_QUALITY = 10;

    private final Context context;
    private final File source;
    private final File destination;
    /**
     * Zero, the initial value, means no size limit: the quality loop is skipped and the image is
     * written once at quality 100.
     */
    private long maxSizeBytes;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int qualityStep = 5;

    private ImageCompressor(Context context, File source, File destination) {
        this.context = context;
        this.source = source;
        this.destination = destination;
    }

    public static ImageCompressor with(Context context, File source) {
        return new ImageCompressor(context, source, null);
    }

    public static ImageCompressor from(Context context, File source) {
        return new ImageCompressor(context, source, null);
    }

    /**
     * With a null context, target() depends on the given destination; the other factories need a
     * context for the cache directory.
     */
    public static ImageCompressor from(File source, File destination) {
        return new ImageCompressor(null, source, destination);
    }

    public ImageCompressor setMaxSizeKb(long kb) {
        this.maxSizeBytes = kb * 1024;
        return this;
    }

    public ImageCompressor maxSize(long bytes) {
        this.maxSizeBytes = bytes;
        return this;
    }

    public ImageCompressor setMaxWidth(int width) {
        this.maxWidth = width;
        return this;
    }

    public ImageCompressor maxWidth(int width) {
        return setMaxWidth(width);
    }

    public ImageCompressor setMaxHeight(int height) {
        this.maxHeight = height;
        return this;
    }

    public ImageCompressor maxHeight(int height) {
        return setMaxHeight(height);
    }

    public ImageCompressor setCompressFormat(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public ImageCompressor setFormat(Bitmap.CompressFormat format) {
        return setCompressFormat(format);
    }

    public ImageCompressor format(Bitmap.CompressFormat format) {
        return setCompressFormat(format);
    }

    /** How much the quality drops per try while the file is over the maximum size. */
    public ImageCompressor setInSampleSize(int step) {
        // Steps below 1 become 1, so each pass of the quality loop lowers the quality.
        this.qualityStep = Math.max(1, step);
        return this;
    }

    public ImageCompressor setSampleSize(int step) {
        return setInSampleSize(step);
    }

    public ImageCompressor sampleStep(int step) {
        return setInSampleSize(step);
    }

    public ImageCompressor setQuality(int step) {
        return setInSampleSize(step);
    }

    private File target() {
        if (destination != null) {
            return destination;
        }
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        // PNG gives .png, JPEG .jpg and any other format .webp; the file name carries the current
        // time in milliseconds.
        return new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ext);
    }

    public File compressToFile() throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        // A file the decoder cannot read leaves no positive size, so it is rejected before any
        // pixels are decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }
        int sample = 1;
        // Sampling doubles while halving again still leaves both sides at or above the maximum;
        // for 4000x3000 with a 1000x1000 limit, sample 2 is taken (2000 and 1500 qualify) but not
        // 4 (750 is below 1000).
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        // Continuing the example, the 2000x1500 bitmap gets scale min(1, 0.5, 0.667) = 0.5 and
        // becomes 1000x750; a scale of 1 leaves the bitmap as decoded.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        int quality = 100;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bytes);
        // The loop stops once quality cannot drop a full step and stay at 10 or more: with step 5
        // the last try is 10, with step 7 it is 16, and that result is kept even if still too
        // large.
        while (maxSizeBytes > 0 && bytes.size() > maxSizeBytes && quality - qualityStep >= MIN_QUALITY) {
            quality -= qualityStep;
            bytes.reset();
            bitmap.compress(format, quality, bytes);
        }
        bitmap.recycle();
        File target = target();
        try (OutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
        }
        return target;
    }

    public File compress() throws IOException {
        return compressToFile();
    }

    /** Compresses on a worker thread; the callback hears of it on the main thread. */
    public void launch(final DownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // onStart is posted, not called, so it too runs on the main thread, ahead of onSuccess or
        // onError.
        main.post(callback::onStart);
        new Thread(() -> {
            try {
                final File file = compressToFile();
                main.post(() -> callback.onSuccess(file));
            } catch (final Throwable e) {
                main.post(() -> callback.onError(e));
            }
        }, "image-compress").start();
    }
}
