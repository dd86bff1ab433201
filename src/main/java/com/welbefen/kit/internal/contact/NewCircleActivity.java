/*
 * Collects a name for a new circle and, when the user confirms it, offers to add members right
 * away or later. The trimmed name from the edit field goes into the static circleName, which both
 * result paths read. Picking "later" ends the activity with the name as its result. Picking "add"
 * opens a contact chooser, and a successful choice is returned as the chooser's ContactsResult
 * together with the same name. The name is written into saved state and read back in onCreate, so
 * it survives the activity being recreated.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;

public class NewCircleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the contact chooser opened from the dialog; onActivityResult only forwards
     * results that carry this code.
     */
    public static final int REQUEST_CHOOSE_CONTACTS = 3;

    /**
     * Dialog type for a confirmed name. Its buttons either open the chooser or finish with the
     * name; for any other type both buttons only dismiss the dialog.
     */
    private static final int ACTION_ADD_MEMBERS = 1;

    private static final int ACTION_WARNING = 2;

    private MXVariableEditText groupNameView;

    /**
     * Static, so it is shared by every instance of this activity. It is set when a non-blank name
     * is confirmed or restored from saved state, and is read when either result is built.
     */
    private static String circleName;

    /**
     * Launches with the fixed request code 10001 and no parameters extra, so the caller must match
     * 10001 in its own onActivityResult.
     */
    public static void start(Activity context) {
        context.startActivityForResult(new Intent(context, NewCircleActivity.class), 10001);
    }

    /**
     * Passes the caller's ContactsParams under "mxkit_contact_params"; the result arrives at the
     * caller under the given requestCode.
     */
    public static void startForResult(Activity context, ContactsParams contactsParams, int requestCode) {
        Intent intent = new Intent(context, NewCircleActivity.class);
        intent.putExtra("mxkit_contact_params", contactsParams);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The type is captured by both button listeners, which branch on it when clicked rather than
     * when the dialog is built.
     */
    private void showResultDialog(String title, String msg, final int type) {
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton((R.string.mx_creat_group_complete_add_member_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 如果是「立即添加成员」
                if (type == ACTION_ADD_MEMBERS)
                    startContactChoice();
            }
        });
        builder.setNegativeButton(R.string.mx_creat_group_complete_add_member_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 如果是「稍后添加成员」
                if (type == ACTION_ADD_MEMBERS) {
                    // Returns the name with no "result_for_choice" extra, so a caller can tell
                    // "add later" apart from a finished selection.
                    Intent data = new Intent();
                    data.putExtra(NewCircleChoiceContactsActivity.EXTRA_GROUP_NAME, circleName);
                    NewCircleActivity.this.setResult(RESULT_OK, data);
                    NewCircleActivity.this.finish();
                }
            }
        });
        builder.create().show();
    }

    private void startContactChoice() {
        // The chooser is allowed to finish with nobody selected; the stored circleName is handed
        // to it along with the params.
        ContactsParams params = new ContactsParams.Builder().setMode(101).setHeadTitle(
                getString(R.string.mx_contact_choice)).setAllowSelectNoPerson(true).build(NewCircleActivity.this);
        ContactIntentAdapter.getInstance().startContactActivityInCircleForResult(this, params, circleName,
                REQUEST_CHOOSE_CONTACTS);
    }

    private void initView() {
        findViewById(R.id.title_left_button).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        groupNameView = findViewById(R.id.new_group_name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results for other request codes are ignored, so the screen stays
        // open after the user backs out of the chooser.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CHOOSE_CONTACTS) {
            Intent intent = new Intent();
            intent.putExtra("result_for_choice",
                    (ContactsResult) data.getSerializableExtra("result_for_choice"));
            intent.putExtra(NewCircleChoiceContactsActivity.EXTRA_GROUP_NAME, circleName);
            setResult(RESULT_OK, intent);
            NewCircleActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_button) {
            // 返回
            finish();
        } else if (id == R.id.btn_ok) {
            // 创建
            String name = groupNameView.getText().toString().trim();
            // Trimming first means a name of only spaces, e.g. "   ", becomes "" and shows the
            // invalid-name warning instead.
            if (!TextUtils.isEmpty(name)) {
                // The name is stored only after it passes the blank check, so a rejected entry
                // leaves any earlier name in place.
                circleName = name;
                showResultDialog(getString(R.string.mx_new_circle_success), getString(R.string.mx_add_contacts_or_not),
                        ACTION_ADD_MEMBERS);
            } else {
                showResultDialog(getResources().getString(R.string.mx_warning_dialog_title),
                        getString(R.string.mx_invalidate_circle_name),
                        ACTION_WARNING);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_new_circle);
        initView();
        // A null name saved earlier still leaves the key present, so null is restored in that
        // case.
        if (savedInstanceState != null && savedInstanceState.containsKey("mxkit_circle_name")) {
            circleName = savedInstanceState.getString("mxkit_circle_name");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current static name even if it is null; onCreate reads it back under the same
        // key.
        outState.putString("mxkit_circle_name", circleName);
    }
}
