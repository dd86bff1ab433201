package com.welbefen.kit.internal.core.imageloader.cache;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Finds an image's file in Glide's disk cache. Blocks: call off the main thread.
 */
public class GlideDiskCacheSyncTask {

    /** The cached file, or null when the image is not in the disk cache. */
    public static File getImageCacheFile(Context context, String url) {
        try {
            return Glide.with(context).downloadOnly().load(ImageLoader.checkModel(url))
                    .apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    /** The cached file, downloading it first when needed; null on failure or after the timeout. */
    public static File getImageCacheFileWithDownload(Context context, String url, long timeoutMillis) {
        try {
            return Glide.with(context).downloadOnly().load(ImageLoader.checkModel(url)).submit()
                    .get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            MXLog.log("mximage", "[GlideDiskCacheSyncTask] download failed: {}", url, e);
            return null;
        }
    }
}
