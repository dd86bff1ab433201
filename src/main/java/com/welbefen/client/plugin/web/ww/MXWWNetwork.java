/*
 * Exposes one Cordova action, "getNetworkType", which reads the device's network type through
 * NetworkUtil and returns it to the page as a JSON object such as {"networkType":"wifi"}. execute
 * only routes the action name. reportNetworkType does the lookup and sends the callback, and
 * describeNetworkType turns the integer code into a label.
 */
package com.welbefen.client.plugin.web.ww;

import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkUtil;

/**
 * Cordova plugin that reports the current network type to the web page.
 */
public class MXWWNetwork extends CordovaPlugin {

    /**
     * describeNetworkType compares the code from NetworkUtil.getNetworkType against these three
     * values; any other code is reported as "unknown".
     */
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_4G = 0;
    public static final int NETWORK_WIFI = 1;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // Only this exact action name is handled. Returning false for a null, empty or other name
        // tells Cordova the action is not recognised.
        if ("getNetworkType".equals(action)) {
            reportNetworkType(callbackContext);
            return true;
        }
        return false;
    }

    private void reportNetworkType(CallbackContext callbackContext) {
        // Any exception from the lookup or from building the JSON is logged and sent to the page
        // through callbackContext.error, so the page receives a callback whether the lookup fails
        // or not.
        try {
            int networkType = NetworkUtil.getNetworkType(cordova.getActivity());
            JSONObject result = new JSONObject();
            result.put("networkType", describeNetworkType(networkType));
            MXLog.log("web_error", "[MXWWNetwork] getNetworkType: " + describeNetworkType(networkType));
            callbackContext.success(result);
        } catch (Exception exception) {
            MXLog.e("mx_app_warning", exception);
            callbackContext.error("getNetworkType failed: " + exception.getMessage());
        }
    }

    private String describeNetworkType(int networkType) {
        switch (networkType) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_4G:
                return "4g";
            case NETWORK_NONE:
                return "none";
            default:
                return "unknown";
        }
    }
}
