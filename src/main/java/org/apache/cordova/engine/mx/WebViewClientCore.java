/*
 * Holds the navigation, error, authentication, TLS and request-interception logic that both web
 * view clients route their callbacks to. The page lifecycle callbacks toggle isCurrentlyLoading,
 * which decides whether errors and finish events are acted on, and onPageStarted resets the bridge
 * before the client hears of the new page. An intercepted request is checked against the plugin
 * whitelist and remapped through the resource API. It is then either left to the web view (null),
 * served from a local stream, or fetched again over HttpURLConnection with the kit's custom
 * headers and cookies. Saved HTTP auth tokens are keyed by host plus realm and are consulted
 * before plugins.
 */
package org.apache.cordova.engine.mx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.common.LocalResourceUrlHelper;
import com.welbefen.kit.utils.logutils.HttpLog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.cordova.AuthenticationToken;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaClientCertRequest;
import org.apache.cordova.ICordovaHttpAuthHandler;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginManager;

import unnamed.CertificateLoader;
import unnamed.FileUtils2;
import unnamed.HttpLogger;
import unnamed.ProxyHelper;

/**
 * 定制修改Cordova的WebViewClient，并增加对URL中本地js库的支持.
 *
 * The logic of the Cordova web view clients, which the system web view's client
 * (SystemWebViewClient) and the X5 one (X5WebViewClient) share: the clients only turn their web
 * view's types into these calls, and call their base class where this says a case is not handled.
 */
public class WebViewClientCore {
    private static final String TAG = "WebViewClient";
    private final CordovaWebViewEngine engine;
    private final MXWebViewEngine mxEngine;
    private final CordovaWebViewEngine.Client client;
    private final CordovaBridge bridge;
    private final PluginManager pluginManager;
    private final CordovaResourceApi resourceApi;
    private final CordovaInterface cordova;
    /**
     * Set by onPageStarted and cleared by onPageFinished. While it is false, errors are dropped
     * and finish events are ignored, except for about: pages.
     */
    boolean isCurrentlyLoading;
    /**
     * When true, the next handled page finish clears the web view's history once and resets the
     * flag.
     */
    private boolean doClearHistory = false;

    /** 指示是否已在加载首页.*/
    private volatile boolean isFirstRequest = true;
    /**
     * Keyed by host concatenated with realm, with a null host or realm stored as an empty string.
     * Hashtable's methods are synchronized.
     */
    private Hashtable<String, AuthenticationToken> authenticationTokens = new Hashtable<String, AuthenticationToken>();

    /** The web view a callback came from, as the logic uses it. */
    public interface Page {
        Context getContext();

        boolean canGoBack();

        void goBack();

        void clearHistory();
    }

    /** A TLS error's handler: go on loading, or not. */
    public interface SslHandler {
        void proceed();

        void cancel();
    }

    /** An answer to an intercepted request; headers is null where only type, encoding and data are given. */
    public static final class Response {
        public final String mimeType;
        public final String encoding;
        public final int statusCode;
        public final String reasonPhrase;
        public final Map<String, String> headers;
        public final InputStream data;

        Response(String mimeType, String encoding, InputStream data) {
            // A type-only response is marked 200 OK with null headers, which the clients turn into
            // the three-argument platform response.
            this(mimeType, encoding, 200, "OK", null, data);
        }

        Response(String mimeType, String encoding, int statusCode, String reasonPhrase, Map<String, String> headers, InputStream data) {
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.statusCode = statusCode;
            this.reasonPhrase = reasonPhrase;
            this.headers = headers;
            this.data = data;
        }
    }

    /** The engine and the parts its init set up, which stay as they are from then on. */
    public <E extends CordovaWebViewEngine & MXWebViewEngine> WebViewClientCore(E engine, CordovaWebViewEngine.Client client,
            CordovaBridge bridge, PluginManager pluginManager, CordovaResourceApi resourceApi, CordovaInterface cordova) {
        this.engine = engine;
        // The same object is stored under both types: the Cordova engine API supplies cookies, the
        // view and loading, and the app's API holds the server-page flag.
        this.mxEngine = engine;
        this.client = client;
        this.bridge = bridge;
        this.pluginManager = pluginManager;
        this.resourceApi = resourceApi;
        this.cordova = cordova;
    }

    /**
     * @methodname     clearAuthenticationTokens
     * @description    清空authentication的token信息
     */
    public void clearAuthenticationTokens() {
        this.authenticationTokens.clear();
    }

