/*
 * Lets the user rename a group. The current name and the group id arrive as the "group_name" and
 * "group_id" extras, the name is edited in a text field, and the confirm button sends it through
 * GroupService.renameGroup. Only a successful rename sets a result: RESULT_OK with the new name
 * under "group_name". Leaving through the back button or the back key finishes without a result,
 * so the caller sees RESULT_CANCELED.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import unnamed.GroupService;

public class WorkcircleSettingChangeNameActivity extends BaseActivity {

    private EditText nameEdit = null;

    private ImageButton backButton = null;

    private MXThemeTitleBarButton confirmButton = null;

    private TextView titleView = null;

    private GroupService presenter = null;

    /**
     * -999 marks a missing group_id extra, and it is passed to renameGroup unchanged.
     */
    private int groupId = -999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created before initView, so the confirm listener always has it.
        presenter = new GroupService();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Same as the back button: the activity finishes with no result.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        setContentView(R.layout.mx_conversation_message_setting_change_name);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_work_circle_setting_change_title);

        String name = getIntent().getStringExtra("group_name");
        nameEdit = (EditText) findViewById(R.id.changed_name);
        // A null or empty name leaves the field as the layout defines it. Otherwise the name is
        // filled in and the cursor is placed after it.
        if (name != null && !"".equals(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }

        groupId = getIntent().getIntExtra("group_id", -999);

        confirmButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
        confirmButton.setText(R.string.mx_ok);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Final so that the success callback can return exactly the text that was sent.
                final String changedName = nameEdit.getText().toString();

                // Names that are empty after trimming, such as "   ", are refused with a hint
                // toast. The trim is only used for this test, so " Team " is sent with its spaces.
                if ("".equals(changedName.trim())) {
                    WBSysUtils.toast(WorkcircleSettingChangeNameActivity.this, R.string.mx_create_group_name_hint,
                            Toast.LENGTH_SHORT);
                } else {
                    presenter.renameGroup(groupId, changedName, new WBViewCallBack(
                            WorkcircleSettingChangeNameActivity.this, true, getResources().getString(
                                    R.string.mx_warning_dialog_title), getResources().getString(
                                    R.string.mx_warning_dialog_in_progress)) {

                        @Override
                        public void failure(MXError error) {
                            // Falls back to the base callback's failure handling. No finish is
                            // called, so the activity stays open for another try.
                            super.failure(error);
                        }

                        @Override
                        public void success(Object viewObject) {
                            Intent intent = new Intent();
                            intent.putExtra("group_name", changedName);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
