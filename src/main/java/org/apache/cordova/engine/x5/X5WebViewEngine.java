/*
 * Adapts an SDK WebView (X5WebView) to Cordova's CordovaWebViewEngine contract. init stores the
 * Cordova host objects, configures the view settings, adds two bridge modes to the native-to-JS
 * queue and exposes a CordovaBridge to page script. loadUrl first resolves relative and mxResource
 * paths. URLs under the configured server host, or under the same host reached by another scheme,
 * go through loadMXUrl with token, network, domain and custom headers. Other URLs get only custom
 * and VPN tunnel headers. isMXURL records which of these two paths the latest load took. init
 * throws if called twice, and loads read the cordova field it sets; destroy tears down the view
 * and unregisters the configuration receiver.
 */
package org.apache.cordova.engine.x5;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.WebHelper;
import com.welbefen.kit.plugin.web.common.MXCommon;
import com.welbefen.kit.utils.logutils.MXLog;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.mx.MXWebViewEngine;

@SuppressWarnings("deprecation")
public class X5WebViewEngine implements CordovaWebViewEngine, MXWebViewEngine {

	public static final String TAG = "X5WebViewEngine";

	/**
	 * The wrapped view; the constructor also binds the cookie manager to it.
	 */
	protected final X5WebView webView;
	protected CordovaPreferences preferences;
	protected CordovaWebViewEngine.Client client;
	boolean backKeyEnable = true;
	protected CordovaWebView parentWebView;
	protected CordovaInterface cordova;

	// Facilitates easy communication between Java and JS.
	protected CordovaBridge bridge;

	protected final X5CookieManager cookieManager;
	protected PluginManager pluginManager;
	protected CordovaResourceApi resourceApi;
	protected NativeToJsMessageQueue nativeToJsMessageQueue;
	/**
	 * Set true by loadMXUrl and false by the plain path in loadUrl; setMXURL can also overwrite
	 * it.
	 */
	private boolean isMXURL = false;
	private boolean isFierstUrl = false;
	/**
	 * Created lazily in initWebViewSettings and unregistered in destroy; the null check there
	 * keeps one registration per engine.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Preferences may be null here; init then takes them from the parent CordovaWebView.
	 */
	public X5WebViewEngine(Context context, CordovaPreferences preferences) {
		this(new X5WebView(context), preferences);
	}

	public X5WebViewEngine(X5WebView webView) {
		this(webView, null);
	}

	public X5WebViewEngine(X5WebView webView, CordovaPreferences preferences) {
		this.preferences = preferences;
		this.webView = webView;
		cookieManager = new X5CookieManager(webView);
	}

