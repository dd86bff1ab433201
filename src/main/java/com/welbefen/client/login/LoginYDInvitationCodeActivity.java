/*
 * Lets the user enter an invitation code, checks it with LoginHelper2, starts login with it, and
 * remembers the last accepted code for the next visit. The field is prefilled from shared
 * preferences, and the confirm button is enabled only while the trimmed text is non-empty. A scan
 * link replaces this screen with ScanCaptureActivity. Back and the title's left button close the
 * screen with a transition, and the keyboard opens 200 ms after creation.
 */
package com.welbefen.client.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.ui.MXStatusBarUtils;

import unnamed.LoginHelper2;

public class LoginYDInvitationCodeActivity extends RootActivity implements View.OnClickListener {

    private Button confirmButton;
    private EditText codeInput;


    private void initView() {
        confirmButton = (Button) findViewById(R.id.btn);
        codeInput = (EditText) findViewById(R.id.etCode);
        String yDSystemAdd = MXSharePreferenceUtils.getYdSystemAddress(this);
        // The prefill runs before the watcher below is attached, so setting the text here does not
        // change the confirm button's enabled state.
        if (!TextUtils.isEmpty(yDSystemAdd)) {
            codeInput.setText(yDSystemAdd);
        }

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed first, so input of only spaces, such as "   ", keeps the
                // button disabled.
                if (!TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        confirmButton.setOnClickListener(this);
        findViewById(R.id.titleLeft).setOnClickListener(this);
        findViewById(R.id.tvScanIn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn) {
            String laucherCode = codeInput.getText().toString().trim();
            // An invalid code stops here with a dialog, so it is neither handed to handleLoginUri
            // nor saved.
            if (!LoginHelper2.getInstance().isQrValid(laucherCode)) {
                LoginHelper2.getInstance().showConfirmDialog(this, getString(R.string.mx_ok), getString(R.string.client_login_invitation_code_error), true);
                return;
            }
            LoginHelper2.getInstance().handleLoginUri(this, laucherCode);
            // The code is saved only after it passes validation, so the next prefill is always the
            // last code that was accepted.
            MXSharePreferenceUtils.saveYdSystemAddress(this, laucherCode);
        } else if (id == R.id.titleLeft) {
            finishWithTransition();
        } else if (id == R.id.tvScanIn) {
            // The keyboard is hidden before this screen is replaced, because finish() follows
            // immediately.
            WBSysUtils.hideSoftInput(this, codeInput);
            startActivity(new Intent(this, ScanCaptureActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_invitation_code);

        MXStatusBarUtils.setStatusBarMode(this, true);

        initView();

        // Showing the keyboard is posted to the main looper with a 200 ms delay, so it runs after
        // setContentView and initView have finished.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WBSysUtils.showSoftInput(LoginYDInvitationCodeActivity.this, codeInput);
            }
        }, 200);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closed with the same transition as the title button. Any other key
        // returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithTransition();
            return true;
        }
        return false;
    }
}
