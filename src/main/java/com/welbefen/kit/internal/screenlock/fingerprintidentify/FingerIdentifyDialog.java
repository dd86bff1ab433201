/*
 * Fingerprint prompt dialog that shows a title chosen by its DialogType, a tip line with an icon,
 * a cancel button and a password-login button. onCreate sizes the window from the owner display
 * and binds the views. Each time the dialog is shown, it clears the error flag, refreshes the
 * title and registers a listener on the verifier. The verifier's callbacks are mapped onto
 * FingerIdentifyCallback, and a success also records the pass time in PasswordEntryHelper. Error
 * tips go through the handler to ShowTipRunnable, which reads failCount to decide whether the text
 * blinks. setDialogType and setCallback must be called before show, because onShow and the buttons
 * read them.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.BaseSpeechPlayer;
import unnamed.PlayerHolder;

/**
 * Fingerprint identification dialog
 */
public class FingerIdentifyDialog extends Dialog {

    /**
     * Chooses the title text in showTitleForType; FROM_LOADINGPAGE also reveals the password-login
     * button after a verifier error.
     */
    public static enum DialogType {
        FROM_SETTING_OPEN,  // fingerprint login on the setting
        FROM_SETTING_CLOSE, // to close the fingerprint login
        FROM_LOADINGPAGE,   // Fingerprint identification dialog on loading page pop up
        FROM_APPCENTER,     // Fingerprint identification, in open application to operate triggered through an authentication operation
        FROM_CANCEL_OPENMX, // Cancel fingerprint verification when opening the app
        CLOSE_SECRET_CHAT,  // Settings close private chat
        OPEN_SECRET_CHAT,   // Settings open private chat
        CLOSE_SECRET_CHAT_PROTECTION, // Off private chat protection
        OPEN_SAFE_DEPOSIT_BOX,  // To open the safe deposit box
        CLOSE_SAFE_DEPOSIT_BOX  //To close the safe deposit box
    }

    /**
     * Sets the title for the given type and resets the tip to the normal theme-tinted prompt; the
     * views must already be bound, so call it only after onCreate.
     */
    public void refreshTitle(DialogType dialogType) {
        showTitleForType(dialogType);
        applyTip(false, context.getString(R.string.mx_finger_identify_tip2));
    }

    private TextView titleView;

    private TextView tipView;

    private TextView cancelButton;

    private FingerIdentifyCallback callback;

    /**
     * Created in bindViews; its listener callbacks drive success and failure, and pause stops a
     * running check.
     */
    private PlayerHolder fingerprintVerifier;

    private Context context;

    /**
     * Created in onCreate on the creating thread's looper; error tips are posted through it, so
     * applyTip(true, ...) needs onCreate to have run.
     */
    private Handler handler;

    /**
     * Defaults to FROM_LOADINGPAGE; read when views are bound and on each show.
     */
    private DialogType dialogType = DialogType.FROM_LOADINGPAGE;

    /**
     * Set once the verifier reports an error during the current showing, which suppresses the
     * later mismatch tip; cleared on each show.
     */
    private boolean errorShown = false;

    private TextView passLoginButton;

    /**
     * Counts error tips since onCreate and is not cleared on show; ShowTipRunnable blinks the text
     * once it exceeds 1.
     */
    private int failCount = 0;

    public FingerIdentifyDialog(Context context) {
        super(context);
        // Kept because onCreate casts it to Activity to read the display size.
        this.context = context;
    }

    /**
     * Package-level accessors that let ShowTipRunnable and RetryTipRunnable read this dialog's
     * private state.
     */
    static Context contextOf(FingerIdentifyDialog dialog) {
        return dialog.context;
    }

    static TextView tipViewOf(FingerIdentifyDialog dialog) {
        return dialog.tipView;
    }

    static int failCountOf(FingerIdentifyDialog dialog) {
        return dialog.failCount;
    }

    static Handler handlerOf(FingerIdentifyDialog dialog) {
        return dialog.handler;
    }

    /**
     * success follows an accepted finger, fail each mismatch or error, usepasslogin the
     * password-login button, and dialogcancel any cancel of the dialog.
     */
    public interface FingerIdentifyCallback {

        public void success();

        public void fail();

        public void usepasslogin();
        public void dialogcancel();
    }

    /**
     * Set the title text
     *
     * @param text
     */
    private void setTitleText(String text) {

        titleView.setText(text);
    }

    /**
     * A normal tip is applied at once with the tinted fingerprint icon. An error first raises
     * failCount and then posts the display, e.g. the first error posts with failCount 1 and the
     * second with 2.
     */
    private void applyTip(boolean isError, String msg) {
        if (isError == false) {
            Drawable errorDrawable = this.context.getResources().getDrawable(R.drawable.mx_finger_identify_icon);
            errorDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
            errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
            tipView.setCompoundDrawables(errorDrawable, null, null, null);
            tipView.setText(msg);
        } else {
            failCount++;
            this.handler.post(new ShowTipRunnable(this, msg));
        }

    }

