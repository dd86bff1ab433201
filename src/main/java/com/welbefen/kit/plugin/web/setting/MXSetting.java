/*
 * Cordova plugin that lets web pages read and write four app flags (cross-domain, logging, dial
 * wait call, web content debugging), open the gesture-password settings screen, and turn on
 * fingerprint unlock for the logged-in user. The fingerprint flow spans execute, onActivityResult
 * and showFingerPrintDialog. execute stores the callback, login name and PlayerHolder in fields
 * and may start GesturePasswordActivity for a result. The result handler and the dialog callbacks
 * later read those fields to finish the same JavaScript call.
 */
package com.welbefen.kit.plugin.web.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.BaseSpeechPlayer;
import unnamed.PlayerHolder;

public class MXSetting extends CordovaPlugin {
    /**
     * Request code that onActivityResult matches to the GesturePasswordActivity result; results
     * with any other code are ignored.
     */
    private static final int REQUEST_CANCEL_GESTURE_PASSWORD = 9902;
    /**
     * Callback of the latest setFingerPrint call; the fingerprint dialog answers through it, so a
     * newer call replaces the target of an older pending one.
     */
    private CallbackContext fingerCallbackContext;
    /**
     * Created on each setFingerPrint call that has a current user, and checked again in
     * onActivityResult; null until then.
     */
    private PlayerHolder fingerprintIdentify;
    /**
     * Login name captured in setFingerPrint and later passed to disableGesturePwd and
     * reSetFingerPrintIdentify.
     */
    private String loginName;


