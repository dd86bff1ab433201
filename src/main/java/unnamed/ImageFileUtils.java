package unnamed;

import android.graphics.Bitmap;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /**
     * Compresses the bitmap at full quality into the file, making its folder when missing; false
     * when there is no bitmap or the write fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return false;
        }
    }
}