    /**
     * @methodname     getAuthenticationToken
     * @description    getAuthenticationToken
     * @param host
     * @param realm
     */
    public AuthenticationToken getAuthenticationToken(String host, String realm) {
        // Lookup order is the exact host+realm key, then host alone, then realm alone, then the
        // token saved with both host and realm null. Example: a token saved for host "a" with a
        // null realm is stored under "a", so a request for host "a" with realm "r" misses "ar" but
        // finds "a". Both arguments must be non-null, since concat dereferences them.
        AuthenticationToken token = authenticationTokens.get(host.concat(realm));
        if (token == null) {
            token = authenticationTokens.get(host);
            if (token == null) {
                token = authenticationTokens.get(realm);
            }
            if (token == null) {
                token = authenticationTokens.get("");
            }
        }
        return token;
    }

    /**
     * @methodname     removeAuthenticationToken
     * @description    用户移除域名、领域的身份验证信息
     * @param host
     * @param realm
     */
    public AuthenticationToken removeAuthenticationToken(String host, String realm) {
        // Removes only the exact host+realm key. Tokens that getAuthenticationToken would find
        // through its host-only or realm-only fallbacks stay in place.
        return authenticationTokens.remove(host.concat(realm));
    }

    /**
     * @methodname     setAuthenticationToken
     * @description    设置域名、领域、用户名、密码的身份认证信息
     * @param authenticationToken
     * @param host
     * @param realm
     */
    public void setAuthenticationToken(AuthenticationToken authenticationToken, String host, String realm) {
        if (host == null) {
            host = "";
        }
        if (realm == null) {
            realm = "";
        }
        // Same key scheme as the first lookup in getAuthenticationToken; a later call with the
        // same host and realm replaces the token.
        authenticationTokens.put(host.concat(realm), authenticationToken);
    }

    public void onPageFinished(Page view, String url) {
        // Ignore pageFinished events that arrive while not loading, unless for about: pages
        if (!isCurrentlyLoading && !url.startsWith("about:")) {
            return;
        }
        // Cleared before notifying the client, so a second finish event for the same load is
        // ignored.
        isCurrentlyLoading = false;

        // Clear the history if it was requested.
        if (doClearHistory) {
            view.clearHistory();
            doClearHistory = false;
        }
        client.onPageFinishedLoading(url);
    }

    public void onPageStarted(String url) {
        // Set before the bridge is reset and the client is notified, so errors raised during this
        // load are reported.
        isCurrentlyLoading = true;
        // Flush stale messages.
        bridge.reset();
        client.onPageStarted(url);
    }

    /**
     * 当需要响应用户证书请求时会触发此方法。客户端可以调用ClientCertRequest.cancel()放弃此请求、调用
     * ClientCertRequest.ignore()忽略此请求或ClientCertRequest.proceed(PrivateKey privateKey, X509Certificate[] chain)
     * 提供相应证书。Returns whether a plugin handled it.
     */
    public boolean onReceivedClientCertRequest(ICordovaClientCertRequest request) {
        PluginManager appPlugins = pluginManager;
        // The plugin manager receives a null view. When a plugin takes the request, the load
        // timeout timer is cleared while its answer is pending.
        if (appPlugins != null && appPlugins
                .onReceivedClientCertRequest(null, request)) {
            client.clearLoadTimeoutTimer();
            return true;
        }
        return false;
    }

    /** superCall is the base client's handling, which a "Protocol Not Supported" error with no page to go back to gets. */
    public void onReceivedError(Page view, int errorCode, String description, String failingUrl, Runnable superCall) {
        // Errors arriving outside a load, before onPageStarted or after onPageFinished, are
        // dropped without reaching the client.
        if (!isCurrentlyLoading) {
            return;
        }
        LOG.d(TAG, "CordovaWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s",
                errorCode, description, failingUrl);
        // If this is a "Protocol Not Supported" error (-10), then revert to the previous
        // page. If there was no previous page, then punt.
        if (errorCode == -10) {
            // Example: a -10 error with history clears the timer and goes back without telling the
            // client. With no history, the base handling runs and the error still reaches the
            // client below.
            client.clearLoadTimeoutTimer();
            if (view.canGoBack()) {
                view.goBack();
                return;
            } else {
                superCall.run();
            }
        }
        client.onReceivedError(errorCode, description, failingUrl);
    }

