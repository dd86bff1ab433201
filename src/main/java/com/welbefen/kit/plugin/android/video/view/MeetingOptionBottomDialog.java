/*
 * Shows a bottom sheet that offers a voice call, a video call or cancel. The caller sets the
 * title, the multi flag and the listener before the dialog is first shown, because onCreate reads
 * them once while it builds the views. Tapping voice or video passes "audio" or "video" to the
 * listener and then closes the dialog.
 */
package com.welbefen.kit.plugin.android.video.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welbefen.kit.internal.common.view.dialog.MXBaseBottomDialog;
import com.welbefen.kit.R;

import java.util.Objects;

public class MeetingOptionBottomDialog extends MXBaseBottomDialog {
    protected ViewGroup mRootView;
    private String dialogTitle;
    /**
     * When true, the single-contact title is hidden and the voice and video rows use their
     * multi-party labels.
     */
    private boolean isMulti;
    private OnCallEventListener onCallEventListener;

    public MeetingOptionBottomDialog(Context context) {
        super(context);
        final Window window = this.getWindow();
        // Clears the window's default background. requireNonNull throws if the dialog has no
        // window.
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public boolean isMulti() {
        return isMulti;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_meeting_choose_option);
        TextView tv_option_title = findViewById(R.id.tv_meeting_option_title);
        tv_option_title.setVisibility(isMulti ? View.GONE : View.VISIBLE);
        // The title is filled in even when it is hidden, with dialogTitle placed in the format
        // string's placeholder.
        tv_option_title.setText(String.format(getContext().getResources().getString(R.string.mx_meeting_option_title_single), dialogTitle));
        TextView tv_voice_title = findViewById(R.id.tv_voice_title);
        TextView tv_video_title = findViewById(R.id.tv_video_title);
        tv_voice_title.setText(isMulti ? getContext().getResources().getString(R.string.mx_meeting_call_voice_multi) : getContext().getResources().getString(R.string.mx_meeting_call_voice));
        tv_video_title.setText(isMulti ? getContext().getResources().getString(R.string.mx_meeting_call_video_multi) : getContext().getResources().getString(R.string.mx_meeting_call_video));
        //拨打语音
        findViewById(R.id.ll_meeting_voice).setOnClickListener(v -> {
            // The listener is optional, and the dialog is dismissed whether or not one is set.
            if (onCallEventListener != null) {
                onCallEventListener.call("audio");
            }
            dismiss();
        });
        //拨打视频
        findViewById(R.id.ll_meeting_video).setOnClickListener(v -> {
            if (onCallEventListener != null) {
                onCallEventListener.call("video");
            }
            dismiss();
        });
        // Cancel only closes the dialog and never calls the listener.
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

    }

    public void setDialogTitle(String title) {
        // A null or empty title is stored as "".
        this.dialogTitle = TextUtils.isEmpty(title) ? "" : title;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public void setOnCallEventListener(OnCallEventListener onCallEventListener) {
        this.onCallEventListener = onCallEventListener;
    }

    public interface OnCallEventListener {
        /**
         * This dialog only ever passes "audio" or "video" as the state.
         */
        void call(String state);
    }
}
