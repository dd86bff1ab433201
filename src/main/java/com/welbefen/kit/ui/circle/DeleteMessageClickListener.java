/*
 * Dialog button listener that sends the delete request for messagePO's item id, whichever button
 * was pressed. It passes a DeleteMessageCallBack created with showLoading true and the warning
 * title and in-progress text.
 */
package com.welbefen.kit.ui.circle;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

class DeleteMessageClickListener
        implements android.content.DialogInterface.OnClickListener {
    /**
     * Read by DeleteMessageCallBack to reach the activity's adapter and the message being deleted.
     */
    final MXCircleActivity activity;
    final MessagePO messagePO;

    DeleteMessageClickListener(MXCircleActivity mxcircleactivity, MessagePO messagepo) {
        super();

        this.activity = mxcircleactivity;
        this.messagePO = messagepo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MXCircleActivity.getMessageService(activity).deleteMessage(messagePO.getMessageItemPO().getId(), new
                DeleteMessageCallBack(this, activity, true, activity.getString(R.string.mx_warning_dialog_title),
                activity.getResources().getString(R.string.mx_warning_dialog_in_progress)));
    }
}
