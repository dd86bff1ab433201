/*
 * Changes the password in one of two modes fixed in onCreate: a code sent to a phone, or the old
 * password. onCreate reads the extras, sets byPhone and shows either the old-password field or the
 * code row. The send-code button asks UserService to send a code for loginName and phone. submit
 * checks that the two new-password fields match, then calls updatePasswordWithToken. It sends
 * either phone plus code or the old password, along with the type as text and the optional nonce
 * and token. Only success finishes the screen, and no result is set.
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
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.UserService;

/**
 * Sets a new password. With a forgotten password or identyType CHANGE_PASSWORD_FOR_PHONE the user
 * proves the account with a code sent to "phone"; otherwise with the old password. The new password
 * is typed twice. "nonce" and "tmp_token", when given, authorise the request for a user who is not
 * logged in.
 */
public class SystemChangePasswordActivity extends BaseActivity {
    private boolean byPhone;
    private String phone;
    private String loginName;
    private int identyType;
    private String nonce;
    private String tmpToken;
    private EditText oldPasswordEdit;
    private EditText codeEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_system_change_password);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        loginName = intent.getStringExtra("loginName");
        // With no "identyType" extra the old-password type is assumed.
        identyType = intent.getIntExtra("identyType", MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_OLD_PWD);
        nonce = intent.getStringExtra("nonce");
        tmpToken = intent.getStringExtra("tmp_token");
        // Either condition selects phone mode. For example, "forgetPwd" true with the old-password
        // type still asks for a code.
        byPhone = intent.getBooleanExtra("forgetPwd", false)
                || identyType == MXConstants.MXChangePassword.CHANGE_PASSWORD_FOR_PHONE;

        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.mx_setting_change_password);
        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPasswordEdit = (EditText) findViewById(R.id.mx_old_password);
        codeEdit = (EditText) findViewById(R.id.mx_verify_code);
        newPasswordEdit = (EditText) findViewById(R.id.mx_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.mx_confirm_password);
        View codeLayout = findViewById(R.id.mx_verify_code_layout);
        Button sendCodeButton = (Button) findViewById(R.id.mx_send_code);
        // Exactly one proof field is visible, matching what submit reads.
        oldPasswordEdit.setVisibility(byPhone ? View.GONE : View.VISIBLE);
        codeLayout.setVisibility(byPhone ? View.VISIBLE : View.GONE);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the base callback alone, so the outcome gets only its default handling.
                new UserService().sendChangePasswordCode(SystemChangePasswordActivity.this, loginName, phone,
                        new WBViewCallBack(SystemChangePasswordActivity.this));
            }
        });
        Button submitButton = (Button) findViewById(R.id.mx_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String newPassword = newPasswordEdit.getText().toString();
        // The two fields must match exactly with no trimming, so "abc " and "abc" are rejected. An
        // empty new password gets the same toast. The code or old password is not checked for
        // emptiness here.
        if (TextUtils.isEmpty(newPassword) || !newPassword.equals(confirmPasswordEdit.getText().toString())) {
            WBSysUtils.toast(this, getString(R.string.mx_change_password_not_match), Toast.LENGTH_SHORT);
            return;
        }
        // The code is trimmed but the passwords are sent exactly as typed. The field not used in
        // this mode is sent as null.
        String code = byPhone ? codeEdit.getText().toString().trim() : null;
        String oldPassword = byPhone ? null : oldPasswordEdit.getText().toString();
        // The phone is sent only in phone mode. nonce and tmpToken are passed as read, null when
        // the extras were absent.
        new UserService().updatePasswordWithToken(this, byPhone ? phone : null, code, oldPassword, newPassword,
                String.valueOf(identyType), nonce, tmpToken, new WBViewCallBack(this, true,
                        getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object result) {
                        super.success(result);
                        // Finishes without a result; a failure leaves the form open for another
                        // try.
                        finish();
                    }
                });
    }
}