    /**
     * Each setter reads args index 0 as a boolean, so a missing or non-boolean argument throws
     * JSONException out of execute instead of answering the callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(TextUtils.isEmpty(action)){
            return false;
        }else if(action.equals("setCrossDomain")){
            boolean enable = args.getBoolean(0);
            MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveCrossDomainEnable(enable);
            callbackContext.success();
            return true;
        }else if(action.equals("getCrossDomain")){
            // Getters send the boolean as a string, for example "false", rather than a JSON
            // boolean.
            callbackContext.success(String.valueOf(MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isCrossDomainEnable()));
            return true;
        }else if(action.equals("setLogEnable")){
            boolean enable = args.getBoolean(0);
           MXSharePreferenceEngine.setDebugEnable(cordova.getActivity(),enable);
            callbackContext.success();
            return true;
        }else if(action.equals("getLogEnable")){
            callbackContext.success(String.valueOf(MXSharePreferenceEngine.isDebugEnable(cordova.getActivity())));
            return true;
        }else if(action.equals("setDialWaitCallEnable")){
            boolean enable = args.getBoolean(0);
            MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveDialWaitCallEnable(enable);
            callbackContext.success();
            return true;
        }else if(action.equals("getDialWaitCallEnable")){
            callbackContext.success(String.valueOf(MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isDialWaitCallEnable()));
            return true;
        }else if(action.equals("setWebContentsDebuggingEnabled")){
            boolean enable = args.getBoolean(0);
            MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).saveWebContentDebugEnable(enable);
            callbackContext.success();
            return true;
        }else if(action.equals("getWebContentsDebuggingEnabled")){
            callbackContext.success(String.valueOf(MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebContentDebugEnable()));
            return true;
        }else if(action.equals("showAuthCenter")){
            // Success is reported as soon as the settings screen is started, not when the user
            // leaves it.
            Intent intent = new Intent(cordova.getActivity(), SystemSettingGesturePasswordActivity.class);
            cordova.getActivity().startActivity(intent);
            callbackContext.success("success!");
            return true;
        }else if(action.equals("setFingerPrint")){
            // Saved before the user check so that the asynchronous dialog results can still answer
            // this call.
            fingerCallbackContext = callbackContext;
            MXCurrentUser user = MXAPI.getInstance(cordova.getActivity()).currentUser();
            if(user!=null){
                loginName = user.getLoginName();
                this.fingerprintIdentify = new PlayerHolder(cordova.getActivity(), new BaseSpeechPlayer.ExceptionListener() {
                    @Override
                    public void onCatchException(Throwable e) {
                        Log.e("MXSetting", "fingerprint identify exception", e);
                    }
                });
                // When canPlay is false the call is rejected with an error right away, and nothing
                // is shown.
                if (!this.fingerprintIdentify.canPlay()) {
                    callbackContext.error("finger print identify not available!");
                    return false;
                }
                // For entry type 1, a confirm dialog is shown first; its positive button starts
                // GesturePasswordActivity with is_cancel_password set, through
                // cordova.startActivityForResult so that this plugin's onActivityResult receives
                // the result. The negative button only closes the dialog.
                if (PasswordEntryHelper.getInstance().getPwdEntryType(cordova.getActivity(), loginName) == 1) {
                    WBSysUtils.showSystemDialog(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_system_setting), cordova.getActivity().getString(R.string.mx_finger_pass_only), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(cordova.getActivity(), GesturePasswordActivity.class);
                            intent.putExtra("is_cancel_password", true);
                            cordova.startActivityForResult(MXSetting.this,intent, REQUEST_CANCEL_GESTURE_PASSWORD);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, false);
                } else if (!this.fingerprintIdentify.canPause()) {
                    // When canPause is false, only an OK dialog with the mx_fingerprint_none_tip
                    // text is shown.
                    WBSysUtils.showSystemOnlyOkDialog(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_system_setting), cordova.getActivity().getString(R.string.mx_fingerprint_none_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, false);
                } else {
                    showFingerPrintDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);
                }
                // Returns true while the outcome is still pending; the answer comes later from the
                // fingerprint dialog callbacks.
                return true;
            }else{
                callbackContext.error("no current user!");
            }
            return false;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that are not RESULT_OK, for example when the user backs out of the gesture
        // screen, are dropped without touching any preference.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode) {
            case REQUEST_CANCEL_GESTURE_PASSWORD:
                // 取消手势密码
                MXSharePreferenceEngine.disableGesturePwd(cordova.getActivity(), loginName);
                // 取消手势密码后判断是否支持指纹密码
                if (fingerprintIdentify != null && !fingerprintIdentify.canPause()) {
                    // Same check as in execute: without canPause only the tip dialog appears. A
                    // null fingerprintIdentify falls through to the else branch and opens the
                    // fingerprint dialog.
                    WBSysUtils.showSystemOnlyOkDialog(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_system_setting), cordova.getActivity().getString(R.string.mx_fingerprint_none_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, false);
                } else {
                    showFingerPrintDialog(FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN);
                }
                break;
            default:
                break;
        }

    }
    /**
     * Only FROM_SETTING_OPEN builds a dialog; any other type returns without showing anything or
     * answering the callback.
     */
    private void showFingerPrintDialog(FingerIdentifyDialog.DialogType isFrom) {
        if (isFrom == FingerIdentifyDialog.DialogType.FROM_SETTING_OPEN) {
            final FingerIdentifyDialog fingerIdentifyDialog = new FingerIdentifyDialog(cordova.getActivity());
            fingerIdentifyDialog.setDialogType(isFrom);
            fingerIdentifyDialog.setCallback(new FingerIdentifyDialog.FingerIdentifyCallback() {
                @Override
                public void success() {
                    // On success the dialog is dismissed, fingerprint unlock is stored as enabled
                    // for the saved login name, and the pending JavaScript call is resolved.
                    fingerIdentifyDialog.dismiss();
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(cordova.getActivity(), MXSetting.this.loginName, true);
                    if(fingerCallbackContext!=null){
                        fingerCallbackContext.success("set finger success!");
                    }

                }

                @Override
                public void fail() {
                    // On failure the flag is stored as false and the call is rejected; the dialog
                    // itself is not dismissed here.
                    MXSharePreferenceEngine.reSetFingerPrintIdentify(cordova.getActivity(), MXSetting.this.loginName, false);
                    if(fingerCallbackContext!=null){
                        fingerCallbackContext.error("set finger fail!");
                    }
                }

                // Choosing password login and cancelling the dialog are both handled as no-ops, so
                // neither answers the callback.
                @Override
                public void usepasslogin() {
                }

                @Override
                public void dialogcancel() {
                }
            });
            // Shown only after the callback is attached, so that every outcome reaches the
            // handlers above.
            fingerIdentifyDialog.show();
        }
    }

}
