/*
 * Second step of registration or password reset, where the user types a new password twice.
 * initView reads the intent extras, picks the titles and quit message by mode, wires the text
 * watchers that gate the next button, and sets the no-network banner. A next click compares the
 * two fields locally, then verifyAndProceed asks the server to check the password. In register
 * mode with attributes it opens AttrsSettingActivity and finishes; otherwise submitPassword
 * registers or resets, then loginAndEnter signs in and opens the main tab screen. The back key and
 * the title back button both show the quit dialog.
 */
package com.welbefen.client.regist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;

import java.util.List;

import unnamed.AppUtils;
import unnamed.AuthCodeRequester;
import unnamed.LoginPrefs;
import unnamed.PreferenceUtils;
import unnamed.RegisterNavigator;

public class PasswordActivity extends RegistBaseActivity implements View.OnClickListener {

    /**
     * Set in initView to the register or reset wording, so the quit dialog must only appear after
     * initView has run.
     */
    private String quitMessage;
    private MXThemeButton nextButton;
    private MXVariableEditText passwordEdit;
    private MXVariableEditText confirmEdit;
    private MXVariableTextView titleView;
    private MXVariableTextView noNetworkView;
    private MXVariableTextView inputPasswordView;
    private TextView passwordRuleView;
    private TextView registPageView;
    private ImageButton backButton;
    private ProgressBar progressBar;
    private ProgressDialog loadingDialog;

    private int counter = 0;
    private boolean flag = false;
    private String phoneNumber = "";
    /**
     * phoneRegister and emailRegister only choose the title text; registerMode chooses between
     * registering and resetting.
     */
    private boolean phoneRegister;
    private boolean emailRegister;
    private boolean resetPassword;
    private boolean registerMode;
    /**
     * Attribute definitions for the next step; in register mode size() is called on this list, so
     * the extra must be present then.
     */
    private List<AttrsParams> attrsParams;
    private String smsCode;

    private View passwordToggleRow;
    private View confirmToggleRow;
    /**
     * Current plain-text state of each password field, flipped on every tap of its toggle row.
     */
    private boolean passwordVisible = false;
    private boolean confirmVisible = false;
    private ImageView passwordToggleIcon;
    private ImageView confirmToggleIcon;

