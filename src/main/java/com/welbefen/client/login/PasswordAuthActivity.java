/*
 * Handles the password step of login: it picks the account, text and warnings, then sends the
 * typed password down one of three server paths. loadIntentData reads the login_name extra, a
 * cached AuthCodeInfo stored under "check_acccount" plus the name, and the own-community flag, and
 * sets up views from them. submitLogin, throttled to one call per second, shows a shared progress
 * dialog and chooses verifyPassword, loginWithPassword or loginWithEncryptedPassword. Each path
 * ends in a VerificationCodeActivity hand-off or an MXKit login whose result reaches
 * LoginCallback. Subclasses can override isResetMode, getExtraCredential, exit and the two toggle
 * hooks; the base versions return false or "", finish, or do nothing.
 */
package com.welbefen.client.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.login.bean.AuthCodeInfo;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLoginRelatedInfo;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityCallbackBase;
import unnamed.AppUpdateChecker;
import unnamed.AppUtils;
import unnamed.LoginPrefs;
import unnamed.LoginRequestHelper;
import unnamed.NotificationHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import unnamed.PreferenceUtils;
import unnamed.SessionState;

public class PasswordAuthActivity extends RootActivity implements View.OnClickListener {

    /**
     * Comes from the login_name intent extra and may be null or empty. getAccountName then falls
     * back to the last stored login name.
     */
    protected String loginName;
    /**
     * Null when nothing was cached under the account key. Its first-login flag switches both the
     * screen text and the chosen login path.
     */
    protected AuthCodeInfo authCodeInfo;
    /**
     * Created in loadIntentData, so verifyPassword and loginWithEncryptedPassword depend on
     * onCreate having run that method.
     */
    private LoginRequestHelper requester;
    /**
     * One dialog is shared by all login paths. It is created by submitLogin, loginWithPassword or
     * loginWithEncryptedPassword and dismissed by dismissProgress or LoginCallback.
     */
    protected ProgressDialog progressDialog = null;
    private ImageView backIcon;
    private ImageView avatarView;
    protected TextView switchAccountText;
    protected LinearLayout passwordSetContainer;
    protected LinearLayout loginContainer;
    protected Button loginButton;
    protected TextView accountNumberText;
    protected TextView topTipText;
    protected EditText newPasswordInput;
    protected EditText repeatPasswordInput;
    protected TextView forgetPasswordText;
    private EditText loginInput;
    private TextView titleText;
    protected TextView resetPasswordText;
    private ImageView closeIcon;
    private View ownCommunityWarnLayout;
    private TextView warnText;
    protected RelativeLayout plaintextLayout;
    protected RelativeLayout repeatLayout;
    protected ImageView plaintextToggle;
    protected ImageView repeatToggle;

    /**
     * An explicit name from the intent wins; otherwise the name saved by the last successful login
     * is used.
     */
    protected String getAccountName() {
        if (!TextUtils.isEmpty(loginName)) {
            return loginName;
        }
        return LoginPrefs.getLastLoginName(this);
    }

    /**
     * Returned untrimmed, so leading or trailing spaces count as part of the password.
     */
    protected String getPassword() {
        return loginInput.getText().toString();

    }

    /**
     * Because the base returns false, every reset-mode branch in this class runs only in a
     * subclass that overrides this.
     */
    protected boolean isResetMode() {
        return false;
    }

    public boolean isOwnCommunity() {
        return LoginPrefs.isOwnCommunity(this, getAccountName());
    }