	@TargetApi(11)
	private void dealJavascriptLeak() {
		// Removes any JS interfaces registered under these three names, so page script cannot
		// reach objects bound to them; it runs as the last step of initWebViewSettings.
		this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
		this.webView.removeJavascriptInterface("accessibility");
		this.webView.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * Lets file-URL pages read other file URLs and content from any origin, in addition to calling
	 * the view's own cross-domain switch.
	 */
	private void enableCrossDomain(WebSettings settings) {
		this.webView.enablecrossdomain41();
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
	}

	@TargetApi(19)
	private void enableRemoteDebugging() {
		// Only IllegalArgumentException is caught; any other exception propagates into
		// initWebViewSettings.
		try {
			WebView.setWebContentsDebuggingEnabled(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cordova's JS side looks for the native bridge under the name _cordovaNative, so the name
	 * must not change.
	 */
	private static void exposeJsInterface(WebView webView,
			CordovaBridge bridge) {
		webView.addJavascriptInterface(new X5ExposedJsApi(bridge),
				"_cordovaNative");
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initWebViewSettings() {
		this.webView.setInitialScale(0);
		this.webView.setVerticalScrollBarEnabled(false);
		final WebSettings settings = this.webView.getSettings();
		// File access starts off and is turned back on only by enableCrossDomain.
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		MXPreferenceEngine engine = MXPreferenceEngine.getInstance(cordova
				.getActivity().getBaseContext());
		if (engine.isCrossDomainEnable())
			enableCrossDomain(settings);

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		try {
			// Only probes whether setNavDump exists; it is never invoked.
			WebSettings.class.getMethod("setNavDump",
					new Class[] { Boolean.TYPE });
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		}

		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		// Forces universal access to match the cross-domain preference, whatever the earlier calls
		// set.
		settings.setAllowUniversalAccessFromFileURLs(engine.isCrossDomainEnable());
		settings.setMediaPlaybackRequiresUserGesture(false);

		// One private "database" directory serves the database, geolocation store and app cache,
		// and is also handed to the kit's web manager.
		String databasePath = this.webView.getContext()
				.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(databasePath);

		ApplicationInfo applicationInfo = this.webView.getContext()
				.getApplicationContext().getApplicationInfo();
		// Remote debugging is on when the preference asks for it or the ApplicationInfo debuggable
		// flag bit (0x2) is set.
		if ((MXPreferenceEngine.getInstance(cordova.getActivity()
				.getBaseContext()).isWebContentDebugEnable())
				|| ((applicationInfo.flags & 0x2) != 0)) {
			enableRemoteDebugging();
		}

		settings.setGeolocationDatabasePath(databasePath);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		// 5242880 bytes is 5 * 1024 * 1024, that is 5 MiB.
		settings.setAppCacheMaxSize(5242880L);
		settings.setAppCachePath(databasePath);
		MXUIEngine.getInstance().getWebManager()
				.setWebViewCacheDatabasePath(databasePath);

		// When isWebviewCacheEnable returns false the app cache stays on; when it returns true the
		// cache is cleared, the app cache is turned off and every load bypasses the cache.
		if (!MXPreferenceEngine.getInstance(cordova.getActivity().getBaseContext())
				.isWebviewCacheEnable()) {
			settings.setAppCacheEnabled(true);
		} else {
			this.webView.clearCache(true);
			settings.setAppCacheEnabled(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Cross-domain access is applied again on the no-cache branch.
			if (engine.isCrossDomainEnable())
				enableCrossDomain(settings);
		}
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// OverrideUserAgent replaces the whole string and skips the kit agent. Otherwise the
		// AppendUserAgent value and then the kit agent are each added after a space: default "D",
		// append "A", kit "K" gives "D A K".
		String defaultUserAgent = settings.getUserAgentString();
		String customUserAgent = this.preferences.getString("OverrideUserAgent", null);
		if (customUserAgent != null) {
			settings.setUserAgentString(customUserAgent);
		} else {
			customUserAgent = this.preferences.getString("AppendUserAgent", null);
			if (customUserAgent != null) {
				settings.setUserAgentString(defaultUserAgent + " " + customUserAgent);
			}
			String kitUserAgent = MXKit.getInstance().getUseragent();
			if (TextUtils.isEmpty(kitUserAgent) == false) {
				settings.setUserAgentString(settings.getUserAgentString() + " "
						+ kitUserAgent);
			}
		}

		// The receiver is registered for configuration-change broadcasts only.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		try {
			if (receiver == null) {
				receiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						settings.getUserAgentString();
					}
				};
				webView.getContext().registerReceiver(receiver, filter, 2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The stored zoom level for the current user is a percentage string; a non-numeric value
		// makes parseInt throw NumberFormatException.
		String zoomLevel = MXPreferenceEngine.getInstance(webView.getContext())
				.getWebZoomLevel(
						MXCacheManager.getInstance().getCurrentUser());

		setTextZoom(Integer.parseInt(zoomLevel));
		dealJavascriptLeak();

	}

	/**
	 * If the account, token or identity is missing, no auth, network or domain headers are set and
	 * netWorkId stays 0. Otherwise a Bearer token is sent only when the token is non-empty, and
	 * DOMAIN-ID only when the id is positive.
	 */
	private void loadMXUrl(String url) {
		isMXURL = true;
		Map<String, String> headers = new HashMap<String, String>();
		int netWorkId = 0;
		UserAccount userAccount = MXCacheManager.getInstance()
				.getCurrentUser();
		UserToken userToken = MXPreferenceEngine.getInstance(
				webView.getContext()).getUserToken();
		if (userAccount == null || userToken == null
				|| userAccount.getCurrentIdentity() == null) {

		} else {
			if (userToken.getAccess_token() != null
					&& !"".equals(userToken.getAccess_token())) {
				headers.put("AUTHORIZATION",
						"Bearer " + userToken.getAccess_token());
			}
			netWorkId = userAccount.getCurrentIdentity().getNetwork_id();
			headers.put("NETWORK-ID", String.valueOf(netWorkId));

			headers.put("Content-Type",
					"application/x-www-form-urlencoded");

			int domain_id = MXKit.getInstance().getCurrentDomainId(
					webView.getContext());
			if (domain_id > 0) {
				headers.put("DOMAIN-ID", String.valueOf(domain_id));
			}
		}

		HashMap<String, String> customHeaders = MXKit.getInstance()
				.getCustomHeaders(url);
		// Custom headers are copied after the built-in ones, so a custom header with the same key
		// replaces it.
		if (customHeaders != null && customHeaders.size() > 0) {
			Iterator<?> iter = customHeaders.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				headers.put(key, val);
			}
		}

		boolean vpnEnable = MXKit.getInstance().getKitConfiguration()
				.isVpnEnable(cordova.getActivity());
		// This branch checks only the account, not its identity, so the proxy headers may be
		// requested with netWorkId 0.
		if (vpnEnable && userAccount != null) {
			// 走VPN代理流程 设置 Tunnel-Use login_name
			headers.put("Tunnel-Use", userAccount.getLogin_name());
			HashMap<String, String> proxyHeaders = MXKit.getInstance().getThirdHeaders(netWorkId,url);
			MXKit.getInstance().setProxyHeaders(proxyHeaders);
			MXLog.log("mxdebug",
					"[SystemWebViewEngine][loadUrl] MX URL== true setProxyHeader with url: {} ", url);
		}
		webView.loadUrl(url, headers);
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

	/**
	 * Destroys the WebView.
	 */
	@Override
	public void destroy() {
		webView.chromeClient.destroyLastDialog();

		// Built-in zoom controls are on only after setZoom; in that case destruction is posted to
		// run 3000 ms later, otherwise it happens at once.
		if (webView.getSettings().getBuiltInZoomControls() == true) {
			webView.postDelayed(new Runnable() {

				@Override
				public void run() {
					WebHelper.destroyWebView(webView);
				}
			}, 3000); // delay 3秒后destroy
		} else {
			WebHelper.destroyWebView(this.webView);
		}

		// Unregistering runs immediately even when view destruction is deferred; a failure is
		// logged, not thrown.
		if (receiver != null) {
			try {
				this.webView.getContext().unregisterReceiver(receiver);
			} catch (Exception e) {
				Log.e(TAG,
						"Error unregistering configuration receiver: "
								+ e.getMessage(), e);
			}
		}

	}

	@Override
	public void evaluateJavascript(String js,
			final ValueCallback<String> callback) {
		// A null callback is passed straight to the view, so no wrapper is created.
		if (callback == null) {
			this.webView.evaluateJavascript(js, null);
			return;
		}

		// The SDK's ValueCallback is a different type from android.webkit's, so this wrapper
		// forwards each result to the Cordova callback.
		com.tencent.smtt.sdk.ValueCallback<String> _callback = new com.tencent.smtt.sdk.ValueCallback<String>() {

			@Override
			public void onReceiveValue(String value) {
				if (value instanceof String) {
					callback.onReceiveValue(value);
				}
			}
		};
		webView.evaluateJavascript(js, _callback);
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
		// Assumes the host context is an MXWebActivity; while that activity lacks focus, back
		// navigation is refused. True is returned only when the view actually navigated back.
		if (!((MXWebActivity) webView.getContext()).hasFocus) {
			MXLog.e("mxdebug", "[goBack] hasFocus hasFocus!!!!!!!!!!");
			return false;
		}
		if (this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void init(CordovaWebView parentWebView,
			CordovaInterface cordovaInterface,
			CordovaWebViewEngine.Client client, CordovaResourceApi resourceApi,
			PluginManager pluginManager,
			NativeToJsMessageQueue nativeToJsMessageQueue) {
		// cordova is set only here, so a second init throws IllegalStateException.
		if (this.cordova != null)
			throw new IllegalStateException();
		if (this.preferences == null)
			this.preferences = parentWebView.getPreferences();
		this.parentWebView = parentWebView;
		this.cordova = cordovaInterface;
		this.client = client;
		this.resourceApi = resourceApi;
		this.pluginManager = pluginManager;
		this.nativeToJsMessageQueue = nativeToJsMessageQueue;

		// The fields above must be set first, because initWebViewSettings reads cordova and
		// preferences.
		webView.init(this, cordovaInterface);
		initWebViewSettings();

		// We notify the CordovaNetworkManager when we detect a change in
		// connectivity.
		nativeToJsMessageQueue
				.addBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode(
						new NativeToJsMessageQueue.OnlineEventsBridgeMode.OnlineEventsBridgeModeDelegate() {
							@Override
							public void setNetworkAvailable(
									boolean value) {
								if (webView != null) {
									try {
										webView.setNetworkAvailable(value);
									} catch (Throwable ex) {
										// 低版本的WEBVIEW
									}
								}
							}

							@Override
							public void runOnUiThread(Runnable r) {
								cordova.getActivity().runOnUiThread(r);
							}
						}));
		// EvalBridgeMode sends queued messages through this engine's evaluateJavascript.
		nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(
				this, cordovaInterface));
		// The bridge is built after both modes are added, then exposed to page script.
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
	public void loadUrl(String url, boolean baseUrlResolved) {
		// Null or empty URLs go straight to the view without header handling.
		if (TextUtils.isEmpty(url)) {
			this.webView.loadUrl(url);
			return;
		}

		if (url.startsWith("/")) {
			url = MXKit.getInstance().getKitConfiguration().getServerHost()
					+ url;
		} else if (url.startsWith("mxResource")) { // mxResource开头的路径为特殊处理
			url = MXCommon.convertLocalNativeUrl(url);
		}

		String serverHost = MXKit.getInstance().getKitConfiguration()
				.getServerHost();
		if (!MXCommon.isUnderServerHost(url, serverHost)) {
			Uri uri = null;
			String scheme = "";
			try {
				Uri uriHost = Uri.parse(serverHost);
				uri = Uri.parse(url);
				if (!uri.getScheme().equals(uriHost.getScheme())) {
					scheme = uri.getScheme() + ":"
							+ uriHost.getSchemeSpecificPart();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String host = "";
			if (uri != null) {
				host = uri.getHost();
			}

			if (!TextUtils.isEmpty(scheme) && MXCommon.isUnderServerHost(url, scheme)) {
				loadMXUrl(url);
			} else {
				// Plain path: only custom headers and, with VPN on, the tunnel header are sent.
				isMXURL = false;
				HashMap<String, String> customHeaders = MXKit.getInstance()
						.getCustomHeaders(url);
				if (customHeaders == null) {
					customHeaders = new HashMap<String, String>();
				}

				if (customHeaders.size() > 0) {
					Iterator<?> iter = customHeaders.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = (String) entry.getKey();
						String val = (String) entry.getValue();
						customHeaders.put(key, val);
						MXLog.log("mxmessage",
								"[HrAuth][loadUrl]customHeaders.put key:{} value:{}",
								key, val);
					}
				}

				boolean vpnEnable = MXKit.getInstance().getKitConfiguration()
						.isVpnEnable(cordova.getActivity());
				UserAccount user = MXCacheManager.getInstance().getCurrentUser();
				// Unlike loadMXUrl, this branch also requires a current identity and takes the
				// network id from it.
				if (vpnEnable && user != null && user.getCurrentIdentity() != null) {
					// 走VPN代理流程 设置 Tunnel-Use login_name
					customHeaders.put("Tunnel-Use", user.getLogin_name());

					int domain_network_id = user.getCurrentIdentity().getNetwork_id();

					HashMap<String,String> proxyHeaders = MXKit.getInstance().getThirdHeaders(domain_network_id,url);
					MXKit.getInstance().setProxyHeaders(proxyHeaders);
					MXLog.log("mxdebug",
							"[X5WebViewEngine][loadUrl] MX URL == false setProxyHeader with url: {} ", url);

				}

				// The header overload is used only when at least one header was collected.
				if (!customHeaders.isEmpty()) {
					MXLog.log("mxmessage",
							"[HrAuth][loadUrl]customHeaders:{}",
							customHeaders);
					this.webView.loadUrl(url, customHeaders);
				} else {
					this.webView.loadUrl(url);
				}
			}
		} else {
			// URLs under the server host always take the authenticated path.
			loadMXUrl(url);
		}
	}

	@Override
	public void reload() {
		this.webView.reload();
	}

	public void setFierstUrl(boolean isFierstUrl) {
		this.isFierstUrl = isFierstUrl;
	}

	public void setMXURL(boolean isMXURL) {
		this.isMXURL = isMXURL;
	}

	@Override
	public void setPaused(boolean value) {
		// Pausing also stops the view's timers, and resuming restarts them.
		if (value) {
			this.webView.onPause();
			this.webView.pauseTimers();
		} else {
			this.webView.onResume();
			this.webView.resumeTimers();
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

	/**
	 * Enables pinch zoom without the on-screen controls; it also makes destroy defer view
	 * destruction.
	 */
	@Override
	public void setZoom() {
		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setDisplayZoomControls(false);
	}

	@Override
	public void stopLoading() {
		this.webView.stopLoading();
	}

}
