/*
 * Adapts the X5 engine's shared cookie store to Cordova's cookie interface. The constructor turns
 * on first-party and third-party cookies, and each other method passes straight through to that
 * one store.
 */
package org.apache.cordova.engine.x5;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.apache.cordova.ICordovaCookieManager;

/**
 * X5内核的Cookie管理
 */
class X5CookieManager implements ICordovaCookieManager {

    private final CookieManager cookieManager;

    protected final WebView webView;

    public X5CookieManager(WebView webView) {
        this.webView = webView;
        this.cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed per view, so this step needs the WebView that the engine
        // renders into.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    @Override
    public void clearCookies() {
        cookieManager.removeAllCookie();
    }

    @Override
    public void flush() {
        cookieManager.flush();
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    @Override
    public void setCookiesEnabled(boolean value) {
        cookieManager.setAcceptCookie(value);
    }
}