    /** Returns whether a saved token or a plugin answered the request. */
    public boolean onReceivedHttpAuthRequest(ICordovaHttpAuthHandler handler, String host, String realm) {
        // A stored token answers at once; plugins are not asked and the load timeout is left
        // running.
        AuthenticationToken authenticationToken = getAuthenticationToken(host, realm);
        if (authenticationToken != null) {
            handler.proceed(authenticationToken.getUserName(), authenticationToken
                    .getPassword());
            return true;
        }

        PluginManager appPlugins = pluginManager;
        if (appPlugins != null && appPlugins.onReceivedHttpAuthRequest(null, handler, host, realm)) {
            client.clearLoadTimeoutTimer();
            return true;
        }
        return false;
    }

    /**
     * 证书与本地ca证书一致时继续加载，否则取消加载.
     */
    public void onReceivedSslError(final SslHandler handler, SslCertificate certificate) {
        // The encoded certificate is read from the Bundle that SslCertificate.saveState produces.
        byte[] supplierCertificate = SslCertificate.saveState(certificate).getByteArray("x509-certificate");
        if (supplierCertificate != null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bais = new ByteArrayInputStream(supplierCertificate);
                Certificate receivedCertificate = cf.generateCertificate(bais);
                //creates thumbprint of input certificate. sha256 returns a 32byte thumbprint, sha-1 returns a 20byte thumbprint
                byte[] inputCertificateThumbprint = MessageDigest.getInstance("SHA-256").digest(((X509Certificate) receivedCertificate).getEncoded());

                // The reference certificate is the "ca" entry of the app's key store. The load
                // goes on only when the SHA-256 digest of the server's certificate equals the
                // digest of this one, so any other certificate is cancelled, even one from an
                // otherwise valid chain.
                Certificate cert = CertificateLoader.loadKeyStore(cordova.getActivity()).getCertificate("ca");
                byte[] serverCertificateThumbprint = MessageDigest.getInstance("SHA-256").digest(((X509Certificate) cert).getEncoded());
                if (Arrays.equals(inputCertificateThumbprint, serverCertificateThumbprint))
                {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            } catch (Exception e) {
                // Any failure while parsing, loading the key store or hashing cancels the load
                // rather than letting it proceed.
                MXLog.e("mx_app_warning", e);
                handler.cancel();
            }
        }
    }

