/*
 * Starts Glide download-only requests so that an image reaches Glide's disk cache before it is
 * shown. The address goes through ImageLoader.checkModel first, and the request is submitted
 * without waiting for or reading its result.
 */
package com.welbefen.kit.internal.core.imageloader.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

/**
 * Fetches images into Glide's disk cache ahead of display.
 */
public class GlideImageFetcher {

    private final Context context;

    private GlideImageFetcher(Context context) {
        this.context = context;
    }

    public static GlideImageFetcher with(Context context) {
        return new GlideImageFetcher(context);
    }

    public void prefetch(Uri uri) {
        Glide.with(context).downloadOnly().load(ImageLoader.checkModel(uri.toString())).submit();
    }
}
