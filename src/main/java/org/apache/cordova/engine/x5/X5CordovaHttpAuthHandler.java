/*
 * Wraps an X5 HTTP authentication handler so that Cordova plugins can answer a credentials
 * challenge, either by passing a username and password to proceed or by refusing with cancel.
 */
package org.apache.cordova.engine.x5;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;

import org.apache.cordova.ICordovaHttpAuthHandler;

/**
 * 把X5的HTTP认证请求交给Cordova插件
 */
class X5CordovaHttpAuthHandler implements ICordovaHttpAuthHandler {

    private final HttpAuthHandler handler;

    X5CordovaHttpAuthHandler(HttpAuthHandler handler) {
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
