/*
 * Mutable settings for compressing one file: JPEG format and level 3 by default, while size and
 * dimension limits start at 0.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;

class ImageCompressConfig {
    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    int compressLevel = 3;
    int maxSizeKb; int targetWidth, targetHeight;
    File file;
    ImageCompressConfig(File file){
        this.file = file;
    }
}
