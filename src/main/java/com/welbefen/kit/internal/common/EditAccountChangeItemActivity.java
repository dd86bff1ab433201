/*
 * Edits one profile value and reports it back. onCreate shows the field's name as the title,
 * prefills the current value and wires the back and save buttons. Save sends the trimmed text with
 * the column through UserService.saveAccountInfo. Only on success is RESULT_OK set with both
 * extras and the screen finished. Leaving by the back button finishes without calling setResult,
 * so the caller gets Android's default canceled result and no data.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.UserService;

/**
 * Edits one field of the user's own profile. The caller passes the field's column ("edit_item"),
 * its name ("item_name") and value ("item_value"); after the server saves the new value it is
 * returned as "change_value" with the column as "change_column".
 */
public class EditAccountChangeItemActivity extends BaseActivity {
    private EditText valueEdit;
    /**
     * Read once in onCreate; it is sent with the new value and echoed back unchanged on success.
     */
    private String column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_edit_account_change_item);
        Intent intent = getIntent();
        column = intent.getStringExtra("edit_item");
        String name = intent.getStringExtra("item_name");
        String value = intent.getStringExtra("item_value");

        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(name);
        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        valueEdit = (EditText) findViewById(R.id.etContent);
        // A missing or empty value leaves the editor blank. Otherwise the cursor goes to the end,
        // e.g. "Sales" puts it at index 5.
        if (!TextUtils.isEmpty(value)) {
            valueEdit.setText(value);
            valueEdit.setSelection(value.length());
        }
        Button saveButton = (Button) findViewById(R.id.title_right_save_button);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped, so " Bob " is saved as "Bob". An empty value is
                // not blocked here.
                save(valueEdit.getText().toString().trim());
            }
        });
    }

    private void save(final String newValue) {
        new UserService().saveAccountInfo(newValue, column, new WBViewCallBack(this, true,
                getResources().getString(R.string.mx_warning_dialog_title),
                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                // Only the base handling runs; no result is set and the screen stays open.
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                Intent data = new Intent();
                // The value returned is the trimmed text that was sent, not anything read from the
                // server's result.
                data.putExtra("change_value", newValue);
                data.putExtra("change_column", column);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
