/*
 * Click handler of the load-original button. It finds the page view through the position id that
 * ImagePagerAdapter set, shows its progress bar, and loads the selected image's original with
 * full-size options into an OriginalImageTarget.
 */
package com.welbefen.kit.internal.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.welbefen.kit.internal.common.view.photo.PhotoView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;

import unnamed.MXUrlUtils;

class RetryOriginalClickListener implements View.OnClickListener {
        final OriginalImageCheckCallback callback;

        RetryOriginalClickListener(OriginalImageCheckCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // 点击后下载原图
            if (callback.activity.isFinishing() || callback.activity.isDestroyed()) {
                return;
            }
            FrameLayout mLayout = (FrameLayout) callback.activity.viewPager.findViewById(callback.position);
            // ViewPager keeps only pages near the current one; if this page was removed, the click
            // does nothing.
            if (mLayout == null) {
                return;
            }
            PhotoView photoView = (PhotoView) mLayout.getChildAt(0);
            final ProgressBar progressBar = (ProgressBar) mLayout.getChildAt(1);

            // Reattaches the tap handler and the current long-press listener before the new image
            // arrives.
            callback.activity.preConfigPhotoView(photoView);

            progressBar.setVisibility(View.VISIBLE);

            // Resolved the same way as for the disk-cache check, so the request matches the cached
            // entry key.
            String originalUrl = MXUrlUtils.resolveUrl(callback.activity.selectedImageUrl.getOrignalUrl());

            Glide.with(callback.activity).asDrawable().listener(new LoggerRequestListener<Drawable>("SourceImage"))
                    .load(ImageLoader.checkModel(originalUrl)).apply(callback.activity.mOriginalOptions).into(new
                    OriginalImageTarget
                    (RetryOriginalClickListener.this, progressBar, photoView));
        }
    }