    /**
     * To bind the various parts of the dialog and listen to actions. Triggered when operations
     */
    private void bindViews() {
        titleView = ((TextView) findViewById(R.id.dialog_identify_title));

        cancelButton = (TextView) findViewById(R.id.dialog_identify_cacelbuton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // cancel() runs the OnCancelListener, which reports dialogcancel, before the
                // verifier is paused.
                if (isShowing()) {
                    cancel();
                    cancelVerification();
                }
            }
        });

        passLoginButton = (TextView) findViewById(R.id.dialog_userpass_login);
        passLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Called without a null check, so a callback must be set before the dialog is
                // shown.
                callback.usepasslogin();
            }
        });

        tipView = (TextView) findViewById(R.id.dialog_identify_tip);
        // A fresh verifier per bind; any exception it catches is only logged.
        fingerprintVerifier = new PlayerHolder(context,new BaseSpeechPlayer.ExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
                MXLog.d("MX_FINGER_LOG", exception.toString());
            }
        });

        // Set the specified title, display the corresponding text according to the incoming parameters
        refreshTitle(dialogType);

        // Add cancel listening
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                if (callback != null) {
                    callback.dialogcancel();
                }
            }
        });

        // Start verification when the dialog is shown
        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Each showing starts with errorShown false, so a mismatch tip can appear again
                // after an earlier error.
                errorShown = false;
                refreshTitle(dialogType);
                startVerification();
            }
        });
    }



    /**
     * Set the title according to the triggering scene
     *
     * @param dialogType
     */
    private void showTitleForType(DialogType dialogType) {

        switch (dialogType) {
            case FROM_SETTING_OPEN:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_open));
                break;
            case FROM_SETTING_CLOSE:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close));
                break;
            case FROM_LOADINGPAGE:
                // Only the Chinese text gets the app name formatted into it; other languages use
                // the string unformatted.
                if (WindowUtils.isChinseLanguage(context)) {
                    setTitleText(String.format(context.getString(R.string.mx_fingerprint_login), context.getString(R.string.mx_app_name)));
                } else {
                    setTitleText(context.getString(R.string.mx_fingerprint_login));
                }

                break;
            case FROM_APPCENTER:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_app));
                break;

            case FROM_CANCEL_OPENMX:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_cancel_mx));
                break;

            case CLOSE_SECRET_CHAT:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close_secret));
                break;
            case CLOSE_SECRET_CHAT_PROTECTION:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close_secret_protection));
                break;
            case OPEN_SECRET_CHAT:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_open_secret));
                break;
            case OPEN_SAFE_DEPOSIT_BOX:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_open_safety_deposit_box));
                break;
            case CLOSE_SAFE_DEPOSIT_BOX:
                setTitleText(context.getString(R.string.mx_fingerprint_identify_close_safety_deposit_box));
                break;
            default:
                break;
        }

    }

    private void reset() {

    }

    /**
     * To start fingerprint authentication
     */
    private void startVerification() {
        // onStart is treated as a match, onComplete as a mismatch and onError as a verifier error.
        fingerprintVerifier.setListener(new BaseSpeechPlayer.PlayerListener() {
            @Override
            public void onStart() {
                // The pass time is stored before success() runs, so a needVerifyAuth call made
                // inside the callback already sees it.
                PasswordEntryHelper.getInstance().setLastVerificationPassTime(System.currentTimeMillis());
                if (callback != null) {
                    callback.success();
                }

            }

            @Override
            public void onComplete() {
                // After an error in this showing, the mismatch tip is skipped so the error text
                // stays, but fail is still reported.
                if (false == errorShown) {
                    applyTip(true, context.getString(R.string.mx_finger_dialog_tip_notmatch));
                }
                if (callback != null) {
                    callback.fail();
                }

            }

            @Override
            public void onError(int errCode, String errorInfo) {
                errorShown = true;
                // A canceled error dismisses the dialog only while its owner activity exists and
                // is not destroyed; the tip, fail callback and button step below still run.
                if (errCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    Activity context = getOwnerActivity();
                    if (context != null && (!context.isDestroyed())) {
                        dismiss();
                    }
                }
                applyTip(true, errorInfo);
                if (callback != null) {
                    callback.fail();
                }
                if (dialogType == DialogType.FROM_LOADINGPAGE) {
                    passLoginButton.setVisibility(View.VISIBLE);
                }
            }

        });


    }

    /**
     * Cancel the fingerprint authentication
     */
    public void cancelVerification() {
        // The verifier exists only after onCreate, so this can be called earlier without effect.
        if (null != fingerprintVerifier) {
            fingerprintVerifier.pause();
        }
    }

    /**
     * Set callback
     */
    public void setCallback(FingerIdentifyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Is the prompt dialog, the dialog cancel
        if (isShowing()) {
            cancel();
        }

        // Gets the current orientation
        int ori = context.getResources().getConfiguration().orientation;
        // Remove the bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set the content
        setContentView(R.layout.mx_fingerprint_dialog2);
        // Set the cancel the outer
        setCanceledOnTouchOutside(false);
        this.handler = new Handler();
        Window dialogWindow = this.getWindow();
        // Needs an Activity context; any other Context makes this cast throw ClassCastException.
        Display d = ((Activity) context)
                .getWindowManager().getDefaultDisplay(); // Gets the screen size
		/* Set the size */
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // gets the dialog
        // Set fingerprint identification prompt widget height Width of
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            p.height = (int) (d.getHeight() * 0.35);
            p.width = (int) (d.getWidth() * 0.8);
        } else {
            p.height = (int) (d.getWidth() * 0.35);
            p.width = (int) (d.getHeight() * 0.8);
        }
        dialogWindow.setAttributes(p);
        // All bing layout widget
        bindViews();
        // Counters start fresh for each created window.
        errorShown = false;
        failCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels and pauses like the cancel button, and the key is still passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            cancel();
            cancelVerification();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Access to the equipment has no support for fingerprint identification
     *
     * @return true Support, false did not support
     */
    public boolean isFingerprintAvailable(Context context) {
        // Uses a throwaway verifier with a silent exception listener, so it can be called on a
        // dialog that was never created or shown.
        PlayerHolder verifier = new PlayerHolder(context,new BaseSpeechPlayer.ExceptionListener() {
            @Override
            public void onCatchException(Throwable exception) {
            }
        });
        return verifier.canPause();
    }

    /**
     * Takes effect on the next show, since onShow refreshes the title from this field.
     */
    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

}
