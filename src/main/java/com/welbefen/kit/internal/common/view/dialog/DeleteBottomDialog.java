/*
 * Shows a bottom sheet with one red confirmation row followed by a Cancel row. Tapping the red row
 * calls DataChangedListener.updateDataAfterChange and then dismisses.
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

public class DeleteBottomDialog extends ContentVerticalBaseBottomDialog {

    private DataChangedListener mListener;
    /**
     * 0 means unset, in which case the default delete-conversation prompt is shown.
     */
    @StringRes
    private int mContent;

    public DeleteBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDeleteTextView();
        addCancelTextView();
    }

    private void addDeleteTextView() {
        TextView tv = makeTextView();
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.mx_common_red));
        // The value is read in onCreate, so setFirstItemText must be called before the dialog is
        // first shown to change the text.
        tv.setText(mContent == 0 ? R.string.mx_ask_delete_conversation_message : mContent);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mListener != null) {
                    // The callback runs before dismiss, while the dialog is still showing.
                    mListener.updateDataAfterChange();
                }
                dismiss();
            }
        });
        addView(tv);
    }

    public void setDataChangedListener(DataChangedListener listener) {
        mListener = listener;
    }

    public void setFirstItemText(@StringRes int content) {
        mContent = content;
    }

    public interface DataChangedListener {
        void updateDataAfterChange();
    }

}