    protected void exit() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_password_auth_back) {
            exit();
        } else if (v.getId() == R.id.iv_password_auth_close) {
            // Close resets the session and pops every activity pushed onto the CUSTOM_STACK_FLAG
            // stack, which onCreate does while the session is enabled.
            SessionState.getInstance().reset();
            ActivityManager.getActivityManager().popAllActivityFromAssignFlagStack("CUSTOM_STACK_FLAG");
        } else if (v.getId() == R.id.tv_password_auth_forget) {
            VerificationCodeActivity.launchForPasswordReset(this, getAccountName());
        } else if (v.getId() == R.id.tv_password_switch_account) {
            // The session is enabled before switching, so a password screen opened from there
            // pushes itself onto the custom stack and shows the close icon instead of the switch
            // link.
            SessionState.getInstance().setEnabled(true);
            EmployeeNumberActivity.start(this);
        } else if (v.getId() == R.id.rl_password_plaintext) {
            onPlaintextToggle();
        } else if (v.getId() == R.id.rl_password_repeat) {
            onRepeatToggle();
        }
    }

    /**
     * Asks the server whether the typed password is correct, sending a time-based key from MXAPI
     * with it. The answer decides between an immediate MXKit login and the verification-code
     * screen.
     */
    private void verifyPassword() {
        final String input = loginInput.getText().toString();
        String timeStamp = MXAPI.getInstance(this).getRawKeyByTime();
        requester.checkPassword(this, input, timeStamp, getAccountName(),
                new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissProgress();
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Boolean.parseBoolean is true only for "true" in any letter case. Any
                        // other body, such as "1" or "", is treated as a wrong password.
                        boolean correct = Boolean.parseBoolean(response);
                        if (!correct) {
                            dismissProgress();
                            AppUtils.showToastMessage(PasswordAuthActivity.this,
                                    getString(R.string.login_check_password_failed),
                                    Toast.LENGTH_LONG);
                            return;
                        }

                        if (isOwnCommunity()) {
                            String initAuthCode = LoginPrefs.getAvatarUrl(PasswordAuthActivity.this, getAccountName());

                            // && binds tighter than ||, so this reads as (cached info says first
                            // login) OR (no avatar URL stored for the account). Either case sends
                            // the user to the verification-code screen.
                            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys() || TextUtils.isEmpty(initAuthCode)) {
                                dismissProgress();
                                VerificationCodeActivity.launchForLogin(PasswordAuthActivity.this, getAccountName(), getPassword());
                            } else {
                                // The dialog from submitLogin is still showing, so
                                // loginWithPassword reuses it instead of opening a second one.
                                loginWithPassword();
                            }
                        } else {//不是自己的企业
                            // For an account outside the own community, a correct password always
                            // leads to the verification-code screen with the raw input.
                            dismissProgress();
                            VerificationCodeActivity.launchForLogin(PasswordAuthActivity.this, getAccountName(),
                                    input);
                        }
                    }
                });
    }

    /**
     * Empty hook for a subclass to show or hide the first password field's text.
     */
    protected void onPlaintextToggle() {

    }

    /**
     * Empty hook for a subclass to show or hide the repeated password's text.
     */
    protected void onRepeatToggle() {

    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //处理下一步
    private void submitLogin() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
        }
        progressDialog = ProgressDialog.show(this,
                getString(R.string.alert),
                getString(R.string.login_loading),
                true,
                false);
        if (isOwnCommunity()) {
            if (isResetMode()) {
                loginWithEncryptedPassword();
            } else {
                verifyPassword();
            }
        } else {
            // A stored avatar URL for the account decides here whether the password is sent
            // straight to MXKit.
            String lastAuthCode = LoginPrefs.getAvatarUrl(this, getAccountName());
            if (!TextUtils.isEmpty(lastAuthCode) && !isResetMode()) {
                loginWithPassword();
            } else {
                checkAndLogin();
            }
        }
    }

    @SuppressLint("CheckResult")
    protected void initView() {
        backIcon = (ImageView) findViewById(R.id.iv_password_auth_back);
        avatarView = (ImageView) findViewById(R.id.iv_password_auth_user_avatar);
        passwordSetContainer = (LinearLayout) findViewById(R.id.ll_password_set_container);
        loginContainer = (LinearLayout) findViewById(R.id.ll_password_login_container);
        switchAccountText = (TextView) findViewById(R.id.tv_password_switch_account);
        forgetPasswordText = (TextView) findViewById(R.id.tv_password_auth_forget);
        loginButton = (Button) findViewById(R.id.btn_password_auth_login);
        // Ignore repeated taps on the login button within one second
        Observable.create(emitter -> bindNextClick(emitter))
                .throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(view -> submitLogin());
        accountNumberText = (TextView) findViewById(R.id.tv_password_auth_number);
        newPasswordInput = (EditText) findViewById(R.id.et_password_auth_new_input);
        repeatPasswordInput = (EditText) findViewById(R.id.et_password_auth_new_repeat);
        titleText = (TextView) findViewById(R.id.tv_pwd_title);
        loginInput = (EditText) findViewById(R.id.et_password_auth_login_input);
        resetPasswordText = (TextView) findViewById(R.id.tv_password_auth_reset_password);
        topTipText = (TextView) findViewById(R.id.tv_password_auth_top_tip);
        closeIcon = (ImageView) findViewById(R.id.iv_password_auth_close);
        ownCommunityWarnLayout = findViewById(R.id.ll_own_community_warn);
        warnText = (TextView) findViewById(R.id.tv_warn);
        plaintextLayout = (RelativeLayout) findViewById(R.id.rl_password_plaintext);
        repeatLayout = (RelativeLayout) findViewById(R.id.rl_password_repeat);
        plaintextToggle = (ImageView) findViewById(R.id.iv_plainttext_change);
        repeatToggle = (ImageView) findViewById(R.id.iv_plainttext_repeat);
        backIcon.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        switchAccountText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        plaintextLayout.setOnClickListener(this);
        repeatLayout.setOnClickListener(this);
        // The three watchers all drive loginButton, so whichever field changed last sets its
        // enabled state.
        bindInputWatchers();
        topTipText.setText(String.format(getString(R.string.login_employee_number_welcome), getString(R.string.mx_app_name)));
    }

    private void bindInputWatchers() {
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both new-password fields must be non-empty to enable the button; whether they
                // match is not checked here.
                String repeat = repeatPasswordInput.getText().toString();
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(repeat)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        repeatPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPassword = newPasswordInput.getText().toString();
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(newPassword)) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        loginInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At least 6 characters are needed: "12345" disables the button and "123456"
                // enables it.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Each click emits the view into the Observable built in initView. throttleFirst lets only the
     * first click in each 1000 ms window reach submitLogin.
     */
    private void bindNextClick(ObservableEmitter<Object> emitter) throws Exception {
        loginButton.setOnClickListener(emitter::onNext);
    }

    @Override
    protected void onResume() {
        // The error_message extra is shown once and then removed, so later resumes don't repeat
        // it. Empty text and the literal "null" are ignored.
        String userTokenInvalidateMessage = getIntent().getStringExtra("error_message");
        if (userTokenInvalidateMessage != null && !"".equals(userTokenInvalidateMessage) && !"null".equals(userTokenInvalidateMessage)) {
            AppUtils.showToastMessage(this, userTokenInvalidateMessage, Toast.LENGTH_SHORT);
            getIntent().removeExtra("error_message");
        }
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        // A current user for whom MXKit needs no password entry is sent to ClientTabActivity. This
        // activity is not finished, and refreshView below still runs.
        if (currentUser != null && !MXKit.getInstance().needShowPwdEntry(this, currentUser.getLoginName())) {
            Intent it = new Intent(this, ClientTabActivity.class);
            startActivity(it);
        }

        refreshView();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar mode is set before super.onCreate.
        setImmersionStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_auth);
        NotificationHelper.clearNotifications(getApplicationContext());
        applyFullscreenFlags();
        // Only pushed onto the custom stack while the session is enabled; onDestroy pops it in
        // every case.
        if (SessionState.getInstance().isEnabled()) {
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "CUSTOM_STACK_FLAG");
        }
        // initView must run first because loadIntentData writes to the views it finds. refreshView
        // in onResume runs after both.
        initView();
        loadIntentData();
    }

    protected void loadIntentData() {

        if (getIntent() != null) {
            loginName = getIntent().getStringExtra("login_name");
        }
        // With no name in the intent, the login container is shown and the button reads "next".
        // The account line is left hidden until refreshView.
        if (TextUtils.isEmpty(loginName)) {
            passwordSetContainer.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
            loginButton.setText(getString(R.string.regist_next_button));
        } else {
            accountNumberText.setVisibility(View.VISIBLE);
            accountNumberText.setText(getAccountHint());
        }
        closeIcon.setVisibility(SessionState.getInstance().isEnabled() ? View.VISIBLE : View.GONE);
        switchAccountText.setVisibility(SessionState.getInstance().isEnabled() ? View.GONE : View.VISIBLE);
        // Java string concatenation turns a null loginName into the suffix "null" in this key.
        String account = "check_acccount" + loginName;

        authCodeInfo = (AuthCodeInfo) MXAPI.readObj(account);
        requester = new LoginRequestHelper();
        // For the own community, the warning layout is made visible only in reset mode. Otherwise
        // it keeps the visibility from the layout file; other accounts always hide it.
        if (isOwnCommunity()) {
            if (isResetMode()) {
                warnText.setText(getString(R.string.login_reset_password_warn));
                ownCommunityWarnLayout.setVisibility(View.VISIBLE);
            } else {
                warnText.setText(getString(R.string.login_own_community_warn));
            }
            // The line count is only known after layout, so this listener removes itself on its
            // first call and sizes the icon once.
            warnText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    warnText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int lineNums = warnText.getLineCount();
                    int lineHeight = warnText.getLineHeight();
                    Drawable drawableLeft = warnText.getCompoundDrawables()[0];
                    setDrawableBounds(drawableLeft, lineNums, lineHeight, 36, 36);
                    warnText.setCompoundDrawables(drawableLeft, null, null, null);
                }
            });
            titleText.setText(getString(R.string.login_password_own_community_title));
            loginInput.setHint(getString(R.string.login_password_login_own_community_input));
        } else {
            ownCommunityWarnLayout.setVisibility(View.GONE);
            titleText.setText(getString(R.string.login_password_login));
            loginInput.setHint(getString(R.string.login_password_login_input));
        }
    }

    /**
     * A width or height of 0 means the drawable's intrinsic size is used; loadIntentData passes 36
     * for both.
     */
    private void setDrawableBounds(Drawable src, int lineNums, int lineHeight, int width, int height) {
        int w;
        int h;
        if (width == 0) {
            w = src.getIntrinsicWidth();
        } else {
            w = width;
        }

        if (height == 0) {
            h = src.getIntrinsicHeight();
        } else {
            h = height;
        }

        // Align the drawable with the first text line
        int offset = -lineNums * lineHeight / 2 + lineHeight / 2;
        // A TextView centres a left compound drawable vertically, so it is moved up by half of the
        // extra lines. With 3 lines of height 40, offset = -120/2 + 20 = -40 and the bounds run
        // from -40 to -4; with 1 line the offset is 0.
        src.setBounds(0, offset, w, offset + h);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pops even when onCreate did not push, that is when the session was not enabled.
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(this, "CUSTOM_STACK_FLAG");
    }

    /**
     * Rebuilt on every resume. The forget-password link follows a stored preference, and the login
     * container is shown when a last login name exists outside reset mode. The stored avatar URL
     * then picks the button text and the avatar or back icon.
     */
    protected void refreshView() {
        String initName = LoginPrefs.getLastLoginName(this);
        if (PreferenceUtils.getBoolean(this, "login_forget_password_enabled")) {
            forgetPasswordText.setVisibility(View.VISIBLE);
        } else {
            forgetPasswordText.setVisibility(View.GONE);
        }

        String initAuthCode = null;
        if (initName != null && !"".equals(initName) && !isResetMode()) {
            loginContainer.setVisibility(View.VISIBLE);
            passwordSetContainer.setVisibility(View.GONE);
            accountNumberText.setVisibility(View.VISIBLE);
            // The input is cleared on each resume, so its watcher disables the button until 6
            // characters are typed again.
            loginInput.setText("");
            loginInput.requestFocus();
            if (!TextUtils.isEmpty(loginName)) {
                initAuthCode = LoginPrefs.getAvatarUrl(this, loginName);
                accountNumberText.setText(getAccountHint());

            } else {
                initAuthCode = LoginPrefs.getAvatarUrl(this, initName);
                accountNumberText.setText(getAccountHint());

            }
        }
        if (!TextUtils.isEmpty(initAuthCode)) {
            avatarView.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            loginButton.setText(getString(R.string.login));
            ImageLoader.getInstance().displayImage(initAuthCode, avatarView);
        } else {
            avatarView.setVisibility(View.GONE);
            if (!isResetMode()) {
                loginButton.setText(getString(R.string.regist_next_button));
            } else {
                loginButton.setText(getString(R.string.login));
            }

            // With no avatar stored and the first-login flag set, the screen asks for the initial
            // password and hides the forget link.
            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys()) {
                forgetPasswordText.setVisibility(View.GONE);
                titleText.setText(R.string.login_initial_password);
                loginInput.setHint(R.string.login_input_initial_password);
            }
        }
    }

    /**
     * Puts the employee-number label in front of the account name masked by AppUtils.
     */
    private String getAccountHint() {
        String account = AppUtils.maskString(getAccountName());
        String accountHint = getString(R.string.login_employee_number);
        return accountHint + account;
    }

    /**
     * Opens a dialog only if none is showing, so a call from submitLogin keeps the same one.
     * LoginCallback later dismisses progressDialog.
     */
    protected void loginWithPassword() {

        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.alert),
                    getString(R.string.login_loading),
                    true,
                    false);
        }
        MXKit.getInstance().loginMXKit(this, getAccountName(), getPassword(), new LoginCallback(this, getAccountName()));
    }

    protected void checkAndLogin() {
        // The lookup uses the loginName field itself rather than getAccountName. Without an avatar
        // and outside reset mode, the password is verified first; otherwise the reset or direct
        // login path runs.
        String initAuthCode = LoginPrefs.getAvatarUrl(this, loginName);
        if (TextUtils.isEmpty(initAuthCode) && !isResetMode()) {
            verifyPassword();
        } else {
            if (isResetMode()) {
                loginWithEncryptedPassword();
            } else {
                loginWithPassword();
            }
        }

    }

    /**
     * Requires authCodeInfo to be non-null, since its nonce and phone are decrypted into the
     * client key. A new dialog is opened only when the field is still null.
     */
    protected void loginWithEncryptedPassword() {

        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.alert),
                    getString(R.string.login_loading),
                    true,
                    false);
        }

        String timeStamp = MXAPI.getInstance(this).getRawKeyByTime();
        String clientKey = MXAPI.getInstance(this).decrypt(authCodeInfo.getNonce(), authCodeInfo.getPhone());

        requester.submitPassword(this, getPassword(), getExtraCredential(), timeStamp, clientKey, getAccountName(),
                new MXRequestCallBack(this) {

                    @Override
                    public void onFailure(MXError error) {
                        dismissProgress();
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // An empty response only closes the dialog and nothing else happens.
                        if (TextUtils.isEmpty(response)) {
                            dismissProgress();
                        }
                        if (!TextUtils.isEmpty(response)) {
                            // A first login outside the own community is logged in with the
                            // returned info, the same as the final else branch.
                            if (authCodeInfo != null && authCodeInfo.isFirst_login_in_sys() && !isOwnCommunity()) {
                                MXLoginRelatedInfo loginInfo = JSON.parseObject(response, MXLoginRelatedInfo.class);
                                MXKit.getInstance().loginMXKitWithVerificationCode(PasswordAuthActivity.this, loginInfo,
                                        new LoginCallback(PasswordAuthActivity.this, getAccountName()));
                            } else if (isResetMode()) {
                                dismissProgress();
                                JSONObject jsonObject = JSON.parseObject(response);
                                // In reset mode the dialog closes at once, and login goes ahead
                                // only when the JSON status is 200.
                                if (jsonObject.getIntValue("status") == 200) {
                                    SessionState.getInstance().reset();
                                    MXLoginRelatedInfo loginInfo = JSON.parseObject(response, MXLoginRelatedInfo.class);
                                    MXKit.getInstance().loginMXKitWithVerificationCode(PasswordAuthActivity.this, loginInfo,
                                            new LoginCallback(PasswordAuthActivity.this, getAccountName()));
                                }
                            } else {
                                MXLoginRelatedInfo loginInfo = JSON.parseObject(response, MXLoginRelatedInfo.class);
                                MXKit.getInstance().loginMXKitWithVerificationCode(PasswordAuthActivity.this, loginInfo,
                                        new LoginCallback(PasswordAuthActivity.this, getAccountName()));
                            }

                        }

                    }
                });
    }

    /**
     * Sent as the second credential to submitPassword; the base sends an empty string.
     */
    protected String getExtraCredential() {
        return "";
    }

    /**
     * Holds the activity weakly so a pending login does not keep it alive. Each callback returns
     * early if the activity is gone.
     */
    protected static class LoginCallback implements MXKit.MXKitLoginListener {
        private WeakReference<PasswordAuthActivity> activityRef;
        private String accountName;

        LoginCallback(PasswordAuthActivity passwordAuthActivity, String accountName) {
            activityRef = new WeakReference<>(passwordAuthActivity);
            this.accountName = accountName;
        }

        @Override
        public void onSuccess() {
            PasswordAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // On success the login state and name are stored, so getLastLoginName returns this
            // account next time. The session is then reset, attendance is set up, any app-to-app
            // intent is handled and an update check starts.
            LoginPrefs.setLoginState(activity, accountName, true);
            LoginPrefs.saveLoginName(activity, accountName);
            SessionState.getInstance().reset();
            MXKit.getInstance().initAttend(activity.getApplicationContext());
            activity.handleApp2AppIntent();
            AppUpdateChecker checker = new AppUpdateChecker();
            checker.checkUpdate(activity, true, new ActivityCallbackBase(activity) {

            });
            // Assumes progressDialog was set by the login path that started this login.
            activity.progressDialog.dismiss();

        }

        @Override
        public void onFail(MXError error) {
            PasswordAuthActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (error != null) {
                // The toast is posted to the UI thread, but the dialog is dismissed on the calling
                // thread.
                activity.runOnUiThread(() -> showError(error));
            }
            activity.progressDialog.dismiss();
        }

        private void showError(MXError error) {
            if (activityRef.get() != null) {
                AppUtils.showToastMessage(activityRef.get(), error.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onSMSVerify() {


        }
    }

    /**
     * Starts this screen with the account name in the login_name extra that loadIntentData reads.
     */
    public static void launch(Activity activity, String loginName) {
        Intent intent = new Intent(activity, PasswordAuthActivity.class);
        intent.putExtra("login_name", loginName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }


}