    /**
     * 请求拦截-主要是兼容处理本地资源.
     */
    public Response shouldInterceptRequest(Page view, String urlString) {
        try {
            // Check the against the white-list.
            if (!pluginManager.shouldAllowRequest(urlString)) {
                MXLog.w(TAG, "URL blocked by whitelist: " + urlString);
                // Results in a 404.
                return new Response("text/plain", "UTF-8", null);
            }
            // The original URI decides whether the URL is a local resource; the remapped URI is
            // the one actually opened.
            Uri origUri = Uri.parse(urlString);
            // Allow plugins to intercept WebView requests.
            Uri remappedUri = resourceApi.remapUri(origUri);

            //proxy handler     
            handleProxy();

            // Non-local URLs are left to the web view (null) unless a plugin remapped them, or
            // they are content: URIs, or asset URLs carrying a query or fragment. Those are opened
            // through the resource API with its MIME type.
            if (!LocalResourceUrlHelper.isLocalResUri(origUri)) {
                if (remappedUri.equals(origUri) && !needsSpecialsInAssetUrlFix(origUri)
                        && !needsKitKatContentUrlFix(origUri)) {
                    return null;
                }
                CordovaResourceApi.OpenForReadResult result = resourceApi.openForRead(remappedUri, true);
                return new Response(result.mimeType, "UTF-8", result.inputStream);
            }

            InputStream inputStream = null;
            // A local-resource URL may remap to http or https; it is fetched here with a 3-second
            // connect timeout. Any failure leaves the stream null, the same outcome as a blocked
            // URL.
            if (remappedUri.getScheme().equalsIgnoreCase("http")
                    || remappedUri.getScheme().equalsIgnoreCase("https")) { //https请求支持

                try {
                    final URL url = new URL(remappedUri.toString());
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(3000);
                    inputStream = conn.getInputStream();
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                // Other schemes go through the content resolver. A missing file throws
                // FileNotFoundException, which is caught below.
                inputStream = view.getContext().getContentResolver().openInputStream(remappedUri);
            }
            // Every local resource is labelled JavaScript, whatever its content.
            return new Response("application/javascript", "UTF8", inputStream);
        } catch (IOException e) {
            // Missing files are expected and are not logged; other IO errors are.
            if (!(e instanceof FileNotFoundException)) {
                MXLog.e(TAG, "Error occurred while loading a file (returning a 404).", e);
            }
            return new Response("text/plain", "UTF-8", null);
        }
    }

    /** 请求拦截-处理本地资源，并为带自定义header的请求注入header与cookie. */
    public Response shouldInterceptRequest(Page view, Uri requestUrl, String method, Map<String, String> requestHeaders) {
        try {
            String originUrl = requestUrl.toString();
            // The kit supplies custom headers per URL. When there are any, an existing "cookie" or
            // "Cookie" entry is replaced by the cookie manager's current value for the URL, so a
            // refetched request carries the web view's cookies. Only keys already in the map are
            // updated.
            HashMap<String, String> headersMap = MXKit.getInstance().getCustomHeaders(originUrl);
            if (headersMap != null) {
                String cookie = engine.getCookieManager().getCookie(originUrl);
                //将所有header的cookie 做一次同步
                if (cookie != null) {
                    if (headersMap.containsKey("cookie"))
                        headersMap.put("cookie", cookie);
                    if (headersMap.containsKey("Cookie"))
                        headersMap.put("Cookie", cookie);
                }
            }
            Uri origUri = Uri.parse(originUrl);
            Uri remappedUri = resourceApi.remapUri(origUri);

            //proxy handler     
            handleProxy();

            // A non-local URL has three outcomes: pass it to the web view, refetch it with custom
            // headers, or open it through the resource API.
            if (!LocalResourceUrlHelper.isLocalResUri(origUri)) {
                if (remappedUri.equals(origUri) && !needsSpecialsInAssetUrlFix(origUri)
                        && !needsKitKatContentUrlFix(origUri)) {
                    // With no custom headers, or for any method other than GET, the web view loads
                    // the request itself.
                    if (headersMap == null || headersMap.size() <= 0 || requestUrl == null || !method.equalsIgnoreCase("get")) {
                        return null;
                    }
                    //非本地资源请求
                    String scheme = requestUrl.getScheme().trim();
                    if (!pluginManager.shouldAllowRequest(originUrl)) {
                        MXLog.w(TAG, "URL blocked by whitelist: " + originUrl);
                        // A blocked URL gets the same empty text response as in the string
                        // overload.
                        return new Response("text/plain", "UTF-8", null);
                    }
                    // Only http and https are refetched; other schemes fall back to the web view.
                    if (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                        return null;
                    }

                    /*******************url header设置************/
                    URL url = null;
                    try {
                        // Every header entry is also written to the cookie manager as a name=value
                        // cookie for this URL, even when the request is then left to the web view.
                        injectCookie(originUrl, headersMap);
                        //注：当请求是主frame的时候,这里将获取不到refer!
                        String accept;
                        boolean isHtmlRequest = requestHeaders.containsKey("Accept")
                                && !TextUtils.isEmpty(accept = requestHeaders.get("Accept"))
                                && accept.contains("text/html");
                        boolean firstRequest;
                        // Reading and clearing the flag under the lock means only one request sees
                        // itself as the first, even when intercept callbacks overlap.
                        synchronized (this) {
                            firstRequest = isFirstRequest;
                            isFirstRequest = false;
                        }
                        //页面第一次加载及html页面请求，不重新设置header，交由WebView自行加载
                        if (!firstRequest && !isHtmlRequest) {
                            // Example: the first intercepted request, or any request whose Accept
                            // header includes text/html, returns null and the web view fetches it.
                            // A later script or image GET is fetched again here.
                            url = new URL(requestUrl.toString());
                            long t = System.currentTimeMillis();
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // gzip is requested explicitly, so the stream below is decompressed
                            // when the server answers with that encoding.
                            conn.setRequestProperty("Accept-Encoding", "gzip");

                            // The page's request headers go in first. injectHeaders skips keys
                            // that are already set, so the page's values take precedence over the
                            // kit's.
                            injectHeaders(conn, requestHeaders);
                            //已存在的header不会被覆盖，请求自带的header优先于自定义header
                            injectHeaders(conn, headersMap);
                            /*******************body设置************/
                            conn.setDoInput(true);
                            HttpLog.logUrlCResponse("WebViewClient", conn, HttpLogger.elapsedMillis(t));
                            String contentType = conn.getHeaderField("Content-Type");

                            if (contentType != null) {
                                String[] arrys = contentType.split(";");
                                // Parameters after ';' are dropped, so "text/css; charset=utf-8"
                                // becomes "text/css"; the encoding is then reported as UTF-8.
                                contentType = arrys[0];
                            }
                            // getContentEncoding returns Content-Encoding, such as gzip, not a
                            // charset. When it is absent, the default charset's name stands in,
                            // and it only matters that this name is not "gzip".
                            String charset = conn.getContentEncoding();


                            if (charset == null) {
                                charset =
                                        Charset.defaultCharset().displayName();
                            }
                            BufferedInputStream reader;
                            if (charset != null && charset.equalsIgnoreCase("gzip")) {
                                reader = new BufferedInputStream(new GZIPInputStream(conn.getInputStream()));
                            } else {
                                reader = new BufferedInputStream(conn.getInputStream());
                            }
                            // An empty reason phrase becomes OK, because the platform's response
                            // type requires a non-empty phrase.
                            String msg = conn.getResponseMessage();
                            if (TextUtils.isEmpty(msg)) {
                                msg = "OK";
                            }

                            // The server's status code is passed on, and its multi-valued headers
                            // are joined with commas by convertResponseHeaders.
                            return new Response(contentType, "UTF-8", conn.getResponseCode(),
                                    msg, convertResponseHeaders(conn.getHeaderFields()), reader);
                        }
                        isFirstRequest = false;
                        return null;
                    } catch (MalformedURLException e) {
                        // Any failure in the fetch falls back to letting the web view load the URL
                        // itself.
                        MXLog.e("mx_app_warning",e);
                        return null;
                    } catch (IOException e) {
                        MXLog.e("mx_app_warning",e);
                        return null;
                    }
                }
                // For remapped, content: or special asset URIs, the whitelist is checked first;
                // the URI is then opened through the resource API with its own MIME type.
                if (!pluginManager.shouldAllowRequest(originUrl)) {
                    MXLog.w(TAG, "URL blocked by whitelist: " + originUrl);
                    return new Response("text/plain", "UTF-8", null);
                }
                CordovaResourceApi.OpenForReadResult result = resourceApi.openForRead(remappedUri, true);
                isFirstRequest = false;
                return new Response(result.mimeType, "UTF-8", result.inputStream);
            }

            //local url
            InputStream inputStream = null;
            if (remappedUri.getScheme().equalsIgnoreCase("http")
                    || remappedUri.getScheme().equalsIgnoreCase("https")) { //https请求支持

                try {
                    long t = System.currentTimeMillis();
                    final URL url = new URL(remappedUri.toString());
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(3000);
                    inputStream = conn.getInputStream();
                    HttpLog.logUrlCResponse("MxLocalResources", conn, HttpLogger.elapsedMillis(t));
                } catch (Exception e) {
                    MXLog.e("mx_app_warning",e);
                }
                // Same fetch as in the string overload, but timed and logged.
                return new Response("application/javascript", "UTF8", inputStream);
            } else {
                String filePath = null;
                if (remappedUri.toString().startsWith("file://")) {
                    filePath = remappedUri.toString().replace("file://", "");
                }
                String cameraPath = MXKit.getInstance().getKitConfiguration().getCacheRoot()
                        + File.separator + "CameraCache";
                if (filePath != null && filePath.startsWith(cameraPath)) {
                    inputStream = FileUtils2.openInputStream(filePath);
                } else {
                    inputStream = view.getContext().getContentResolver().openInputStream(remappedUri);
                }
                return new Response("application/javascript", "UTF8", inputStream);

            }
        } catch (IOException e) {
            if (!(e instanceof FileNotFoundException)) {
                MXLog.e(TAG, "Error occurred while loading a file (returning a 404).", e);
            }
            return new Response("text/plain", "UTF-8", null);
        }
    }

    /** Map 2 WebResourceResponse response headers */
    private Map<String, String> convertResponseHeaders(Map<String, List<String>> headers) {
        // Joins each header's values with commas, in list order. For example, Set-Cookie with
        // values a=1 and b=2 becomes "a=1,b=2".
        Map<String, String> responseHeaders = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            StringBuffer oneheader = new StringBuffer();
            for (String val : entry.getValue()){
                oneheader.append(val);
                oneheader.append(",");
            }
            responseHeaders.put(entry.getKey(), oneheader.toString().substring(0, oneheader.length()-1));
        }
        return responseHeaders;
    }

