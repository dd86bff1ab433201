package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import unnamed.ConversationService;

/**
 * Confirming asks the server to delete the conversation. The confirm dialog is handed to the
 * callback, which dismisses it.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final ItemLongClickListener itemListener;

    final Conversation conversation;

    DeleteConfirmListener(ItemLongClickListener itemListener, Conversation conversation) {
        this.itemListener = itemListener;
        this.conversation = conversation;
    }

    @Override
    public void onClick(final DialogInterface dialog, int arg1) {

        // A progress dialog with the warning title and in-progress text is shown while the request
        // runs.
        new ConversationService().deleteConversation(false,
                conversation.getConversation_id(),
                new DeleteConversationCallBack(this,
                        itemListener.activity, true,
                        itemListener.activity.getResources().getString(R.string.mx_warning_dialog_title),
                        itemListener.activity.getResources().getString(R.string.mx_warning_dialog_in_progress),
                        dialog));
    }
}
