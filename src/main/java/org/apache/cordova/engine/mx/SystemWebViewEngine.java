/*
 * Adapts one SystemWebView to the Cordova engine contract, with host-dependent request headers
 * added to page loads. The constructors only attach the view and a cookie manager. init must then
 * run once: it stores the Cordova collaborators, configures WebSettings, adds two bridge modes to
 * the native-to-JS queue and exposes the bridge to page script. loadUrl resolves relative and
 * mxResource URLs and compares the target host with the configured server host. A match goes
 * through loadMXUrl, which adds authorization, network, domain and encrypted-IP headers; other
 * hosts get only custom and third-party headers. goBack checks history and page listeners before
 * moving back, and destroy tears down the view and the configuration receiver.
 */
package org.apache.cordova.engine.mx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.WebHelper;
import com.welbefen.kit.plugin.web.common.MXCommon;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.LOG;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;

import unnamed.CryptoUtil;

/**
 * Deprecation warnings are suppressed for calls such as setSavePassword and setSaveFormData, which
 * are deprecated WebSettings methods.
 */
@SuppressWarnings("deprecation")
public class SystemWebViewEngine implements CordovaWebViewEngine, MXWebViewEngine {
    public static final String TAG = "SystemWebViewEngine";

    /**
     * The single view that every engine method delegates to, fixed at construction.
     */
    protected final SystemWebView webView;
    protected final SystemCookieManager cookieManager;
    /**
     * Null until init runs; init treats a non-null value as a sign of an earlier init and throws.
     */
    protected CordovaInterface cordova;
    protected CordovaWebView parentWebView;
    protected PluginManager pluginManager;
    protected CordovaBridge bridge;
    protected CordovaWebViewEngine.Client client;
    /**
     * Package-visible flag written by setBackKeyEnable, true by default.
     */
    boolean backKeyEnable = true;
    protected CordovaResourceApi resourceApi;
    /**
     * Set to true by loadMXUrl and back to false when loadUrl targets another host; an empty URL
     * or the setter are the only other paths, and the empty URL leaves it unchanged.
     */
    private boolean isMXURL = false;
    /**
     * Only read and written through isFierstUrl and setFierstUrl.
     */
    private boolean isFierstUrl = false;

    /**
     * Created at most once by initWebViewSettings and unregistered in destroy.
     */
    private BroadcastReceiver receiver;

    public SystemWebViewEngine(Context context, CordovaPreferences preferences) {
        this(new SystemWebView(context), preferences);
    }

    /**
     * Stored by init and handed to the bridge and the bridge modes it registers.
     */
    protected NativeToJsMessageQueue nativeToJsMessageQueue;

    /**
     * May be null after construction; init then takes it from the parent CordovaWebView before
     * initWebViewSettings reads it.
     */
    protected CordovaPreferences preferences;

    @TargetApi(11)
    private void dealJavascriptLeak() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Runs only when the cross-domain preference is on, after initWebViewSettings has set both
     * file-URL permissions to false, so these true values win. It also calls the view's own
     * enablecrossdomain41.
     */
    private void enableCrossDomain(WebSettings settings) {
        webView.enablecrossdomain41();

        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
    }