    /**
     * 注入请求自定义header.
     *
     * @param connection HttpURLConnection
     * @param headers Map<String, String>
     */
    private void injectHeaders(HttpURLConnection connection, Map<String, String> headers) {

        if (connection == null || headers == null || headers.size() == 0)
            return;

        for (String key : headers.keySet()) {
            // The request properties reflect every value set so far, so an existing key is never
            // overwritten. When this is called twice, the first map wins on shared keys.
            if (!connection.getRequestProperties().containsKey(key)) {
                connection.setRequestProperty(key, headers.get(key));
            }
        }
    }

    /**
     * 注入请求自定义Cookie.
     *
     * @param url String
     * @param headers HashMap<String, String>
     */
    private void injectCookie(String url, HashMap<String, String> headers) {

        if (engine.getCookieManager() == null || headers == null || headers.size() == 0)
            return;

        for (String key : headers.keySet()) {
            // Each entry becomes a cookie named by the header key, so an entry token→abc sets
            // "token=abc" for this URL.
            engine.getCookieManager().setCookie(url, key + "=" + headers.get(key));
        }

    }

    private synchronized void handleProxy() {
        if(!MXKit.getInstance().getKitConfiguration().isVpnEnable(ContextProvider.getContext())){
            return;
        }
        final int localPort = MXPreferenceEngine.getInstance(cordova.getActivity()).getTunnelHttpPort();
        ProxyHelper.setProxy(cordova.getActivity(), engine.getView(), "127.0.0.1", localPort);
    }

