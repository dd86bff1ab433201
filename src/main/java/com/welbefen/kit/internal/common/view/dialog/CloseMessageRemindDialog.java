/*
 * Bottom sheet that asks the user to confirm turning notifications off. Its rows are built in
 * code, not from a layout: an explanatory prompt, a red close action, a thick separator and a blue
 * cancel action. They are added in that order to the container that
 * ContentVerticalBaseBottomDialog provides. The close action reports through
 * OnCloseNotificationListener and then dismisses the sheet, while cancel only dismisses. Because
 * the listener is read at click time, it can be set at any point before the close row is tapped.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class CloseMessageRemindDialog extends ContentVerticalBaseBottomDialog{
    /**
     * Read when the close row is clicked, not when the rows are built, and may be null.
     */
    private OnCloseNotificationListener listener;

    public CloseMessageRemindDialog(@NonNull Context context) {
        super(context);
    }

    private void setupChildView() {
        // getDimension returns a float and the cast drops any fraction; both action rows share
        // this padding.
        int paddingPx_16 = (int) getContext().getResources().getDimension(R.dimen.mx_bottom_popup_window_item_padding);
        // The prompt row has no click handler and sets no maximum line count, unlike the two
        // action rows, which are limited to one line.
        addView(new TextViewBuilder(getContext())
                .setEllipsize(TextUtils.TruncateAt.END)
                .setTextColorRes(R.color.gray_90)
                .setTextSize(R.dimen.mx_small_prompt_font_size)
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setPadding(WindowUtils.dip2px(getContext(), 18))
                .setText(R.string.mx_never_receive_notification)
                .build());
        addView(new TextViewBuilder(getContext())
                .setMaxLines(1)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setTextColorRes(R.color.mx_common_red)
                .setTextSize(R.dimen.mx_main_font_size)
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setBackgroundResource(R.drawable.mx_list_item_selector)
                .setPadding(paddingPx_16)
                .setText(R.string.mx_close_notification)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener registered, the tap does nothing and the dialog stays
                        // open.
                        if (listener != null){
                            listener.onCloseNotification();
                            // The dismiss comes after the callback, so the callback runs while the
                            // dialog is still showing.
                            dismiss();
                        }
                    }
                })
                .build());
        // A plain 6dp-tall gray view separates the cancel row from the close action.
        View splitView = new View(getContext());
        splitView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mx_gray_200));
        splitView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowUtils.dip2px(getContext(), 6)));
        addView(splitView);
        addView(new TextViewBuilder(getContext())
                .setMaxLines(1)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setTextColorRes(R.color.blue_70)
                .setTextSize(R.dimen.mx_main_font_size)
                .setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                .setBackgroundResource(R.drawable.mx_list_item_selector)
                .setPadding(paddingPx_16)
                .setText(R.string.mx_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the rows here means they are created once, when the dialog is first created,
        // not each time it is shown.
        setupChildView();
    }

    public void setOnCloseNotificationListener(OnCloseNotificationListener listener){
        this.listener=listener;
    }

    public interface OnCloseNotificationListener {
        void onCloseNotification();
    }
}
