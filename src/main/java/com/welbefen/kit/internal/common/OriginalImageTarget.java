/*
 * Glide target for an original image requested through the load-original button; it reaches the
 * activity through listener.callback.activity. On success it shows the image at full size, hides
 * the progress bar and the button, and sets loadedImage. On failure it hides the progress bar and
 * shows a long toast.
 */
package com.welbefen.kit.internal.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.photo.PhotoView;

class OriginalImageTarget extends SimpleTarget<Drawable> {
        final RetryOriginalClickListener listener;
        final ProgressBar progressBar;
        final PhotoView photoView;

        OriginalImageTarget(RetryOriginalClickListener listener, ProgressBar progressBar, PhotoView photoView) {
            this.listener = listener;
            this.progressBar = progressBar;
            this.photoView = photoView;
        }

        @Override
        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
            // Glide may deliver after the screen has closed, and in that case no view is touched.
            if (listener.callback.activity.isFinishing() || listener.callback.activity.isDestroyed()) {
                return;
            }
            listener.callback.activity.loadedImage = true;
            progressBar.setVisibility(View.GONE);
            listener.callback.activity.load_org_btn.setVisibility(View.GONE);
            photoView.setImageDrawable(drawable);
            photoView.update();
            // Uses selectedImageUrl as it stands when the load completes, which is the page
            // current at that time.
            listener.callback.activity.imageLoadedCallback(listener.callback.activity.selectedImageUrl, true);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (listener.callback.activity.isFinishing() || listener.callback.activity.isDestroyed()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            WBSysUtils.toast(listener.callback.activity, listener.callback.activity.getString(R.string
                    .mx_image_original_download_failed), Toast.LENGTH_LONG);
            listener.callback.activity.imageLoadedCallback(listener.callback.activity.selectedImageUrl, true);
        }
    }