    /**
     * 拦截url跳载：注入cookie，处理代理，第三方应用scheme及服务器地址的加载.
     *
     * @param mContext 请求Url地址的WebView的Context
     * @param urlString 跳转的url
     * @return true表示已处理该url
     */
    public boolean shouldOverrideUrlLoading(Context mContext, String urlString) {
        //注入cookie
        injectCookie(urlString, MXKit.getInstance().getCustomHeaders(urlString));

        //proxy handler
        handleProxy();

        // 通知其他应用打开uri协议
        if (isInSchemeUrlList(mContext, urlString)) {
            // A URL matching the scheme whitelist is always consumed here. The user is asked
            // before it opens in another app, and nothing is shown when no activity can handle it.
            final Context context = mContext;

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            // Only activities that accept browsable VIEW intents are considered.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfo != null && !resolveInfo.isEmpty()) {
                // The confirm button starts the activity and shows a toast if that fails; the
                // other button does nothing.
                WBSysUtils.showSystemDialog(context, context.getString(R.string.mx_system_tip),
                        String.format(context.getString(R.string.mx_start_third_app), context.getString(R.string.mx_app_name)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    WBSysUtils.toast(context, context.getString(R.string.mx_start_third_app_not_found), Toast.LENGTH_SHORT);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, false);
            }
            return true;
        }

        // Otherwise the Cordova client decides first. If it declines and the page is not flagged
        // as the server's, a URL starting with the configured server host is loaded by the engine
        // and the flag is set. From then on, server links take the normal client path.
        boolean ret = client.onNavigationAttempt(urlString);
        if (!ret && !mxEngine.isMXURL()) {
            final String ecHostUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
            if (urlString.startsWith(ecHostUrl)) {
                engine.loadUrl(urlString, true);
                mxEngine.setMXURL(true);
                return true;
            }
        }
        return ret;
    }

    /**
     * 判断url是否在白名单内
     * @param url
     * @return true:在白名单内 false：不在白名单内
     */
    public static boolean isInSchemeUrlList(Context mContext, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        //移动办公应用自定义白名单处理
        String[] whiteList = mContext.getResources().getStringArray(R.array.mx_third_app_scheme_url);
        // Plain prefix match against a string-array resource, so an entry made of a scheme and its
        // colon matches every URL with that scheme.
        for (int i = 0; i < whiteList.length; i++) {
            if (url.startsWith(whiteList[i])) {
                return true;
            }
        }
        return false;

    }


    private static boolean needsKitKatContentUrlFix(Uri uri) {
        // content: URIs are served through the resource API rather than left to the web view.
        return "content".equals(uri.getScheme());
    }

    private static boolean needsSpecialsInAssetUrlFix(Uri uri) {
        if (CordovaResourceApi.getUriType(uri) != CordovaResourceApi.URI_TYPE_ASSET) return false;

        // A query or fragment on an asset URL makes the resource API open it instead of the web
        // view.
        if (uri.getQuery() != null || uri.getFragment() != null) return true;
        uri.toString().contains("%");
        return false;
    }

}
