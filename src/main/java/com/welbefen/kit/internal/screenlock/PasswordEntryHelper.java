/*
 * Decides how a user must re-authenticate and starts that check, choosing a gesture-password
 * screen, a fingerprint dialog or nothing from the user's saved settings. One shared instance
 * keeps the time of the last successful check. While that time is inside the configured interval,
 * the two auth entry methods skip the prompt and report success at once. Otherwise they store the
 * result listener in a map under the text of its hash code and hand that key to the gesture
 * screen, so the listener and a forced flag can later be fetched and removed by the same key. The
 * fingerprint path reports straight to the listener from the dialog's callbacks, and the dialog
 * records the pass time here on success.
 */
package com.welbefen.kit.internal.screenlock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.Map;

import unnamed.PreferenceHelper;

/**
 * Password entry tool class
 */
public class PasswordEntryHelper {

    /**
     * Created lazily under lock in getInstance; every caller shares its two maps and the last pass
     * time.
     */
    private static PasswordEntryHelper instance;
    private static final Object lock = new Object();

    /**
     * Listeners waiting for a gesture-password result, keyed by
     * String.valueOf(listener.hashCode()); a null listener is stored under a null key, which
     * HashMap accepts. Entries stay until removeAppAuthRequestListener is called.
     */
    private Map<String, AppCenterManager.AppAuthRequestListener> appAuthRequestListenerMap = new HashMap<>();
    /**
     * Keys of requests that must be verified even inside the grace interval, using the same
     * hash-code strings; only true is ever stored, and removeForceVerify drops an entry.
     */
    private Map<String, Boolean> forceVerifyMap = new HashMap<>();
    // The last validation success time
    private long lastVerificationPassTime;

    /**
     * Pass no way.
     */
    public static final int PASS_TYPE_NONE = 0;
    /**
     * Pass gesture password.
     */
    public static final int PASS_TYPE_GESTURE = 1;
    /**
     * Pass fingerprint identification.
     */
    public static final int PASS_TYPE_FINGER = 2;

