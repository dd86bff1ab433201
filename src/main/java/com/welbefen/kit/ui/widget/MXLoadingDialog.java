/*
 * Shows a centred loading dialog with a light dim and an optional message line, built by the
 * static show method, which creates, configures and displays it in one call and returns it. The
 * back key cancels it only when cancelable is true, and touching outside never does.
 */
package com.welbefen.kit.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbefen.kit.R;

public class MXLoadingDialog extends Dialog {

    /**
     *
     * @param cancelable 是否可以手动取消
     */
    public static MXLoadingDialog show(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The private constructor applies TransParentDialogStyle; the public one uses the default
        // theme and sets no content view.
        MXLoadingDialog dialog = new MXLoadingDialog(context, R.style.TransParentDialogStyle);
        dialog.setTitle("");
        dialog.setContentView(R.layout.layout_loading_dialog);
        TextView msgText = (TextView)dialog.findViewById(R.id.tipTv);
        // A null or empty message hides the tip text so only the loading layout remains.
        if(TextUtils.isEmpty(message)) {
            msgText.setVisibility(View.GONE);
        }else{
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(message);
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false); // 除了后退键其他位置点击不取消
        // The listener runs when the dialog is cancelled, which can only happen by back key when
        // cancelable is true.
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims what lies behind the dialog to 20 percent.
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        return dialog;
    }

    private MXLoadingDialog(Context context, int theme){
        super(context, theme);
    }

    public MXLoadingDialog(Context context){
        super(context);
    }

    /**
     * Null or empty text leaves the view unchanged. The lookup is by R.id.message in whatever
     * content view the dialog has at that point.
     */
    public void setMessage(CharSequence message) {
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = (TextView)findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }
}
