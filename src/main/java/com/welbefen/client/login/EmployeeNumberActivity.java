/*
 * Login screen where the user enters an employee number. Next is enabled only while the field is
 * non-empty. Pressing it opens the system diagnosis screen for the command "getconfig". Any other
 * input hides the keyboard, shows a progress dialog, saves the account and asks LoginRequestHelper
 * to check it. A non-empty response is parsed into AuthCodeInfo, cached through MXAPI, and
 * followed by a launch of PasswordAuthActivity. While SessionState is enabled, the activity joins
 * a named ActivityManager stack and shows a close button that resets that state.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.activity.SystemDiagnosisActivity;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AppUtils;
import unnamed.LoginPrefs;
import unnamed.LoginRequestHelper;
import unnamed.SessionState;

public class EmployeeNumberActivity extends RootActivity implements View.OnClickListener {

    /**
     * Created anew on each submit and dismissed by the request callbacks.
     */
    private ProgressDialog progressDialog;
    private EditText accountInput;
    private Button nextButton;
    private LoginRequestHelper loginRequestHelper;


    /**
     * The dialog exists only after the first submit, hence the null guard.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and passes the bottom-to-top start animation under the
     * "activity_start_anim" extra.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, EmployeeNumberActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(
                "activity_start_anim",
                MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        activity.startActivity(intent);
    }

    private void initView() {
        accountInput = (EditText) findViewById(R.id.et_employee_number_input);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace counts as text, so "  " enables Next. The diagnosis check is the only
                // place that trims input.
                if (!TextUtils.isEmpty(s.toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_employee_number_title);
        titleView.setText(getString(R.string.login_work_number));
        // The watcher reads nextButton only when text changes, so assigning it after registering
        // the watcher is enough.
        nextButton = (Button) findViewById(R.id.btn_employee_number_next);
        nextButton.setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.iv_employee_number_close);
        imageView.setOnClickListener(this);
        // INVISIBLE, rather than GONE, keeps the button's layout space when the session is not
        // enabled.
        imageView.setVisibility(SessionState.getInstance().isEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean handleDiagnosisCommand(String account) {
        // The input is trimmed, so " getconfig " also opens diagnosis, but the match is
        // case-sensitive. The empty check is implied by the equality test.
        if (account != null && !"".equals(account.trim())
                && "getconfig".equals(account.trim())) {
            //start system diagnosis Activity
            Intent intent = new Intent(this, SystemDiagnosisActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_employee_number_next) {
            submitAccount();
        } else if (view.getId() == R.id.iv_employee_number_close) {
            // Session state is reset before finishing. The no-op animation pair suppresses the
            // exit transition.
            SessionState.getInstance().reset();
            finish();
            overridePendingTransition(R.anim.slide_no_anim, R.anim.slide_no_anim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Immersion mode is configured before super.onCreate so that the base class sees it during
        // creation.
        setImmersionStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_number);
        applyFullscreenFlags();
        // The push happens only when the session is enabled, while onDestroy always asks for a
        // pop.
        if (SessionState.getInstance().isEnabled())
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "CUSTOM_STACK_FLAG");
        initView();
        loginRequestHelper = new LoginRequestHelper();
    }

    private void submitAccount() {
        String account = accountInput.getText().toString();
        // A diagnosis command returns before the save and the request, so "getconfig" is never
        // stored or sent.
        if (handleDiagnosisCommand(account)) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);
        }
        // The dialog is indeterminate and cannot be cancelled, so the screen stays blocked until a
        // callback dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.alert),
                getString(R.string.login_loading), true, false);
        // The raw, untrimmed text is saved before the server responds.
        LoginPrefs.saveAccount(this, account, false);
        requestAuthCode(account);
    }

    private void requestAuthCode(final String account) {
        loginRequestHelper.checkAccount(this, account, new MXRequestCallBack(this) {
            @Override
            public void onFailure(MXError error) {
                dismissProgressDialog();
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String json) {
                dismissProgressDialog();
                // On an empty response the dialog is already gone and nothing is launched, so the
                // user stays on this screen.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                AuthCodeInfo authCodeInfo = JSON.parseObject(json, AuthCodeInfo.class);
                // The cache key is "check_acccount" followed by the field's text at response time,
                // not the account argument.
                MXAPI.saveObj("check_acccount" + accountInput.getText().toString(), authCodeInfo);
                // Known and unknown accounts both open the password screen with the submitted
                // account.
                if (LoginPrefs.isKnownAccount(EmployeeNumberActivity.this, account)) {
                    PasswordAuthActivity.launch(EmployeeNumberActivity.this, account);
                } else {
                    PasswordAuthActivity.launch(EmployeeNumberActivity.this, account);
                }
            }
        });
    }

    /**
     * The response is read as a boolean. Text equal to "true", ignoring case, keeps the dialog
     * open and continues to requestAuthCode. Any other text dismisses the dialog and shows the
     * intranet-not-open toast.
     */
    private void checkIntranetAccount(final String account) {
        loginRequestHelper.checkIntranetAccount(this, account, new MXRequestCallBack(this) {
            @Override
            public void onFailure(MXError error) {
                MXLog.e("zxh6", "==checkIntranetAccount=onFailure=" + error.getErrorCode() + "  " + error.getMessage());
                dismissProgressDialog();
                super.onFailure(error);
            }

            @Override
            public void onSuccess(String json) {
                MXLog.e("zxh6", "==checkIntranetAccount=onSuccess=" + json);
                if (!TextUtils.isEmpty(json) && Boolean.parseBoolean(json)) {
                    requestAuthCode(account);
                } else {
                    dismissProgressDialog();
                    AppUtils.showToastMessage(EmployeeNumberActivity.this, EmployeeNumberActivity.this.getString(R.string.login_unopen_intranet_account_error_hint), 0);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pop runs even when onCreate did not push this activity.
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, "CUSTOM_STACK_FLAG");
    }
}
