/*
 * Cordova plugin that runs an unbinding check whenever it is executed: it reads the stored login
 * name, asks the server for that account's state and, when the phone number is registered,
 * verifies the current account and opens the unbinding screen, finishing the web activity. Every
 * other outcome ends in a cannot-unbind dialog or in the base failure handling. The requesting
 * flag is shared across the asynchronous callbacks so only one check runs at a time, and each
 * terminal path clears it.
 */
package com.welbefen.client.plugin.web.devicebind;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.VerifyInfo;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.helper.DialogHelper;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;

import unnamed.AuthCodeRequester;
import unnamed.LoginPrefs;
import unnamed.RegisterNavigator;

public class MXDeviceBind extends CordovaPlugin {

    /**
     * Set before the account query so repeated calls return early. Cleared when the flow ends in a
     * dialog or when verification succeeds or fails.
     */
    private boolean requesting = false;

    private void checkAccountExists(final String loginName) {
        if (requesting) {
            return;
        }
        requesting = true;
        new AuthCodeRequester().queryAccountState(cordova.getActivity(), loginName, new MXRequestCallBack(cordova.getActivity()) {
            @Override
            public void onFailure(MXError error) {
                requesting = false;
                DialogHelper.iGotIt(cordova.getActivity(), R.string.cannot_unbinding);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    boolean unionIdExists = false;
                    boolean phoneNumberExists = false;
                    boolean loginNameExists = false;
                    boolean suspended = false;
                    // A fastjson parse failure lands in the outer catch and shows the dialog;
                    // getBooleanValue yields false for an absent key.
                    JSONObject jsonObject = JSON.parseObject(data);
                    unionIdExists = jsonObject.getBooleanValue("exists");
                    phoneNumberExists = jsonObject.getBooleanValue("phone_number_exists");
                    // A failure reading these two keys leaves them false and does not stop the
                    // flow.
                    try {
                        loginNameExists = jsonObject.getBooleanValue("login_name_exists");
                        suspended = jsonObject.getBooleanValue("suspended");
                    } catch (JSONException je) {
                    }
                    // Only phone_number_exists decides the path; the other flags read above take
                    // no part in it. Verification uses type 4 with the same login name.
                    if (phoneNumberExists) {
                        VerifyInfo info = new VerifyInfo();
                        info.type = 4;
                        info.loginName = loginName;
                        verifyAccount(info);
                    } else {
                        requesting = false;
                        DialogHelper.iGotIt(cordova.getActivity(), R.string.cannot_unbinding);
                    }
                } catch (JSONException e) {
                    requesting = false;
                    DialogHelper.iGotIt(cordova.getActivity(), R.string.cannot_unbinding);
                }
            }
        });
    }

    private void verifyAccount(@NonNull final VerifyInfo verifyInfo) {
        // Asks the API to check the current account; the flag is cleared on either callback,
        // before the result is examined.
        MXAPI.getInstance(cordova.getActivity()).checkCurrentAccount(verifyInfo.loginName, new WBViewCallBack(cordova.getActivity()) {
            @Override
            public void failure(MXError error) {
                requesting = false;
                // Error display is left to the base callback.
                super.failure(error);
            }

            @Override
            public void success(Object data) {
                requesting = false;
                // The unbinding screen opens only for a JSONObject carrying a non-empty phone; any
                // other result ends silently.
                if (data instanceof JSONObject) {
                    JSONObject object = (JSONObject) data;
                    String bindPhone = object.getString("phone");
                    if (!TextUtils.isEmpty(bindPhone)) {
                        verifyInfo.phone = bindPhone;
                        RegisterNavigator.startUnbindingActivity(this.context, verifyInfo.loginName, true);
                        // The web activity finishes right after the unbinding screen is started,
                        // so the user does not return to it.
                        cordova.getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Any action with any arguments starts the same check; the return value comes from the base
     * plugin.
     */
    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext)
            throws org.json.JSONException {
        String loginName = LoginPrefs.getLoginName(cordova.getActivity());
        String lastLoginUid = TextUtils.isEmpty(loginName) ?
                LoginPrefs.getLoginName(cordova.getActivity()) : loginName;
        checkAccountExists(lastLoginUid);
        return super.execute(action, rawArgs, callbackContext);
    }
}
