/*
 * Supplies the WebView used by the X5 Cordova engine. init wires in the engine's view and chrome
 * clients and a download listener. That listener downloads a file with the page's cookie and opens
 * it, or opens an identical file already cached. Key events go to the engine's client first,
 * unless the back key is switched off. The overridden client setters record the clients they are
 * given, so init does not replace clients set earlier.
 */
package org.apache.cordova.engine.x5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

import unnamed.FileDownloader3;
import unnamed.FileUtils2;
import unnamed.FileViewTool;

/**
 * X5内核引擎使用的WebView：按键交给引擎客户端，下载的文件直接打开
 */
public class X5WebView extends WebView implements CordovaWebViewEngine.EngineView {

    private CordovaInterface cordova;
    private X5WebViewEngine parentEngine;

    private X5WebViewClient viewClient;
    X5WebChromeClient chromeClient;

    public X5WebView(Context context) {
        this(context, null);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * init must run before any key event or download: dispatchKeyEvent reads parentEngine without
     * a null check, and downloadFile uses cordova.
     */
    void init(X5WebViewEngine parentEngine, CordovaInterface cordova) {
        this.cordova = cordova;
        this.parentEngine = parentEngine;
        // viewClient and chromeClient are filled in by the overridden setters below, so a client
        // installed before init is kept.
        if (viewClient == null) {
            setWebViewClient(new X5WebViewClient(parentEngine));
        }
        if (chromeClient == null) {
            setWebChromeClient(new X5WebChromeClient(parentEngine));
        }
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download request carries the cookie stored for its URL. The user agent,
                // content disposition, MIME type and length from the page are not used.
                downloadFile(url, CookieManager.getInstance().getCookie(url));
            }
        });
    }

    /**
     * 下载文件，完成后（或已有相同文件时）打开它
     */
    private void downloadFile(final String url, String cookie) {
        // Progress and error events are received but do nothing, so a failed download ends
        // silently.
        FileDownloader3 fileDownloader = new FileDownloader3(cordova.getActivity().getBaseContext(), url, cookie);
        fileDownloader.setListener(new FileDownloader3.DownloadListener() {
            @Override
            public void onProgress(long downloadedSize, long totalSize) {
            }

            @Override
            public void onDuplicate(FilePO duplicateFile, File duplicateFileCache) {
                // A duplicate is opened only when its cached copy is still on disk; otherwise
                // nothing is shown and nothing is downloaded again.
                if (duplicateFileCache != null && duplicateFileCache.exists()) {
                    showFile(duplicateFileCache, url);
                }
            }

            @Override
            public void onComplete(File downloadFile) {
                showFile(downloadFile, url);
            }

            @Override
            public void onError(String reason) {
            }
        });
        fileDownloader.checkDuplicateAndDownload();
    }

    private void showFile(File file, String url) {
        FileViewTool fileViewTool = new FileViewTool(cordova.getActivity());
        // The MIME type comes from the file path, and the suffix passed to the viewer comes from
        // that MIME type.
        String mimeType = FileUtils2.getMimeType(file.getAbsolutePath());
        String fileSuffix = FileUtils2.getFileSuffix(mimeType);
        fileViewTool.showMedia(file.getAbsolutePath(), fileSuffix, mimeType, 0, url, cordova.getActivity());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With back-key handling switched off on the engine, the back key skips the engine client
        // and gets the default WebView handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !parentEngine.backKeyEnable) {
            return super.dispatchKeyEvent(event);
        }
        // The client returns null when it makes no decision, and only then does default dispatch
        // run.
        Boolean ret = parentEngine.client.onDispatchKeyEvent(event);
        if (ret != null) {
            return ret.booleanValue();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 系统内核时把http与https登记为本地scheme，以允许跨域访问
     */
    public void enablecrossdomain41() {
        // This works only when the view's inner view is the system WebView; with the X5 kernel
        // itself it returns without changes.
        View inner = getView();
        if (!(inner instanceof android.webkit.WebView)) {
            return;
        }
        // Walks internal fields of the system WebView by reflection, from mProvider to
        // mWebViewCore and mNativeClass. If any of them is missing, the exception is logged and
        // the method returns with nothing registered.
        try {
            Field field = android.webkit.WebView.class.getDeclaredField("mProvider");
            field.setAccessible(true);
            Object webviewChromiumAw = field.get(inner);
            Field webviewCoreFiled = webviewChromiumAw.getClass().getDeclaredField("mWebViewCore");
            webviewCoreFiled.setAccessible(true);
            Object webViewCore = webviewCoreFiled.get(webviewChromiumAw);
            Field webViewNativeFiled = webviewChromiumAw.getClass().getDeclaredField("mNativeClass");
            webViewNativeFiled.setAccessible(true);
            Object webViewNative = webViewNativeFiled.get(webviewChromiumAw);
            Method method = webViewCore.getClass()
                    .getDeclaredMethod("nativeRegisterURLSchemeAsLocal", int.class, String.class);
            method.setAccessible(true);
            // Both http and https are registered through the same native method and handle.
            method.invoke(webViewCore, webViewNative, "http");
            method.invoke(webViewCore, webViewNative, "https");
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        // Returns null until init has attached an engine.
        return parentEngine != null ? parentEngine.getCordovaWebView() : null;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any client that is not an X5WebChromeClient fails this cast with a ClassCastException
        // before the superclass is updated.
        chromeClient = (X5WebChromeClient) client;
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Any client that is not an X5WebViewClient fails this cast with a ClassCastException
        // before the superclass is updated.
        viewClient = (X5WebViewClient) client;
        super.setWebViewClient(client);
    }
}
