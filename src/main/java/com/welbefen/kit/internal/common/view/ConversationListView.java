/*
 * A ListView whose child layout pass can be switched off with a flag, and whose layout exceptions
 * are printed and logged instead of propagating.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.welbefen.kit.utils.logutils.MXLog;

public class ConversationListView extends ListView {
    private boolean blockLayoutChildren;

    public ConversationListView(Context context) {
        super(context);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutChildren() {
        try {
            // While blocked, layout requests leave the current rows in place until the flag is
            // cleared and another layout runs.
            if (!blockLayoutChildren) {
                super.layoutChildren();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.e("mx_app_warning", e);
        }
    }

    public void setBlockLayoutChildren(boolean blockLayoutChildren) {
        this.blockLayoutChildren = blockLayoutChildren;
    }
}
