/*
 * Shows a bottom sheet with two share rows, share to a chat and share to the circle timeline,
 * followed by a cancel row, all added in onCreate. Tapping a share row calls the matching
 * ShareDataListener method, if one is set, and then dismisses the sheet. The listener is read at
 * click time, so it can be set any time before the user taps.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

public class ShareBottomDialog extends ContentVerticalBaseBottomDialog {
    /**
     * May stay null, in which case share rows only dismiss.
     */
    private ShareDataListener mListener;
    public ShareBottomDialog(@NonNull Context context) {
        super(context);
    }

    private void addShareToWorkMate(){
        TextView shareText=makeTextView();
        shareText.setText(R.string.mx_readerapp_alert_share_to_conversation);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it is still inside the dialog's click
                // handling.
                if(mListener!=null){
                    mListener.shareToChat();
                }
                dismiss();
            }
        });
        addView(shareText);
    }
    private void addShareToCircle(){
        TextView shareText=makeTextView();
        shareText.setText(R.string.mx_readerapp_alert_share_to_timeline);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.shareToCircle();
                }
                dismiss();
            }
        });
        addView(shareText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addShareToWorkMate();
        addShareToCircle();
        addCancelTextView();
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setShareDataListener(ShareDataListener listener) {
        this.mListener = listener;
    }

    /**
     * Implemented by the caller to do the actual sharing; each method matches one row.
     */
    public interface ShareDataListener {
        void shareToChat();

        void shareToCircle();
    }
}
