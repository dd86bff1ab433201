/*
 * A Cordova plugin that answers only the "beginAVConference" action. It reports success when the
 * app center returns launcher parameters for the current activity. Otherwise it shows a long toast
 * that the video app is not installed and reports the action as unhandled.
 */
package com.welbefen.kit.plugin.web.avconference;

import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.ui.appcenter.AppCenterManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import com.welbefen.kit.R;

public class MXAVConference extends CordovaPlugin {

    public static final String CONFERENCE_FROM_WEB_ACTION = "beginAVConference";


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (CONFERENCE_FROM_WEB_ACTION.equals(action)) {
            // An empty or null launcher-parameter string is the only signal checked here, so it
            // alone decides between the toast with false and true.
            if (TextUtils.isEmpty(AppCenterManager.getAppLauncherParams(cordova.getActivity()))) {
                Toast.makeText(cordova.getActivity(), R.string.video_app_not_install_alert, Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        return false;
    }

}
