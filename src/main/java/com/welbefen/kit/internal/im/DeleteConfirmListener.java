/*
 * Positive-button handler for the removal dialog: dismisses it, then asks the conversation service
 * to delete the chosen person from this conversation, passing a RemoveMemberCallback built with
 * the same title and in-progress strings the activity's invite call uses for its progress dialog.
 */
package com.welbefen.kit.internal.im;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final PeopleLongClickListener listener;
    final ContactPeople people;

    DeleteConfirmListener(PeopleLongClickListener listener, ContactPeople people) {
        this.listener = listener;
        this.people = people;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        ConversationSettingAllUserActivity.getConversationService(this.listener.activity).deleteConversationPeople(ConversationSettingAllUserActivity.getConversation(this.listener.activity).getConversation_id(), this.people.getPerson_id(), (new RemoveMemberCallback(this, this.listener.activity, true, this.listener.activity.getResources().getString(R.string.mx_warning_dialog_title), this.listener.activity.getResources().getString(R.string.mx_warning_dialog_in_progress))));
    }
}
