/*
 * Callbacks for the outcome of loading an image into an ImageView: the drawable on success, and
 * the view alone on failure.
 */
package com.welbefen.kit.internal.core.imageloader.listener;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoadingListener {

    void onLoadCompleted(ImageView imageView, Drawable drawable);

    void onLoadFailed(ImageView imageView);

    /**
     * A base whose methods do nothing, so a caller overrides only the callback it needs.
     */
    class Impl implements ImageLoadingListener {
        @Override
        public void onLoadCompleted(ImageView imageView, Drawable drawable) {
        }

        @Override
        public void onLoadFailed(ImageView imageView) {
        }
    }
}
