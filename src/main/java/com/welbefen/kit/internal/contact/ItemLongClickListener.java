/*
 * Handles a long press on a search result. For corporate chats it consumes the press and does
 * nothing. Otherwise it shows a confirmation dialog whose OK button passes the chat's attached
 * conversation to DeleteConfirmListener and whose cancel button uses CancelDialogListener.
 */
package com.welbefen.kit.internal.contact;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.ui.widget.MXDialog;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final GroupContactSearchActivity activity;

    ItemLongClickListener(GroupContactSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        if (activity.isCorporateChat) {
            return true;
        }

        MXDialog.Builder builder = new MXDialog.Builder(activity);
        // arg2 is the list position in the same filtered list the adapter shows; the attached
        // conversation can be null for a chat that was never opened.
        CorporateChat corporateChat = activity.groupContactList_result.get(arg2);
        Conversation conversation = corporateChat.mConversation;
        builder.setMessage(R.string.mx_ask_delete_multi_conversation);
        builder.setPositiveButton(R.string.mx_ok, new DeleteConfirmListener(this, conversation));

        builder.setNegativeButton(R.string.mx_cancel, new CancelDialogListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();

        // Returning true consumes the press, so no item click follows it.
        return true;
    }
}
