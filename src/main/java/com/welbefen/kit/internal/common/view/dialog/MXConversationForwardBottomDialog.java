/*
 * Offers two ways to forward the selected chat messages, one by one or combined, plus a cancel
 * row. It reports the chosen way to the listener as ITEM_BY_ITEM_FORWARD or COMBINE_FORWARD.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.welbefen.kit.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 聊天界面有关转发的弹窗
 */
public class MXConversationForwardBottomDialog extends ContentVerticalBaseBottomDialog {

    private OnItemClickListener mOnItemClickListener;

    /**
     * Source-only retention: the annotation lets lint check int arguments at compile time and
     * leaves no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ITEM_BY_ITEM_FORWARD, COMBINE_FORWARD})
    public @interface ForwardType {
    }

    public static final int ITEM_BY_ITEM_FORWARD = 1;
    public static final int COMBINE_FORWARD = 2;

    public MXConversationForwardBottomDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows appear in call order: one by one, then combined, then cancel.
        addItemByItemForwardTextView();
        addCombineForwardTextView();
        addCancelTextView();
    }

    /**
     * 逐条转发
     */
    private void addItemByItemForwardTextView() {
        addTextView(R.string.mx_item_by_item_transpond, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler does not call dismiss itself; with a null listener, the tap has no
                // effect here.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(v, ITEM_BY_ITEM_FORWARD);
                }
            }
        });
    }

    /**
     * 合并转发
     */
    private void addCombineForwardTextView() {
        addTextView(R.string.mx_combine_transpond, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(v, COMBINE_FORWARD);
                }
            }
        });
    }

    /**
     * The field is read on each click, so the listener may be set before or after show().
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        /**
         * type is ITEM_BY_ITEM_FORWARD (1) or COMBINE_FORWARD (2) when called from this dialog's
         * rows.
         */
        void onItemClickListener(View v, @ForwardType int type);
    }
}
