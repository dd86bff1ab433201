/*
 * Receives the disk-cache check for one page's original image. A cached file hides the
 * load-original button; otherwise the button is shown and wired to RetryOriginalClickListener,
 * which reads activity and position from this object.
 */
package com.welbefen.kit.internal.common;

import android.view.View;

import com.welbefen.kit.api.callback.MXCommonCallBack;

import java.io.File;

class OriginalImageCheckCallback implements MXCommonCallBack {
        final ImageDetailsActivity activity;
        final int position;

        OriginalImageCheckCallback(ImageDetailsActivity activity, int position) {
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onSuccess(Object entity) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            File file = (File) entity;
            if (file != null && file.exists()) {
                activity.load_org_btn.setVisibility(View.GONE);
                return;
            }
            activity.load_org_btn.setVisibility(View.VISIBLE);
            activity.load_org_btn.setOnClickListener(new RetryOriginalClickListener(this));
        }

        /**
         * Errors leave the button in whatever state it already had.
         */
        @Override
        public void mxError(Object errorMessage) {
        }
    }
