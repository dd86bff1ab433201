/*
 * Styles a Dialog as a full-width sheet anchored to the bottom of the screen. It can be closed by
 * back press or an outside touch, and takes optional left, right and bottom padding on the
 * window's decor view.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class MXBaseBottomDialog extends Dialog {

    public MXBaseBottomDialog(@NonNull Context context) {

        super(context, R.style.ActionSheetDialogStyle);

        setupDialogStyle(0, 0, 0);
    }

    public MXBaseBottomDialog(@NonNull Context context, int paddingLeft, int paddingRight, int paddingBottom) {
        // Delegating runs setupDialogStyle once with zero padding and then again here with the
        // given values, so this second call's padding is what remains.
        this(context);

        setupDialogStyle(paddingLeft, paddingRight, paddingBottom);
    }

    private void setupDialogStyle(int paddingLeft, int paddingRight, int paddingBottom) {

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {

            window.getDecorView().setPadding(paddingLeft, 0, paddingRight, paddingBottom);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // y is 0, so the sheet sits flush with the bottom edge; any bottom spacing comes only
            // from paddingBottom.
            lp.y = 0;
            window.setAttributes(lp);
        }
    }
}