    @TargetApi(19)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            LOG.d(TAG, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
            e.printStackTrace();
        }
    }

    public SystemWebViewEngine(SystemWebView webView) {
        this(webView, null);
    }

    /**
     * preferences may be null here; init fills it from the parent view.
     */
    public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        this.preferences = preferences;
        this.webView = webView;
        this.cookieManager = new SystemCookieManager(webView);
    }

    /**
     * Page JavaScript reaches the CordovaBridge through the object registered under
     * _cordovaNative.
     */
    private static void exposeJsInterface(WebView webView, CordovaBridge bridge) {
        SystemExposedJsApi exposedJsApi = new SystemExposedJsApi(bridge);
        webView.addJavascriptInterface(exposedJsApi, "_cordovaNative");
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebViewSettings() {
        this.webView.setInitialScale(0);
        this.webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = this.webView.getSettings();
        settings.setAllowFileAccess(true);
        // Network images start blocked, and this class does not reset the setting.
        settings.setBlockNetworkImage(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        boolean crossDomain = MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isCrossDomainEnable();

        if (crossDomain) {
            enableCrossDomain(settings);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Only probes for the legacy setNavDump method and logs the outcome
        try {
            Class<?>[] booleanType = {Boolean.TYPE};
            WebSettings.class.getMethod("setNavDump", booleanType);
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("CordovaWebView")
                    .append(" is running on device made by: ")
                    .append(Build.MANUFACTURER);
            LOG.d(TAG, strBuilder.toString());
        } catch (NoSuchMethodException e) {
            LOG.d(TAG,
                    "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            LOG.d(TAG, "Doing the NavDump failed with bad arguments");
        }

        settings.setSaveFormData(false);//数据保存禁止
        settings.setSavePassword(false);

        settings.setMediaPlaybackRequiresUserGesture(false);

        // getDir returns the app's private "database" directory, creating it if needed. The same
        // path is used for the database, geolocation and the WebManager cache path.
        String databasePath = this.webView.getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();

        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);

        ApplicationInfo applicationInfo = this.webView.getContext().getApplicationContext().getApplicationInfo();
        // Remote debugging turns on if either the stored preference allows it or the app is built
        // with the debuggable manifest flag.
        if (MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebContentDebugEnable() || ((applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {

            enableRemoteDebugging();


        }
        settings.setGeolocationDatabasePath(databasePath);

        settings.setDomStorageEnabled(true);
        // Enable built-in geolocation
        settings.setGeolocationEnabled(true);

        MXUIEngine.getInstance().getWebManager().setWebViewCacheDatabasePath(databasePath);


        // This check and the one below are complementary, so exactly one cache mode is set. With
        // the cache preference on, the cache is cleared and LOAD_NO_CACHE is used; with it off,
        // LOAD_DEFAULT is used.
        if (MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebviewCacheEnable()) {
            this.webView.clearCache(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        //设置此属性，可任意比例缩放。
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        if (!MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext()).isWebviewCacheEnable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // OverrideUserAgent replaces the whole string and skips both appends. Otherwise
        // AppendUserAgent and then the kit agent are appended. For example, a default of "UA", an
        // append value "X" and a kit agent "K" give "UA X K".
        String userAgent = settings.getUserAgentString();
        String overrideUserAgent = preferences.getString("OverrideUserAgent", null);
        if (overrideUserAgent != null) {
            settings.setUserAgentString(overrideUserAgent);
        } else {
            String appendUserAgent = preferences.getString("AppendUserAgent", null);
            if (appendUserAgent != null) {
                settings.setUserAgentString(userAgent + " " + appendUserAgent);
            }
            String useragent = MXKit.getInstance().getUseragent();
            if (!TextUtils.isEmpty(useragent)) {
                // Rereads the current string so the kit agent lands after any AppendUserAgent
                // value.
                settings.setUserAgentString(settings.getUserAgentString() + " " + useragent);
            }
        }


        /** 监听设置更改系统语言*/

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        try {

            // The null check keeps one receiver per engine, which destroy later unregisters.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        settings.getUserAgentString();
                    }
                };
                this.webView.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
            }
        } catch (Exception e) {
            // If registration throws, the method returns here, so the text zoom and interface
            // removal below do not run.
            return;
        }


        // The stored zoom level for the current user is a string parsed as an int; a non-numeric
        // value makes Integer.parseInt throw out of init.
        setTextZoom(Integer.parseInt(MXPreferenceEngine.getInstance(this.webView.getContext()).getWebZoomLevel(MXCacheManager.getInstance().getCurrentUser())));
        dealJavascriptLeak();
    }

    /**
     * Builds extra request headers for URLs on the configured server host and loads the URL with
     * them. The identity headers are added only when a user, a token and a current identity are
     * all present.
     */
    private void loadMXUrl(String url) {
        isMXURL = true;
        Map<String, String> extraHeaders = new HashMap<>();
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        UserToken userToken = MXPreferenceEngine.getInstance(webView.getContext()).getUserToken();
        // Stays 0 when no user, token or identity is available, and is still passed to both header
        // lookups below.
        int network_id = 0;
        if (currentUser != null && userToken != null && currentUser.getCurrentIdentity() != null) {

            // The Bearer header is sent only for a non-null, non-empty access token.
            if (userToken.getAccess_token() != null && !"".equals(userToken.getAccess_token()))
                extraHeaders.put("AUTHORIZATION", "Bearer " + userToken.getAccess_token());
            network_id = Integer.valueOf(currentUser.getCurrentIdentity().getNetwork_id());
            extraHeaders.put("NETWORK-ID", String.valueOf(network_id));
            extraHeaders.put("Content-Type", "application/x-www-form-urlencoded");
            int domainId = MXKit.getInstance().getCurrentDomainId(this.webView.getContext());
            // DOMAIN-ID is sent only for a positive domain id.
            if (domainId > 0) {

                extraHeaders.put("DOMAIN-ID", String.valueOf(domainId));
            }

            /** 添加加密后的真实IP 数据*/
            String realIpAddress = MXCacheManager.getInstance().getCachedRealIpAddress();
            if (!TextUtils.isEmpty(realIpAddress)) {
                // The fresh nonce is both the input to encryption and the value sent in
                // MX-ENCRYPTED-NONCE, so each request carries the nonce that goes with its
                // MX-REAL-IP.
                String encryptedNonce = CryptoUtil.generateNonce();
                extraHeaders.put("MX-REAL-IP", CryptoUtil.encrypt(encryptedNonce, realIpAddress));
                extraHeaders.put("MX-ENCRYPTED-NONCE", encryptedNonce); //加密串
            }
        }


        // Third-network headers are merged after custom headers, so they win on a shared key. The
        // loop below then overwrites matching keys already in extraHeaders; for example, a custom
        // "NETWORK-ID" replaces the value set above.
        Map<String, String> headers = new HashMap<String, String>();
        headers.putAll(MXKit.getInstance().getCustomHeaders(url));
        headers.putAll(MXKit.getInstance().getThirdNetworkHeaders(network_id, url));

        if (headers.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue();
                MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] <INJECT> MXUrl is true, tunnel disabled: key {} and value {}", key, value);
                extraHeaders.put(key, value);
            }
        }

        // With the VPN on and a user present, Tunnel-Use carries the login name. Third-party
        // headers go straight into the request only for https URLs with a non-empty map; in every
        // other case the map, possibly null or empty, is passed to setProxyHeaders instead.
        if (MXKit.getInstance().getKitConfiguration().isVpnEnable(cordova.getActivity()) && currentUser != null) {
            extraHeaders.put("Tunnel-Use", currentUser.getLogin_name());
            //扩展vpn网关头

            HashMap<String, String> map = MXKit.getInstance().getThirdHeaders(network_id, url);
            if (url.startsWith("https") && map != null && map.size() > 0) {
                Set<Map.Entry<String, String>> set = map.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    extraHeaders.put(entry.getKey(), entry.getValue());
                }
            } else {
                MXKit.getInstance().setProxyHeaders(map);
            }
            MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] <INJECT> MXUrl is true, tunnel enabled: use setProxyHeaders");
        }
        this.webView.loadUrl(url, extraHeaders);
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return this.webView.canGoForward();
    }

    @Override
    public void clearCache() {
        this.webView.clearCache(true);
    }

    @Override
    public void clearHistory() {
        this.webView.clearHistory();
    }

    @Override
    public void destroy() {
        webView.chromeClient.destroyLastDialog();
        if (webView.getSettings().getBuiltInZoomControls()) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebHelper.destroyWebView(webView);
                }
            }, 3000);
        } else {
            WebHelper.destroyWebView(webView);
        }

        if (receiver != null) {
            try {
                this.webView.getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                LOG.e(TAG, "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        this.webView.evaluateJavascript(js, callback);
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return cookieManager;
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public int getTextZoom() {
        return this.webView.getSettings().getTextZoom();
    }

    @Override
    public String getUrl() {
        return this.webView.getUrl();
    }


    @Override
    public View getView() {
        return this.webView;
    }

    @Override
    public boolean goBack() {
        // Proceeds only when the activity has a parent activity or its hasFocus field is true.
        if (((MXWebActivity) webView.getContext()).getParent() != null || ((MXWebActivity) webView.getContext()).hasFocus) {


            if (webView.canGoBack()) {

                WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                int currentIndex = webBackForwardList.getCurrentIndex();
                // canGoBack guarantees a current index of at least 1, so currentIndex - 1 is a
                // valid entry.
                WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(currentIndex - 1);
                String backUrl = historyItem.getUrl();
                WebHistoryItem currentHistoryItem = webBackForwardList.getItemAtIndex(currentIndex);
                String currentUrl = currentHistoryItem.getUrl();
                // If the current URL's mxBackClose value is true, the window is closed through the
                // listener registered under the activity's hashCode instead of going back.
                Boolean needPageClose = WebManager.getWebViewUrlValue(currentUrl, "mxBackClose");

                if (needPageClose != null && needPageClose) {
                    MXUIEngine.getInstance().getWebManager().getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode())).closeWindow();
                    return false;
                }

                // The activity-specific listener is only told of the target URL and does not stop
                // navigation. The global page listener, when set, takes over completely and the
                // view stays on its page.
                WebManager.WebViewPageEventListener activityPageEventListener = MXUIEngine.getInstance().getWebManager().getWebViewPageEventListenerList(String.valueOf(cordova.getActivity().hashCode()));
                if (activityPageEventListener != null) {
                    activityPageEventListener.onGoBack(backUrl);
                }
                WebManager.WebViewPageEventListener pageEventListener = MXUIEngine.getInstance().getWebManager().getPageEventListener();
                if (pageEventListener != null) {
                    pageEventListener.onGoBack(backUrl);
                    return false;
                } else {
                    this.webView.goBack();
                    return true;
                }
            } else {
                return false;
            }
        } else {
            MXLog.e("mxdebug", "[goBack] hasFocus hasFocus!!!!!!!!!!");
            return false;
        }

    }


    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        if (this.preferences == null) {
            this.preferences = parentWebView.getPreferences();
        }
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.client = client;
        this.resourceApi = resourceApi;
        this.pluginManager = pluginManager;
        this.nativeToJsMessageQueue = nativeToJsMessageQueue;
        webView.init(this, cordova);

        initWebViewSettings();
        // The online-events mode toggles the view's network-available state and ignores any
        // Throwable from it; the delegate runs work on the activity's UI thread.
        nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode.OnlineEventsBridgeModeDelegate() {
            @Override
            public void setNetworkAvailable(boolean value) {
                if (webView != null) {
                    try {
                        webView.setNetworkAvailable(value);
                    } catch (Throwable e) {
                        // ignored
                    }
                }
            }

            @Override
            public void runOnUiThread(Runnable r) {
                cordova.getActivity().runOnUiThread(r);
            }
        }));
        nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(this, cordova));
        bridge = new CordovaBridge(pluginManager, nativeToJsMessageQueue);
        exposeJsInterface(webView, bridge);
    }

    public boolean isFierstUrl() {
        return isFierstUrl;
    }

    public boolean isMXURL() {
        return isMXURL;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationHistory) {
        String MxHost = "";
        String URLHost = "";
        if (TextUtils.isEmpty(url)) {
            this.webView.loadUrl(url);
            return;
        }
        // A leading "/" is joined to the configured server host; for a host value S, "/p" becomes
        // S + "/p". An mxResource URL is converted by MXCommon.
        if (url.startsWith("/")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        } else if (url.startsWith("mxResource")) {
            url = MXCommon.convertLocalNativeUrl(url);
        }
        String appHost = MXKit.getInstance().getKitConfiguration().getServerHost();

        try {
            // A parse failure leaves the host as "", and getHost may return null. Either way the
            // host-equality check below fails and the URL takes the non-server path.
            MxHost = new URI(appHost).getHost();
        } catch (URISyntaxException e) {
            MXLog.log("web", "[SystemWebViewEngine][loadUrl] parse app host e {} ", e);
        }

        try {
            URLHost = new URI(url).getHost();
        } catch (URISyntaxException e) {
            MXLog.log("web", "[SystemWebViewEngine][loadUrl] parse target url e {} ", e);
        }

        // Exact, case-sensitive host equality: scheme, port and path are not compared.
        if (!TextUtils.isEmpty(MxHost) && MxHost.equals(URLHost)) {

            loadMXUrl(url);
        } else {
            isMXURL = false;
            MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] isMXURL== false url: {} ", url);

            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
            // Without a user or current identity the URL loads with no extra headers.
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                this.webView.loadUrl(url);
                return;
            }
            int network_id = Integer.valueOf(currentUser.getCurrentIdentity().getNetwork_id());

            HashMap<String, String> customHeaders = new HashMap<>();
            customHeaders.putAll(MXKit.getInstance().getCustomHeaders(url));
            customHeaders.putAll(MXKit.getInstance().getThirdNetworkHeaders(network_id, url));
            // With the VPN on, third-party headers go to setProxyHeaders and, when non-empty, also
            // into the request headers. Unlike loadMXUrl, this happens whatever the URL's scheme.
            if (MXKit.getInstance().getKitConfiguration().isVpnEnable(cordova.getActivity())) {

                HashMap<String, String> thirdHeaders = MXKit.getInstance().getThirdHeaders(network_id, url);
                MXKit.getInstance().setProxyHeaders(thirdHeaders);
                MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] <INJECT> MXUrl is false, tunnel enabled: use setProxyHeaders");

                if (thirdHeaders != null && !thirdHeaders.isEmpty()) {
                    MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] thirdHeaders {}", thirdHeaders);
                    customHeaders.putAll(thirdHeaders);
                }
                if (!customHeaders.isEmpty()) {
                    this.webView.loadUrl(url, customHeaders);
                } else {
                    this.webView.loadUrl(url);
                }
            } else if (!customHeaders.isEmpty()) {
                MXLog.log("mxdebug", "[SystemWebViewEngine][loadUrl] customHeaders {}", customHeaders);
                this.webView.loadUrl(url, customHeaders);
            } else {
                this.webView.loadUrl(url);
            }
        }
    }

    @Override
    public void reload() {
        this.webView.reload();
    }

    public void setFierstUrl(boolean fierstUrl) {
        isFierstUrl = fierstUrl;
    }

    public void setMXURL(boolean MXURL) {
        isMXURL = MXURL;
    }

    @Override
    public void setPaused(boolean value) {
        if (value) {
            webView.onPause();
            webView.pauseTimers();
        } else {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void setBackKeyEnable(boolean enable) {
        this.backKeyEnable = enable;
    }

    @Override
    public void setTextZoom(int textZoom) {
        this.webView.getSettings().setTextZoom(textZoom);
    }

    @Override
    public void setZoom() {
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }
}
