/*
 * Runs the first login screen, which offers two ways in: scanning a code (ScanCaptureActivity) or
 * entering an invitation code (LoginYDInvitationCodeActivity). Both require the agreement checkbox
 * to be ticked. If it is not, a protocol dialog appears, and accepting it ticks the box and
 * continues. A broadcast receiver registered in onCreate closes the screen when a finish action
 * arrives and is unregistered in onDestroy. onResume exits the process once LoginHelper2 reports
 * the flow finished.
 */
package com.welbefen.client.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.ui.MXStatusBarUtils;

import unnamed.CommonDialog;
import unnamed.LoginHelper2;

public class LoginYDActivity extends RootActivity implements View.OnClickListener {

    private CheckBox agreementCheckBox;
    private BroadcastReceiver finishReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setImmersionStatusBar(false);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_login_yodao);
        applyFullscreenFlags();
        MXStatusBarUtils.setStatusBarMode(this, true);
        initView();
        // Finishes this screen when the login-finish broadcast arrives; intents with no action are
        // ignored.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                    final String action = intent.getAction();
                    if (TextUtils.equals(action, "com.welbefen.client.login.finish")) {
                        finish();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.client.login.finish");
        // The receiver is exported, but passing the app signature permission as the broadcaster
        // permission means only senders holding that permission are delivered.
        registerReceiver(finishReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are ignored.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }
    }


    private void initView() {
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);
        TextView tvTitle = (TextView) findViewById(R.id.tvWelcome);
        tvTitle.setText(String.format(getString(R.string.client_login_welcome_in), getString(R.string.app_name)));
        findViewById(R.id.tvScan).setOnClickListener(this);
        findViewById(R.id.tvCode).setOnClickListener(this);
        findViewById(R.id.tvUserAgreement).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
        // The whole row toggles the checkbox, not just the box itself.
        findViewById(R.id.rvCb).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserAgreement:
                LoginHelper2.getInstance().showUserAgreement(this);
                break;
            case R.id.tvPrivacyPolicy:
                LoginHelper2.getInstance().showPrivacyPolicy(this);
                break;
            case R.id.tvCode:
                requireAgreementThen(false);
                break;
            case R.id.tvScan:
                requireAgreementThen(true);
                break;
            case R.id.rvCb:
                // Inverts the current state, so each tap on the row flips it once.
                boolean nowEnable = agreementCheckBox.isChecked();
                agreementCheckBox.setChecked(!nowEnable);
                break;
            default:
                break;
        }
    }

    private void requireAgreementThen(final boolean scan) {
        // With the box unticked, a dialog shows the agreement texts instead of continuing. The
        // page opens only through the dialog's listener.
        if (!agreementCheckBox.isChecked()) {
            final CommonDialog dialog = new CommonDialog(LoginYDActivity.this);
            dialog.show();
            dialog.showProtocol();
            dialog.setNoButton("", new CommonDialog.OnYesClickListener() {
                @Override
                public void onYesClick() {
                    // Accepting in the dialog ticks the box first, so a later tap skips the
                    // dialog.
                    agreementCheckBox.setChecked(true);
                    openNextPage(scan);
                    dialog.dismiss();
                }
            });
            // The links inside the dialog open the same documents as the links on the screen.
            dialog.setProtocolListener(new CommonDialog.ProtocolListener() {
                @Override
                public void onUserAgreementClick() {
                    LoginHelper2.getInstance().showUserAgreement(LoginYDActivity.this);
                }

                @Override
                public void onPrivacyPolicyClick() {
                    LoginHelper2.getInstance().showPrivacyPolicy(LoginYDActivity.this);
                }
            });
        } else {
            openNextPage(scan);
        }
    }

    private void openNextPage(boolean scan) {
        // true selects the scan screen; false selects the invitation code screen.
        Intent intent = scan ? new Intent(this, ScanCaptureActivity.class) : new Intent(this, LoginYDInvitationCodeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same exit rule as the account screen: once LoginHelper2 reports the flow finished, this
        // screen closes and the process exits.
        if (LoginHelper2.getInstance().isFinished()) {
            finish();
            System.exit(0);
        }
    }
}
