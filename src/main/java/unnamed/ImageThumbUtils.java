/*
 * Makes two JPEG thumbnails from an image file. generateThumbnails decodes the source once with a
 * power-of-two sample size, then scales it twice: to a density-based size between 200 and 960 px
 * and to 1280 px. saveBitmapToFile writes each result into StoragePaths.getImageDir. The method
 * returns both absolute paths, or null when any step fails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩略图生成工具。
 * 生成按屏幕密度计算的小尺寸和 1280 两种规格的缩略图。
 */
public class ImageThumbUtils {

    private static final int THUMB_LARGE_SIZE = 1280;
    private static final int JPEG_QUALITY = 100;
    private static final float THUMB_BASE_DP = 200f;
    private static final int THUMB_MAX_PX = 960;
    private static final int DECODE_MAX_SIZE = 1280;

    public static class ThumbnailResult {
        public String thumb200Path;
        public String thumb1280Path;
    }

    /**
     * Keeps doubling while one more halving would still leave the longest side at or above
     * targetSize, so the decoded image never falls below the target. For example, 5000 px with a
     * target of 1280 gives 2, which decodes at 2500 px, because 5000/2/2 = 1250 is under 1280.
     */
    private static int calculateInSampleSize(int rawWidth, int rawHeight, int targetSize) {
        int max = Math.max(rawWidth, rawHeight);
        if (max <= targetSize) return 1;
        int inSampleSize = 1;
        while (max / inSampleSize / 2 >= targetSize) inSampleSize *= 2;
        return inSampleSize;
    }

    private static int computeThumbBaseSize(Context context) {
        if (context == null) return 200;
        float density = context.getResources().getDisplayMetrics().density;
        // The result is 200 dp in pixels, clamped to between 200 and 960. For example, density
        // 2.75 gives 550, density 0.75 gives 150 and is raised to 200, and density 5 gives 1000
        // and is capped at 960.
        return Math.max(200, Math.min(Math.round(THUMB_BASE_DP * density), THUMB_MAX_PX));
    }

    private static Bitmap scaleBitmap(Bitmap src, int targetSize) {
        if (src == null || targetSize <= 0) return null;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        if (srcWidth <= 0 || srcHeight <= 0) return null;

        // The ratio is capped at 1 so that images smaller than the target are never enlarged. For
        // example, 2500x1250 with a target of 1280 gives ratio 0.512 and an output of 1280x640.
        // The Math.max(1, ...) below keeps a very thin side at least 1 pixel.
        float ratio = targetSize / (float) (Math.max(srcWidth, srcHeight));
        if (ratio > 1f) ratio = 1f;

        int width = Math.max(1, Math.round(srcWidth * ratio));
        int height = Math.max(1, Math.round(srcHeight * ratio));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    private static Bitmap decodeSampledBitmap(String srcPath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the dimensions, without allocating pixels; an unreadable file
        // leaves them at 0 or below, and the method returns null.
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, DECODE_MAX_SIZE);
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(srcPath, opts);
    }

    public static ThumbnailResult generateThumbnails(Context context, String srcPath) {
        // A null context, an empty path or a missing file returns null without logging.
        if (context == null || TextUtils.isEmpty(srcPath)) return null;
        if (!new File(srcPath).exists()) return null;

        Bitmap srcBitmap = decodeSampledBitmap(srcPath);
        if (srcBitmap == null) {
            MXLog.log("tus", "ImageThumbUtils#generateThumbnails decodeFile failed srcPath={}", srcPath);
            return null;
        }

        try {
            ThumbnailResult result = new ThumbnailResult();
            // The small thumbnail is saved and released before the large one is scaled, so only
            // one scaled copy is held at a time.
            Bitmap bitmap200 = scaleBitmap(srcBitmap, computeThumbBaseSize(context));
            result.thumb200Path = saveBitmapToFile(context, bitmap200, "thumb_200_");
            // createScaledBitmap can return the source itself when the size does not change, so a
            // scaled copy is recycled only if it is a distinct object; the source is recycled
            // separately below.
            if (bitmap200 != null && bitmap200 != srcBitmap) bitmap200.recycle();

            Bitmap bitmap1280 = scaleBitmap(srcBitmap, THUMB_LARGE_SIZE);
            result.thumb1280Path = saveBitmapToFile(context, bitmap1280, "thumb_1280_");
            if (bitmap1280 != null && bitmap1280 != srcBitmap) bitmap1280.recycle();

            srcBitmap.recycle();

            // Both paths are required, so if only one thumbnail was written the whole result is
            // discarded.
            if (TextUtils.isEmpty(result.thumb200Path) || TextUtils.isEmpty(result.thumb1280Path)) {
                MXLog.log("tus",
                        "ImageThumbUtils#generateThumbnails generate thumb failed srcPath={} thumb200={} thumb1280={}",
                        srcPath, result.thumb200Path, result.thumb1280Path);
                return null;
            }

            MXLog.log("tus", "ImageThumbUtils#generateThumbnails success srcPath={} thumb200={} thumb1280={}",
                    srcPath, result.thumb200Path, result.thumb1280Path);
            return result;
        } catch (Exception e) {
            MXLog.log("tus", "ImageThumbUtils#generateThumbnails error srcPath={} e={}", srcPath, e.getMessage());
            return null;
        }
    }

    private static String saveBitmapToFile(Context context, Bitmap bitmap, String prefix) {
        if (bitmap == null) return null;
        String dirPath = StoragePaths.getImageDir();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) return null;
        }

        // The two calls in one run use different prefixes, so their file names differ even when
        // the timestamps match.
        File outputFile = new File(dir, prefix + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        } finally {
            // The stream is closed on every path, and any error from close is ignored.
            if (out != null) {
                try { out.close(); } catch (IOException ignored) {}
            }
        }
    }
}
