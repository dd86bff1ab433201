/*
 * Full-width dialog anchored to the bottom of the screen, with a name label plus clean and cancel
 * buttons whose behaviour comes from a single OnClickListener. The constructor fixes window
 * gravity, width and cancel behaviour. onCreate inflates the layout and passes the name TextView
 * to the listener's setName, so the caller fills in the text. It then routes the two buttons to
 * onConfirmClick and onCancelClick.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class CleanCacheBottomDialog extends Dialog{
    private OnClickListener onClickListener;
    private TextView tvName;

    public CleanCacheBottomDialog(@NonNull Context context, boolean cancelable,
                                  boolean cancelOutSide) {
        super(context, R.style.ActionSheetDialogStyle);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOutSide);
        Window window = getWindow();
        if (window != null) {
            // Clearing the decor padding together with the MATCH_PARENT width lets the content
            // reach both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.y = 0;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_clean_cache_dialog);
        tvName = findViewById(R.id.tv_name);
        // The listener is used here without a null check, so setOnClickListener has to be called
        // before the dialog is first shown.
        onClickListener.setName(tvName);
        findViewById(R.id.tv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog itself; closing it is left to the listener's
                // callbacks.
                onClickListener.onConfirmClick();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onCancelClick();
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener=onClickListener;
    }

    public interface OnClickListener {
        void setName(TextView tvName);
        void onConfirmClick();
        void onCancelClick();
    }
}