    /**
     * Builds the instance at most once under lock; the return after the block reads the field the
     * block has just set.
     */
    public static PasswordEntryHelper getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new PasswordEntryHelper();
            }
        }
        return instance;

    }

    /**
     * To verify a gesture or fingerprint password.
     *
     * @param context
     * @param requestCode
     * @param tip
     */
    public void showPasswordEntry(Context context, String userId, int requestCode, int actionCode, boolean isCancelable, int enterType, String tip) {

        // Set before a method is chosen, so the background detector knows a check is in progress
        // while the screen opens.
        BackgroundDetector.getInstance().setPasswordCheckActive(true);

        // Gesture takes priority over fingerprint; when neither is configured no screen is opened.
        switch (getPwdEntryType(context, userId)) {

            case PASS_TYPE_GESTURE:
                GesturePasswordActivity.start(context, requestCode, actionCode, isCancelable, enterType, tip);
                break;
            case PASS_TYPE_FINGER:
                FingerPrintIdentifyActivity.start(context, requestCode, actionCode, isCancelable, enterType, tip);
                break;
            default:
                break;
        }

    }

    /**
     * Shorthand that never forces verification, so a recent pass makes the listener succeed at
     * once.
     */
    public void showCommonAuthPasswordEntry(Context context, String userId, int requestCode, int actionCode, FingerIdentifyDialog.DialogType dialogType, AppCenterManager.AppAuthRequestListener appAuthRequestListener) {
        showCommonAuthPasswordEntry(context, userId, requestCode, actionCode, dialogType, appAuthRequestListener, false);
    }

    /**
     * Shorthand with a non-cancelable screen, the enter type -999 and no tip.
     */
    public void showPasswordEntry(Context context, String userId, int requestCode, int actionCode) {
        showPasswordEntry(context, userId, requestCode, actionCode, false, -999, null);
    }

    /**
     * Common verification gesture password, fingerprint
     *
     * @param context
     * @param dialogType       Fingerprint identification dialog type
     * @param listener         Validation result callback
     * @param actionCode       Operation code
     * @param requestCode      request to identify
     * @param isCancelable     Whether to verify even if the last verification is still valid
     */
    public void showCommonAuthPasswordEntry(Context context, String userId, int requestCode, int actionCode, FingerIdentifyDialog.DialogType dialogType, final AppCenterManager.AppAuthRequestListener listener, final boolean isCancelable) {
        // The last verification is still valid
        if (!isCancelable && !needVerifyAuth(context)) {
            // Skipped when isCancelable is true, so a forced check always prompts. Otherwise, e.g.
            // a pass 60000 ms ago with the default 180000 ms interval, the listener succeeds and
            // nothing is shown.
            if (listener != null)
                listener.onSuccess();
            return;
        }

        // The key is the listener's hash code as text, e.g. 12345678 becomes "12345678"; two
        // listeners with equal hash codes share one entry, and the later one replaces the earlier.
        final String identity = listener != null ? String.valueOf(listener.hashCode()) : null;
        appAuthRequestListenerMap.put(identity, listener);

        // Marks the request as forced so isForceVerify returns true for this same key.
        if (isCancelable) {
            forceVerifyMap.put(identity, true);
        }
        // Choose the verification method configured by the user
        switch (getPwdEntryType(context, userId)) {
             case PASS_TYPE_GESTURE:
                // Only the key reaches the gesture screen; the listener is not called here and
                // stays in the map for lookup through getAppAuthRequestListener.
                GesturePasswordActivity.startWithAppParameter(context, requestCode, actionCode, identity, false, -999, null);
                break;
            case PASS_TYPE_FINGER:
                // A new dialog per request; its callbacks call the listener directly, so the map
                // entry made above is not read on this path.
                final FingerIdentifyDialog fingerDialog = new FingerIdentifyDialog(context);
                if (fingerDialog.isFingerprintAvailable(context)) {
                    fingerDialog.setDialogType(dialogType);
                    fingerDialog.setCallback(new FingerIdentifyDialog.FingerIdentifyCallback() {
                        @Override
                        public void success() {
                            // The check-active and start-gesture flags are cleared before the
                            // listener runs, and the dialog is dismissed afterwards only if it is
                            // still showing.
                            BackgroundDetector.getInstance().setPasswordCheckActive(false);
                            MXKit.getInstance().setStartGesturePsd(false);
                            if (listener != null)
                                listener.onSuccess();
                            if (fingerDialog.isShowing()) {
                                fingerDialog.dismiss();
                            }
                        }

                        @Override
                        public void fail() {
                            // The dialog calls fail on each mismatch or error, so the listener can
                            // receive onFailure more than once during one dialog.
                            if (listener != null)
                                listener.onFailure();
                        }

                        @Override
                        public void usepasslogin() {

                        }

                        @Override
                        public void dialogcancel() {
                            // Cancelling the dialog is also reported as a failure.
                            if (listener != null)
                                listener.onFailure();
                        }

                    });
                    fingerDialog.show();
                } else {
                    // When fingerprint is not available, an OK dialog is shown and the
                    // listener is told of the failure when it is closed.
                    WBSysUtils.showSystemOnlyOkDialog(context, context.getString(R.string.mx_system_setting), context.getString(R.string.mx_fingerprint_dialogtip_none_appcenter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (listener != null)
                                listener.onFailure();
                        }
                    }, false);
                }
                break;
            // With PASS_TYPE_NONE the listener is told of the failure.
            default:
                if (listener != null)
                    listener.onFailure();
                break;
        }
    }

    /**
     * Specifies authentication, before the entry to the page when according to the situation to intercept operation
     *
     * @param context
     * @param listener
     */
    public void showAppAuthPasswordEntry(Context context, String userId, int requestCode, int enterType, final AppCenterManager.AppAuthRequestListener listener) {
        // The last verification is still valid
        if (!needVerifyAuth(context)) {
            if (listener != null)
                listener.onSuccess();
            return;
        }

        // Same hash-code key as in showCommonAuthPasswordEntry; this method has no forced mode, so
        // a pass inside the interval always skips the prompt.
        final String requestId = listener != null ? String.valueOf(listener.hashCode()) : null;
        appAuthRequestListenerMap.put(requestId, listener);

        // Choose the verification method configured by the user
        switch (getPwdEntryType(context, userId)) {
            case PASS_TYPE_GESTURE:
                GesturePasswordActivity.startWithAppParameter(context, requestCode, enterType, requestId, false, -999, null);
                break;
            case PASS_TYPE_FINGER:
                final FingerIdentifyDialog fingerDialog = new FingerIdentifyDialog(context);
                if (fingerDialog.isFingerprintAvailable(context)) {
                    // The title is always the app-center one here, and on this path the listener
                    // is called only on success.
                    fingerDialog.setDialogType(FingerIdentifyDialog.DialogType.FROM_APPCENTER);
                    fingerDialog.setCallback(new FingerIdentifyDialog.FingerIdentifyCallback() {
                        @Override
                        public void success() {
                            BackgroundDetector.getInstance().setPasswordCheckActive(false);
                            MXKit.getInstance().setStartGesturePsd(false);
                            if (listener != null)
                                listener.onSuccess();
                            if (fingerDialog != null && fingerDialog.isShowing()) {
                                fingerDialog.dismiss();
                            }
                        }

                        @Override
                        public void fail() {
                        }

                        @Override
                        public void usepasslogin() {

                        }

                        @Override
                        public void dialogcancel() {

                        }
                    });
                    fingerDialog.show();
                } else {
                    // Without fingerprint support only an informational dialog is shown; its
                    // button just closes it and the listener is not called.
                    WBSysUtils.showSystemOnlyOkDialog(context, context.getString(R.string.mx_system_setting), context.getString(R.string.mx_fingerprint_dialogtip_none_appcenter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
                }
                break;
        }
    }

    /**
     * Passes the kit's signature permission as the receiver permission, so only receivers holding
     * that permission get the finish action.
     */
    public void finishAppAuthActivity(@NonNull Context context) {
        Intent finishAuthActivity = new Intent();
        finishAuthActivity.setAction("com.welbefen.action.FINISH_AUTH_ACTIVITY");
        context.sendBroadcast(finishAuthActivity, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * True only for a non-empty key whose stored flag is true; the null key produced by a null
     * listener always gives false.
     */
    public boolean isForceVerify(String identity) {
        if (TextUtils.isEmpty(identity)) {
            return false;
        }
        Boolean isForceVerify = forceVerifyMap.get(identity);
        if (isForceVerify != null && isForceVerify)
            return true;
        return false;
    }

    public AppCenterManager.AppAuthRequestListener getAppAuthRequestListener(String key) {
        return appAuthRequestListenerMap.get(key);
    }

    /**
     * Null or empty keys are ignored.
     */
    public void removeForceVerify(String identity) {
        if (!TextUtils.isEmpty(identity)) {
            forceVerifyMap.remove(identity);
        }
    }

    public void removeAppAuthRequestListener(AppCenterManager.AppAuthRequestListener listener) {
        // Listeners are stored under the string form of their hash code
        if (listener != null) {
            appAuthRequestListenerMap.remove(String.valueOf(listener.hashCode()));
        }
    }

    /**
     * Reads the per-user flag from MXSharePreferenceEngine.getApkVerity on every call; nothing is
     * cached here.
     */
    public boolean needShowPwdEntry(Context context, String userId) {
        return MXSharePreferenceEngine.getApkVerity(context, userId);
    }

    /**
     * Whether a verification password
     *
     * @return true: Need validation of false: No need to verify the
     */
    public boolean needVerifyAuth(Context context) {
        // Verification is needed when the last success is older than the configured interval
        long passwordVerifyTime = getPasswordVerifyTime(context);
        // now
        long now = System.currentTimeMillis();
        // Logs the last pass time and the elapsed milliseconds at error level.
        MXLog.e("MXTabActivity", "[BackgroundDetector] needVerifyAuth ==" + lastVerificationPassTime + "  " + (now - lastVerificationPassTime));
        // Password validation time too long, have to verify again
        if ((now - lastVerificationPassTime) > passwordVerifyTime) {
            return true;
        }

        return false;
    }

    /**
     * To get the password time interval
     */
    public long getPasswordVerifyTime(Context context) {
        // Interval in milliseconds read as an int preference, defaulting to 180000 ms (three
        // minutes), and widened to long for the comparison in needVerifyAuth.
        return PreferenceHelper.getInt(context, "mx_password_auth_verify_time", 180000);
    }

    /**
     * Returns the verification method the user has set up: gesture password, fingerprint or none
     *
     * @param context
     * @return
     */
    public int getPwdEntryType(Context context, String userId) {
        // Gesture needs to be both set up and enabled; e.g. a gesture that is set up but disabled,
        // with fingerprint set up, gives PASS_TYPE_FINGER.
        if (MXSharePreferenceEngine.isInitGesturePwd(context, userId) && MXSharePreferenceEngine.isGesturePwdEnable(context, userId)) {
            return PASS_TYPE_GESTURE;
        }

        if (MXSharePreferenceEngine.isInitFingerPrintIdentify(context, userId)) {
            return PASS_TYPE_FINGER;
        }
        return PASS_TYPE_NONE;
    }

    /**
     * Last authentication success when the callback
     *
     * @param lastVerificationPassTime
     */
    public void setLastVerificationPassTime(long lastVerificationPassTime) {
        // Expects wall-clock milliseconds, since needVerifyAuth subtracts it from
        // System.currentTimeMillis; FingerIdentifyDialog sets it when a finger is accepted.
        this.lastVerificationPassTime = lastVerificationPassTime;
    }

    public long getLastVerificationPassTime() {
        return lastVerificationPassTime;
    }
}
