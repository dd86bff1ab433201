/*
 * Shows the app center home as a web page. A WebView taken from WebViewCacheHolder fills the view,
 * and page scripts can reach an MXWorkModule instance under the name "MXWorkModule". create loads
 * the "url" value of its data, executeFunction evaluates script text, and back navigation goes to
 * the WebView's history. Loading and evaluation are posted to the WebView's queue so they run on
 * the UI thread. destroy, pause, resume and networkChange do nothing here.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.WebViewCacheHolder;
import com.welbefen.kit.plugin.web.workbench.MXWorkModule;

public class AppCenterH5HomeView extends AppCenterHomeView {

    private WebView webView;

    public AppCenterH5HomeView(@NonNull Context context) {
        this(context, null);
    }

    public AppCenterH5HomeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCenterH5HomeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The WebView is acquired and attached in the constructor so it is ready before create is
        // called; it is sized to match the parent in both directions.
        webView = WebViewCacheHolder.getInstance().acquireWebViewInternal(getContext());
        webView.addJavascriptInterface(new MXWorkModule(getContext()), "MXWorkModule");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, layoutParams);
    }

    @Override
    public boolean canGoBack() {
        // Back navigation follows the WebView's own history.
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    @Override
    public void create(JSONObject data) {
        String url = data.getString("url");

        if (webView != null) {
            // The URL is read from the data before posting; a missing key gives a null URL.
            webView.post(() -> webView.loadUrl(url));
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void executeFunction(String functionName, ValueCallback<String> callback) {
        if (webView != null) {
            // functionName is evaluated as script source, and its result string goes to callback.
            webView.post(() -> webView.evaluateJavascript(functionName, callback));
        }
    }

    @Override
    public void goBack() {
        if (webView == null) {
            return;
        }

        webView.goBack();
    }

    @Override
    public void networkChange() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume(JSONObject data) {
    }
}
