/*
 * Keeps at most one pre-built WebView ready so a caller can get a configured one without waiting
 * for construction. init stores the Application and schedules the first build for when the current
 * thread's message queue goes idle. acquireWebViewInternal hands out the cached view after
 * pointing its MutableContextWrapper at the caller's context and then schedules a replacement, or
 * builds a new view on the spot when the stack is empty. The stack and the application field are
 * shared by these steps, and init has to run before the idle build, which wraps the stored
 * Application.
 */
package com.welbefen.kit;

import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.eventbus.MXEvent;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class WebViewCacheHolder {

    /**
     * Holds zero or one idle WebView, because a push happens only while the stack is empty.
     */
    private final Stack<WebView> webViewCacheStack = new Stack<WebView>();
    private Application application;
    private static volatile WebViewCacheHolder instance = null;

    private WebViewCacheHolder() {

    }

    /**
     * Every setting, both clients and the shared database path are applied here, so cached views
     * and views built on demand behave alike.
     */
    private WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        // A scale of 0 leaves the initial zoom to the WebView default.
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // getDir creates the app-private "database" directory if it is missing; the same path
        // serves web databases, geolocation and MXUIEngine's web manager.
        String dbPath = webView.getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dbPath);
        webSettings.setGeolocationDatabasePath(dbPath);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        MXUIEngine.getInstance().getWebManager().setWebViewCacheDatabasePath(dbPath);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new WebViewClient() {
            // The flag lives in this client instance, so each WebView reports the load-complete
            // event once, for its first finished page, and later navigations stay silent.
            volatile boolean pageLoaded = false;

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                MXLog.log("app", "WebViewCacheHolder, onLoadResource url {}", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MXLog.log("app", "WebViewCacheHolder, onPageFinished url {}", url);
                // Only the first finished page reports the load-complete event
                if (view != null && !pageLoaded) {
                    // Posting through the view defers the EventBus post to the view's message
                    // queue instead of running it inside the callback.
                    view.post(() -> EventBus.getDefault().post(new MXEvent("sync_tab_web_load_complete_status", "")));
                    pageLoaded = true;
                }

            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                MXLog.log("app", "WebViewCacheHolder, onPageStarted url {}", url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                MXLog.log("app", "WebViewCacheHolder, onReceivedError url {}", request.getUrl());
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Messages are always logged at debug level; the copy under the web_console tag is
                // written only when the debug preference is on for this context.
                if (consoleMessage.message() != null) {
                    MXLog.d("WebViewCacheHolder", "%s: Line %d : %s", consoleMessage.sourceId(),
                            consoleMessage.lineNumber(), consoleMessage.message());
                    if (MXSharePreferenceEngine.isDebugEnable(context)) {
                        MXLog.log("web_console", "%s: Line %d : %s", consoleMessage.sourceId(),
                                consoleMessage.lineNumber(), consoleMessage.message());
                    }
                }
                // Returning the default result leaves the console message to normal handling.
                return super.onConsoleMessage(consoleMessage);
            }
        });
        return webView;
    }

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static WebViewCacheHolder getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheHolder.class) {
                if (instance == null) {
                    instance = new WebViewCacheHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while a view is cached; otherwise queues one idle task.
     */
    private void prepareWebView() {
        if (!webViewCacheStack.isEmpty()) {
            return;
        }
        // Pre-create a WebView once the main looper is idle
        Looper.myQueue().addIdleHandler(() -> {
            // Re-checked because several idle tasks may be queued before any of them runs; only
            // the first one fills the stack.
            if (webViewCacheStack.isEmpty()) {
                webViewCacheStack.push(createWebView(new MutableContextWrapper(application)));
            }
            // Returning false removes the idle handler after one run.
            return false;
        });
    }

    /**
     * Cached views were built around a MutableContextWrapper, which is why the cast works; a miss
     * builds directly on ctx and queues no refill.
     */
    public WebView acquireWebViewInternal(Context ctx) {
        if (webViewCacheStack.isEmpty()) {
            return createWebView(ctx);
        } else {
            final WebView remove = webViewCacheStack.pop();
            ((MutableContextWrapper) remove.getContext()).setBaseContext(ctx);
            // Right after the pop the stack is empty, so this schedules the next pre-built view.
            prepareWebView();
            return remove;
        }
    }

    public void init(Application application) {
        this.application = application;
        prepareWebView();
    }
}
