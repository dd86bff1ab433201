/*
 * Attaches the login screen's listeners in one call to bindEvents, which must come after the views
 * exist. Edits in the account, password, safe password, SMS code, graphic code and phone fields
 * all end in refreshSubmitEnabled. Taps on the tabs, buttons and links call the matching
 * LoginActivity methods.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welbefen.client.LoginActivity;

/**
 * Wires the login screen's views to LoginActivity: tabs, fields, buttons and links.
 */
public class LoginEventHandler {

    private final LoginActivity activity;
    private final LoginViews loginViews;
    private final LoginConfig loginConfig;

    public LoginEventHandler(LoginActivity activity, LoginViews loginViews, LoginConfig loginConfig) {
        this.activity = activity;
        this.loginViews = loginViews;
        this.loginConfig = loginConfig;
    }

    /**
     * Call once. On a second call the click listeners are replaced, but the text watchers are
     * added again, so each edit would refresh the buttons twice.
     */
    public void bindEvents() {
        loginViews.getAccountTab().setOnClickListener(v -> activity.switchToAccountMode());
        loginViews.getSmsTab().setOnClickListener(v -> activity.switchToSmsMode());

        // Every field edit re-checks whether the login (and send-code) button may be pressed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                activity.refreshSubmitEnabled();
            }
        };
        // One watcher serves all five fields, since it needs nothing from the field that changed.
        for (EditText edit : new EditText[]{loginViews.getAccountEdit(), loginViews.getPasswordEdit(),
                loginViews.getSafePasswordEdit(), loginViews.getSmsCodeEdit(), loginViews.getGraphicCodeEdit()}) {
            edit.addTextChangedListener(watcher);
        }
        // The clear button shows while the phone field has text.
        loginViews.getPhoneEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the clear view and the button state follow every edit, including the one
                // made by the clear button.
                loginViews.getPhoneClearView().setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                activity.refreshSubmitEnabled();
            }
        });
        // Setting empty text fires the phone watcher, which hides this view and refreshes the
        // buttons.
        loginViews.getPhoneClearView().setOnClickListener(v -> loginViews.getPhoneEdit().setText(""));

        loginViews.getLoginButton().setOnClickListener(v -> activity.onSubmitClick());
        loginViews.getSendCodeButton().setOnClickListener(v -> activity.submitSmsLogin());
        // Tapping the graphic code loads a new one.
        loginViews.getGraphicCodeImage().setOnClickListener(v -> activity.requestSmsCode());
        loginViews.getRegisterView().setOnClickListener(v -> activity.openWebPage());
        loginViews.getForgetPasswordView().setOnClickListener(v -> activity.onForgotPasswordClick());
        loginViews.getScanLoginView().setOnClickListener(v -> activity.onLoginClick());
    }
}
