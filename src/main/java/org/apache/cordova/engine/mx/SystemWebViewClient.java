/*
 * Connects the Android system WebView's callbacks to WebViewClientCore. Each override wraps the
 * WebView, handler or request in the core's small interfaces or in Cordova's adapter classes, then
 * calls the core. Where the core reports that it did not handle a case, the override falls back to
 * the WebViewClient base behaviour. The core is built on first use from the engine's fields, so no
 * callback should arrive before the engine has set those fields.
 */
package org.apache.cordova.engine.mx;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;


/**
 * 定制修改Cordova的WebViewClient，并增加对URL中本地js库的支持.
 *
 * The system web view's client. Its logic is WebViewClientCore's, shared with the X5 web view's client
 * (X5WebViewClient); this turns the web view's types into its calls.
 */
public class SystemWebViewClient extends WebViewClient {

    protected final SystemWebViewEngine parentEngine;
    private WebViewClientCore core;

    /**
     * Constructor.
     * 
     * @param parentEngine
     */
    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    /** Made at the first call, when the engine's init has set up its parts. */
    private WebViewClientCore core() {
        // Building the core in the constructor would capture whatever the engine's fields held at
        // that moment, possibly null. The core keeps them in final fields, so later changes on the
        // engine are never seen.
        if (core == null) {
            core = new WebViewClientCore(parentEngine, parentEngine.client, parentEngine.bridge,
                    parentEngine.pluginManager, parentEngine.resourceApi, parentEngine.cordova);
        }
        return core;
    }

    private static WebViewClientCore.Page page(final WebView view) {
        // A new adapter is made for each callback and holds only the view. The core can then go
        // back, clear history or reach the context without using android.webkit.WebView.
        return new WebViewClientCore.Page() {
            public Context getContext() { return view.getContext(); }
            public boolean canGoBack() { return view.canGoBack(); }
            public void goBack() { view.goBack(); }
            public void clearHistory() { view.clearHistory(); }
        };
    }

    private static WebResourceResponse response(WebViewClientCore.Response r) {
        if (r == null) {
            return null;
        }
        // Without headers, the three-argument constructor is used and the platform supplies the
        // status. A proxied response instead passes on its status code, reason phrase and headers.
        return r.headers == null ? new WebResourceResponse(r.mimeType, r.encoding, r.data)
                : new WebResourceResponse(r.mimeType, r.encoding, r.statusCode, r.reasonPhrase, r.headers, r.data);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        core().onPageFinished(page(view), url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        core().onPageStarted(url);
    }

    @TargetApi(21)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // If no plugin takes the request, the base class gives its default handling.
        if (!core().onReceivedClientCertRequest(new SystemCordovaClientCertRequest(request))) {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // The lambda lets the core run the base handling only for error -10 when there is no page
        // to go back to. In that case the core still reports the error to the Cordova client
        // afterwards.
        core().onReceivedError(page(view), errorCode, description, failingUrl,
                () -> super.onReceivedError(view, errorCode, description, failingUrl));
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (!core().onReceivedHttpAuthRequest(new SystemCordovaHttpAuthHandler(handler), host, realm)) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The core proceeds or cancels by comparing certificate digests. The base class handler is
        // not called here.
        core().onReceivedSslError(new WebViewClientCore.SslHandler() {
            public void proceed() { handler.proceed(); }
            public void cancel() { handler.cancel(); }
        }, error.getCertificate());
    }

    @TargetApi(11)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
        // String-only callback: the core checks the whitelist first, then remaps the URL or serves
        // a local resource.
        return response(core().shouldInterceptRequest(page(view), urlString));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This callback carries the method and request headers, so the core can refetch non-HTML
        // GET requests with the kit's custom headers.
        return response(core().shouldInterceptRequest(page(view), request.getUrl(), request.getMethod(), request.getRequestHeaders()));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        // Only the context is needed, for the scheme whitelist resources and the third-party app
        // dialog.
        return core().shouldOverrideUrlLoading(view.getContext(), urlString);
    }
}
