/*
 * Wraps the system WebView's HttpAuthHandler in Cordova's ICordovaHttpAuthHandler, so a saved
 * token or a plugin can answer an HTTP auth prompt with credentials or cancel it.
 */
package org.apache.cordova.engine.mx;

import android.webkit.HttpAuthHandler;

import org.apache.cordova.ICordovaHttpAuthHandler;

/**
 * 把系统WebView的HTTP认证请求交给Cordova插件
 */
class SystemCordovaHttpAuthHandler implements ICordovaHttpAuthHandler {

    private final HttpAuthHandler handler;

    SystemCordovaHttpAuthHandler(HttpAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public void cancel() {
        handler.cancel();
    }

    @Override
    public void proceed(String username, String password) {
        handler.proceed(username, password);
    }
}
