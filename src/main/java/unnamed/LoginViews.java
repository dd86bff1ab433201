/*
 * Holds the login screen's views and sets which of them show, following LoginConfig. bindViews
 * must run first on the inflated root, because every other method reads the fields it fills, and
 * until then the getters return null. refreshLoginTabs and refreshLoginViews apply the config, the
 * latter also clearing needsReload, while showAccountLogin and showSmsLogin swap between the two
 * forms and move the tab selection. Listeners are not set here; the activity reaches the views
 * through the getters and wires them itself.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.client.LoginActivity;
import com.welbefen.client.R;
import com.welbefen.kit.ui.widget.safeKeyboard.SafeKeyBoardEditText;

/**
 * The views of the login screen (layout system_login): the account form, the SMS form and the
 * tabs between them. Which parts show follows LoginConfig.
 */
public class LoginViews {

    /**
     * Kept alongside the config for the screen that owns these views; no method here calls it.
     */
    private final LoginActivity activity;
    /**
     * Read on every refresh, so a config changed between calls takes effect at the next refresh.
     */
    private final LoginConfig loginConfig;
    // True until the views are laid out for the current config.
    private boolean needsReload = true;

    /**
     * Every view field stays null until bindViews; calling a refresh or show method before that
     * throws NullPointerException.
     */
    private View tabsLayout;
    private TextView accountTab;
    private TextView smsTab;
    private View accountLayout;
    private View smsLayout;
    private EditText accountEdit;
    private EditText passwordEdit;
    private SafeKeyBoardEditText safePasswordEdit;
    private EditText phoneEdit;
    private View phoneClearView;
    private EditText smsCodeEdit;
    private Button sendCodeButton;
    private View graphicCodeLayout;
    private EditText graphicCodeEdit;
    private ImageView graphicCodeImage;
    private ProgressBar graphicCodeLoading;
    private Button loginButton;
    private View registerView;
    private View forgetPasswordView;
    private View scanLoginView;

    /**
     * Only stores the two references; views are looked up later in bindViews, once the layout
     * exists.
     */
    public LoginViews(LoginActivity activity, LoginConfig loginConfig) {
        this.activity = activity;
        this.loginConfig = loginConfig;
    }

    /**
     * Casts each id to its widget type, so the layout must declare matching types (a
     * SafeKeyBoardEditText under password_safe_keyboard, for example), or a ClassCastException is
     * thrown here.
     */
    public void bindViews(View root) {
        tabsLayout = root.findViewById(R.id.login_tabs);
        accountTab = (TextView) root.findViewById(R.id.login_tab_account);
        smsTab = (TextView) root.findViewById(R.id.login_tab_sms);
        accountLayout = root.findViewById(R.id.login_account_layout);
        smsLayout = root.findViewById(R.id.login_sms_layout);
        accountEdit = (EditText) root.findViewById(R.id.login_account);
        passwordEdit = (EditText) root.findViewById(R.id.input_password);
        safePasswordEdit = (SafeKeyBoardEditText) root.findViewById(R.id.password_safe_keyboard);
        phoneEdit = (EditText) root.findViewById(R.id.input_phone_number);
        phoneClearView = root.findViewById(R.id.login_phone_clear);
        smsCodeEdit = (EditText) root.findViewById(R.id.input_sms_code);
        sendCodeButton = (Button) root.findViewById(R.id.sms_btn);
        graphicCodeLayout = root.findViewById(R.id.login_graphic_code_layout);
        graphicCodeEdit = (EditText) root.findViewById(R.id.input_graphic_code);
        graphicCodeImage = (ImageView) root.findViewById(R.id.graphic_img);
        graphicCodeLoading = (ProgressBar) root.findViewById(R.id.login_graphic_code_loading);
        loginButton = (Button) root.findViewById(R.id.login_btn);
        registerView = root.findViewById(R.id.login_register);
        forgetPasswordView = root.findViewById(R.id.login_forget_password);
        scanLoginView = root.findViewById(R.id.login_scan);
    }

