/*
 * Runs the SMS verification step for either a login or a password reset, chosen by the
 * "reset_password" extra that the two static launchers set. onCreate must call initView before
 * loadArguments, because loadArguments writes into the views. loadArguments reads a cached
 * AuthCodeInfo for the login name to get the decrypted phone and the first-login flag. The send
 * button issues one of three code requests and starts a one-minute resend countdown. The next
 * button issues one of four verify requests, then either logs in through MXKit (finished by
 * LoginListener) or opens ResetPasswordActivity. The progressDialog field is shared by all of
 * these steps, and each callback path dismisses it.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.manager.ActivityManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityCallbackBase;
import unnamed.AppUpdateChecker;
import unnamed.AppUtils;
import unnamed.LoginPrefs;
import unnamed.LoginRequestHelper;
import unnamed.PreferenceUtils;
import unnamed.SessionState;

/**
 * The activity is the click listener for the six views that initView registers, and onClick
 * dispatches on the view id.
 */
public class VerificationCodeActivity extends RootActivity implements View.OnClickListener {
    /**
     * Created in loadArguments, so it is null until onCreate has finished; send and verify clicks
     * depend on it.
     */
    private LoginRequestHelper authService;
    /**
     * Replaced each time a send or verify request starts. The request callbacks and LoginListener
     * dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog = null;

    private TextView numberText;
    private TextView tipText;
    private TextView phoneText;

    private EditText smsCodeInput;
    private EditText idCardInput;
    private EditText employeeInput;

    private View idCardToggleLayout;
    private View employeeToggleLayout;

    private ImageView idCardToggleIcon;
    private ImageView employeeToggleIcon;

    private Button sendCodeButton;
    private Button nextButton;

    private ImageView backButton;
    private TextView welcomeText;

    private ImageView closeButton;

    /**
     * At most one timer drives the send button: startResendCountdown cancels the previous one, and
     * onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;

    private boolean resetPassword;

    /**
     * Decrypted from the cached AuthCodeInfo. It stays null when nothing is cached and is passed
     * to the verify requests as it is.
     */
    private String phone;

    private View identityLayout;
    private boolean idCardVisible = false;
    private boolean employeeVisible = false;
    private String loginName;

    /**
     * Only launchForLogin puts this extra, so it is null in reset mode.
     */
    private String loginPassword;

    /**
     * Null when nothing is cached under this login name. In that case the next button keeps its
     * layout text, and the send and verify paths fall through to the non-first-login branches.
     */
    private AuthCodeInfo authCodeInfo;

    /**
     * The request callbacks, the text watchers and LoginListener read this screen's state through
     * these package-private accessors.
     */
    boolean isResetPassword() {
        return resetPassword;
    }

    Button getNextButton() {
        return nextButton;
    }

    Button getSendCodeButton() {
        return sendCodeButton;
    }

    EditText getEmployeeInput() {
        return employeeInput;
    }

    EditText getIdCardInput() {
        return idCardInput;
    }

    EditText getSmsCodeInput() {
        return smsCodeInput;
    }

    String getLoginName() {
        return loginName;
    }

    String getLoginPassword() {
        return loginPassword;
    }

    ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Each of these four forwards to the same-named private method on this instance. The activity
     * argument is not used.
     */
    void dismissLoadingDialogFor(VerificationCodeActivity targetActivity) {
        dismissLoadingDialog();
    }

    boolean needsEmployeeInput(VerificationCodeActivity targetActivity) {
        return needsEmployeeInputCheck();
    }

    boolean hasLocalAccount(VerificationCodeActivity targetActivity) {
        return hasLocalAccount();
    }

    void startResendCountdown(VerificationCodeActivity targetActivity) {
        startResendCountdown();
    }

    /**
     * Skipped while the activity is finishing, and when no request has created a dialog yet.
     */
    private void dismissLoadingDialog() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the login_employee_number string followed by the masked login name.
     */
    private String buildEmployeeNumberLabel() {
        String mask = AppUtils.maskString(loginName);
        return getString(R.string.login_employee_number) + mask;
    }

