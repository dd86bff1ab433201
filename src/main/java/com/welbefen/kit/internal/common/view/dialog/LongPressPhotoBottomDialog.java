/*
 * Shows a long-press menu for an image with forward, save-to-album and cancel rows in that order.
 * It reports which row was tapped to the inherited mOnClickEventListener as one of the two type
 * strings.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

/**
 * 长按图片时的弹窗
 */
public class LongPressPhotoBottomDialog extends ContentVerticalBaseBottomDialog {

    /**
     * The string value differs from the constant's name, so listeners should compare against
     * TYPE_SAVE_TO_ALBUM itself, not a literal built from the name.
     */
    public static final String TYPE_SAVE_TO_ALBUM = "TYPE_STORE_TO_ALBUM";
    public static final String TYPE_FORWARD = "TYPE_FORWARD";

    public LongPressPhotoBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTextView(R.string.mx_forward_message, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing here; these handlers do not call
                // dismiss themselves.
                if (null != mOnClickEventListener) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_FORWARD);
                }
            }
        });
        addTextView(R.string.mx_save_album, Color.BLACK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnClickEventListener) {
                    mOnClickEventListener.onClickEventListener(v, TYPE_SAVE_TO_ALBUM);
                }
            }
        });
        addCancelTextView();
    }
}