    /**
     * The tabs show only when both login types are allowed (LOGIN_MODE_AUTO).
     */
    public void refreshLoginTabs() {
        // Any other mode hides the tab bar, leaving whichever form the caller shows as the only
        // one.
        boolean both = loginConfig.getLoginConfigState() == LoginConfig.LOGIN_MODE_AUTO;
        tabsLayout.setVisibility(both ? View.VISIBLE : View.GONE);
    }

    /**
     * The password field or the safe-keyboard one, the graphic code row and the register link
     * follow the config.
     */
    public void refreshLoginViews() {
        // The two password fields are set opposite, so exactly one of them is visible and the
        // caller must read the one that is.
        boolean safeKeyboard = loginConfig.isSafeKeyboardEnabled();
        passwordEdit.setVisibility(safeKeyboard ? View.GONE : View.VISIBLE);
        safePasswordEdit.setVisibility(safeKeyboard ? View.VISIBLE : View.GONE);
        // The image, loading spinner and code field sit inside this layout, so hiding it hides all
        // three.
        graphicCodeLayout.setVisibility(loginConfig.isGraphicCodeRequired() ? View.VISIBLE : View.GONE);
        // The register link shows when either the register URL check or the register title check
        // is true; both false hides it.
        boolean canRegister = loginConfig.getRegisterUrl() || loginConfig.getRegisterTitle();
        registerView.setVisibility(canRegister ? View.VISIBLE : View.GONE);
        // Cleared only here, so needsReload stays true until the first refreshLoginViews.
        needsReload = false;
    }

    /**
     * Lets the activity skip refreshLoginViews when the views were already laid out for the
     * config.
     */
    public boolean needsReload() {
        return needsReload;
    }

    /**
     * Forget-password belongs to the account form only, so it is shown here and hidden in
     * showSmsLogin.
     */
    public void showAccountLogin() {
        accountLayout.setVisibility(View.VISIBLE);
        smsLayout.setVisibility(View.GONE);
        forgetPasswordView.setVisibility(View.VISIBLE);
        // The selected state drives the tabs' look; exactly one tab is marked at a time.
        accountTab.setSelected(true);
        smsTab.setSelected(false);
    }

    /**
     * Exact mirror of showAccountLogin; each call sets all five views, so no earlier state carries
     * over.
     */
    public void showSmsLogin() {
        accountLayout.setVisibility(View.GONE);
        smsLayout.setVisibility(View.VISIBLE);
        forgetPasswordView.setVisibility(View.GONE);
        accountTab.setSelected(false);
        smsTab.setSelected(true);
    }

    /**
     * Getters from here down hand out the bound views; they return null before bindViews.
     */
    public TextView getAccountTab() {
        return accountTab;
    }

    public TextView getSmsTab() {
        return smsTab;
    }

    public EditText getAccountEdit() {
        return accountEdit;
    }

    public EditText getPasswordEdit() {
        return passwordEdit;
    }

    public SafeKeyBoardEditText getSafePasswordEdit() {
        return safePasswordEdit;
    }

    public EditText getPhoneEdit() {
        return phoneEdit;
    }

    public View getPhoneClearView() {
        return phoneClearView;
    }

    public EditText getSmsCodeEdit() {
        return smsCodeEdit;
    }

    public Button getSendCodeButton() {
        return sendCodeButton;
    }

    public EditText getGraphicCodeEdit() {
        return graphicCodeEdit;
    }

    public ImageView getGraphicCodeImage() {
        return graphicCodeImage;
    }

    public ProgressBar getGraphicCodeLoading() {
        return graphicCodeLoading;
    }

    public Button getLoginButton() {
        return loginButton;
    }

    public View getRegisterView() {
        return registerView;
    }

    public View getForgetPasswordView() {
        return forgetPasswordView;
    }

    public View getScanLoginView() {
        return scanLoginView;
    }
}
