/*
 * Runs a full-screen lock that makes the current user verify by fingerprint before the app goes
 * on. start builds the launching intent, and onCreate reads its extras, builds the two dialogs and
 * registers a receiver. Each onResume makes a new PlayerHolder and, from its canPause result,
 * shows either the system-settings dialog or the fingerprint dialog. A match ends in
 * finishVerification, which either reports to a per-request app auth listener and closes, or
 * passes the saved chat and URL options to the kit's screen-lock listener. The password fallback
 * and the other-user link both go through resetScreenLock.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.BaseSpeechPlayer;
import unnamed.PlayerHolder;

public class FingerPrintIdentifyActivity extends RootActivity {

    private LinearLayout           fingerprintPwdLayout;
    private PlayerHolder         fingerprintHelper;
    private Dialog                 systemDialog;
    private FingerIdentifyDialog   fingerIdentifyDialog;
    private RoundImageView         avatarView;
    private LinearLayout           userInfoLayout;
    private TextView               otherUserLoginView;
    private MXCurrentUser          currentUser       = null;
    private boolean                canPause          = false;
    private boolean                fromResume        = false;
    private int                    screenMode        = 0;
    private boolean                unreadDispatched  = false;
    private boolean                showChatList      = false;
    /**
     * -999 means no chat to open, and it is the same default that readIntentExtras and onNewIntent
     * use when the extra is absent.
     */
    private int                    autoEnterChatId   = -999;
    private String                 autoOpenAppUrl    = null;
    /**
     * Name of the intent extra whose string value is the key for looking up an auth listener in
     * PasswordEntryHelper.
     */
    public static String           appParameterKey   = "INTENT_APP_PARAMETER_KEY";
    /**
     * When set, a successful match calls this listener and closes the activity instead of opening
     * the main view.
     */
    private AppCenterManager.AppAuthRequestListener appAuthRequestListener;

    /**
     * Sets unreadDispatched, which is later passed to onStartMainView, and closes the activity on
     * the finish action unless it is already finishing.
     */
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.welbefen.kit.dispatch.unread")) {
                unreadDispatched = true;
            }
            if ((action.equals("com.welbefen.action.FINISH_AUTH_ACTIVITY")) && !isFinishing()) {
                FingerPrintIdentifyActivity.this.finish();
                return;
            }

        };
    };

    /**
     * Called again on every resume that shows the dialog, so the callback is reset each time. fail
     * and dialogcancel do nothing, so the user stays on the lock screen.
     */
    private void showFingerIdentifyDialog(final Context mContext) {
        fingerIdentifyDialog.setDialogType(FingerIdentifyDialog.DialogType.FROM_LOADINGPAGE);
        fingerIdentifyDialog.setCallback(new FingerIdentifyDialog.FingerIdentifyCallback() {

            @Override
            public void success() {

                if (fingerIdentifyDialog != null && !isFinishing() && fingerIdentifyDialog.isShowing()) {
                    fingerIdentifyDialog.dismiss();
                }
                finishVerification();
            }

            @Override
            public void fail() {

            }

            @Override
            public void usepasslogin() {
                // Password fallback: no redirect to login, and no change to the stored fingerprint
                // setting.
                resetScreenLock(false, false);
            }

            @Override
            public void dialogcancel() {

            }

        });

        fingerIdentifyDialog.show();
    }

    /**
     * A value of -1 for mode or app2appDataType leaves that extra out. For example, with mode -1,
     * readIntentExtras falls back to PWD_SCREEN_MODE_FREE.
     */
    public static void start(Context context, int mode, int app2appDataType, boolean showChatList, int autoEnterChatId, String autoOpenAppUrl) {
        Intent intent = new Intent(context, FingerPrintIdentifyActivity.class);
        if (mode != -1) {
            intent.putExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, mode);
        }
        if (app2appDataType != -1) {
            // The request's own extras (an SSO request's appId and package_name) go on to onStartMainView.
            if (context instanceof Activity) {
                intent.putExtras(((Activity) context).getIntent());
            }
            intent.putExtra("start_type_app2app", true);
            intent.putExtra("app2app_data_type", app2appDataType);
        }
        // With SINGLE_TOP, an instance already on top gets onNewIntent instead of a new instance.
        // NEW_TASK is needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, showChatList);
        intent.putExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, autoEnterChatId);
        intent.putExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL, autoOpenAppUrl);
        // Set before launch and cleared again in finishVerification once the user is verified.
        MXKit.getInstance().setStartGesturePsd(true);
        context.startActivity(intent);
    }

    private void registerUnlockReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.kit.dispatch.unread");
        intentFilter.addAction("com.welbefen.action.FINISH_AUTH_ACTIVITY");
        // The broadcast permission means only senders holding the app signature permission reach
        // this receiver, while EXPORTED lets such senders come from outside this app.
        registerReceiver(unlockReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null,
            Context.RECEIVER_EXPORTED);
    }

    /**
     * Fills the fields that finishVerification later passes on. The auth listener is removed from
     * the helper once fetched, and the field keeps it.
     */
    private void readIntentExtras() {
        screenMode = getIntent().getIntExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY,
            MXConstants.MXScreenlock.PWD_SCREEN_MODE_FREE);
        showChatList = getIntent().getBooleanExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, false);
        autoEnterChatId = getIntent().getIntExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, -999);
        autoOpenAppUrl = getIntent().getStringExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL);

        String appParamKey = getIntent().getStringExtra(appParameterKey);
        if (!TextUtils.isEmpty(appParamKey)) {
            appAuthRequestListener = PasswordEntryHelper.getInstance().getAppAuthRequestListener(appParamKey);
            PasswordEntryHelper.getInstance().removeAppAuthRequestListener(appAuthRequestListener);
        }
    }

    private void applyStatusBarColor() {
        int themeColor = MXThemeSkinPreferenceUtil.getThemeColor(this);
        // -1 means no theme color is saved, so the default theme color resource is used.
        if (themeColor == -1) {
            themeColor = ContextCompat.getColor(this, R.color.mx_default_theme_color);
        }
        MXStatusBarUtils.setStatusBarViewColorInt(this, themeColor);
    }

    /**
     * Both lock flags are cleared first, so they are reset even when no listener is registered and
     * the method returns early. On the listener path this activity is not finished here;
     * onStartMainView receives it instead.
     */
    private void finishVerification() {
        BackgroundDetector.getInstance().setPasswordCheckActive(false);
        MXKit.getInstance().setStartGesturePsd(false);
        if (appAuthRequestListener != null) {
            appAuthRequestListener.onSuccess();
            FingerPrintIdentifyActivity.this.finish();
        } else {
            MXKit.MXScreenLockStatusChangeListener listener = MXKit.getInstance().getScreenLockSrarusChagneListener();
            if (null == listener) {
                return;
            }
            listener.onStartMainView(FingerPrintIdentifyActivity.this, unreadDispatched, showChatList, autoEnterChatId, autoOpenAppUrl);
        }
    }

    private void initView() {
        currentUser = MXAPI.getInstance(this).currentUser();
        // Without a user the activity finishes and the helper and dialogs stay null, which is why
        // onPause, onDestroy and onResume check them for null.
        if (currentUser == null) {
            finish();
            return;
        }
        // Used only until the first onResume, which replaces it with a new instance.
        fingerprintHelper = new PlayerHolder(this, new BaseSpeechPlayer.ExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                MXLog.d("MX_FINGER_PRINT", exception.toString());
            }

        });
        fingerIdentifyDialog = new FingerIdentifyDialog(FingerPrintIdentifyActivity.this);
        // Built once and reused by onResume. The first button resets the lock with is_opensetting
        // true; the second only dismisses.
        systemDialog = WBSysUtils.showSystemDialog2(FingerPrintIdentifyActivity.this, getString(R.string.mx_system_setting),
            getString(R.string.mx_fingerprint_dialogtip_none), getString(R.string.mx_fingerdialog_passlogin),
            getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetScreenLock(false, true);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);

        otherUserLoginView = (TextView) findViewById(R.id.other_user_login);
        otherUserLoginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching user redirects to the login screen without touching the fingerprint
                // preference.
                resetScreenLock(true, false);
            }
        });
        userInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
        avatarView = (RoundImageView) findViewById(R.id.my_avatar);

        if (currentUser != null) {
            ImageLoader.getInstance().displayImage(currentUser.getAvatarUrl(), avatarView, Constant.IMAGE_OPTIONS_DEFAULT_AVATAR);
        }
        fingerprintPwdLayout = (LinearLayout) findViewById(R.id.ll_mx_system_fingerprint_pwd);

        fingerprintPwdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On a false result this click builds a new settings dialog each time instead of
                // reusing systemDialog.
                if (!fingerprintHelper.canPause()) {
                    WBSysUtils.showSystemDialog(FingerPrintIdentifyActivity.this, getString(R.string.mx_system_setting),
                        getString(R.string.mx_fingerprint_dialogtip_none), getString(R.string.mx_fingerdialog_passlogin),
                        getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetScreenLock(false, true);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
                } else {
                    showFingerIdentifyDialog(FingerPrintIdentifyActivity.this);
                }
            }
        });
    }

    /**
     * With is_opensetting true, the fingerprint preference for the user's login name is written
     * before the listener's onReset gets the redirect flag. The callers pass (false,false) for the
     * password fallback, (false,true) from the settings dialog and (true,false) from the
     * other-user link.
     */
    public void resetScreenLock(boolean isRedirectLoginUi, boolean is_opensetting) {
        if (is_opensetting) {
            MXSharePreferenceEngine.reSetFingerPrintIdentify(FingerPrintIdentifyActivity.this, currentUser.getLoginName(), is_opensetting);
        }
        MXKit.MXScreenLockStatusChangeListener listener = MXKit.getInstance().getScreenLockSrarusChagneListener();
        if (null != listener) {
            listener.onReset(FingerPrintIdentifyActivity.this, isRedirectLoginUi);
        }

    }

    /**
     * Empty on purpose, so the back key cannot leave the lock screen without verifying.
     */
    @Override
    public void onBackPressed() {
        // disable back pressed
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait is requested again on every configuration change, so the screen stays portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_system_fingerprint_pwd);
        readIntentExtras();
        initView();
        applyStatusBarColor();
        // Registered even when initView finished early, so the unregisterReceiver in onDestroy
        // always has a matching registration.
        registerUnlockReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is paused and any showing dialog is dismissed, so no dialog window is left
        // attached to a destroyed activity.
        if (fingerprintHelper != null) {
            fingerprintHelper.pause();
        }
        if (systemDialog != null && systemDialog.isShowing()) {
            systemDialog.dismiss();
        }
        if (fingerIdentifyDialog != null && fingerIdentifyDialog.isShowing()) {
            fingerIdentifyDialog.dismiss();
        }
        unregisterReceiver(unlockReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the chat and URL options are refreshed. The screen mode and auth listener keep
        // their first-launch values, and getIntent still returns the original intent.
        this.showChatList = intent.getBooleanExtra(MXConstants.MXScreenlock.SHOW_CHAT_LIST_FLAG, false);
        this.autoEnterChatId = intent.getIntExtra(MXConstants.MXScreenlock.AUTO_ENTER_CHAT_ID, -999);
        this.autoOpenAppUrl = intent.getStringExtra(MXConstants.MXScreenlock.AUTO_OPEN_APP_URL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHelper != null) {
            fingerprintHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fingerprintHelper != null) {
            fingerprintHelper = null;
        }
        // A new helper is made on each resume, because the fingerprint state may have changed
        // while the activity was paused, for instance in system settings.
        fingerprintHelper = new PlayerHolder(this, new BaseSpeechPlayer.ExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                MXLog.d("MX_FINGER_PRINT", exception.toString());
            }

        });
        // false shows the settings dialog and closes any open fingerprint dialog; true hides the
        // settings dialog and starts a new fingerprint prompt.
        if (!fingerprintHelper.canPause()) {
            if (systemDialog != null) {
                systemDialog.show();
            }
            if (fingerIdentifyDialog != null && fingerIdentifyDialog.isShowing()) {
                fingerIdentifyDialog.dismiss();
            }
        } else {
            if (systemDialog != null && systemDialog.isShowing()) {
                systemDialog.dismiss();
            }
            showFingerIdentifyDialog(FingerPrintIdentifyActivity.this);
        }
    }
}
