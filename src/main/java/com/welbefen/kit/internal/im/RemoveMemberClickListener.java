/*
 * Dialog button handler that asks the chat service to remove personId from the settings screen's
 * conversation. It passes a RemoveMemberCallback bound to itself, so success can update that
 * screen.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.R;

class RemoveMemberClickListener implements DialogInterface.OnClickListener {
    final int personId;
    final ConversationSettingActivity.MemberHandler handler;
    RemoveMemberClickListener(ConversationSettingActivity.MemberHandler memberHandler, int id) {
        handler = memberHandler;
        personId=id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConversationSettingActivity.getChatService(handler.activity).deleteConversationPeople(ConversationSettingActivity.getConversation(handler.activity).getConversation_id(), personId, new RemoveMemberCallback(this,handler.activity,
                true,
                handler.activity.getString(R.string.mx_warning_dialog_title),
                handler.activity.getString(R.string.mx_warning_dialog_in_progress)));
        // The dialog closes as soon as the request is sent, without waiting for the result.
        dialog.dismiss();

    }
}
