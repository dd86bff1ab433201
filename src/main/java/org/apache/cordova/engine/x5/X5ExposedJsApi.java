/*
 * Gives page JavaScript its way into native code. Each call, with the bridge secret the page
 * passes, goes to CordovaBridge, and any JSONException or IllegalAccessException from the bridge
 * goes back to the caller. exec runs a plugin action, setNativeToJsBridgeMode chooses how results
 * travel back to the page, and retrieveJsMessages collects queued messages.
 */
package org.apache.cordova.engine.x5;

import android.webkit.JavascriptInterface;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONException;

/**
 * 以 _cordovaNative 暴露给页面的桥：页面的调用交给 CordovaBridge
 */
class X5ExposedJsApi implements ExposedJsApi {

    private final CordovaBridge bridge;

    X5ExposedJsApi(CordovaBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Once this object is added to the view, the page can call only the methods that carry this
     * annotation.
     */
    @JavascriptInterface
    @Override
    public String exec(int bridgeSecret, String service, String action, String callbackId, String arguments)
            throws JSONException, IllegalAccessException {
        return bridge.jsExec(bridgeSecret, service, action, callbackId, arguments);
    }

    @JavascriptInterface
    @Override
    public void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
        bridge.jsSetNativeToJsBridgeMode(bridgeSecret, value);
    }

    @JavascriptInterface
    @Override
    public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
        return bridge.jsRetrieveJsMessages(bridgeSecret, fromOnlineEvent);
    }
}
