/*
 * Long-press handler that decides whether a member row may be removed and, if so, shows a
 * confirm/cancel dialog. The footer row, a missing entry and the current user are never offered.
 * In a department group only people in the guest id list qualify; in other groups removal needs
 * the activity's admin flag. Confirming hands off to DeleteConfirmListener, cancelling to
 * CancelDialogListener.
 */
package com.welbefen.kit.internal.im;

import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.ui.widget.MXDialog;

class PeopleLongClickListener implements AdapterView.OnItemLongClickListener {
    final ConversationSettingAllUserActivity activity;

    PeopleLongClickListener(ConversationSettingAllUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position allPeople.size() is the divider footer, not a person.
        if (i == ConversationSettingAllUserActivity.getAllPeople(this.activity).size()) {
            return false;
        } else {
            ContactPeople people = ConversationSettingAllUserActivity.getAllPeople(this.activity).get(i);
            if (people == null) {
                return false;
            } else {
                int person_id = people.getPerson_id();
                if (person_id == ConversationSettingAllUserActivity.getConversation(this.activity).getCurrent_user_id()) {
                    return false;
                } else {
                    boolean isDeptGroup = ConversationSettingAllUserActivity.getConversation(this.activity).isIs_dept_conv();
                    String guest_user_ids = ConversationSettingAllUserActivity.getConversation(this.activity).getDept_guest_user_ids();
                    if (guest_user_ids == null) {
                        guest_user_ids = "";
                    }
                    // Wrapping both sides in commas matches whole ids only: with guests "4,12", id
                    // 2 checks ",4,12," for ",2," and fails, while a plain contains("2") would
                    // match.
                    boolean isMember = ("," + guest_user_ids + ",").contains("," + person_id + ",");
                    // && binds tighter than ||, so this reads: (dept group and not a guest) or
                    // (not a dept group and not admin).
                    if (isDeptGroup && !isMember || !isDeptGroup && !ConversationSettingAllUserActivity.isAdmin(this.activity)) {
                        return false;
                    } else {
                        MXDialog.Builder builder = new MXDialog.Builder(this.activity);
                        ContactPeople selectedPeople = ConversationSettingAllUserActivity.getAllPeople(this.activity).get(i);
                        builder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
                        builder.setPositiveButton(R.string.mx_ok, new DeleteConfirmListener(this, selectedPeople));
                        builder.setNegativeButton(R.string.mx_cancel, new CancelDialogListener(this));
                        builder.create().show();
                        // Returning true consumes the long press so no item click follows it.
                        return true;
                    }
                }
            }
        }
    }
}
