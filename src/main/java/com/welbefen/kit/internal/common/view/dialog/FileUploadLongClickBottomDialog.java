/*
 * Shows a bottom sheet for a file with a forward row and a cancel row, added in that order in
 * onCreate. Tapping forward calls forwardToConversation on the listener given to
 * setDataChangedListener, then dismisses the dialog.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;

/**
 * 文件编辑的弹窗 包括 取消、转发
 */
public class FileUploadLongClickBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * Shared by the row handlers and read at click time; while it is null, the forward row only
     * closes the dialog.
     */
    private DataChangedListener mListener;
    @StringRes
    private int mContent;

    public FileUploadLongClickBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forward is added before cancel, which fixes their top-to-bottom order in the sheet.
        addForwardTextView();
        addCancelTextView();
    }

    /**
     * 转发
     */
    private void addForwardTextView() {

        TextView textView = makeTextView();
        textView.setText(R.string.mx_ask_forward_file_message);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.forwardToConversation();
                }
                dismiss();
            }
        });

        addView(textView);
    }

    //删除
    private void addDeleteTextView() {
        TextView textView = makeTextView();
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.mx_common_red));
        textView.setText((mContent == 0) ? R.string.mx_ask_delete_conversation_message : mContent);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) {

                    mListener.updateDataAfterChange();
                }
                dismiss();
            }
        });

        addView(textView);
    }

    public void setFirstItemText(@StringRes int content) {
        mContent = content;
    }

    //删除和转发之后 需要更新页面
    public interface DataChangedListener {

        void updateDataAfterChange();

        /**
         * Called from the forward row just before the dialog dismisses itself, so the listener
         * runs while the dialog is still showing.
         */
        void forwardToConversation();
    }

    /**
     * Because handlers read the field on each click, the listener can be set or replaced before or
     * after show().
     */
    public void setDataChangedListener(DataChangedListener listener) {
        mListener = listener;
    }

}
