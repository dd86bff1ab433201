/*
 * Hosts the engine's pages in an Android WebView. It passes key events to the engine client,
 * reports scroll deltas to a callback held by MXUIEngine, and turns page downloads into file
 * downloads that are opened once they finish. The owning engine must call init before use, because
 * it stores the engine and CordovaInterface that the key handling, downloads and getCordovaWebView
 * depend on. The overridden client setters record the installed clients, so init adds default
 * clients only where none were set earlier.
 */
package org.apache.cordova.engine.mx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;

import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.FileDownloader3;

/**
 * WebView used by the system engine. Routes key events to the engine client,
 * reports scroll changes and opens downloaded files.
 */
public class SystemWebView extends WebView implements CordovaWebViewEngine.EngineView {

    private CordovaInterface cordova;
    private SystemWebViewEngine parentEngine;

    private SystemWebViewClient viewClient;
    SystemWebChromeClient chromeClient;

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static accessor used by the anonymous download listener to reach the stored
     * CordovaInterface. It returns null until init has run.
     */
    static CordovaInterface getCordova(SystemWebView webView) {
        return webView.cordova;
    }

    /**
     * 下载文件
     */
    private void downloadFile(final String url, String cookie) {
        FileDownloader3 fileDownloader = new FileDownloader3(cordova.getActivity().getBaseContext(), url, cookie);
        fileDownloader.setListener(new FileDownloader3.DownloadListener() {
            @Override
            public void onProgress(long downloadedSize, long totalSize) {

            }

            @Override
            public void onDuplicate(FilePO duplicateFile, File duplicateFileCache) {
                // The cached copy is opened only if it is non-null and still on disk; otherwise
                // nothing is shown.
                if(duplicateFileCache != null && duplicateFileCache.exists()) {
                    FileViewTool fileViewTool = new FileViewTool(getCordova(SystemWebView.this).getActivity());
                    // The MIME type comes from the file path, and the suffix is derived from that
                    // MIME type rather than read from the file name.
                    String mimeType = FileUtils2.getMimeType(duplicateFileCache.getAbsolutePath());
                    String fileSuffix = FileUtils2.getFileSuffix(mimeType);
                    fileViewTool.showMedia(duplicateFileCache.getAbsolutePath(), fileSuffix, mimeType,
                            0, url, getCordova(SystemWebView.this).getActivity());
                }
            }

            @Override
            public void onComplete(File downloadFile) {
                FileViewTool fileViewTool = new FileViewTool(getCordova(SystemWebView.this).getActivity());
                String mimeType = FileUtils2.getMimeType(downloadFile.getAbsolutePath());
                String fileSuffix = FileUtils2.getFileSuffix(mimeType);
                fileViewTool.showMedia(downloadFile.getAbsolutePath(), fileSuffix, mimeType,
                        0, url, getCordova(SystemWebView.this).getActivity());


            }

            @Override
            public void onError(String reason) {

            }
        });
        fileDownloader.checkDuplicateAndDownload();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If the engine's backKeyEnable flag is false, the back key skips the engine client and
        // gets default WebView handling. Other keys always go to the client first.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !parentEngine.backKeyEnable) {
            return super.dispatchKeyEvent(event);
        }
        // A null result means the client made no decision, so default dispatch runs; a non-null
        // value is returned as the handled result.
        Boolean ret = parentEngine.client.onDispatchKeyEvent(event);
        if (ret != null) {
            return ret.booleanValue();
        }
        return super.dispatchKeyEvent(event);
    }

    public void enablecrossdomain() {
        // Reads the private mWebViewCore field by reflection and calls its
        // nativeRegisterURLSchemeAsLocal method for http and https. Any exception, such as a
        // missing field or method, is logged and swallowed.
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field.setAccessible(true);
            Object webViewCore = field.get(this);
            Method method = webViewCore.getClass()
                    .getDeclaredMethod("nativeRegisterURLSchemeAsLocal", String.class);
            method.setAccessible(true);
            method.invoke(webViewCore, "http");
            method.invoke(webViewCore, "https");
        } catch (Exception ex) {
            MXLog.d("wokao", "enablecrossdomain error");
            MXLog.e("mx_app_warning", ex);
        }
    }

    public void enablecrossdomain41() {
        // Like enablecrossdomain, but it reaches the core and native handle through the mProvider
        // object and passes the native handle as the int argument. Failures are only logged.
        try {
            Field field = WebView.class.getDeclaredField("mProvider");
            field.setAccessible(true);
            Object webviewChromiumAw = field.get(this);
            Field webviewCoreFiled = webviewChromiumAw.getClass().getDeclaredField("mWebViewCore");
            webviewCoreFiled.setAccessible(true);
            Object webViewCore = webviewCoreFiled.get(webviewChromiumAw);
            Field webViewNativeFiled = webviewChromiumAw.getClass().getDeclaredField("mNativeClass");
            webViewNativeFiled.setAccessible(true);
            Object webViewNative = webViewNativeFiled.get(webviewChromiumAw);
            Method method = webViewCore.getClass()
                    .getDeclaredMethod("nativeRegisterURLSchemeAsLocal", int.class, String.class);
            method.setAccessible(true);
            method.invoke(webViewCore, webViewNative, "http");
            method.invoke(webViewCore, webViewNative, "https");
        } catch (Exception ex) {
            MXLog.d("wokao", "enablecrossdomain error");
            MXLog.e("mx_app_warning", ex);
        }
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        // Returns null until init has supplied the engine.
        return parentEngine != null ? parentEngine.getCordovaWebView() : null;
    }

    void init(SystemWebViewEngine parentEngine, CordovaInterface cordova) {
        this.cordova = cordova;
        this.parentEngine = parentEngine;
        // These fields are non-null only if a client was installed through the overridden setters
        // before init, so existing clients are kept.
        if (viewClient == null) {
            setWebViewClient(new SystemWebViewClient(parentEngine));
        }
        if (chromeClient == null) {
            setWebChromeClient(new SystemWebChromeClient(parentEngine));
        }

        this.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Syncs cookies first so that the cookie lookup for the URL sees the current
                // session before the download starts.
                CookieSyncManager.createInstance(cordova.getActivity()).sync();
                final String cookie = CookieManager.getInstance().getCookie(url); //获取cookie
                downloadFile(url, cookie);
            }
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reports the change since the last scroll, plus the absolute vertical position. For
        // example, t=300 and oldt=250 give a vertical delta of 50, together with getScrollY(). No
        // report is made when no callback is registered.
        if (MXUIEngine.getInstance().getWebManager().getOnScrollChangeCallback() != null) {
            MXUIEngine.getInstance().getWebManager()
                    .getOnScrollChangeCallback().onScroll(l - oldl, t - oldt, getScrollY());
        }

    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The cast means only SystemWebChromeClient instances are accepted; another type throws
        // before the client is installed.
        chromeClient = (SystemWebChromeClient) client;
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Same rule as setWebChromeClient: only a SystemWebViewClient is accepted, and it is
        // recorded so init does not replace it.
        viewClient = (SystemWebViewClient) client;
        super.setWebViewClient(client);
    }
}
