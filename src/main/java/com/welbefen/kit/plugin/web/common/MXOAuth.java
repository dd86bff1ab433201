/*
 * Watches page loads in the Cordova web view for an mxControl query parameter and records when its
 * lowest bit asks for cookie-based single sign-on. onMessage hands each onPageStarted URL to
 * handleWebViewControl, which may set isNeedCookieSSO. A later initCheckSSOToken call from the
 * page then runs loginByCookie() in the web view. This class only ever sets the flag to true, so
 * once any page sets it, every later initCheckSSOToken call on this plugin instance runs the
 * script.
 */
package com.welbefen.kit.plugin.web.common;

import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URLDecoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MXOAuth extends CordovaPlugin {

    private boolean isNeedCookieSSO = false;

    @Override
    public Object onMessage(String id, Object data) {
        if (data == null || !(data instanceof String)) {
            return null;
        }

        String rawData = (String) data;
        if (TextUtils.isEmpty(rawData)) {
            return null;
        }
        if ("onPageStarted".equals(id)) {
            handleWebViewControl(rawData);
        } else if ("onPageFinished".equals(id)) {
        }
        return super.onMessage(id, data);
    }

    private void handleWebViewControl(String url) {
        if (url == null) {
            return;
        }
        String decodeUrl = null;
        try {
            // The whole URL is decoded first, so a parameter written as %3FmxControl%3D1 is still
            // found. If decoding fails, the error is logged and the URL is ignored.
            decodeUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (decodeUrl == null) {
            return;
        }
        // handle params
        int index = decodeUrl.indexOf("?mxControl=");
        if (index < 0) {
            index = decodeUrl.indexOf("&mxControl=");
        }
        // temp starts just after the ? or &, that is at "mxControl=", and its 10 characters are
        // skipped: for "...?mxControl=3&x=1" the value is "3". A match at position 0 is not
        // processed.
        if (index > 0) {
            String temp = decodeUrl.substring(index + 1);
            int endIndex = temp.indexOf("&");
            String controlString = null;
            if (endIndex != -1) {
                controlString = temp.substring(10, endIndex);
            } else {
                controlString = temp.substring(10);
            }
            try {
                int control = Integer.parseInt(controlString);
                // Only bit 0 is tested, so 1 and 3 enable cookie SSO and 2 does not. A non-numeric
                // value is logged and ignored.
                if ((control & 0x01) == 1) {
                    isNeedCookieSSO = true;
                }
            } catch (NumberFormatException e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.equals("initCheckSSOToken")) {
            // When the flag is unset the call falls through to false, which Cordova reports to the
            // page as an unhandled action.
            if (isNeedCookieSSO) {
                webView.sendJavascript(
                        "loginByCookie()");
                return true;
            }
        }
        return false;
    }
}
