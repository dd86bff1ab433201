package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;

import unnamed.ConversationService;

/**
 * Positive button of a delete prompt, three kinds by constructor.
 * Made with a ContactPublicGridActivity: the unsubscribe prompt. It unsubscribes by person id with a
 * progress dialog; list cleanup happens in DeleteResultCallback.
 * Made with a ConversationLongClickListener: the delete prompt; holds the conversation and row
 * position captured at long press.
 * Made with an ItemLongClickListener: confirming asks the server to delete the conversation. The
 * confirm dialog is handed to the callback, which dismisses it.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {


    final int personId;
    final ContactPublicGridActivity activity;

    final ConversationLongClickListener longClickListener;

    final Conversation conversation;

    final int position;

    final ItemLongClickListener itemListener;

    DeleteConfirmListener(ContactPublicGridActivity activity, int currentPersonId) {
        this.activity = activity;
        this.personId = currentPersonId;
        this.longClickListener = null;
        this.conversation = null;
        this.position = 0;
        this.itemListener = null;
    }

    DeleteConfirmListener(final ConversationLongClickListener longClickListener,
                          Conversation conversation, int position) {
        this.longClickListener = longClickListener;
        this.conversation = conversation;
        this.position = position;
        this.activity = null;
        this.personId = 0;
        this.itemListener = null;
    }

    DeleteConfirmListener(ItemLongClickListener itemListener, Conversation conversation) {
        this.itemListener = itemListener;
        this.conversation = conversation;
        this.activity = null;
        this.personId = 0;
        this.longClickListener = null;
        this.position = 0;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (longClickListener != null) {
            // The prompt is passed to the callback, which dismisses it only after the server call
            // succeeds.
            new ConversationService().updateMultiConversation(false,
                    conversation.getConversation_id(), new DeleteConversationCallback(this,
                            longClickListener.activity, true, longClickListener.activity.getResources().getString(
                            R.string.mx_warning_dialog_title), longClickListener.activity.getResources().getString(
                            R.string.mx_warning_dialog_in_progress), dialog));
            return;
        }
        if (itemListener != null) {
            // A progress dialog with the warning title and in-progress text is shown while the request
            // runs.
            new ConversationService().updateMultiConversation(false,
                    conversation.getConversation_id(),
                    new DeleteConversationCallBack(this,
                            itemListener.activity, true,
                            itemListener.activity.getResources().getString(R.string.mx_warning_dialog_title),
                            itemListener.activity.getResources().getString(R.string.mx_warning_dialog_in_progress),
                            dialog));
            return;
        }
        dialog.dismiss();

        ContactPublicGridActivity.getOcuService(activity).setOcuSubscribed(false, personId, new DeleteResultCallback(this, activity, true, activity
                .getResources().getString(R.string.mx_warning_dialog_title),
                activity.getResources().getString(
                        R.string.mx_warning_dialog_in_progress)));
    }
}