    /**
     * Reads the intent extras and configures the views for the mode. It depends on the views being
     * found first, so it must run after initView.
     */
    private void loadArguments() {
        resetPassword = getIntent().getBooleanExtra("reset_password", false);
        loginName = getIntent().getStringExtra("login_name");
        numberText.setText(buildEmployeeNumberLabel());
        loginPassword = getIntent().getStringExtra("login_password");

        // The cache key is the fixed prefix followed by the login name, so each account has its
        // own entry.
        authCodeInfo = (AuthCodeInfo) MXAPI.readObj("check_acccount" + loginName);
        if (authCodeInfo != null) {
            // The phone is stored encrypted next to its nonce, and both are needed to decrypt it.
            phone = MXAPI.getInstance(this)
                    .decrypt(authCodeInfo.getNonce(), authCodeInfo.getPhone());
        }

        if (resetPassword) {
            welcomeText.setText(getString(R.string.reset_password));
            tipText.setVisibility(View.GONE);
            // Registers this screen on the reset stack. onDestroy pops it again only in reset
            // mode, matching this push.
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(VerificationCodeActivity.this, "RESET_PASSWORD_STACK_FLAG");
        }

        if (authCodeInfo != null) {
            phoneText.setText(AppUtils.maskMobileDigits(phone));
            // Worked cases: first login with no saved account shows the "next" label; reset mode
            // also shows "next"; a returning login shows "login".
            if (authCodeInfo.isFirst_login_in_sys() && !hasLocalAccount()) {
                nextButton.setText(getString(R.string.login_employee_number_next));
            } else if (resetPassword) {
                nextButton.setText(getString(R.string.login_employee_number_next));
            } else {
                nextButton.setText(getString(R.string.login));
            }
        }

        // The close button appears only while SessionState is enabled, the same condition under
        // which onCreate puts this screen on the custom stack that the close action pops.
        if (SessionState.getInstance().isEnabled()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        authService = new LoginRequestHelper();

        // The ID card and employee inputs replace the masked number label only when
        // needsEmployeeInputCheck holds.
        if (needsEmployeeInputCheck()) {
            identityLayout.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.GONE);
        } else {
            identityLayout.setVisibility(View.GONE);
            numberText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only for a reset of an account already saved on this device. For example, reset with a
     * saved account requires the identity fields, while reset for an unsaved account needs only
     * the SMS code.
     */
    private boolean needsEmployeeInputCheck() {
        return resetPassword && hasLocalAccount();
    }

    /**
     * LoginListener.onSuccess saves the account, so after one successful login here a later reset
     * for the same name takes the identity path.
     */
    private boolean hasLocalAccount() {
        return LoginPrefs.containsAccount(this, loginName);
    }

    /**
     * Chooses among four verify requests. Reset with a saved account sends the ID card; reset
     * without one sends the cached phone; a first login sends the phone to the first-login check;
     * any other login uses the plain login check.
     */
    private void submitVerification() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);

        // The trimmed employee text must match the login name exactly. On a mismatch the method
        // returns before any dialog is shown, so there is nothing to dismiss.
        if (needsEmployeeInputCheck()) {
            String employeeText = employeeInput.getText().toString().trim();
            if (!employeeText.equals(loginName)) {
                AppUtils.showToastMessage(VerificationCodeActivity.this, getString(R.string.login_employee_input_error), Toast.LENGTH_SHORT);
                return;
            }
        }

        // The dialog is indeterminate and cannot be cancelled, so it closes only when some
        // callback path dismisses it.
        progressDialog = ProgressDialog.show(
                this, getString(R.string.alert),
                getString(R.string.login_loading), true, false);

        // The code is sent untrimmed, although the watchers that enable the button trim it.
        final String code = smsCodeInput.getText().toString();

        if (resetPassword) {
            if (hasLocalAccount()) {
                String idCard = idCardInput.getText().toString().trim();
                // This branch sends the ID card and code without the phone.
                authService.verifyResetPasswordCodeWithIdCard(this, idCard, loginName, code, new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        // A successful check passes the typed code on to the password screen.
                        ResetPasswordActivity.startForReset(VerificationCodeActivity.this, code, getLoginName(), isResetPassword());
                    }
                });
            } else {
                authService.verifyResetPasswordCode(this, loginName, phone, code, new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        ResetPasswordActivity.startForReset(VerificationCodeActivity.this, code, getLoginName(), isResetPassword());
                    }
                });
            }
        } else {
            // The first-login branch is taken only when cached info exists and marks this as the
            // first login.
            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
                authService.verifyFirstLoginCode(this, loginName, phone, code, new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // With a saved account, the dialog stays up until LoginListener dismisses
                        // it. Otherwise it is dismissed first, and MXKit.login's extra callback
                        // opens the password screen when the returned action is
                        // "force_update_password".
                        if (hasLocalAccount()) {
                            MXKit.getInstance().loginMXKit(
                                    VerificationCodeActivity.this,
                                    getLoginName(), getLoginPassword(),
                                    new LoginListener(VerificationCodeActivity.this, getLoginName()));
                        } else {
                            dismissLoadingDialogFor(VerificationCodeActivity.this);
                            MXKit.getInstance().login(
                                    VerificationCodeActivity.this,
                                    getLoginName(), getLoginPassword(),
                                    new LoginListener(VerificationCodeActivity.this, getLoginName()), loginParams -> {
                                        if ("force_update_password".equals(loginParams.action)) {
                                            ResetPasswordActivity.startForReset(VerificationCodeActivity.this, code, getLoginName(), isResetPassword());
                                        }
                                    });
                        }
                    }
                });
            } else {
                // After verification succeeds, the dialog is left open for LoginListener to
                // dismiss once loginMXKit reports.
                authService.verifyLoginCode(this, loginName, phone, code, new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MXKit.getInstance().loginMXKit(
                                VerificationCodeActivity.this,
                                getLoginName(), getLoginPassword(),
                                new LoginListener(VerificationCodeActivity.this, getLoginName()));
                    }
                });
            }
        }
    }

    /**
     * Issues one of three send requests. Every success dismisses the dialog, restarts the
     * countdown and toasts the server's message. Every failure dismisses the dialog and leaves
     * reporting to the base callback.
     */
    private void sendVerificationCode() {
        progressDialog = ProgressDialog.show(
                this, getString(R.string.alert),
                getString(R.string.login_sending), true, false);
        if (resetPassword) {
            authService.sendResetPasswordCode(this, loginName, new MXRequestCallBack(this) {

                @Override
                public void onFailure(MXError error) {
                    dismissLoadingDialogFor(VerificationCodeActivity.this);
                    super.onFailure(error);
                }

                @Override
                public void onSuccess(String successMsg) {
                    dismissLoadingDialogFor(VerificationCodeActivity.this);
                    startResendCountdown(VerificationCodeActivity.this);
                    AppUtils.showToastMessage(VerificationCodeActivity.this, successMsg, Toast.LENGTH_SHORT);
                }
            });
        } else {
            // The device identifier goes only to the two login send requests; the reset request
            // does not take it.
            String uniqueIdentifier = MXKit.getUniqueIdentifier(this);
            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
                authService.sendFirstLoginCode(this, loginName, uniqueIdentifier, new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String successMsg) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        startResendCountdown(VerificationCodeActivity.this);
                        AppUtils.showToastMessage(VerificationCodeActivity.this, successMsg, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                authService.sendLoginCode(this, loginName, uniqueIdentifier, new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String successMsg) {
                        dismissLoadingDialogFor(VerificationCodeActivity.this);
                        startResendCountdown(VerificationCodeActivity.this);
                        AppUtils.showToastMessage(VerificationCodeActivity.this, successMsg, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }

    /**
     * Runs 60,000 ms with a 1,000 ms tick. Each tick disables the button and shows the whole
     * seconds left by integer division, so 59,400 ms shows 59. onFinish enables the button again
     * and restores its send label.
     */
    private void startResendCountdown() {
        // Cancelling first stops an earlier timer from re-enabling or relabelling the button in
        // the middle of the new countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(TimeUnit.MINUTES.toMillis(1), 1000) {

            @Override
            public void onFinish() {
                getSendCodeButton().setEnabled(true);
                getSendCodeButton().setText(getString(R.string.login_verification_send_code));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                getSendCodeButton().setEnabled(false);
                getSendCodeButton().setText(String.format(
                        getString(R.string.login_verification_code_resend),
                        millisUntilFinished / 1000));
            }
        };
        countDownTimer.start();
    }

    /**
     * Starts login mode, carrying the name and the password that the saved-account and ordinary
     * login paths later pass to MXKit.
     */
    public static void launchForLogin(Activity fromActivity, String loginName, String loginPassword) {
        Intent intent = new Intent(fromActivity, VerificationCodeActivity.class);
        intent.putExtra("login_name", loginName);
        intent.putExtra("login_password", loginPassword);
        intent.putExtra("reset_password", false);
        fromActivity.startActivity(intent);
    }

    /**
     * No password extra is put here, so loginPassword stays null in reset mode.
     */
    public static void launchForPasswordReset(Activity fromActivity, String loginName) {
        Intent intent = new Intent(fromActivity, VerificationCodeActivity.class);
        intent.putExtra("login_name", loginName);
        intent.putExtra("reset_password", true);
        fromActivity.startActivity(intent);
    }

    /**
     * Visible shows plain text; hidden uses the password variation and masks characters. The
     * selection is moved to the end so the cursor stays after the text when the input type
     * changes.
     */
    private void setPasswordVisible(EditText editText, ImageView toggleView, boolean visible) {
        if (visible) {
            toggleView.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            toggleView.setSelected(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(editText.getText().length());
    }

    /**
     * Finds every view, fills the tip text and registers click and text listeners. It must run
     * before loadArguments.
     */
    private void initView() {
        numberText = (TextView) findViewById(R.id.tv_verification_code_number);
        phoneText = (TextView) findViewById(R.id.tv_verification_code_phone);
        smsCodeInput = (EditText) findViewById(R.id.et_verification_sms_code_input);
        sendCodeButton = (Button) findViewById(R.id.btn_verification_sms_code_send);
        nextButton = (Button) findViewById(R.id.btn_verification_code_next);

        backButton = (ImageView) findViewById(R.id.iv_verification_code_back);
        welcomeText = (TextView) findViewById(R.id.tv_verification_code_welcome);
        tipText = (TextView) findViewById(R.id.tv_verification_code_tip);
        closeButton = (ImageView) findViewById(R.id.iv_verification_code_close);

        identityLayout = findViewById(R.id.ll_identity_verification);
        idCardInput = (EditText) findViewById(R.id.et_idcard);
        employeeInput = (EditText) findViewById(R.id.et_employee);
        idCardToggleLayout = findViewById(R.id.rl_plainttext_idcard);
        employeeToggleLayout = findViewById(R.id.rl_plainttext_employee);
        idCardToggleIcon = (ImageView) findViewById(R.id.iv_plainttext_idcard);
        employeeToggleIcon = (ImageView) findViewById(R.id.iv_plainttext_employee);

        tipText.setText(
                String.format(getString(R.string.login_employee_number_welcome),
                        getString(R.string.mx_app_name)
                ));

        idCardToggleLayout.setOnClickListener(this);
        employeeToggleLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The next button's enabled state is recomputed after every edit of any of the three
        // inputs.
        smsCodeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String sms_code = getSmsCodeInput().getText().toString().trim();
                // In identity mode the button needs all three fields. Otherwise a non-blank
                // trimmed SMS code is enough.
                if (needsEmployeeInput(VerificationCodeActivity.this)) {
                    String idCard = getIdCardInput().getText().toString().trim();
                    String employ = getEmployeeInput().getText().toString().trim();
                    // The ID card must be exactly 6 characters after trimming. For example,
                    // "12345" keeps the button disabled even with the other fields filled.
                    if (!TextUtils.isEmpty(idCard) &&
                            idCard.length() == 6 &&
                            !TextUtils.isEmpty(employ) &&
                            !TextUtils.isEmpty(sms_code)) {
                        getNextButton().setEnabled(true);
                    } else {
                        getNextButton().setEnabled(false);
                    }
                } else {
                    if (!TextUtils.isEmpty(sms_code)) {
                        getNextButton().setEnabled(true);
                    } else {
                        getNextButton().setEnabled(false);
                    }
                }
            }
        });

        // This watcher and the employee watcher below apply the four-condition rule without
        // checking the mode.
        idCardInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String idCard = getIdCardInput().getText().toString().trim();
                String employ = getEmployeeInput().getText().toString().trim();
                String sms_code = getSmsCodeInput().getText().toString().trim();
                if (!TextUtils.isEmpty(idCard) &&
                        idCard.length() == 6 &&
                        !TextUtils.isEmpty(employ) &&
                        !TextUtils.isEmpty(sms_code)) {
                    getNextButton().setEnabled(true);
                } else {
                    getNextButton().setEnabled(false);
                }

            }
        });
        employeeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String idCard = getIdCardInput().getText().toString().trim();
                String employ = getEmployeeInput().getText().toString().trim();
                String sms_code = getSmsCodeInput().getText().toString().trim();
                if (!TextUtils.isEmpty(idCard) &&
                        idCard.length() == 6 &&
                        !TextUtils.isEmpty(employ) &&
                        !TextUtils.isEmpty(sms_code)) {
                    getNextButton().setEnabled(true);
                } else {
                    getNextButton().setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_verification_sms_code_send) {
            sendVerificationCode();
        } else if (v.getId() == R.id.btn_verification_code_next) {
            submitVerification();
        } else if (v.getId() == R.id.iv_verification_code_back) {
            finish();
        } else if (v.getId() == R.id.iv_verification_code_close) {
            // Clears the session, then pops every screen on the custom stack, including this one
            // when onCreate pushed it.
            SessionState.getInstance().reset();
            ActivityManager.getActivityManager().popAllActivityFromAssignFlagStack("CUSTOM_STACK_FLAG");
        } else if (v.getId() == R.id.rl_plainttext_idcard) {
            // Each tap flips the stored flag, and setPasswordVisible applies it to the field and
            // the icon's selected state.
            idCardVisible = !idCardVisible;
            setPasswordVisible(idCardInput, idCardToggleIcon, idCardVisible);
        } else if (v.getId() == R.id.rl_plainttext_employee) {
            employeeVisible = !employeeVisible;
            setPasswordVisible(employeeInput, employeeToggleIcon, employeeVisible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and the fullscreen flags are applied after the content view
        // is set.
        setImmersionStatusBar(false);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.activity_verification_code);
        applyFullscreenFlags();

        // Pushed only while the session is enabled. onDestroy pops from this stack regardless of
        // that condition.
        if (SessionState.getInstance().isEnabled()) {
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "CUSTOM_STACK_FLAG");
        }

        initView();
        // Must follow initView, because it writes into the views initView found.
        loadArguments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to the button after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, "CUSTOM_STACK_FLAG");
        if (resetPassword) {
            ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, "RESET_PASSWORD_STACK_FLAG");
        }
    }

    /**
     * Holds the activity weakly, so a pending MXKit login does not keep a destroyed screen alive.
     * Each callback returns early once the reference is cleared.
     */
    protected static class LoginListener implements
            MXKit.MXKitLoginListener {

        private WeakReference<VerificationCodeActivity> activityRef;

        private String userName;

        public LoginListener(VerificationCodeActivity activity, String userName) {
            activityRef = new WeakReference<VerificationCodeActivity>(activity);
            this.userName = userName;
        }

        @Override
        public void onFail(final MXError error) {
            VerificationCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The toast is posted to the UI thread, and the reference is checked again there
            // because the activity may be collected in between.
            if (null != error) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (activityRef.get() != null) {
                            AppUtils.showToastMessage(activityRef.get(), error.getMessage(),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            // Closes the dialog that submitVerification opened before the verify request.
            activity.getProgressDialog().dismiss();
        }

        @Override
        public void onSMSVerify() {

        }

        @Override
        public void onSuccess() {
            VerificationCodeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Saving the account makes hasLocalAccount true for this name from now on, which
            // changes the button label and the reset path on later visits.
            LoginPrefs.saveAccount(activity, userName);
            // Clears the session state before the post-login steps that follow.
            SessionState.getInstance().reset();
            MXKit.getInstance().initAttend(activity.getApplicationContext());

            activity.handleApp2AppIntent();

            // The update check uses the configured client id and the installed version name.
            String appId = PreferenceUtils.getConfigValue(activity, "client_app_client_id");
            new AppUpdateChecker().checkForUpdate(activity, appId, PreferenceUtils.getAppVersionName(activity), true, new ActivityCallbackBase(activity) {
            });

            // The dialog is dismissed last, after the account has been saved and the follow-up
            // calls have started.
            activity.getProgressDialog().dismiss();
        }
    }

}
