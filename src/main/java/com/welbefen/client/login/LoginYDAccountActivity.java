/*
 * Runs the account-and-password login screen. A stored preference picks either the plain password
 * field or a SafeKeyBoardEditText, and text watchers enable the login button once both fields hold
 * non-blank text. doLogin reads the fields, diverts diagnosis keywords, shows loadingDialog and
 * hands the credentials to MXKit. LoginResultListener receives the outcome, and on success
 * prepareAppsThenEnter leads to enterMainScreen, which saves the account, checks for updates and
 * either continues an app-to-app request or opens the main tabs. loadingDialog is shared state:
 * doLogin creates it, and the listener or enterMainScreen dismisses it.
 */
package com.welbefen.client.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.activity.SystemDiagnosisActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.safeKeyboard.SafeKeyBoardEditText;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppUpdateChecker;
import unnamed.ActivityCallbackBase;
import unnamed.AppUtils;
import unnamed.CommonDialog;
import unnamed.LoginHelper2;
import unnamed.LoginPrefs;
import unnamed.ObjectHolder;
import unnamed.PreferenceUtils;

public class LoginYDAccountActivity extends RootActivity implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Shown in place of passwordInput when the safe-keyboard preference is on, so only one of the
     * two is visible; doLogin reads the password from this field's getSafeText() in that case.
     */
    private SafeKeyBoardEditText safeKeyboardInput;
    private View passwordPlaintextLayout;
    private ImageView plainTextToggle;
    private Button loginButton;
    /**
     * Null until doLogin starts a request, so every dismiss path assumes a login is in flight.
     */
    private ProgressDialog loadingDialog = null;
    /**
     * Current show-password state; the eye toggle flips it, and afterTextChanged reapplies it to
     * the safe keyboard field after each edit.
     */
    private boolean plainTextVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setImmersionStatusBar(false);
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens and resizes the window rather than
        // panning when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_login_yodao_account);
        applyFullscreenFlags();
        MXStatusBarUtils.setStatusBarMode(this, true);
        initView();
    }

    private void initView() {
        usernameInput = (EditText) findViewById(R.id.etUsername);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        passwordPlaintextLayout = findViewById(R.id.rl_password_plaintext);
        plainTextToggle = (ImageView) findViewById(R.id.iv_plainttext_change);
        loginButton = (Button) findViewById(R.id.btnLogin);
        TextView tvTip = (TextView) findViewById(R.id.tvLoginIn);
        // Inserts the app name into the localized tip string's format placeholder.
        tvTip.setText(String.format(getString(R.string.client_login_in),getString(R.string.app_name)));
        safeKeyboardInput = (SafeKeyBoardEditText) findViewById(R.id.password_safe_keyboard);

        // The preference is read once here for visibility, so changing it while the screen is open
        // does not swap which field is shown.
        if (isSafeKeyboardEnabled()) {
            safeKeyboardInput.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
        } else {
            safeKeyboardInput.setVisibility(View.GONE);
            passwordInput.setVisibility(View.VISIBLE);
        }

        // Prefills the last account that enterMainScreen saved; onResume then moves focus on to
        // the password field because the username is non-empty.
        String account = LoginPrefs.getLastLoginAccount(this);
        if (!TextUtils.isEmpty(account)) {
            usernameInput.setText(account);
            usernameInput.requestFocus();
        }

        loginButton.setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Trimmed, so a username of only spaces counts as empty and disables the button.
                String username = charSequence.toString().trim();

                if (username.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    // Enables the button only if the active password field is also non-blank; when
                    // it is blank, the button keeps its current state. For example, username "a"
                    // with password "  " trims to an empty password, so nothing changes.
                    if (isSafeKeyboardEnabled()) {
                        String password = safeKeyboardInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(password)) {
                            loginButton.setEnabled(true);
                        }
                    } else {
                        String password = passwordInput.getText().toString().trim();
                        if (password.length() > 0) {
                            loginButton.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Mirrors the username watcher from the password side: a blank password disables
                // the button, and non-blank text enables it only when the trimmed username is
                // non-empty.
                String password = charSequence.toString().trim();

                if (password.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    String username = usernameInput.getText().toString().trim();
                    if (username.length() > 0) {
                        loginButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        safeKeyboardInput.setIsDisplayPlainText(true);
        safeKeyboardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Repeats the same enable rule for the safe keyboard field, which replaces
                // passwordInput when the preference is on.
                String password = s.toString().trim();

                if (password.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    String username = usernameInput.getText().toString().trim();
                    if (username.length() > 0) {
                        loginButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit can reset the field's mode, so non-empty text gets the current
                // plain/masked state reapplied with the cursor at the end. Emptied text falls back
                // to the masked password input type.
                String text = s.toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    applyPlainTextState(safeKeyboardInput, plainTextToggle, plainTextVisible);
                    safeKeyboardInput.setSelection(text.length());
                } else {
                    safeKeyboardInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        safeKeyboardInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // The keyboard's Done action submits just like the login button; returning true
                // marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });

        // Same Done-to-login shortcut for the plain password field.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                    return true;
                } else {
                    return false;
                }
            }
        });

        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Closes the safe keyboard panel when the user moves to the username field, so
                // both keyboards are not on screen together.
                if (hasFocus) {
                    safeKeyboardInput.dismiss();
                }
            }
        });

        passwordPlaintextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before branching so both field types read the same new
                // state.
                plainTextVisible = !plainTextVisible;
                if (isSafeKeyboardEnabled()) {
                    String password = safeKeyboardInput.getText().toString().trim();
                    // Before switching modes, the field's text is replaced with its trimmed
                    // getSafeText(), the same value doLogin submits as the password.
                    if (!TextUtils.isEmpty(password)) {
                        safeKeyboardInput.setText(safeKeyboardInput.getSafeText().trim());
                    }
                    applyPlainTextState(safeKeyboardInput, plainTextToggle, plainTextVisible);
                } else {
                    applyPlainTextState(passwordInput, plainTextToggle, plainTextVisible);
                }
            }
        });
    }

    private boolean isSafeKeyboardEnabled() {
        // Read fresh on every call, so doLogin and the watchers follow the current preference
        // value.
        return PreferenceUtils.getBoolean(getApplicationContext(), "client_enable_safe_keyboard");
    }

    /**
     * Sets both the input type and the transformation method so the keyboard variant and the
     * on-screen masking change together. The cursor is then moved to the end of the text.
     */
    private void applyPlainTextState(EditText editText, ImageView changeView, boolean showPlainText) {
        if (showPlainText) {
            changeView.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            changeView.setSelected(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                doLogin();
                break;
            case R.id.tvPrivacyPolicy:
                // Opens a confirmation dialog asking whether to join another institution; the
                // listener given to setNoButton opens LoginYDInvitationCodeActivity.
                final CommonDialog dialog = new CommonDialog(LoginYDAccountActivity.this);
                dialog.show();
                dialog.setTexts(getString(R.string.mx_ok), getString(R.string.mx_cancel), "", getString(R.string.client_login_Whether_join_other_institution_));
                dialog.hideNoButton(false);
                dialog.setNoButton("", new CommonDialog.OnYesClickListener() {
                    @Override
                    public void onYesClick() {
                        Intent intent = new Intent(LoginYDAccountActivity.this, LoginYDInvitationCodeActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    // Entering a diagnosis keyword as the account opens the system diagnosis screen
    private boolean handleDiagnosisCommand(String account) {
        // Null or blank input returns false so doLogin continues with a normal login.
        if (account == null || "".equals(account.trim())) {
            return false;
        }

        // Compared after trimming, so " getconfig " also opens the diagnosis screen and no login
        // request is sent.
        if ("getconfig".equals(account.trim()) || "59067793".equals(account.trim())) {
            Intent intent;
            intent = new Intent(this, SystemDiagnosisActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    // Continues a request from another app after login, otherwise opens the main tabs
    private void handleAppToAppIntent() {
        // Without the app-to-app flag, or without a data type (default -1), the main tabs open and
        // this screen finishes.
        boolean appToApp = getIntent().getBooleanExtra("start_type_app2app", false);
        int dataType = getIntent().getIntExtra("app2app_data_type", -1);
        if (false == appToApp || dataType == -1) {
            Intent intent = new Intent(this, ClientTabActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The data type picks the action; each case casts the payload held in ObjectHolder to the
        // type it expects (String, Uri, List or String[]). Unlisted values perform no action and
        // fall through to finish.
        switch (dataType) {
            case 0:
                MXAPI.getInstance(this).shareTextToChat(this, (String) ObjectHolder.getInstance().getValue());
                break;
            case 1:
                MXAPI.getInstance(this).shareImageToChat(this, (Uri) ObjectHolder.getInstance().getValue());
                break;
            case 2:
                MXAPI.getInstance(this).shareImagesToChat(this, (List) ObjectHolder.getInstance().getValue());
                break;
            case 3:
                MXAPI.getInstance(this).shareToMail(this, (Uri) ObjectHolder.getInstance().getValue());
                break;
            case 4:
                MXAPI.getInstance(this).shareTextToCircle(this, (String) ObjectHolder.getInstance().getValue());
                break;
            case 5:
                MXAPI.getInstance(this).shareImageToCircle(this, (Uri) ObjectHolder.getInstance().getValue());
                break;
            case 6:
                MXAPI.getInstance(this).shareImagesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                break;
            case 9:
                MXAPI.getInstance(this).shareFileToChat(this, (String) ObjectHolder.getInstance().getValue());
                break;
            case 10:
                MXAPI.getInstance(this).shareFileToCircle(this, (String) ObjectHolder.getInstance().getValue());
                break;
            case 12:
                MXAPI.getInstance(this).shareFilesToChat(this, (List) ObjectHolder.getInstance().getValue());
                break;
            case 13:
                MXAPI.getInstance(this).shareFilesToCircle(this, (List) ObjectHolder.getInstance().getValue());
                break;
            // Opening a chat is asynchronous, so this screen finishes in the callback instead of
            // at the end of the method.
            case 7:
                String[] usernames = (String[]) ObjectHolder.getInstance().getValue();
                MXAPI.getInstance(this).chat(usernames, new MXApiCallback() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void onFail(MXError error) {
                        AppUtils.showToastMessage(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT);
                        finish();
                    }
                });
                break;
            case 8:
                String title = (String) ObjectHolder.getInstance().getValue();
                Intent intent = new Intent(this, ClientTabActivity.class);
                // Reuses an existing ClientTabActivity instance if one is in the stack and passes
                // the requested tab title to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("app2app_tab_sheet", title);
                startActivity(intent);
                break;
            case 11:
                // The SSO parameters come from the launching intent extras rather than from
                // ObjectHolder.
                String appId = getIntent().getStringExtra("appId");
                String packageName = getIntent().getStringExtra("package_name");
                MXAPI.getInstance(this).startSSOLogin(this, appId, packageName);
                break;
            default:
                break;
        }

        // Type 7 finishes from its callback on success or failure; every other path finishes here.
        if (dataType != 7) {
            finish();
        }
    }

    private void doLogin() {
        // Clears any stored user token before the new attempt, so a failed login leaves no earlier
        // token behind.
        MXPreferenceEngine.getInstance(this).deleteUserToken();
        String username = "";
        String password = "";

        // Hides the soft keyboard only when a view has focus, because the window token is taken
        // from that view.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        username = usernameInput.getText().toString();
        if (isSafeKeyboardEnabled()) {
            // With the safe keyboard, the submitted password is getSafeText() rather than the
            // displayed text.
            password = safeKeyboardInput.getSafeText();
        } else {
            password = passwordInput.getText().toString();
        }

        // Runs before the blank check, so a diagnosis keyword works even with an empty password.
        if (handleDiagnosisCommand(username)) {
            return;
        }

        // If either field is blank after trimming, nothing happens and no message is shown.
        if (username.trim().length() != 0 && password.trim().length() != 0) {
            // Indeterminate and non-cancelable, so the user cannot dismiss it while the request
            // runs; the listener must dismiss it.
            loadingDialog = ProgressDialog.show(LoginYDAccountActivity.this, getString(R.string.alert), getString(R.string.login_loading), true, false);
            // The listener keeps the typed username so it can be saved after success.
            MXKit.getInstance().loginMXKit(this, username, password, new LoginResultListener(this, username));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once LoginHelper2 reports the flow finished, this screen closes and the whole process
        // exits.
        if (LoginHelper2.getInstance().isFinished()) {
            finish();
            System.exit(0);
        }
        String errorMessage = getIntent().getStringExtra("error_message");

        // A literal "null" string is ignored as well as an empty one. The extra is removed after
        // the toast so later resumes do not show it again.
        if (!TextUtils.isEmpty(errorMessage) && !"null".equals(errorMessage)) {
            AppUtils.showToastMessage(LoginYDAccountActivity.this, errorMessage, Toast.LENGTH_SHORT);
            getIntent().removeExtra("error_message");
        }
        if (usernameInput != null) {
            String username = usernameInput.getText().toString();
            // When a username is already present, focus moves to whichever password field is
            // active.
            if (!TextUtils.isEmpty(username)) {
                if (isSafeKeyboardEnabled()) {
                    safeKeyboardInput.setFocusable(true);
                    safeKeyboardInput.setFocusableInTouchMode(true);
                    safeKeyboardInput.requestFocus();
                } else {
                    passwordInput.setFocusable(true);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                }
            }
        }
    }

    private void enterMainScreen(String username) {
        // Saved before leaving, so the next visit prefills this account.
        LoginPrefs.saveLoginAccount(this, username);
        MXKit.getInstance().initAttend(getApplicationContext());

        // May finish this activity or start another one; the update check and dialog dismissal
        // below still run afterwards.
        handleAppToAppIntent();
        String clientID = PreferenceUtils.getString(this, "client_app_client_id");
        AppUpdateChecker checker = new AppUpdateChecker();
        // Checks for an app update using the stored client id and the current app version.
        checker.checkUpdate(this, clientID, PreferenceUtils.getAppVersion(this), true, new ActivityCallbackBase(this) {
        });
        loadingDialog.dismiss();
    }

    private void prepareAppsThenEnter(final String username) {
        // Completion and failure both lead to enterMainScreen, so an error preparing apps does not
        // block entry after a successful login.
        MXKit.getInstance().prepareNoauthApps(this, new MXKit.MXKitPluginUpgradeListener() {
            @Override
            public void onProcessing(String tip) {
            }

            @Override
            public void onComplete() {
                enterMainScreen(username);
            }

            @Override
            public void onFail(MXError error) {
                enterMainScreen(username);
            }
        });
    }

    /**
     * Static and holding only a WeakReference, so a pending login request does not keep a closed
     * activity in memory.
     */
    static class LoginResultListener implements MXKit.MXKitLoginListener {

        private WeakReference<LoginYDAccountActivity> activityRef;
        private String loginName;

        public LoginResultListener(LoginYDAccountActivity activity, String loginName) {
            this.activityRef = new WeakReference<LoginYDAccountActivity>(activity);
            this.loginName = loginName;
        }

        @Override
        public void onFail(final MXError error) {
            // If the activity has already been collected, the failure is dropped.
            final LoginYDAccountActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            if (null != error) {
                // The toast is posted with runOnUiThread, and the reference is checked again when
                // it runs. Errors marked silent produce no toast.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (null != activityRef.get()) {
                            if (!error.isSilent()) {
                                AppUtils.showToastMessage(activityRef.get(), error.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
            // Dismissed for every failure that reaches a live activity, including a null error.
            activity.loadingDialog.dismiss();
        }

        @Override
        public void onSuccess() {
            // Passes on the username captured in doLogin so enterMainScreen saves the account that
            // was actually submitted.
            activityRef.get().prepareAppsThenEnter(this.loginName);
        }

        @Override
        public void onSMSVerify() {
            LoginYDAccountActivity ctx = activityRef.get();
            // Only the progress dialog is closed here; the listener does nothing else in this
            // case.
            ctx.loadingDialog.dismiss();
        }
    }
}
