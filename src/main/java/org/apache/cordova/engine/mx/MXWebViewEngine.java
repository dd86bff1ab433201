package org.apache.cordova.engine.mx;

/**
 * What the app's own web view engines (mx and x5) offer beyond Cordova's CordovaWebViewEngine:
 * forward navigation, reload, text zoom, pinch zoom, and whether the web view takes the back key.
 * Callers reach it through CordovaWebView.getEngine(). Whether the page is the server's is kept here
 * for its web view client's logic (WebViewClientCore).
 */
public interface MXWebViewEngine {
    boolean canGoForward();

    int getTextZoom();

    void reload();

    void setTextZoom(int textZoom);

    void setZoom();

    void setBackKeyEnable(boolean enable);

    boolean isMXURL();

    void setMXURL(boolean isMXURL);
}