    /**
     * The dialog can't be cancelled: No just closes it, and Yes finishes the given activity and
     * hides the keyboard from both password fields if they were found.
     */
    private void showQuitDialog(final Activity activity) {

        MXDialog.Builder dialogBuilder = (MXDialog.Builder) new MXDialog.Builder(activity).setMessage(quitMessage).setNegativeButton(getString(R.string.regiset_cancel_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int dialogResult) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(getString(R.string.regiset_cancel_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int dialogResult) {
                dialogInterface.dismiss();
                activity.finish();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(passwordEdit != null && confirmEdit != null) {
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(confirmEdit.getWindowToken(), 0);
                }
            }
        });

        dialogBuilder.create();
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Boolean extras default to false when absent, so a missing is_register extra means the reset
     * flow.
     */
    private void readIntentExtras() {
        phoneNumber = getIntent().getStringExtra("phone_number");
        phoneRegister = getIntent().getBooleanExtra("phone_register", false);
        emailRegister = getIntent().getBooleanExtra("email_register", false);
        resetPassword = getIntent().getBooleanExtra("reset_password", false);
        registerMode = getIntent().getBooleanExtra("is_register", false);
        attrsParams = (List<AttrsParams>) getIntent().getSerializableExtra("register_attrs_params");
        smsCode = getIntent().getStringExtra("sms_code");
    }

    /**
     * Each watcher decides the next button from both fields on every change; neither compares the
     * texts, which onClick does later.
     */
    private void watchPasswordFields() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Password edits enable the button at six or more characters once the confirmation
                // is non-empty, with no upper limit on this path; for example, length 5 disables
                // it whatever the confirmation holds.
                if (s.length() >= 6) {
                    if (confirmEdit.getText().toString().length() != 0) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Confirmation edits enable the button only when the confirmation is non-empty and
                // the password has 6 to 18 characters inclusive; for example, a 19-character
                // password keeps it disabled.
                if (s.length() > 0) {
                    String pass1Str = passwordEdit.getText().toString();
                    int pass1_Length = pass1Str.length();

                    if (pass1_Length >= 6 && pass1_Length <= 18) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns true only when a connectivity service exists and the active network is both reported
     * connected and in the CONNECTED state; any null along the way gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Signs in behind an indeterminate, non-cancelable dialog that every listener branch
     * dismisses. Failure shows the error message as a toast, and the SMS verification branch only
     * dismisses. Success stores the phoneNumber field as the login account and starts the main tab
     * screen without finishing this activity.
     */
    private void loginAndEnter(Context context,String username,String password) {
        loadingDialog = ProgressDialog.show(PasswordActivity.this, getString(R.string.alert), getString(R.string.login_loading), true, false);
        MXKit.getInstance().loginMXKit(context, username, password, new MXKit.MXKitLoginListener() {
            @Override
            public void onFail(MXError error) {
                loadingDialog.dismiss();
                AppUtils.showToastMessage(context, error.getMessage(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSMSVerify() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                LoginPrefs.saveLoginAccount(context, phoneNumber);
                Intent intent = new Intent(context, ClientTabActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * The parameters shadow the fields of the same name, and confirmNumber is the confirmation
     * password. Register mode sends a null attribute map plus the SMS code from the intent; reset
     * mode sends only the number and passwords. Both log in with the new password on success.
     */
    private void submitPassword(String phoneNumber,String password, String confirmNumber) {
        if (registerMode) {
            AuthCodeRequester authCodeRequester = new AuthCodeRequester();
            authCodeRequester.register(this, phoneNumber, password, confirmNumber, null, smsCode, new MXRequestCallBack(this) {
                @Override
                public void onFailure(MXError error) {
                    progressBar.setVisibility(View.GONE);
                    super.onFailure(error);
                }

                @Override
                public void onSuccess(String string) {
                    progressBar.setVisibility(View.GONE);
                    loginAndEnter(PasswordActivity.this, phoneNumber, password);
                }
            });
        } else {
            AuthCodeRequester authCodeRequester = new AuthCodeRequester();
            authCodeRequester.resetPassword(this, phoneNumber, password, confirmNumber, new MXRequestCallBack(this) {
                @Override
                public void onFailure(MXError error) {
                    progressBar.setVisibility(View.GONE);
                    super.onFailure(error);
                }

                // The reset path hides the progress bar and then starts login.
                @Override
                public void onSuccess(String string) {
                    progressBar.setVisibility(View.GONE);
                    loginAndEnter(PasswordActivity.this, phoneNumber, password);
                }
            });
        }
    }

    /**
     * Any state other than -1 hides the banner again.
     */
    @Override
    public void onNetStateChanged(int state) {
        super.onNetStateChanged(state);
        if(state==-1){//网络没有
            noNetworkView.setVisibility(View.VISIBLE);
        }else{
            noNetworkView.setVisibility(View.GONE);
        }
    }

    /**
     * Plain text uses a bare text input type with HideReturnsTransformationMethod; masked text
     * adds the password variation with PasswordTransformationMethod. The icon's selected flag
     * mirrors the choice.
     */
    private void setPasswordVisible(EditText editText, ImageView toggleIcon, boolean visible) {
        if (visible) {
            toggleIcon.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            toggleIcon.setSelected(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id because one listener serves the back button, the next button and
        // both toggle rows.
        int id = view.getId();
        if (id == R.id.title_left_button) {
            showQuitDialog(this);
        } else if (id == R.id.next_btn) {
            String passwordStr = passwordEdit.getText().toString();
            String comfirmationStr = confirmEdit.getText().toString();
            // An exact text match is checked locally first; on a mismatch a toast is shown and no
            // server call is made.
            if (!passwordStr.equals(comfirmationStr)) {
                AppUtils.showToastMessage(this, getString(R.string.two_input_password_does_not_match), Toast.LENGTH_SHORT);
                return;
            }
            verifyAndProceed(passwordStr, comfirmationStr);
        } else if (id == R.id.rl_newPwd_plaintext) {
            passwordVisible = !passwordVisible;
            setPasswordVisible(passwordEdit, passwordToggleIcon, passwordVisible);
        } else if (id == R.id.rl_newPwdConfirm_plaintext) {
            confirmVisible = !confirmVisible;
            setPasswordVisible(confirmEdit, confirmToggleIcon, confirmVisible);
        }
    }

    /**
     * The server password check runs before anything else; on failure the base callback handles it
     * and the spinner stays hidden.
     */
    private void verifyAndProceed(String password, String confirmation) {
        new AuthCodeRequester().checkPassword(this, password, new MXRequestCallBack(this) {
            @Override
            public void onSuccess(String string) {
                // The spinner appears only after the check succeeds.
                progressBar.setVisibility(View.VISIBLE);
                // The && stops before attrsParams in reset mode, so the list is read only when
                // registering. With attributes, the password and confirmation go on to
                // AttrsSettingActivity, which does the registration, and this screen finishes;
                // otherwise the registration or reset is sent from here.
                if (registerMode && attrsParams.size() > 0) {
                    RegisterNavigator.startAttrsSettingActivity(PasswordActivity.this, phoneNumber, password, confirmation, attrsParams, smsCode);
                    PasswordActivity.this.finish();
                } else {
                    submitPassword(phoneNumber, password, confirmation);
                }
            }

            @Override
            public void onFailure(MXError error) {
                super.onFailure(error);
            }
        });
    }

    private void initView() {
        // The layout is set here instead of in onCreate, so every findViewById below depends on
        // initView running first.
        setContentView(R.layout.regist_set_password_layout);
        titleView = (MXVariableTextView) findViewById(R.id.title_name);
        noNetworkView = (MXVariableTextView) findViewById(R.id.no_network);
        inputPasswordView = (MXVariableTextView) findViewById(R.id.input_password);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        nextButton = (MXThemeButton) findViewById(R.id.next_btn);
        passwordEdit = (MXVariableEditText) findViewById(R.id.set_password);
        confirmEdit = (MXVariableEditText) findViewById(R.id.set_password_again);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        registPageView = (TextView) findViewById(R.id.regist_page);
        passwordRuleView = (TextView) findViewById(R.id.password_rule);
        passwordToggleRow = findViewById(R.id.rl_newPwd_plaintext);
        confirmToggleRow = findViewById(R.id.rl_newPwdConfirm_plaintext);
        passwordToggleIcon = (ImageView) findViewById(R.id.iv_newPwd_change);
        confirmToggleIcon = (ImageView) findViewById(R.id.iv_newPwdConfirm_change);
        passwordToggleRow.setOnClickListener(this);
        confirmToggleRow.setOnClickListener(this);

        // Extras are read before the mode-dependent text below, which needs registerMode,
        // phoneRegister, emailRegister and attrsParams.
        readIntentExtras();

        if (registerMode) {
            quitMessage = getString(R.string.quit_regist);
            passwordEdit.setHint(getString(R.string.set_login_password));
            // The phone title is used unless only the email flag is set.
            if (phoneRegister) {
                titleView.setText(getResources().getString(R.string.regist_by_phone));

            } else if (emailRegister) {
                titleView.setText(R.string.regist_by_email);
            } else {
                titleView.setText(getResources().getString(R.string.regist_by_phone));
            }
            // With attributes the button is labelled as a next step, since the attribute screen
            // still follows.
            if(attrsParams.size() > 0){
                nextButton.setText(getString(R.string.mx_button_next));
            }
        } else {
            passwordEdit.setHint(getString(R.string.set_new_password));
            titleView.setText(getString(R.string.reset_password));
            inputPasswordView.setText(R.string.reset_intput_password);
            quitMessage = getString(R.string.quit_reset_password);
        }

        //注册页展示密码规定提示
        String passwordRule = PreferenceUtils.getString(this, "mx_setting_new_password_rule_tip");
        // The tip appears only when a non-empty value is stored under this preference key.
        if (TextUtils.isEmpty(passwordRule)) {
            passwordRuleView.setVisibility(View.GONE);
        } else {
            passwordRuleView.setText(passwordRule);
            passwordRuleView.setVisibility(View.VISIBLE);
        }

        // The network check below sets the banner again, so at startup it reflects
        // isNetworkAvailable.
        if (!AppUtils.isSupported()) {
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
        }

        watchPasswordFields();
        if (isNetworkAvailable(this)) {
            noNetworkView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }

        // The click listeners for next and back are set last, after the fields and watchers exist.
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the quit dialog and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
