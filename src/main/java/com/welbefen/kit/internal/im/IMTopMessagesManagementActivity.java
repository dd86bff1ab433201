/*
 * Hosts TopMessageFragment for one conversation, which start passes in under
 * ConversationVipSettingActivity.KEY_CONVERSATION. Admins get an Edit button that switches the
 * fragment in and out of delete mode. The first tap enters edit mode at once. Leaving edit mode
 * goes through a confirmation dialog, and only the dialog's positive button flips editMode back
 * and pushes it to the fragment.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.im.fragment.TopMessageFragment;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;

public class IMTopMessagesManagementActivity extends BaseActivity {

    /**
     * Stays null when the intent has no conversation, because initView returns before creating it.
     */
    private TopMessageFragment topMessageFragment;

    private boolean editMode;

    public static void start(Activity activity, Conversation conversation) {
        Intent intent = new Intent(activity,IMTopMessagesManagementActivity.class);
        intent.putExtra(ConversationVipSettingActivity.KEY_CONVERSATION,conversation);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_top_messages_management);
        initView();
    }

    private void initView() {
        TextView titleName = findViewById(R.id.title_name);

        titleName.setText(R.string.mx_celling_top_message_list);

        View left = this.findViewById(R.id.title_left_button);
        left.setOnClickListener((v) -> finish());

        View right = this.findViewById(R.id.btn_mx_system_title_cancel);
        right.setVisibility(View.GONE);

        // Edit button, shown only when the conversation grants admin authority.
        MXButton rightBtn = this.findViewById(R.id.title_right_button);
        rightBtn.setText(getString(R.string.mx_common_edit));
        rightBtn.setOnClickListener((v) -> onEditClicked(rightBtn, v));

        Conversation conversation = (Conversation) getIntent().getSerializableExtra(ConversationVipSettingActivity.KEY_CONVERSATION);
        if(conversation == null){
            return;
        }

        rightBtn.setVisibility(conversation.hasAdminAuthority() ? View.VISIBLE : View.GONE);

        // The fragment gets the conversation id, the admin flag and whether only admins may pin
        // messages.
        topMessageFragment = TopMessageFragment.newInstance(conversation.getConversation_id(),
                conversation.hasAdminAuthority(),
                conversation.isOnly_admin_top_message());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.mx_fl_top_message_list, topMessageFragment);
        transaction.commit();
    }

    private void onEditClicked(MXButton rightBtn, View v) {
        // In edit mode a tap asks for confirmation first, and cancel just closes the dialog while
        // staying in edit mode. The dialog is set not cancelable, so it closes through one of its
        // two buttons.
        if (editMode) {
            MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(this)
                    .setMessage(getString(R.string.mx_message_top_resort))
                    .setNegativeButton(getString(R.string.mx_dialog_cancel),
                            (dialog, which) -> dismissDialog(dialog, which))
                    .setPositiveButton(getString(R.string.mx_dialog_ok),
                            (dialog, which) -> onSortConfirmed(rightBtn, dialog, which));
            builder.create();
            builder.setCancelable(false);
            builder.show();
            return;
        }

        editMode = true;
        rightBtn.setText(getString(R.string.mx_complete));
        refreshTopMessageFragment();
    }

    /**
     * Inverts editMode rather than setting it. It is reached only from edit mode, so it turns
     * editing off and restores the Edit label.
     */
    private void onSortConfirmed(MXButton rightBtn, DialogInterface dialog, int which) {
        dialog.dismiss();
        editMode = !editMode;
        rightBtn.setText(editMode ? getString(R.string.mx_complete) : getString(R.string.mx_common_edit));
        refreshTopMessageFragment();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Pushes the current editMode to the fragment as its delete mode.
     */
    private void refreshTopMessageFragment() {
        topMessageFragment.setDeleteMode(editMode);
    }
}
