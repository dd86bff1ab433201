package com.welbefen.kit.plugin.web;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * The app's two ways of answering a page through a Cordova CallbackContext: an error with a
 * message, and a success that can keep the callback open for later results (progress, listeners).
 */
public final class MXCallbackContexts {

    private MXCallbackContexts() {
    }

    public static void mxError(CallbackContext callbackContext, String message) {
        callbackContext.error(message);
    }

    public static void mxSuccess(CallbackContext callbackContext, String message, boolean keepCallback) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }

    public static void mxSuccess(CallbackContext callbackContext, JSONObject message, boolean keepCallback) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, message);
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }
}
