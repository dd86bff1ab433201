/*
 * Progress-dialog callback for collecting a message from the long-press menu. On success it shows
 * the favourited toast, using the context held by the base callback.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class CollectionCallBack extends WBViewCallBack {
        final MenuItemClickListener menuListener;

        CollectionCallBack(MenuItemClickListener menuListener, Context context, boolean hasProgressDialog, String title, String
                progressMessage) {
            super(context, hasProgressDialog, title, progressMessage);
            this.menuListener = menuListener;
        }

        @Override
        public void success(Object data) {
            WBSysUtils.toast(mContext,  R.string.mx_work_circle_message_fav, Toast
                    .LENGTH_SHORT);
        }
    }
