package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

/**
 * Finds the local file of an image to edit: the given path when it exists, else the cached copy
 * of the original's address, else that of the smaller image. Fails when none is on the device yet.
 */
public class ImageEditPathTask implements Callable<String> {

    private final Context context;
    private final String localPath;
    private final String originalUrl;
    private final String fallbackUrl;

    public ImageEditPathTask(Context context, String localPath, String originalUrl, String fallbackUrl) {
        this.context = context;
        this.localPath = localPath;
        this.originalUrl = originalUrl;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public String call() throws Exception {
        for (String candidate : new String[]{localPath, originalUrl, fallbackUrl}) {
            if (TextUtils.isEmpty(candidate)) {
                continue;
            }
            File file = ImageCacheUtils.getImage(candidate);
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
        }
        throw new FileNotFoundException("image not on the device yet");
    }
}
