/*
 * Hosts a Cordova web view inside a native frame made of a title bar with four button slots and a
 * middle title, a footer toolbar, a watermark layer and share and font popups. The frame is
 * configured from intent extras, the app plugin config, URL query parameters and JavaScript bridge
 * callbacks. onCreate reads the intent, registers listeners on the shared WebManager (keyed by
 * this activity's hashCode string) and loads the url. Unless the page is a popup, it then builds
 * views and applies config, layout mask, zoom, watermark, custom header and translucent header, in
 * that order. Popup menu choices come back to ShareHandler as Message codes. With a translucent
 * header, the header colours follow the scroll offset.
 */
package com.welbefen.kit.plugin.web;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.contentObserver.RotationObserver;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.util.ScreenShotMessageData;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.web.model.MXCustomHeader;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.handler.HandleAppCenterData;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.AppConfigParser;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.ui.widget.MXSmallProgramHeader;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.mx.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.mx.MXWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatDatabase;
import unnamed.ColorUtils;
import unnamed.FontSizePopup;
import unnamed.LoadingDialog;
import unnamed.NetworkExitManager;
import unnamed.PreferenceHelper;
import unnamed.SharePopupWindow2;
import unnamed.StatusBarUtils;
import unnamed.UserService;

/**
 * Cordova Hybrid App
 */
public class MXWebActivity extends CordovaActivity {

	public static String MX_WEB_SELECT_USERS_COMPLETED = "select_user_completed";

	public static final String PRODUCT_ACTION             = "open_action";

	public static final String PRODUCT_ACTION_OPERATION_URL      = "operation_url";
	/**
	 * Launch type from MXKIT_WEB_LAUNCH_TYPE; getPluginAppHomeUrl and the home button only act
	 * when it equals "html5".
	 */
	private             String pluginType;
	/**
	 * Message id from notice_msg_id, 0 when absent; onPageFinished passes it to UrlAppLaunchHelper
	 * on every page load so that notice's read state is updated.
	 */
	private             int    noticeId;

	/**
	 * Shared WebManager from MXUIEngine; per-activity entries in it (current app id, UI listeners,
	 * back listener) are keyed by String.valueOf(hashCode()).
	 */
	protected WebManager webManager          = null;
	/** When true, MXCommon does not inject the cordova check script into loaded pages. */
	public    boolean    disableInjectCordova;
	protected String     appName;
	/**
	 * Set from MXKIT_WEB_PREVIEW in handleIntentData and reset to false in onStop.
	 */
	protected boolean    isPreviewFile;
	/**
	 * Forwarded to setupImmersionStatusBar when the title is hidden; onCreate and setContentView
	 * both force it to false.
	 */
	protected boolean    mIsAddStatusBarPlaceHolderView = true;
	/**
	 * Mirrors the latest value received by onWindowFocusChanged.
	 */
	public    boolean    hasFocus;
	/**
	 * From MXKIT_WEB_IS_POPUP; when true, setContentView installs the raw Cordova view, onCreate
	 * skips all view setup, and popupStyle=true is added to the url.
	 */
	protected boolean    isPopUpFlag         = false;
	/**
	 * Set by the app config or the enableZoom URL parameter; when it becomes true the engine's
	 * setZoom is called immediately.
	 */
	private   boolean    enableZoom          = false;
	/**
	 * Computed once in handleIntentData; when true the small program header replaces the title-bar
	 * more button, and the home button may appear.
	 */
	private   boolean    isShowSmallHeader   = false;

	private RelativeLayout webviewTitleLayout = null, webviewFooterLayout = null;
	private LinearLayout convertView, webviewContainer, webviewWaterCoverLayout;

	private RelativeLayout customHeader;
	private TextView       webviewTitle = null;
	private ImageButton title_right_more = null;
	private ImageButton returnButton = null;
	private ImageButton backButtonSmall = null;
	private ImageView   homeButton = null;
	/**
	 * Runtime back lock; besides the launch flag it can be switched on by the bridge's
	 * disableBackKey. onBackPressed and onKeyDown check it together with disableBackNavigation.
	 */
	private boolean     isBackKeyDisabled      = false;
	/**
	 * Launch-time lock from mxkit_web_disable_back; it also hides the left_1 slot in every header
	 * path and triggers applyDisableBackNavigation.
	 */
	private boolean     disableBackNavigation  = false;
	private Button      web_back               = null;
	private Button      web_forward            = null;
	private Button      web_refresh            = null;
	/**
	 * From disable_header; makes the more and back controls invisible and stops onCreate from
	 * applying the default header JSON.
	 */
	private boolean     disableHeader;
	/**
	 * From MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG; when true, the header view supplied by WebManager
	 * replaces the built-in title bar, and isHeaderColorWhite reads that view's background
	 * instead.
	 */
	private boolean     isNeedCustomTitle      = false;
	/**
	 * Three independent auto-rotate sources (app config, URL parameter, server setting);
	 * handleScreenOrientation allows sensor rotation when any one is true.
	 */
	private boolean     configAutoScreen       = false;
	private boolean     urlAutoScreen          = false;
	private boolean     settingAutoScreen      = false;
	/**
	 * Preference mx_web_show_header_return_btn; when true, initHeaderView shows the small back
	 * button that always finishes the activity.
	 */
	private boolean     isShowReturnBtn        = false;
	/**
	 * Header slots left_1, left_2, right_1, right_2. Each has an icon variant here and a text
	 * variant below, and handleButton shows at most one of the pair.
	 */
	private ImageButton imageButtonL1, imageButtonL2, imageButtonR1, imageButtonR2;
	private Button      buttonL1, buttonL2, buttonR1, buttonR2;
	private TextView    textView, textViewDown, textViewLeft, textViewMiddle,
			textViewRight;
	private LinearLayout linearTextWithDown, linearTextWithHor,
			title_right_option_menus;
	/**
	 * From the CustomSetting extra; it makes back at the first page go through handleBack, selects
	 * the 1301 start event, and reloads the url when the network is switched.
	 */
	private boolean          customSetting;
	private FontSizePopup    bottomPopMenu;
	private SharePopupWindow2 shareBottomPopMenu;
	/**
	 * Created once in initView or setContentView and handed to both popups, so their item clicks
	 * arrive in ShareHandler.handleMessage.
	 */
	private ShareHandler     handler;
	/**
	 * Activity title from MXKIT_WEB_LAUNCH_TITLE, replaced by non-empty page titles; the middle
	 * slot's "default" title shows it.
	 */
	private String           title;

	/**
	 * Keys of slots that the custom header marked disabled; handleHeaderColor re-applies half
	 * alpha to their text after each recolouring.
	 */
	private List<String>    disableButton  = new ArrayList<>();

	/**
	 * Turns popup menu choices (msg.what codes) into actions on the activity; the activity is held
	 * through a SoftReference rather than a strong field.
	 */
	static class ShareHandler extends Handler {

		final Reference<MXWebActivity> mActivityRef;

		ShareHandler(MXWebActivity activity) {
			mActivityRef = new SoftReference<>(activity);
		}

		@Override public void handleMessage(Message msg) {
			MXWebActivity activity = mActivityRef.get();
			// Codes: 0 share to chat, 1 share to circle, 2 copy link, 3 open in an external
			// viewer, 4 font popup, 5 text zoom, 6 collect link, 7 to 11 UMShare platforms, 12 and
			// 13 add or remove common app, 14 reload app.
			switch (msg.what) {
				case 0:
					if (activity.getWebManager().getOnShareClickListener() != null) {
						activity.getWebManager().getOnShareClickListener().onShareToChatClick();
					}
					break;
				case 1:
					if (activity.getWebManager().getOnShareClickListener() != null) {
						activity.getWebManager().getOnShareClickListener().onShareToCircleClick();
					}
					break;
				case 2:
					if (activity.appView != null) {
						MXAPI.getInstance(activity).copyLink(activity, activity.appView.getUrl());
					}
					break;
				case 3:
					// Builds an ACTION_VIEW intent for the current page URL with the extra
					// direct=true and lets the system pick the handler.
					if (!TextUtils.isEmpty(activity.appView.getUrl()) && activity.appView != null) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(activity.appView.getUrl());
						intent.setData(content_url);
						intent.putExtra("direct", true);
						activity.startActivity(intent);
					}
					break;
				case 4:
					if (activity.appView != null) {
						activity.showWebviewBottomPopMenu();
					}
					break;
				case 5:
					// The zoom level arrives as a decimal string in msg.obj, for example "120"; a
					// non-numeric string makes parseInt throw NumberFormatException.
					String msgData = (String) msg.obj;
					int level = Integer.parseInt(msgData);
					activity.setTextZoom(level);
					break;
				case 6:
					if (activity.getWebManager().getOnCollectionClickListener() != null) {
						activity.getWebManager().getOnCollectionClickListener().onLinkCollection();
					}
					break;
				// Cases 7 to 11 share uMweb with a different SHARE_MEDIA platform each; uMweb is
				// rebuilt by makeShareData every time handleRightTopMore opens the share popup.
				case 7:
					new ShareAction(activity).withMedia(activity.uMweb)
							.setCallback(activity.umShareListener)
							.setPlatform(SHARE_MEDIA.WEIXIN)
							.share();
					break;
				case 8:
					new ShareAction(activity).withMedia(activity.uMweb)
							.setCallback(activity.umShareListener)
							.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.share();
					break;
				case 9:
					new ShareAction(activity).withMedia(activity.uMweb)
							.setCallback(activity.umShareListener)
							.setPlatform(SHARE_MEDIA.SINA)
							.share();
					break;
				case 10:
					new ShareAction(activity).withMedia(activity.uMweb)
							.setCallback(activity.umShareListener)
							.setPlatform(SHARE_MEDIA.QQ)
							.share();
					break;
				case 11:
					new ShareAction(activity).withMedia(activity.uMweb)
							.setCallback(activity.umShareListener)
							.setPlatform(SHARE_MEDIA.QZONE)
							.share();
					break;
				case 12:
					activity.addCommonUseApp();
					break;
				case 13:
					activity.removeCommonUseApp();
					break;
				case 14:
					activity.reloadApp();
					break;
			}
		}
	}

	/**
	 * Share payload for UMShare; it holds the page URL, mTitle and a fixed thumbnail, and
	 * makeShareData replaces it before each share popup.
	 */
	private UMWeb uMweb;

	/**
	 * Toasts on a finished or failed share; start and cancel are ignored.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override public void onStart(SHARE_MEDIA platform) {
		}

		@Override public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(MXWebActivity.this, "分享成功了", Toast.LENGTH_SHORT).show();
		}

		@Override public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MXWebActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
		}

		@Override public void onCancel(SHARE_MEDIA platform) {
		}
	};

	/**
	 * 网页 默认分享的标题
	 */
	private String mTitle;

	/**
	 * Pins the current app to the user's common apps. The app id comes from appConfig, or else
	 * from WebManager's entry for this activity. It returns silently when there is no identity, no
	 * id, or no AppConfig with AppInfo.
	 */
	private void addCommonUseApp() {
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}
		int currentIdentityId = currentUser.getCurrentIdentity().getId();

		String appID = null;
		if (appConfig != null) {
			appID = appConfig.getAppID();
		}

		if (TextUtils.isEmpty(appID)) {
			appID = webManager.getCurrentAppId(String.valueOf(this.hashCode()));
		}

		if (TextUtils.isEmpty(appID)) {
			return;
		}

		// This local AppConfig shadows the AppPluginConfig field of the same name; the field is
		// not changed here.
		AppConfig appConfig = AppCenterController.getInstance().getAppconfig(this, appID, currentIdentityId);

		if (appConfig == null || appConfig.getAppInfo() == null) {
			return;
		}

		AppInfo appInfo = appConfig.getAppInfo();

		// The configured maximum number of subscribed apps is passed along so HandleAppCenterData
		// can enforce it.
		int maxCount = MXUIEngine.getInstance().getAppCenterManager().getSubscribeAppMaxNum();

		HandleAppCenterData.getInstance().addCommonUseApp(MXWebActivity.this, appInfo, maxCount, new MXCommonCallBack() {
			@Override public void onSuccess(Object object) {
				List<AppInfo> list = new ArrayList<>();
				list.add(appInfo);
				AppCenterController.getInstance().updateAppList(MXWebActivity.this, list);

				// The success callback's thread is not guaranteed to be the UI thread, so the
				// toast is posted to it.
				MXWebActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {
						WBSysUtils.toast(MXWebActivity.this, getString(R.string.mx_toast_have_been_added), Toast.LENGTH_SHORT);
					}
				});
			}

			@Override public void mxError(Object object) {

			}
		});

	}

	/**
	 * Blocks back navigation in three layers: the engine's back key, a no-op OnBackInvokedCallback
	 * on API 33 and above that swallows the back gesture, and hiding every back or home control.
	 * onCreate calls it after the header is built so those views exist.
	 */
	private void applyDisableBackNavigation() {
		isBackKeyDisabled = true;
		if (appView != null) {
			((MXWebViewEngine) appView.getEngine()).setBackKeyEnable(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			disableBackInvokedCallback = () -> {
				// Intentionally no-op: the page does not allow back navigation.
			};
			// The callback is kept in disableBackInvokedCallback so onDestroy can unregister it.
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
					OnBackInvokedDispatcher.PRIORITY_DEFAULT,
					disableBackInvokedCallback);
		}
		runOnUiThread(() -> {
			if (returnButton != null) {
				returnButton.setVisibility(View.GONE);
			}
			if (backButtonSmall != null) {
				backButtonSmall.setVisibility(View.GONE);
			}
			if (imageButtonL1 != null) {
				imageButtonL1.setVisibility(View.GONE);
			}
			if (buttonL1 != null) {
				buttonL1.setVisibility(View.GONE);
			}
			if (homeButton != null) {
				homeButton.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Normalises a colour string before parsing: quotes and '#' are removed, and six hex digits
	 * get an opaque FF alpha prefix. For example "\"#1A2B3C\"" becomes "FF1A2B3C", while eight
	 * digits pass through unchanged. The result colours the custom header, the title bar and the
	 * right menu backgrounds.
	 */
	private void customHeaderByColor(String navBarColor) {

		try {
			String navBarColorNew = navBarColor;
			if (navBarColorNew.contains("\"")) {
				navBarColorNew = navBarColorNew.replace("\"", "");
			}
			if (navBarColorNew.contains("#")) {
				navBarColorNew = navBarColorNew.replace("#", "");
			}

			if (navBarColorNew.length() == 6) {
				navBarColorNew = "FF" + navBarColorNew;
			}

			int temColor = ColorUtils.parseColor(navBarColorNew);

			customHeader.setBackgroundColor(temColor);
			webviewTitleLayout.setBackgroundColor(temColor);
			// The right menu views are looked up again here so this works even if initHeaderView
			// took a path that did not assign them.
			title_right_more = webviewTitleLayout.findViewById(R.id.title_right_more2);
			title_right_option_menus = webviewTitleLayout.findViewById(R.id.title_right_option_menus);
			ColorUtils.getColorDrawable(navBarColorNew);
			title_right_more.setBackground(ColorUtils.getColorDrawable(navBarColorNew));
			title_right_option_menus.setBackground(ColorUtils.getColorDrawable(navBarColorNew));
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}

	}

	/**
	 * Padding that keeps web content below the title bar once the keyboard closes. With no user,
	 * or when the account's web core key is "webkit", it is the full header height; otherwise the
	 * status bar height is subtracted, for example 200 minus 60 gives 140 px.
	 */
	private int getPaddingTop() {
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		if (user == null) {
			return webviewTitleLayout.getHeight();
		}
		int accountId = user.getAccount_id();
		String webCoreKey = MXPreferenceEngine.getInstance(this).getWebCoreKey(accountId);
		if (TextUtils.equals("webkit", webCoreKey)) {
			return webviewTitleLayout.getHeight();
		} else {
			int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);
			return webviewTitleLayout.getHeight() - statusBarHeight;
		}
	}

	/**
	 * Resolves the plugin app's home page, used by the home button and by isCurrentHomeUrl. It
	 * returns "" unless appConfig is set and the type is html5, and the config launch URL wins.
	 * With no ext params, it returns the current URL when the web view cannot go back. Otherwise
	 * it builds appName plus the home path against the base path, or returns null when there is no
	 * app name.
	 */
	private String getPluginAppHomeUrl() {
		if (appConfig == null) {
			return "";
		}
		if (!"html5".equals(pluginType)) {
			return "";
		}
		String appName = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_NAME");
		String appHomePath = getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH");
		String extParams = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");
		String pluginUrl = appConfig.getLaunchUrl();
		if (!TextUtils.isEmpty(pluginUrl)) {
			return pluginUrl;
		}

		if (TextUtils.isEmpty(extParams)) {
			if (appView != null) {
				String currentUrl = appView.getUrl();
				if (!TextUtils.isEmpty(currentUrl) && !appView.canGoBack()) {
					return currentUrl;
				}
			}
		}

		if (TextUtils.isEmpty(appName)) {
			if (appConfig != null) {
				appName = appConfig.getAppID();
			}
		}
		if (!TextUtils.isEmpty(appName)) {
			if (TextUtils.isEmpty(appHomePath)) {
				// File.separator is "/" on Android, so the default home path is "/index.html".
				appHomePath = File.separator + "index.html";
			}
			if (this.appConfig == null) {
				this.appConfig = AppcenterUtils.getAPPConfig(this, "html5", appName, false);
			}
		} else {
			appHomePath = null;
		}

		if (!TextUtils.isEmpty(appHomePath) && appHomePath != null && !appHomePath.startsWith("http")) {
			if (appConfig != null && appConfig.getAppBasePath() != null) {
				if (appConfig.getAppBasePath().endsWith("/") && appHomePath.startsWith("/")) {
					appHomePath = appHomePath.replaceFirst("/", "");
				}
				appHomePath = appConfig.getAppBasePath() + appHomePath;
			}
		}

		return appHomePath;
	}

	/**
	 * Returns the decoded value of the customHeader query parameter, or "" when it is absent. It
	 * looks for "?customHeader=" first and then "&customHeader=". A match at index 0 is ignored
	 * because pos must be positive, and the value ends at the next '&'.
	 */
	private String getUrlSetCustomHeaderParam(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String decoderUrl = null;
		try {
			// Decoding happens before the search, so an encoded '&' inside the value also ends it.
			decoderUrl = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (decoderUrl != null) {
			String p1 = "?" + "customHeader" + "=";
			String p2 = "&" + "customHeader" + "=";
			int pos = decoderUrl.indexOf(p1);
			if (pos < 0) {
				pos = decoderUrl.indexOf(p2);
			}
			if (pos > 0) {
				// Skipping the '?' or '&' makes params start with "customHeader=", so the prefix
				// length cuts it off: "...&customHeader={a:1}&b=2" yields "{a:1}".
				pos += 1;
				String params = decoderUrl.substring(pos);
				int end = params.indexOf("&");
				return end != -1 ? params.substring("customHeader=".length(), end) : params.substring("customHeader=".length());
			}
		}
		return "";
	}

	/**
	 * Applies an app's plugin config to the frame. With a null argument, it first tries to rebuild
	 * the config from the cached AppInfo of the current app id; when there is no AppInfo it falls
	 * back to handlePreInstallAPpConfig. The config found is only held in the parameter, not in
	 * the appConfig field. It must run before onCreate's header and translucent checks, because it
	 * fills their appconfig fields.
	 */
	private void handleAppConfig(AppPluginConfig appConfig) {

		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}
		int currentIdentityId = currentUser.getCurrentIdentity().getId();

		if (appConfig == null) {
			AppInfo appInfo = ChatDatabase.getInstance(this).getAppInfo(currentIdentityId, webManager.getCurrentAppId(String.valueOf(this.hashCode())));

			if (appInfo == null) {

				handlePreInstallAPpConfig(appConfig);
				return;
			}
			// AppCenterController's stored config is preferred; AppConfigParser builds one from
			// AppInfo when none is stored.
			AppConfig config = AppCenterController.getInstance().getAppconfig(this, appInfo.getApp_id(), currentIdentityId);

			if (config == null) {
				config = new AppConfigParser().parse(this, appInfo);
				if (config == null) {
					return;
				}
			}

			appConfig = config.getAppPluginConfig();

			if (appConfig == null) {

				appConfig = new AppConfigParser().parse(this, appInfo).getAppPluginConfig();

				if (appConfig == null) {
					return;
				}
			}
		}

		if (appConfig.isHideWebViewTitle()) {
			hideWebViewTitle();
		} else {
			showWebViewTitle();
		}
		if (appConfig.isHideOptionMenu()) {
			hideOptionMenu();
		} else {
			showOptionMenu();
		}
		if (appConfig.isHideToolbar()) {
			hideToolbar();
		} else {
			showToolbar();
		}
		String navBarColor = appConfig.getNavBarColor();
		if (!TextUtils.isEmpty(navBarColor)) {
			customHeaderByColor(navBarColor);
		}
		// initHeaderConfig is a JSON object whose optional customHeader object and
		// translucentHeader string are saved for onCreate. A malformed string is only printed and
		// leaves both fields as they were.
		String initHeaderConfigJson = appConfig.getInitHeaderConfig();
		if (!TextUtils.isEmpty(initHeaderConfigJson)) {
			MXLog.log("web", "handleAppConfig: GET HEADPARAM FROM AppConfig initHeaderConfigJson: " + initHeaderConfigJson);
			try {
				JSONObject jsonObject = new JSONObject(initHeaderConfigJson);
				JSONObject customHeaderJson = jsonObject.optJSONObject("customHeader");
				translucentHeaderFromAppconfig = jsonObject.optString("translucentHeader");
				customHeaderParamFromAppconfig = customHeaderJson != null ? customHeaderJson.toString() : "";
				MXLog.log("web", "handleAppConfig: GET customHeader FROM AppConfig initHeaderConfigJson: " + customHeaderJson);
				MXLog.log("web", "handleAppConfig: GET translucentHeader FROM AppConfig initHeaderConfigJson: " + translucentHeaderFromAppconfig);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MXLog.log("web", "handleAppConfig: GET HEADPARAM FROM AppConfig initHeaderConfigJson: null");
		// configAutoScreen is reassigned on every call, so a later config without auto rotation
		// turns it back off.
		if (appConfig.isAutoScreenOrientation()) {
			configAutoScreen = true;
		} else {
			configAutoScreen = false;
		}
		if (appConfig.isEnableZoom()) {
			// Zoom is switched on here but never switched off by a config; the cast assumes the
			// Cordova engine is an MXWebViewEngine.
			enableZoom = true;
			((MXWebViewEngine) appView.getEngine()).setZoom();
		}
	}

	/**
	 * Reads autoScreenOrientation from the URL and reapplies orientation on the UI thread.
	 * Boolean.valueOf is true only for "true", ignoring case, so "1" or "yes" turns it off. It
	 * runs at header setup, on every overridden URL load and on each go-back, so every navigation
	 * can change rotation.
	 */
	private void handleAutoScreenOrientation(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String decoderUrl = null;
		try {
			decoderUrl = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}
		if (decoderUrl != null) {
			String p1 = "?autoScreenOrientation=";
			String p2 = "&autoScreenOrientation=";
			int pos = decoderUrl.indexOf(p1);
			if (pos < 0) {
				pos = decoderUrl.indexOf(p2);
			}
			if (pos > 0) {
				pos += 1;
				String params = decoderUrl.substring(pos);
				int end = params.indexOf("&");
				String autoScreenStr = end != -1 ? params.substring("autoScreenOrientation=".length(), end) : params.substring("autoScreenOrientation=".length());
				urlAutoScreen = Boolean.valueOf(autoScreenStr);
				runOnUiThread(new Runnable() {
					@Override public void run() {
						handleScreenOrientation();
					}
				});
			}
		}
	}

	/**
	 * Applies a custom header JSON parsed by Gson into MXCustomHeader. The previous custom back
	 * listener and tab flags are cleared first, so a header without a custom back does not keep
	 * the old one. The slots and middle title are then updated on the UI thread. Errors inside the
	 * runnable are swallowed, which can leave the header half updated.
	 */
	private void handleCustomHeader(final JSONObject jsonObject, final CallbackContext callbackContext) {

		MXUIEngine.getInstance().getWebManager().setCustomHeaderOnBackListener(String.valueOf(this.hashCode()), null);
		MXCustomHeader header = new Gson().fromJson(jsonObject.toString(), MXCustomHeader.class);
		isTabTitle = false;
		isTitleThree = false;

		runOnUiThread(new Runnable() {

			@Override public void run() {

				if (webviewTitleLayout != null) {
					// The decor root's width is read and used to size the title layout.
					int screenHeight = getWindow().getDecorView().getRootView().getWidth();
					MXLog.log("web", "handleCustomHeader() screenHeight: " + screenHeight);
					StatusBarUtils.setViewWidth(MXWebActivity.this, webviewTitleLayout, screenHeight);
				}

				try {
					MXCustomHeader.SideSlot left_1 = header.getLeft_1();
					handleButton(left_1, imageButtonL1, buttonL1, callbackContext, "left_1");

					MXCustomHeader.SideSlot left_2 = header.getLeft_2();
					handleButton(left_2, imageButtonL2, buttonL2, callbackContext, "left_2");

					MXCustomHeader.SideSlot right_1 = header.getRight_1();
					handleButton(right_1, imageButtonR1, buttonR1, callbackContext, "right_1");

					MXCustomHeader.SideSlot right_2 = header.getRight_2();
					handleButton(right_2, imageButtonR2, buttonR2, callbackContext, "right_2");
					MXCustomHeader.TitleSlot middleSlot = header.getMiddle();
					int defaultColor = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-1");
					// isDefaultX false means the page supplied its own middle title. The number of
					// titles chooses the layout: one plain title with an optional subtitle, two
					// segmented tabs, or three text tabs.
					if (!middleSlot.isDefaultX()) {
						int titleSize = middleSlot.getTitle().size();
						if (titleSize == 1) {
							linearTextWithDown.setVisibility(View.VISIBLE);
							linearTextWithHor.setVisibility(View.GONE);
							// A single title containing "default" shows the activity title instead
							// of the literal text.
							if (middleSlot.getTitle().get(0).contains("default")) {
								textView.setText(title);
							} else {
								textView.setText(middleSlot.getTitle().get(0));
							}
							setViewVisibility(textView, !middleSlot.isHidden());
							if (!TextUtils.isEmpty(middleSlot.getSubtitle())) {
								textViewDown.setText(middleSlot.getSubtitle());
								textViewDown.setVisibility(View.VISIBLE);
							} else {
								textViewDown.setVisibility(View.GONE);
							}
						} else if (titleSize == 2) {
							isTabTitle = true;//二级标签的高透
							tabActive = middleSlot.getActive();
							linearTextWithDown.setVisibility(View.GONE);
							linearTextWithHor.setVisibility(View.VISIBLE);
							textViewRight.setVisibility(View.GONE);
							textViewLeft.setText(middleSlot.getTitle().get(0));
							textViewMiddle.setText(middleSlot.getTitle().get(1));
							// Tab clicks report to JavaScript only for the custom or both actions;
							// each tab's myOnClickListener sends {"key":"middle","data":index}.
							if (middleSlot.getAction().equalsIgnoreCase("custom")
									|| middleSlot.getAction().equalsIgnoreCase("both")) {
								textViewLeft.setOnClickListener(new myOnClickListener(0, callbackContext));
								textViewMiddle.setOnClickListener(new myOnClickListener(1, callbackContext));
							}
							setViewVisibility(textViewLeft, !middleSlot.isHidden());
							setViewVisibility(textViewMiddle, !middleSlot.isHidden());
							// active == 1 selects the right tab. The casts assume the tab shape
							// resources are GradientDrawables, and their fill and stroke are then
							// recoloured: white outlines at the top of a translucent page,
							// otherwise a black selected tab beside a white one.
							if (middleSlot.getActive() == 1) {
								textViewMiddle.setBackgroundResource(R.drawable.mx_shape_title_tab_right_selected);
								textViewMiddle.setTextColor(getResources().getColor(R.color.mx_white));
								textViewLeft.setBackgroundResource(R.drawable.mx_shape_title_tab_left_normal);
								textViewLeft.setTextColor(getResources().getColor(R.color.mx_black));
								//半透明且在页面顶部时使用透明配色
								GradientDrawable backgroundL = (GradientDrawable) textViewLeft.getBackground();
								GradientDrawable backgroundR = (GradientDrawable) textViewMiddle.getBackground();
								if (isTranslucent && isPageTop) {
									backgroundL.setColor(Color.TRANSPARENT);
									backgroundL.setStroke(1, Color.WHITE);
									textViewLeft.setTextColor(Color.WHITE);
									backgroundR.setColor(Color.WHITE);
									backgroundR.setStroke(1, Color.WHITE);
									textViewMiddle.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-4"));
								} else {
									backgroundR.setColor(Color.BLACK);
									backgroundR.setStroke(1, Color.BLACK);
									textViewMiddle.setTextColor(Color.WHITE);
									backgroundL.setColor(Color.WHITE);
									backgroundL.setStroke(1, Color.BLACK);
									textViewLeft.setTextColor(Color.BLACK);
								}
							} else {
								textViewLeft.setBackgroundResource(R.drawable.mx_shape_title_tab_left_selected);
								textViewLeft.setTextColor(getResources().getColor(R.color.mx_white));
								textViewMiddle.setBackgroundResource(R.drawable.mx_shape_title_tab_right_normal);
								textViewMiddle.setTextColor(getResources().getColor(R.color.mx_black));
								//半透明且在页面顶部时使用透明配色
								GradientDrawable backgroundL = (GradientDrawable) textViewLeft.getBackground();
								GradientDrawable backgroundR = (GradientDrawable) textViewMiddle.getBackground();
								if (isTranslucent && isPageTop) {
									backgroundR.setColor(Color.TRANSPARENT);
									backgroundR.setStroke(1, Color.WHITE);
									textViewMiddle.setTextColor(Color.WHITE);
									backgroundL.setColor(Color.WHITE);
									backgroundL.setStroke(1, Color.WHITE);
									textViewLeft.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-4"));
								} else {
									backgroundL.setColor(Color.BLACK);
									backgroundL.setStroke(1, Color.BLACK);
									textViewLeft.setTextColor(Color.WHITE);
									backgroundR.setColor(Color.WHITE);
									backgroundR.setStroke(1, Color.BLACK);
									textViewMiddle.setTextColor(Color.BLACK);
								}
							}
						} else if (titleSize == 3) {
							isTitleThree = true;//三级标签的高透
							// tabActive is shared with the scroll callbacks, so
							// handleTabTitleColor and handleTabTwoTitle*Color later recolour the
							// same selection.
							tabActive = middleSlot.getActive();
							linearTextWithDown.setVisibility(View.GONE);
							linearTextWithHor.setVisibility(View.VISIBLE);
							textViewLeft.setText(middleSlot.getTitle().get(0));
							textViewMiddle.setText(middleSlot.getTitle().get(1));
							textViewRight.setText(middleSlot.getTitle().get(2));
							//尺寸资源以px取得，需按px单位设置，否则字体变大
							int length = getResources().getDimensionPixelSize(R.dimen.mx_header_text_down_size);
							textViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, length);
							textViewMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, length);
							textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, length);
							textViewLeft.setBackground(null);
							textViewMiddle.setBackground(null);
							if (middleSlot.getAction().equalsIgnoreCase("custom")
									|| middleSlot.getAction().equalsIgnoreCase("both")) {
								textViewLeft.setOnClickListener(new myOnClickListener(0, callbackContext));
								textViewMiddle.setOnClickListener(new myOnClickListener(1, callbackContext));
								textViewRight.setOnClickListener(new myOnClickListener(2, callbackContext));
							}
							setViewVisibility(textViewLeft, !middleSlot.isHidden());
							setViewVisibility(textViewMiddle, !middleSlot.isHidden());
							setViewVisibility(textViewRight, !middleSlot.isHidden());
							// Three-tab mode uses text colour alone: the active index gets
							// "#FF222222" and the other two the same colour with alpha 0x88; any
							// active value other than 1 or 2 selects the left tab.
							if (middleSlot.getActive() == 1) {
								textViewLeft.setTextColor(Color.parseColor("#88222222"));
								textViewMiddle.setTextColor(Color.parseColor("#FF222222"));
								textViewRight.setTextColor(Color.parseColor("#88222222"));
							} else if (middleSlot.getActive() == 2) {
								textViewLeft.setTextColor(Color.parseColor("#88222222"));
								textViewMiddle.setTextColor(Color.parseColor("#88222222"));
								textViewRight.setTextColor(Color.parseColor("#FF222222"));
							} else {
								textViewLeft.setTextColor(Color.parseColor("#FF222222"));
								textViewMiddle.setTextColor(Color.parseColor("#88222222"));
								textViewRight.setTextColor(Color.parseColor("#88222222"));
							}
						}
					} else {
						// Default middle slot: a single line with the activity title in the
						// theme's group-1 colour and no subtitle.
						linearTextWithDown.setVisibility(View.VISIBLE);
						linearTextWithHor.setVisibility(View.GONE);
						textViewDown.setVisibility(View.GONE);
						textView.setText(title);
						textView.setTextColor(defaultColor);
					}
					//必须是半透明状态下才会先切换为白色 其余全为defaultColor
					if (isTranslucent) {
						if (isPageTop) {
							textView.setTextColor(Color.WHITE);
						} else {
							textView.setTextColor(defaultColor);
						}
					} else {
						textView.setTextColor(defaultColor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Debug模式的应用
	 */
	private boolean handleDebugApp() {
		if (this.getIntent().getBooleanExtra("debug", false)) {
			//标识为debug应用，不使用WebView的缓存功能
			MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(true);
			url = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
			appConfig = (AppPluginConfig) this.getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			return true;
		} else {
			if (MXPreferenceEngine.getInstance(this).isWebviewCacheEnable()) {
				MXPreferenceEngine.getInstance(this).saveWebviewCacheEnable(false);
			}
			return false;
		}
	}

	/**
	 * Default button for a slot whose header JSON asked for the default. left_1 gets the back
	 * icon, which goes back in history or finishes; right_2 gets either the small header or the
	 * operations icon that opens the share popup. Other keys are ignored.
	 */
	private void handleDefaultButton(final ImageButton button, Button tvButton,
			String key) {
		if (disableBackNavigation && "left_1".equalsIgnoreCase(key)) {
			button.setVisibility(View.GONE);
			tvButton.setVisibility(View.GONE);
			return;
		}
		if (key.equalsIgnoreCase("left_1")) {
			// For left_1 the image button passed in is imageButtonL1 itself, so once it is visible
			// its icon and listener are left as they are.
			if (imageButtonL1.getVisibility() != View.VISIBLE) {
				tvButton.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				button.setImageResource(R.drawable.mx_btn_back);
				button.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						if (appView.canGoBack()) {
							appView.backHistory();
						} else {
							finish();
						}
					}
				});
			}
		}
		if (key.equalsIgnoreCase("right_2")) {
			if (imageButtonR2.getVisibility() != View.VISIBLE) {
				if (isShowSmallHeader) {
					showSmallHeader();
					title_right_more.setVisibility(View.GONE);
					returnButton.setVisibility(View.VISIBLE);
				} else {
					hideSmallHeader();
					tvButton.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					button.setImageResource(R.drawable.mx_btn_webview_operation);
					button.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// Posting to a new main-looper Handler lets the click finish before
							// the popup is built and shown.
							new Handler().post(new Runnable() {
								@Override public void run() {
									handleRightTopMore(title_right_more);
								}
							});
						}
					});
				}
				handleHomeButton();
			}
		}
	}

	/**
	 * Recolours the header background and every slot icon and text. Slots listed in disableButton
	 * are then set back to half alpha, because the loop above overwrote them. Failures such as
	 * views not yet found are printed and ignored.
	 */
	private void handleHeaderColor(int headerBgColor, int textColor) {
		try {
			if (webviewTitleLayout != null) {
				webviewTitleLayout.setBackgroundColor(headerBgColor);
			}
			imageButtonL1.setColorFilter(textColor);
			imageButtonL2.setColorFilter(textColor);
			imageButtonR1.setColorFilter(textColor);
			imageButtonR2.setColorFilter(textColor);
			buttonL1.setTextColor(textColor);
			buttonL2.setTextColor(textColor);
			buttonR1.setTextColor(textColor);
			buttonR2.setTextColor(textColor);
			//处理header自定义对变灰颜色的覆盖
			if (disableButton.contains("left_1")) {
				buttonL1.setTextColor(getHalfColor(textColor));
			}
			if (disableButton.contains("left_2")) {
				buttonL2.setTextColor(getHalfColor(textColor));
			}
			if (disableButton.contains("right_1")) {
				buttonR1.setTextColor(getHalfColor(textColor));
			}
			if (disableButton.contains("right_2")) {
				buttonR2.setTextColor(getHalfColor(textColor));
			}
			textView.setTextColor(textColor);
			textViewDown.setTextColor(textColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Nullable private String handleHiddenAppId(@NonNull String handledUrl) {
		String[] splitS = handledUrl.split("\\?app_id=");
		if (splitS.length > 1) {
			String appIdPart = splitS[1];
			if (appIdPart.contains("&")) {
				return new StringBuilder(appIdPart).substring(0, appIdPart.indexOf("&"));
			}
			return appIdPart;
		}
		return null;
	}

	/**
	 * Shows the home button only when the small header is on, the page is an html5 plugin app, the
	 * current page is not its home page, and the config does not hide the button. The icon variant
	 * follows the header colour. It runs on the UI thread because bridge callbacks also call it.
	 */
	private void handleHomeButton() {
		runOnUiThread(() -> {
			if (homeButton == null) {
				return;
			}
			boolean isPluginApp = !TextUtils.isEmpty(pluginType) && "html5".equals(pluginType);
			boolean isHideHomeButton = appConfig != null && appConfig.isHideHomeButton();
			boolean isButtonVisible = isShowSmallHeader && isPluginApp && !isCurrentHomeUrl() && !isHideHomeButton;
			homeButton.setVisibility(isButtonVisible ? View.VISIBLE : View.GONE);
			if (isButtonVisible) {
				homeButton.setImageResource(isHeaderColorWhite() ? R.drawable.mx_small_program_home_selector
						: R.drawable.mx_small_program_home_white_selector);
			}
		});
	}

	private void handleImageButton(String icon, final ImageButton imageButton,
			final String action, final JSONObject jsonObject,
			final CallbackContext callbackContext, final boolean disable, String key) {

		switch (icon) {
			case "back":
				imageButton.setImageResource(R.drawable.mx_btn_back);
				// For the back icon, the same action also governs the hardware back key through
				// handleCustomHeaderBack. custom returns true and consumes it; both notifies
				// JavaScript and returns false, so native back still happens.
				if (action.equalsIgnoreCase("custom") || action.equalsIgnoreCase("both"))
					MXUIEngine.getInstance().getWebManager().setCustomHeaderOnBackListener(String.valueOf(this.hashCode()), new WebManager.CustomHeaderOnBackListener() {
						@Override public boolean customBackKeyAction() {
							successCallback(callbackContext, jsonObject);
							if (action.equalsIgnoreCase("custom")) {
								return true;
							} else {
								return false;
							}
						}
					});
				break;
			case "search":
				imageButton.setImageResource(R.drawable.mx_btn_search);
				break;
			case "filter":
				imageButton.setImageResource(R.drawable.mx_btn_filtrate);
				break;
			case "add":
				imageButton.setImageResource(R.drawable.mx_btn_web_add);
				break;
			case "edit":
				imageButton.setImageResource(R.drawable.mx_btn_edit);
				break;
			case "setting":
				imageButton.setImageResource(R.drawable.mx_btn_setting);
				break;
			case "close":
				imageButton.setImageResource(R.drawable.mx_btn_close);
				break;
			case "help":
				imageButton.setImageResource(R.drawable.mx_btn_help);
				break;
			case "history":
				imageButton.setImageResource(R.drawable.mx_btn_history);
				break;
			case "switchStore":
				imageButton.setImageResource(R.drawable.mx_btn_switch);
				break;
			case "operators":
				imageButton.setImageResource(R.drawable.mx_btn_webview_operation);
				break;
		}

		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (disable)
					return;
				if (action.equalsIgnoreCase("custom")) {
					successCallback(callbackContext, jsonObject);
				} else if (action.equalsIgnoreCase("native")) {
					handleDefaultButtonClick(key);
				} else if (action.equalsIgnoreCase("both")) {
					successCallback(callbackContext, jsonObject);
					handleDefaultButtonClick(key);
				}
			}
		});

	}

	/**
	 * Fallback when no AppInfo exists for the current app. It only proceeds when the
	 * mx_necessary_apps array is non-empty and no config was given. If the current app id is
	 * listed there, a config is loaded with the last argument true, and its title, option menu and
	 * toolbar flags are applied. The loaded config stays local.
	 */
	private void handlePreInstallAPpConfig(AppPluginConfig appConfig) {
		String[] necessaryApps = this.getResources().getStringArray(R.array.mx_necessary_apps);
		if (necessaryApps.length == 0)
			return;

		if (appConfig != null)
			return;
		String currentAppId = webManager.getCurrentAppId(String.valueOf(this.hashCode()));

		boolean necessaryApp = false;
		necessaryApp = Arrays.stream(necessaryApps).anyMatch(necessaryApp1 -> necessaryApp1 != null && necessaryApp1.equals(currentAppId));
		if (necessaryApp) {
			appConfig = AppcenterUtils.getAPPConfig(this, "html5", currentAppId, true);
		}

		if (appConfig == null) {
			return;
		}

		if (appConfig.isHideWebViewTitle()) {
			hideWebViewTitle();
		} else {
			showWebViewTitle();
		}
		if (appConfig.isHideOptionMenu()) {
			hideOptionMenu();
		} else {
			showOptionMenu();
		}
		if (appConfig.isHideToolbar()) {
			hideToolbar();
		} else {
			showToolbar();
		}

	}

	/**
	 * Forwards a header option key to every registered pop listener, skipping null entries;
	 * nothing happens when the list is null or empty.
	 */
	private void handleRightOptionMenuClick(String key) {
		List<WebManager.WebViewPopListener> webViewPopListenerList = MXUIEngine.getInstance().getWebManager().getPopListenerList();
		if (webViewPopListenerList != null && !webViewPopListenerList.isEmpty()) {
			for (WebManager.WebViewPopListener webViewPopListener : webViewPopListenerList) {
				if (webViewPopListener != null)
					webViewPopListener.onPopItemClickListener(key);
			}
		}
	}

	/**
	 * Opens the share and more popup at the bottom of convertView. The font popup is also created
	 * here so code 4 can reuse it, and the share payload is rebuilt from the current page. The
	 * window is dimmed to alpha 0.6 and the dismiss listener restores 1. The handler is set on
	 * every call so choices reach ShareHandler; nothing happens if the popup is already showing.
	 */
	private void handleRightTopMore(View anchor) {
		if (bottomPopMenu == null) {
			bottomPopMenu = new FontSizePopup(this);
		}
		makeShareData();
		if (null == shareBottomPopMenu) {
			shareBottomPopMenu = new SharePopupWindow2(this, null);
		}
		shareBottomPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		shareBottomPopMenu.setHandler(handler);
		if (!shareBottomPopMenu.isShowing()) {
			shareBottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 0.6f;
			getWindow().setAttributes(params);
		}
	}

	/**
	 * System auto-rotate off forces portrait. With rotation on, the sensor is used when any of the
	 * three sources is true; when none is true the requested orientation is left as it was, so an
	 * earlier SENSOR request stays in effect.
	 */
	private void handleScreenOrientation() {
		if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (configAutoScreen || urlAutoScreen || settingAutoScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Reads navBarColor from the URL, using the same search as the other parameter readers, and
	 * applies it through customHeaderByColor on the UI thread.
	 */
	private void handleWebHeader(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String decoderUrl = null;
		try {
			decoderUrl = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}
		if (decoderUrl != null) {
			String p1 = "?navBarColor=";
			String p2 = "&navBarColor=";
			int pos = decoderUrl.indexOf(p1);
			if (pos < 0) {
				pos = decoderUrl.indexOf(p2);
			}
			if (pos > 0) {
				pos += 1;
				String params = decoderUrl.substring(pos);
				int end = params.indexOf("&");
				final String navBarColor = end != -1 ? params.substring("navBarColor=".length(), end) : params.substring("navBarColor=".length());
				runOnUiThread(new Runnable() {
					@Override public void run() {
						customHeaderByColor(navBarColor);
					}
				});
			}
		}
	}

	/**
	 * mxLayout is a bit mask: 1 title bar, 2 toolbar, 4 option menu, and a cleared bit hides that
	 * part. For example mxLayout=5 keeps the title and option menu and hides the toolbar, and 0
	 * hides all three. A non-numeric value is logged and changes nothing.
	 */
	private void handleWebViewLayout(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String decoderUrl = null;
		try {
			decoderUrl = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}
		if (decoderUrl != null) {
			String p1 = "?mxLayout=";
			String p2 = "&mxLayout=";
			int pos = decoderUrl.indexOf(p1);
			if (pos < 0) {
				pos = decoderUrl.indexOf(p2);
			}
			if (pos > 0) {
				pos += 1;
				String params = decoderUrl.substring(pos);
				int end = params.indexOf("&");
				String mxLayout = end != -1 ? params.substring("mxLayout=".length(), end) : params.substring("mxLayout=".length());
				try {
					int layout = Integer.parseInt(mxLayout);
					if ((layout & KEY_TITLE_BAR) == 0) {   //隐藏header
						hideWebViewTitle();
					} else {
						// Showing the header through this path only changes visibility and leaves
						// the container padding untouched, unlike showWebViewTitle.
						showWebViewHeader();
					}

					if ((layout & KEY_TOOL_BAR) == 0) { //隐藏左下角的返回和刷新按钮
						hideToolbar();
					} else {
						showToolbar();
					}

					if ((layout & KEY_OPTION_MENU) == 0) { //隐藏右上角功能
						hideOptionMenu();
					} else {
						showOptionMenu();
					}
				} catch (NumberFormatException e) {
					MXLog.e(TAG, e);
				}
			}
		}
	}

	/**
	 * Returns the raw translucentHeader value ("" when absent); onCreate decides whether it is px,
	 * a percentage of screen height, or a bare number.
	 */
	private String handleWebViewTranslucent(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String decoderUrl = null;
		try {
			decoderUrl = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (decoderUrl != null) {
			String p1 = "?" + "translucentHeader" + "=";
			String p2 = "&" + "translucentHeader" + "=";
			int pos = decoderUrl.indexOf(p1);
			if (pos < 0) {
				pos = decoderUrl.indexOf(p2);
			}
			if (pos > 0) {
				pos += 1;
				String params = decoderUrl.substring(pos);
				int end = params.indexOf("&");
				return end != -1 ? params.substring("translucentHeader=".length(), end) : params.substring("translucentHeader=".length());
			}
		}
		return "";

	}

	/**
	 * Reads enableZoom from the URL. Only "true", ignoring case, switches the engine to zoom; any
	 * other value only clears the field.
	 */
	private void handleWebViewZoom(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String decoderUrl = null;
		try {
			decoderUrl = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}
		if (decoderUrl != null) {
			String p1 = "?enableZoom=";
			String p2 = "&enableZoom=";
			int pos = decoderUrl.indexOf(p1);
			if (pos < 0) {
				pos = decoderUrl.indexOf(p2);
			}
			if (pos > 0) {
				pos += 1;
				String params = decoderUrl.substring(pos);
				int end = params.indexOf("&");
				String enableZoomStr = end != -1 ? params.substring("enableZoom=".length(), end) : params.substring("enableZoom=".length());
				enableZoom = Boolean.valueOf(enableZoomStr);
				if (enableZoom) {
					((MXWebViewEngine) appView.getEngine()).setZoom();
				}
			}
		}
	}

	/**
	 * Hides the title-bar more button, the small header menu and the option menu row, each only if
	 * it has been created.
	 */
	private void hideOptionMenu() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (title_right_more != null) {
					title_right_more.setVisibility(View.GONE);
				}
				if (mSmallProgramHeader != null) {
					mSmallProgramHeader.setMenuVisible(false);
				}
				if (title_right_option_menus != null) {
					title_right_option_menus.setVisibility(View.GONE);
				}
			}
		});
	}

	private void hideSmallHeader() {
		if (mSmallProgramHeader != null) {
			mSmallProgramHeader.setSelfVisible(false, isHeaderColorWhite());
		}
	}

	/**
	 * Footer visibility is posted to the UI thread because bridge callbacks call this method.
	 */
	private void hideToolbar() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (webviewFooterLayout != null) {
					webviewFooterLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Hides both header variants and switches to an immersive status bar in the theme's group-3
	 * colour. Dark status icons are used only when that colour is exactly white. The container
	 * then gets the full-screen layout, since no header sits above it.
	 */
	private void hideWebViewTitle() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (webviewTitleLayout != null) {
					webviewTitleLayout.setVisibility(View.GONE);
				}

				if (customHeader != null) {
					customHeader.setVisibility(View.GONE);
				}
				String bgColor = MXThemeSkinPreferenceUtil.getThemeGroupColor(MXWebActivity.this, "group-3");
				int temColor = Color.parseColor("#" + bgColor);
				MXStatusBarUtils.setupImmersionStatusBar(MXWebActivity.this, mIsAddStatusBarPlaceHolderView, temColor);
				if (temColor == Color.WHITE) {
					MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
				} else {
					MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
				}
				StatusBarUtils.setFullScreenLayout(MXWebActivity.this, webviewContainer);
			}
		});
	}

	/**
	 * Builds the header for setContentView along three paths. If a custom title is needed but none
	 * is supplied, both headers are hidden. A supplied view is moved into customHeader. Otherwise
	 * the built-in title bar is wired: home, back, small back, title, more menu and small header.
	 * The URL's navBarColor and rotation parameters are applied last.
	 */
	private void initHeaderView() {

		if (shareBottomPopMenu == null) {
			shareBottomPopMenu = new SharePopupWindow2(this, null);
			shareBottomPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override public void onDismiss() {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1f;
					getWindow().setAttributes(params);
				}
			});
		}
		View headerView = webManager.getHeaderView();
		if (headerView == null && isNeedCustomTitle) {
			customHeader.setVisibility(View.GONE);
			webviewTitleLayout.setVisibility(View.GONE);
		} else if (headerView != null && isNeedCustomTitle) {
			customHeader.removeAllViews();
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A View can have only one parent and addView throws IllegalStateException otherwise,
			// so the header view is detached from its previous container first.
			if (headerView.getParent() != null) {
				ViewGroup headerViewGroup = (ViewGroup) headerView.getParent();
				headerViewGroup.removeView(headerView);
			}
			customHeader.addView(headerView, layoutParams);
			customHeader.setVisibility(View.VISIBLE);
			webviewTitleLayout.setVisibility(View.GONE);
		} else {
			customHeader.setVisibility(View.GONE);
			webviewTitleLayout.setVisibility(View.VISIBLE);
			StatusBarUtils.addStatusBarPaddingAndHeight(this, webviewTitleLayout);
			homeButton = webviewTitleLayout.findViewById(R.id.title_left_web_button_home);
			homeButton.setVisibility(View.VISIBLE);
			homeButton.setOnClickListener(v -> {
				if (appView == null) {
					return;
				}
				// The home button reloads the plugin's home page in place; with an empty or null
				// home URL the load is still attempted.
				String appHomePage = getPluginAppHomeUrl();
				appView.showWebPage(appHomePage, false, true, null);
			});
			returnButton = webviewTitleLayout.findViewById(R.id.title_left_button_web);
			// Both small-header branches below set the return button visible again, so for
			// disabled back navigation it is applyDisableBackNavigation, run later from onCreate,
			// that finally hides it.
			if (!disableBackNavigation) {
				returnButton.setVisibility(View.VISIBLE);
				returnButton.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {

						if (appView.canGoBack()) {
							appView.backHistory();
						} else {
							finish();
						}
					}
				});
			} else {
				returnButton.setVisibility(View.GONE);
			}
			//小程序小窗口 header左侧返回按钮
			if (isShowReturnBtn) {
				backButtonSmall = webviewTitleLayout.findViewById(R.id.title_left_web_button_small);
				backButtonSmall.setVisibility(View.VISIBLE);
				backButtonSmall.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						finish();
					}
				});

			}
			webviewTitle = webviewTitleLayout.findViewById(R.id.title_name);
			webviewTitle.setVisibility(View.VISIBLE);
			webviewTitle.setText(title);
			title_right_more = webviewTitleLayout.findViewById(R.id.title_right_more2);
			title_right_option_menus = webviewTitleLayout.findViewById(R.id.title_right_option_menus);
			title_right_more.setVisibility(isShowSmallHeader ? View.GONE : View.VISIBLE);
			title_right_more.setEnabled(true);
			title_right_more.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					new Handler().post(new Runnable() {
						@Override public void run() {
							handleRightTopMore(title_right_more);
						}
					});
				}
			});

			// initSmallHeader needs webviewTitleLayout's children, and showSmallHeader and
			// hideSmallHeader need the mSmallProgramHeader it assigns.
			initSmallHeader();
			if (isShowSmallHeader) {
				showSmallHeader();
				title_right_more.setVisibility(View.GONE);
				returnButton.setVisibility(View.VISIBLE);
			} else {
				hideSmallHeader();
				title_right_more.setVisibility(View.VISIBLE);
				returnButton.setVisibility(View.VISIBLE);
			}
			handleHomeButton();

		}
		handleWebHeader(url);
		handleAutoScreenOrientation(url);
	}

	/**
	 * 初始化系统键盘监听，用以处理软键盘弹出和收起后的webview位置变化
	 **/
	private void initKeyboardListener(final View mRootView) {
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				int screenHeight = getWindow().getDecorView().getRootView().getHeight();
				int navigationBarHeight = WBSysUtils.getNavigationBarHeight(MXWebActivity.this);
				int keypadHeight = screenHeight - rect.bottom - navigationBarHeight;
				if (keypadHeight > 0) {
					webManager.setKeyboardShown(true);
					runOnUiThread(new Runnable() {
						@Override public void run() {
							// Fixing convertView's height to rect.bottom keeps the web content
							// above the keyboard instead of behind it.
							StatusBarUtils.setFixedHeightWithStatusBar(MXWebActivity.this, convertView, rect.bottom);
							if (webviewTitleLayout != null) {
								try {
									if (webviewTitleLayout.getVisibility() == View.VISIBLE) {
										int webviewTitleHeight = webviewTitleLayout.getHeight();
										if (isTranslucent) {
											webviewContainer.setPadding(0, 0, 0, 0);
										} else {
											// While the keyboard is up the raw header height is
											// used, whereas the closed state uses getPaddingTop,
											// which may subtract the status bar.
											webviewContainer.setPadding(0, webviewTitleHeight, 0, 0);
										}
									} else {
										if (isTranslucent) {
											webviewContainer.setPadding(0, 0, 0, 0);
										} else {
											StatusBarUtils.addStatusBarPaddingAndHeight(MXWebActivity.this, convertView);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					// WebManager's keyboard flag stays true for 500 ms after the keyboard closes,
					// while the layout is restored immediately.
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							webManager.setKeyboardShown(false);
						}
					}, 500L);
					runOnUiThread(new Runnable() {
						@Override public void run() {
							StatusBarUtils.setFullScreenLayout(MXWebActivity.this, convertView);
							if (webviewTitleLayout != null) {
								try {
									if (webviewTitleLayout.getVisibility() == View.VISIBLE) {
										if (isTranslucent) {
											webviewContainer.setPadding(0, 0, 0, 0);
										} else {
											webviewContainer.setPadding(0, getPaddingTop(), 0, 0);
										}
									} else {
										if (isTranslucent) {
											webviewContainer.setPadding(0, 0, 0, 0);
										} else {
											StatusBarUtils.addStatusBarPaddingAndHeight(MXWebActivity.this, convertView);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}
		});
	}

	private ProgressBar              loading;
	private LottieAnimationView      lottieAnimationView;
	protected String                 url;
	private String                   navBarColor;

	/**
	 * From MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR; when false, onResume reports
	 * ERR_INTERNET_DISCONNECTED (-2) while offline and returns early.
	 */
	private boolean showCacheIfNetError = true;

	/**
	 * Wires the loading indicators and footer controls. title_right_more must already have been
	 * found by initHeaderView during setContentView, otherwise the listener call fails. Back and
	 * forward start disabled, and onPageFinished enables them from the history.
	 */
	private void initView() {
		loading = findViewById(R.id.pb_download);
		lottieAnimationView = findViewById(R.id.mx_loading_anim_view);
		// The looping loading animation reads its frames from the web_loading_anim_images asset
		// folder; page start shows it and page finish hides it.
		lottieAnimationView.setImageAssetsFolder("web_loading_anim_images/");
		lottieAnimationView.setAnimation("web_loading_anim.json");
		lottieAnimationView.loop(true);
		lottieAnimationView.playAnimation();
		if (appConfig != null) {
			if (appConfig.isHideProgressbar()) {
				loading.setVisibility(View.GONE);
			}
		}

		web_refresh = findViewById(R.id.web_refresh);
		web_refresh.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				((MXWebViewEngine) appView.getEngine()).reload();
			}
		});

		webviewFooterLayout = findViewById(R.id.webview_footer);

		if (handler == null) {
			handler = new ShareHandler(this);
		}

		title_right_more.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				new Handler().post(new Runnable() {
					@Override public void run() {
						handleRightTopMore(title_right_more);
					}
				});
			}
		});

		web_back = findViewById(R.id.web_back);
		web_back.setEnabled(false);
		web_back.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (appView.canGoBack()) {
					appView.backHistory();
				}
			}
		});
		web_forward = findViewById(R.id.web_forward);
		web_forward.setEnabled(false);
		web_forward.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
			}
		});

		// INVISIBLE rather than GONE keeps the space of these controls, so the remaining layout
		// does not shift.
		if (disableHeader) {
			title_right_more.setVisibility(View.INVISIBLE);
			web_back.setVisibility(View.INVISIBLE);
		}

	}

	private boolean isCurrentHomeUrl() {
		String currentUrl = null;
		if (appView != null) {
			currentUrl = appView.getUrl();
			if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("?")) {
				currentUrl = currentUrl.split("\\?")[0];
				if (currentUrl.contains("#")) {
					String[] parts = currentUrl.split("#");
					if (parts != null && parts.length == 2) {
						currentUrl = parts[0];
					}
				}
			}
		}
		String appHomePage = getPluginAppHomeUrl();
		return appView != null && currentUrl != null && currentUrl.equals(appHomePage);
	}

	/**
	 * True only when the watermark parameter is "true", ignoring case; it uses the same "?name="
	 * then "&name=" search as the other URL readers.
	 */
	private boolean isWaterMarkEnabled(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String decoderUrl = null;
		try {
			decoderUrl = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (decoderUrl != null) {
			String p1 = "?watermark=";
			String p2 = "&watermark=";
			int pos = decoderUrl.indexOf(p1);
			if (pos < 0) {
				pos = decoderUrl.indexOf(p2);
			}
			if (pos > 0) {
				pos += 1;
				String params = decoderUrl.substring(pos);
				int end = params.indexOf("&");
				String watermarkStr = end != -1 ? params.substring("watermark=".length(), end) : params.substring("watermark=".length());
				return Boolean.valueOf(watermarkStr);
			}
		}
		return false;
	}

	/**
	 * Registered only on API 33 and above by applyDisableBackNavigation, and kept so onDestroy can
	 * unregister it.
	 */
	private OnBackInvokedCallback disableBackInvokedCallback;

	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share library needs the activity result to complete platform callbacks such as
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back presses go through onKeyDown so history, custom header and handleBack rules stay the
	 * same for key and button. super.onBackPressed runs only when onKeyDown returns false, which
	 * also happens right after the plain finish() branch.
	 */
	@Override public void onBackPressed() {
		if (disableBackNavigation || isBackKeyDisabled) {
			return;
		}
		if (!this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
			super.onBackPressed();
		}
	}

	public WebManager getWebManager() {
		return webManager;
	}

	public void setWebManager(WebManager webManager) {
		this.webManager = webManager;
	}

	public void setIsAddStatusBarPlaceHolderView(boolean isAddStatusBarPlaceHolderView) {
		this.mIsAddStatusBarPlaceHolderView = isAddStatusBarPlaceHolderView;
	}

	/**
	 * Setup order matters. The intent is parsed and ext params are appended before listeners are
	 * registered and the url is loaded. loadUrl creates appView and, through setContentView, the
	 * header views that initView and the header methods use. Everything after that is skipped for
	 * popups.
	 */
	@Override public void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsAddStatusBarPlaceHolderView(false);
		rotationObserver = new RotationObserver(this, new Handler());
		try {
			WFSyncManager.getInstance().setLoadingActivity(this);
			webManager = MXUIEngine.getInstance().getWebManager();
			// Scenario ids at or below 1000 are raised to 1000, for example 0 becomes 1000;
			// handleIntentData may then replace it with a larger intent value.
			if (webManager.getScenarioId() <= 1000) {

				webManager.setScenarioId(1000);
			}
			EventRecordHelper.getInstance().setOpenArticleEvent(new MXEventBean());
			setWebManager(webManager);
			webManager.setMxWebActivity(this);
			// Header JSON sent from the page arrives here and goes to handleCustomHeader with no
			// callback context, so its slots cannot report clicks back to JavaScript.
			webManager.setOnJSCallback(new WebManager.onJSCallback() {
				@Override public void getChangeParam(String jsonParam) {
					try {
						MXLog.log("web", "onCreate: GET HEADPARAM FROM JSCallback: " + jsonParam);
						JSONObject jsonObject = new JSONObject(jsonParam);
						handleCustomHeader(jsonObject, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.getCurrentIdentity() != null) {
				netWorkId = currentUser.getCurrentIdentity().getNetwork_id();
			}
			isShowReturnBtn = PreferenceHelper.getBoolean(this, "mx_web_show_header_return_btn");
			handleIntentData();
			// Ext params are only appended to a non-empty url; a url taken later from the intent's
			// data string gets none.
			if (url != null && !"".equals(url)) {
				handleExtParams();
			}
			initWebListener();

			if (TextUtils.isEmpty(url)) {
				url = getIntent().getDataString();//处理url scheme的情况
			}

			loadUrl(url);
			if (!isPopUpFlag) {
				initView();
				handleAppConfig(appConfig);
				handleWebViewLayout(url);
				handleWebViewZoom(url);
				// MXKIT_WEB_HAS_EXTRA_OPERATE defaults to true; an explicit false hides the option
				// menu after handleAppConfig may have shown it.
				if (!getIntent().getBooleanExtra(MXConstants.IntentKey.MXKIT_WEB_HAS_EXTRA_OPERATE, true)) {
					hideOptionMenu();
				}
				showWaterMark(url);
				// Header priority: a customHeader URL parameter, then the app config's
				// initHeaderConfig, then a default header unless disableHeader is set. With the
				// small header, the default JSON is skipped.
				String jsonParam = getUrlSetCustomHeaderParam(url);
				MXLog.log("web", "onCreate: GET HEADPARAM FROM URL jsonParam: " + jsonParam);
				if (!TextUtils.isEmpty(jsonParam)) {
					excuteJSTransformation(jsonParam);
				} else if (!TextUtils.isEmpty(customHeaderParamFromAppconfig)) { //处理appconfig
					excuteJSTransformation(customHeaderParamFromAppconfig);
				} else if(!disableHeader){
					MXLog.log("web", "onCreate: use default header json");
					if (isShowSmallHeader) {
						showSmallHeader();
						title_right_more.setVisibility(View.GONE);
						returnButton.setVisibility(View.VISIBLE);
					} else {
						hideSmallHeader();
						// Default header: left_1 as the default back (hidden when back is
						// disabled), right_1 hidden, right_2 as the default more menu.
						excuteJSTransformation(disableBackNavigation
								? "{\"left_1\":{\"default\":true,\"hidden\":true},\"right_1\":{\"default\":false,\"hidden\":true},\"right_2\":{\"default\":true}}"
								: "{\"left_1\":{\"default\":true},\"right_1\":{\"default\":false,\"hidden\":true},\"right_2\":{\"default\":true}}");
					}
					handleHomeButton();
				}
				if (disableBackNavigation) {
					applyDisableBackNavigation();
				}
				//检测半透明
				String translucentHeader = handleWebViewTranslucent(url);
				MXLog.log("web", "onCreate: GET HEADPARAM FROM URL urlHeight: " + translucentHeader);
				if (!TextUtils.isEmpty(translucentHeader)) { //处理半透明url带来的逻辑
					MXLog.log("web", "onCreate() called with: urlHeight = [" + translucentHeader + "]");
					int h = 0;
					if (translucentHeader.contains("px")) { //向下兼容  url自带半透明
						h = Integer.parseInt(translucentHeader.replaceAll("px", ""));
					} else if (translucentHeader.contains("%")) {
						h = (int) ((Integer.parseInt(translucentHeader.replace("%", "")) / 100.0) * WindowUtils.getScreenHeight(MXWebActivity.this));
					} else {
						h = Integer.parseInt(translucentHeader);
					}
					MXLog.log("web", "onCreate() called with: h = [" + h + "]");
					if (h > 0) {
						isTranslucent = true;
						translucentHeight = h;
						initScrollListener(WindowUtils.px2dip(MXWebActivity.this, h));
					} else {
						isTranslucent = false;
						translucentHeight = 0;
						initScrollListener(0);
					}
				} else if (!TextUtils.isEmpty(translucentHeaderFromAppconfig)) { //处理半透明Appconfig带来的逻辑
					MXLog.log("web", "onCreate() called with: translucentHeaderFromAppconfig = [" + translucentHeaderFromAppconfig + "]");
					int h = 0;
					if (translucentHeaderFromAppconfig.contains("px")) {
						h = Integer.parseInt(translucentHeaderFromAppconfig.replaceAll("px", ""));
					} else if (translucentHeaderFromAppconfig.contains("%")) {
						h = (int) ((Integer.parseInt(translucentHeaderFromAppconfig.replace("%", "")) / 100.0) * WindowUtils.getScreenHeight(MXWebActivity.this));
					} else {
						h = Integer.parseInt(translucentHeaderFromAppconfig);
					}
					MXLog.log("web", "onCreate() called with: h = [" + h + "]");
					if (h > 0) {
						isTranslucent = true;
						translucentHeight = h;
						initScrollListener(WindowUtils.px2dip(MXWebActivity.this, h));
					} else {
						isTranslucent = false;
						translucentHeight = 0;
						initScrollListener(0);
					}
				} else {
					isTranslucent = false;
					translucentHeight = 0;
					initScrollListener(0);
				}
			}
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}
		// Built outside the try so that onResume's startDetecting still has an object if setup
		// threw.
		mDetectorManager = new LoadingDialog.KeyboardPopupBuilder(this).withDefaults().build();
	}

	private int                netWorkId;
	private RotationObserver   rotationObserver;
	private LoadingDialog    mDetectorManager;

	/**
	 * The back callback is unregistered before super.onDestroy. The end-of-app event, observers,
	 * detector and share API are then released, and this activity's UI listener is removed from
	 * the shared WebManager so it no longer receives bridge commands.
	 */
	@Override public void onDestroy() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && disableBackInvokedCallback != null) {
			getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(disableBackInvokedCallback);
			disableBackInvokedCallback = null;
		}
		super.onDestroy();
		if(webManager != null){
			String value = String.valueOf(this.hashCode());
			String currentAppId = webManager.getCurrentAppId(value);
			EventRecordHelper.getInstance().addMiniAppEndEvent(this, currentAppId);
		}

		rotationObserver.stopObserver();
		if (mDetectorManager != null) {
			mDetectorManager.dispose();
			mDetectorManager = null;
		}
		//UMengShare
		UMShareAPI.get(this).release();
		WFSyncManager.getInstance().setLoadingActivity(null);
		this.getWebManager().removeOnWebViewUIChangeListener(String.valueOf(this.hashCode()));
	}

	/**
	 * Back key priority: a disabled back is consumed; then a custom header back listener may
	 * consume it; then web history is walked back. At the first page, customSetting defers to
	 * handleBack, otherwise the activity finishes and false is returned. Other keys return false
	 * without reaching super.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (disableBackNavigation || isBackKeyDisabled) {
				return true;
			}
			if (handleCustomHeaderBack()) {
				return true;
			}
			if (appView != null && appView.canGoBack()) {
				appView.backHistory();
				return true;
			} else {
				if (this.customSetting) {
					return handleBack();
				} else {
					MXWebActivity.this.finish();
				}
			}
		}
		return false;
	}

	/**
	 * Detaches this activity and its network listener from WebManager; onResume sets both again,
	 * so only the resumed activity is registered.
	 */
	@Override protected void onPause() {
		if (webManager != null) {
			webManager.clearWebActivity();
			webManager.setNetworkSwitchListener(null);
		}
		super.onPause();
	}

	/**
	 * Restarts the rotation and layout detectors, then exits early when offline and cached content
	 * is not allowed. Otherwise it applies the server's rotation setting, records a start event,
	 * registers this activity and its network listener with WebManager, and restores the
	 * translucent scroll behaviour.
	 */
	@Override protected void onResume() {
		super.onResume();

		rotationObserver.startObserver();
		mDetectorManager.startDetecting();
		if (!showCacheIfNetError && !WBSysUtils.isNetworkConnected(this)) {
			onReceivedError(-2, "ERR_INTERNET_DISCONNECTED", url);
			return;
		}

		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		int account_id = 0;
		if (currentUser != null) {
			account_id = currentUser.getAccount_id();
		}
		//初始化服务端的自动旋转配置
		settingAutoScreen = MXAPI.getInstance(MXWebActivity.this).getScreenOrientation(this, account_id);
		handleScreenOrientation();

		if (webManager != null) {
			String value = String.valueOf(this.hashCode());
			String currentAppId = webManager.getCurrentAppId(value);
			if(customSetting && !TextUtils.isEmpty(currentAppId)){
				// Custom-setting launches with a known app id record start type 1301; all others
				// go through addMiniAppStartEventWithAppId, even when the id is empty.
				EventRecordHelper.getInstance().addMiniAppStartEvent(this, currentAppId, 1301);
			} else {
				EventRecordHelper.getInstance().addMiniAppStartEventWithAppId(this,currentAppId);
			}
			webManager.setMxWebActivity(this);
			webManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
				@Override public void switchNetwork(int net_work_id) {
					if (MXWebActivity.this.customSetting) {
						//切换服务器后，使用新的服务器加载页面
						loadUrl(url);
					}
				}
			});
		}
		MXStatusBarUtils.setStatusBarMode(this, true);
		// Only the scroll callback is re-installed here, converting the stored pixel height to dp,
		// without the initial recolouring that initScrollListener also does.
		if (isTranslucent) { //半透明切换网络或者切换账号回来时相应设置状态栏 颜色
			initScrollListenerOnly(WindowUtils.px2dip(MXWebActivity.this, translucentHeight));
		}
	}

	@Override protected void onStop() {
		super.onStop();
		// The preview flag is per visit: after the activity stops, it is false until the intent is
		// read again.
		isPreviewFile = false;
		if(webManager != null){
			String value = String.valueOf(this.hashCode());
			String currentAppId = webManager.getCurrentAppId(value);
			EventRecordHelper.getInstance().addMiniAppUsedEvent(this,currentAppId);
		}

	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
	}

	public void removeLayoutListener() {

		if (mDetectorManager != null) {
			mDetectorManager.removeListener();
		}
	}

	/**
	 * Wraps Cordova's view in the mx_activity_web layout with header, footer and watermark layers,
	 * and looks up every header slot view. It relies on handleIntentData having set navBarColor,
	 * the flags and the title in onCreate before loadUrl. Any failure is only logged and can leave
	 * convertView null.
	 */
	@Override public void setContentView(View view) {
		try {
			if (!isPopUpFlag) {
				convertView = (LinearLayout) View.inflate(this, R.layout.mx_activity_web, null);
				webviewContainer = convertView.findViewById(R.id.webview_container);
				webviewWaterCoverLayout = convertView.findViewById(R.id.webview_water_cover_layout);
				webviewContainer.addView(view);

				if (!NetworkExitManager.getInstance().isAllowCircleAndWebCopy()) {
					// Consuming long clicks suppresses the web view's selection and copy menu when
					// NetworkExitManager disallows copying.
					view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override public boolean onLongClick(View v) {
							return true;
						}
					});
				}

				customHeader = convertView.findViewById(R.id.custom_header);
				webviewTitleLayout = convertView.findViewById(R.id.webview_title);
				webviewTitle = webviewTitleLayout.findViewById(R.id.title_name);
				webviewTitleLayout.setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View view) {
						// 防止触摸事件发生滑动穿透
					}
				});

				// Slots share views with the default controls: left_1 is the return button, left_2
				// the small back button, and right_2 the more button, so custom and default header
				// code change the same widgets.
				imageButtonL1 = webviewTitleLayout.findViewById(R.id.title_left_button_web);
				imageButtonL2 = webviewTitleLayout.findViewById(R.id.title_left_web_button_small);
				imageButtonR2 = webviewTitleLayout.findViewById(R.id.title_right_more2);
				imageButtonR1 = webviewTitleLayout.findViewById(R.id.title_right_more1);

				buttonL1 = webviewTitleLayout.findViewById(R.id.title_web_left_tv1);
				buttonL2 = webviewTitleLayout.findViewById(R.id.title_web_left_tv2);
				buttonR2 = webviewTitleLayout.findViewById(R.id.title_right_button2);
				buttonR1 = webviewTitleLayout.findViewById(R.id.title_right_button1);
				textView = webviewTitleLayout.findViewById(R.id.title_name);
				textViewDown = webviewTitleLayout.findViewById(R.id.title_name_down);
				textViewLeft = webviewTitleLayout.findViewById(R.id.title_name_left);
				textViewMiddle = webviewTitleLayout.findViewById(R.id.title_name_middle);
				textViewRight = webviewTitleLayout.findViewById(R.id.title_name_right);
				linearTextWithDown = webviewTitleLayout.findViewById(R.id.title_text_with_down);
				linearTextWithHor = webviewTitleLayout.findViewById(R.id.title_text_with_hor);

				if (!TextUtils.isEmpty(navBarColor)) {
					// Color.parseColor needs a "#RRGGBB" or "#AARRGGBB" string; anything else
					// throws and is caught by the surrounding catch.
					webviewTitleLayout.setBackgroundColor(Color.parseColor(navBarColor));
				}

				Intent intent = getIntent();
				customSetting = intent.getBooleanExtra("CustomSetting", false);
				if (handler == null) {
					handler = new ShareHandler(this);
				}
				title = intent.getStringExtra("MXKIT_WEB_LAUNCH_TITLE");

				if (customSetting) {
					initHeaderView();
				} else {
					initHeaderView();
				}

				if (disableHeader) {
					imageButtonL1.setVisibility(View.INVISIBLE);
				}

				// The layout is not attached yet, so getHeight is 0 here; onPageFinished and the
				// keyboard listener apply the real header padding later.
				if (webviewTitleLayout != null) {
					webviewContainer.setPadding(0, webviewTitleLayout.getHeight(), 0, 0);
				}
				FrameLayout headView = convertView.findViewById(R.id.head_view);
				if (headView != null) {

					setIsAddStatusBarPlaceHolderView(false);

					// When the layout has a head_view, it is removed and status bar padding is
					// added to the web view itself.
					convertView.removeView(headView);
					StatusBarUtils.addStatusBarPaddingAndHeight(this, view);
				}
				initKeyboardListener(convertView);
				super.setContentView(convertView);
			} else {
				super.setContentView(view);

			}
		} catch (Exception e) {
			MXLog.e(TAG, e);
		}
	}

	public void setViewVisibility(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void showToolbar() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (webviewFooterLayout != null) {
					webviewFooterLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Opens the font size popup for ShareHandler code 4; its level choice comes back as code 5.
	 */
	public void showWebviewBottomPopMenu() {
		if (bottomPopMenu == null) {
			bottomPopMenu = new FontSizePopup(this);
		}
		bottomPopMenu.setHandler(handler);
		if (!bottomPopMenu.isShowing()) {
			bottomPopMenu.showAtLocation(convertView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Shared by the small header's exit and close buttons; subclasses may override it.
	 */
	protected void smallHeaderExit() {
		finish();
	}

	/**
	 * keepCallback is set so the same JavaScript callback can fire for every later click; a null
	 * context, as from the page header callback, makes this a no-op.
	 */
	public void successCallback(CallbackContext callbackContext,
			JSONObject jsonObject) {
		if (callbackContext != null) {
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, jsonObject);
			mPlugin.setKeepCallback(true);
			callbackContext.sendPluginResult(mPlugin);
		}
	}

	private void showWaterMark(String url) {
		showWaterMark(url, false);
	}

	public void initScrollListener(int height) {
		initScrollListener(height, false);
	}

	/**
	 * Installs a scroll callback that fades the header in. height is in dp and is compared
	 * directly with WebManager's scroll offset y, and height 0 turns the callback into a no-op. At
	 * y <= 0 the header is transparent with white content; beyond height it is opaque white with
	 * black content. In between the alpha is y / height * 255. It then paints the initial state on
	 * the UI thread.
	 */
	public void initScrollListener(final int height, final boolean isTranslucentHeader) {
		final int defGroup1 = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-1");
		webManager.setOnScrollChangeCallback(new WebManager.onScrollChangeCallback() {
			@Override public void onScroll(int scrollX, int oldScrollX, int y) {
				if (height != 0) {
					if (y <= 0) {
						isPageTop = true;
						handleHeaderColor(0, Color.WHITE);
						MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
						if (isTabTitle) {
							handleTabTwoTitleNormalColor();
						}
						if (isTitleThree) {
							handleTabTitleColor(Color.WHITE);
						}
						textViewDown.setTextColor(getHalfColor(Color.WHITE));
					} else if (y <= height) {
						// Example: height 100 and y 40 give r = 102, so the white background and
						// black text both get alpha 102, and the two-tab active colour gets 255 -
						// 102 = 153.
						float r = (y / (float) (height)) * 255;
						float x = 255 - r;
						int alphaForWhite = (int) (r);
						handleHeaderColor(Color.argb(alphaForWhite, 255, 255, 255), Color.argb(alphaForWhite, 0, 0, 0));
						textViewDown.setTextColor(Color.argb(alphaForWhite, Color.red(defGroup1), Color.green(defGroup1), Color.blue(defGroup1)));
						if (isTabTitle) {
							handleTabTwoTitleColor(Color.argb((int) x, 255, 255, 255), Color.argb(alphaForWhite, 255, 255, 255));
						}
						if (isTitleThree) {
							handleTabTitleColor(Color.argb(alphaForWhite, Color.red(defGroup1), Color.green(defGroup1), Color.blue(defGroup1)));
						}
					} else {
						isPageTop = false;
						handleHeaderColor(Color.WHITE, Color.BLACK);
						MXStatusBarUtils.setStatusBarViewColorInt(MXWebActivity.this, Color.argb(255, 255, 255, 255));
						MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
						if (isTabTitle) {
							handleTabTwoTitleColor(Color.BLACK, Color.WHITE);
						}
						if (isTitleThree) {
							handleTabTitleColor(defGroup1);
						}
						textViewDown.setTextColor(getHalfColor(defGroup1));
					}
				}
			}
		});
		runOnUiThread(new Runnable() {
			@Override public void run() {
				try {
					// At the top of the page the container padding is removed so content runs
					// under the transparent header. If the bridge enabled the header, the status
					// bar becomes transparent with dark icons; otherwise icons are dark only for a
					// white group-3 theme. Away from the top, or without a height, the header
					// takes the theme colours and the container is padded below it.
					if (height > 0) {
						int color = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-3");
						if (isPageTop) {
							handleHeaderColor(0, Color.WHITE);
							if (isTranslucentHeader) {
								MXStatusBarUtils.setStatusBarColor(MXWebActivity.this, 0);
								MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
							} else {
								if (color == Color.WHITE) {
									MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
								} else {
									MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
								}
							}
							webviewContainer.setPadding(0, 0, 0, 0);
						} else {
							handleHeaderColor(color, defGroup1);
							MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
							webviewContainer.setPadding(0, webviewTitleLayout.getHeight(), 0, 0);
						}
					} else {
						int color = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-3");
						handleHeaderColor(color, defGroup1);
						MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
						webviewContainer.setPadding(0, webviewTitleLayout.getHeight(), 0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 处理二级标签的高透 初次状态也在这里处理了
	 *
	 * @param activeColor //当active为0时  表示左侧选中对颜色   1时表示右侧对选中颜色
	 */
	public void handleTabTwoTitleColor(int activeColor, int blackOrWhite) {
		GradientDrawable backgroundL = (GradientDrawable) textViewLeft.getBackground();
		GradientDrawable backgroundR = (GradientDrawable) textViewMiddle.getBackground();
		if (tabActive == 1) {
			textViewLeft.setTextColor(activeColor);
			backgroundL.setColor(blackOrWhite);
			backgroundL.setStroke(1, activeColor);
			textViewMiddle.setTextColor(blackOrWhite);
			backgroundR.setColor(activeColor);
			backgroundR.setStroke(1, activeColor);
		} else {
			textViewLeft.setTextColor(blackOrWhite);
			backgroundL.setColor(activeColor);
			backgroundL.setStroke(1, activeColor);
			textViewMiddle.setTextColor(activeColor);
			backgroundR.setColor(blackOrWhite);
			backgroundR.setStroke(1, activeColor);
		}
	}

	/**
	 * Top-of-page two-tab scheme: the selected tab is white with group-4 text, and the other is
	 * transparent with a white outline and white text.
	 */
	public void handleTabTwoTitleNormalColor() {
		GradientDrawable backgroundL = (GradientDrawable) textViewLeft.getBackground();
		GradientDrawable backgroundR = (GradientDrawable) textViewMiddle.getBackground();
		if (tabActive == 1) {
			textViewLeft.setTextColor(Color.WHITE);
			backgroundL.setColor(Color.TRANSPARENT);
			backgroundL.setStroke(1, Color.WHITE);
			textViewMiddle.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-4"));
			backgroundR.setColor(Color.WHITE);
			backgroundR.setStroke(1, Color.WHITE);
		} else {
			textViewLeft.setTextColor(ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-4"));
			backgroundL.setColor(Color.WHITE);
			backgroundL.setStroke(1, Color.WHITE);
			textViewMiddle.setTextColor(Color.WHITE);
			backgroundR.setColor(Color.TRANSPARENT);
			backgroundR.setStroke(1, Color.WHITE);
		}
	}

	/**
	 * Same scroll callback as initScrollListener, without the initial recolouring and padding
	 * pass.
	 */
	public void initScrollListenerOnly(final int height) {
		final int defGroup1 = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-1");
		webManager.setOnScrollChangeCallback(new WebManager.onScrollChangeCallback() {
			@Override public void onScroll(int scrollX, int oldScrollX, int y) {
				if (height != 0) {
					if (y <= 0) {
						isPageTop = true;
						handleHeaderColor(0, Color.WHITE);
						MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, false);
						if (isTabTitle) {
							handleTabTwoTitleNormalColor();
						}
						if (isTitleThree) {
							handleTabTitleColor(Color.WHITE);
						}
						textViewDown.setTextColor(getHalfColor(Color.WHITE));
					} else if (y <= height) {
						float r = (y / (float) (height)) * 255;
						float x = 255 - r;
						int alphaForWhite = (int) (r);
						handleHeaderColor(Color.argb(alphaForWhite, 255, 255, 255), Color.argb(alphaForWhite, 0, 0, 0));
						textViewDown.setTextColor(Color.argb(alphaForWhite, Color.red(defGroup1), Color.green(defGroup1), Color.blue(defGroup1)));
						if (isTabTitle) {
							handleTabTwoTitleColor(Color.argb((int) x, 255, 255, 255), Color.argb(alphaForWhite, 255, 255, 255));
						}
						if (isTitleThree) {
							handleTabTitleColor(Color.argb(alphaForWhite, Color.red(defGroup1), Color.green(defGroup1), Color.blue(defGroup1)));
						}
					} else {
						isPageTop = false;
						handleHeaderColor(Color.WHITE, Color.BLACK);
						MXStatusBarUtils.setStatusBarViewColorInt(MXWebActivity.this, Color.argb(255, 255, 255, 255));
						MXStatusBarUtils.setStatusBarMode(MXWebActivity.this, true);
						if (isTabTitle) {
							handleTabTwoTitleColor(Color.BLACK, Color.WHITE);
						}
						if (isTitleThree) {
							handleTabTitleColor(defGroup1);
						}
						textViewDown.setTextColor(getHalfColor(defGroup1));
					}
				}
			}
		});
	}

	/**
	 * Sets up the small program header: visibility, menu, the floating menu preference and the app
	 * id. Floating is supported unless the app's type is 2. The window is dimmed to 0.6 while its
	 * pop menu is open. With an app config but no user identity it returns before the exit, close
	 * and more listeners are attached.
	 */
	protected void initSmallHeader() {
		mSmallProgramHeader = webviewTitleLayout.findViewById(R.id.mx_small_program_header);
		mSmallProgramHeader.setSelfVisible(isShowSmallHeader, isHeaderColorWhite());
		mSmallProgramHeader.setMenuVisible(isShowSmallHeader);

		boolean floatMenuOn = PreferenceHelper.getBoolean(this, "mx_web_mini_programs_widget_on");
		mSmallProgramHeader.setShowFloatPopMenu(floatMenuOn);

		if (appConfig != null) {
			String appId = appConfig.getAppID();
			mSmallProgramHeader.setAppId(appId);

			UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
			if (currentUser == null || currentUser.getCurrentIdentity() == null) {
				return;
			}
			int currentIdentityId = currentUser.getCurrentIdentity().getId();

			AppConfig config = AppCenterController.getInstance().getAppconfig(this, appConfig.getAppID(), currentIdentityId);
			if (config != null && config.getAppInfo() != null) {
				AppInfo appInfo = config.getAppInfo();
				mSmallProgramHeader.setAppSupportFloat(appInfo.getType() != 2);
			}
			mSmallProgramHeader.setOnPopMenuListener(open -> {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = open ? 0.6f : 1f;
				getWindow().setAttributes(params);
			});
		}

		// Exit and close share one listener that calls the overridable smallHeaderExit.
		View.OnClickListener exitListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				smallHeaderExit();
			}
		};

		mSmallProgramHeader.setOnExit(exitListener);
		mSmallProgramHeader.setOnClose(exitListener);
		mSmallProgramHeader.setOnMore(new View.OnClickListener() {
			@Override public void onClick(View v) {
				new Handler().post(new Runnable() {
					@Override public void run() {
						handleRightTopMore(mSmallProgramHeader);
					}
				});
			}
		});
	}

	/**
	 * Registers four listener sets with WebManager: bridge UI commands keyed by hashCode, page
	 * load progress, URL override and messages, and go-back events. onCreate calls it after the
	 * intent is parsed, so fields such as appConfig and url are ready.
	 */
	protected void initWebListener() {
		this.getWebManager().addOnWebViewUIChangeListener(String.valueOf(this.hashCode()), new WebManager.OnWebViewUIChangeListener() {
			@Override public void closeWindow() {
				MXWebActivity.this.finish();
			}

			// The first element of jsonArray must itself be an array of login names; these are
			// resolved to user ids and returned as a RESULT_OK ContactsResult before the activity
			// finishes. A null array is only stored nowhere and the method returns without
			// finishing.
			@Override public void closeWindowForResult(JSONArray jsonArray) {
				MXUIEngine mxuiEngine = MXUIEngine.getInstance();
				ContactManager mxContactManager = mxuiEngine.getContactManager();

				if (jsonArray != null) {
					mxContactManager.setOriginalSelectedUsers(jsonArray);
				}
				if (jsonArray == null) {
					return;
				}
				try {
					JSONArray array = jsonArray.getJSONArray(0);
					String[] loginNames = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						loginNames[i] = array.getString(i);
					}
					UserService userService = new UserService();
					userService.getUserIdsByLoginNames(new WBViewCallBack(MXWebActivity.this) {
						@Override public void success(Object object) {
							super.success(object);
							PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
							mPlugin.setKeepCallback(true);
							StringBuffer mUsers = new StringBuffer();
							StringBuffer mDepts = new StringBuffer();

							@SuppressWarnings("unchecked") List<WBPersonPO> wbPersonPOs = (List<WBPersonPO>) object;
							for (int i = 0; i < wbPersonPOs.size(); i++) {
								WBPersonPO user = wbPersonPOs.get(i);
								// Ids are comma-joined with a trailing comma when there are
								// several: ids 7 and 9 give "7,9,", while a single id 7 gives "7".
								if (wbPersonPOs.size() == 1) {
									mUsers.append(user.getId());
								} else {
									mUsers.append(user.getId()).append(",");
								}
							}

							ContactsResult mSelectedResult = new ContactsResult();
							mSelectedResult.setPersonResult(wbPersonPOs);
							mSelectedResult.setDeptidSB(mDepts.append(""));
							mSelectedResult.setUseridSB(mUsers);

							Intent mIntent = new Intent();
							mIntent.putExtra("result_for_choice", mSelectedResult);
							ContactsParams mainParams = (ContactsParams) MXWebActivity.this.getIntent()
									.getSerializableExtra("mxkit_contact_params");
							String callbackIndex = null;
							if (mainParams != null) {
								callbackIndex = mainParams.getCallbackIndex();
							}
							// The callbackIndex from the launching mxkit_contact_params is echoed
							// so the caller can match this result to its request.
							if (callbackIndex != null) {
								mIntent.putExtra("callbackIndex", callbackIndex);
							}
							MXWebActivity.this.setResult(RESULT_OK, mIntent);
							MXWebActivity.this.finish();
						}

						@Override public void failure(MXError mxerror) {
							super.failure(mxerror);
						}
					}, loginNames);
				} catch (JSONException e) {
					MXLog.e(TAG, e);
				}
			}

			@Override public void customHeaderMenu(final String jsonResult) {

				// The share popup is replaced by one built from the menu JSON, and refreshMenuItem
				// rebuilds the title-bar option row on the UI thread.
				shareBottomPopMenu = new SharePopupWindow2(MXWebActivity.this, jsonResult);
				shareBottomPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override public void onDismiss() {
						WindowManager.LayoutParams params = getWindow().getAttributes();
						params.alpha = 1f;
						getWindow().setAttributes(params);
					}
				});
				runOnUiThread(new Runnable() {
					@Override public void run() {
						refreshMenuItem(jsonResult);
					}
				});
			}

			@Override public void showWebViewTitle(String title) {
				MXWebActivity.this.showWebViewTitle(title);
			}

			@Override public void setWebViewTitle(String title) {
				// The page title also becomes the share title, and the home button is re-evaluated
				// because a new title usually comes with a new page.
				mTitle = title;
				MXWebActivity.this.setWebViewTitle(title);
				handleHomeButton();
			}

			@Override public void setPopupMenuBgColor(String color) {

			}

			@Override public void hideWebViewTitle() {
				MXWebActivity.this.hideWebViewTitle();
			}

			@Override public void hideToolbar() {
				MXWebActivity.this.hideToolbar();
			}

			@Override public void showToolbar() {
				MXWebActivity.this.showToolbar();
			}

			@Override public void hideOptionMenu() {
				MXWebActivity.this.hideOptionMenu();
			}

			@Override public void showOptionMenu() {
				MXWebActivity.this.showOptionMenu();
			}

			@Override public void showWebViewHeader() {
				MXWebActivity.this.showWebViewHeader();
			}

			@Override public void showWatermark() {
				// The bridge forces the watermark on whatever the URL says; it is drawn over
				// webviewWaterCoverLayout.
				showWaterMark(MXWebActivity.this.url, true);
			}

			@Override public void setHeaderColor(final String headerColorStr) {
				runOnUiThread(new Runnable() {
					@Override public void run() {
						customHeaderByColor(headerColorStr);
					}
				});
			}

			@Override public boolean isHeaderVisible() {
				boolean result = webviewTitleLayout != null && webviewTitleLayout.getVisibility() == View.VISIBLE;
				if (customHeader != null) {
					result = result || (customHeader).getVisibility() == View.VISIBLE;
				}
				return result;
			}

			@Override public void openUrlPage(String url) {
				// Opens the URL in a new instance of this activity, with a plugin config that
				// hides the toolbar and shows the title and option menu. handleIntentData picks
				// the launch URL up from that config. The task id is carried along, and NEW_TASK
				// is added unless the React window is showing.
				Intent openUrlPageIntent = new Intent(MXWebActivity.this, MXWebActivity.class);
				AppPluginConfig pluginConfig = new AppPluginConfig();
				pluginConfig.setHideOptionMenu(false);
				pluginConfig.setHideToolbar(true);
				pluginConfig.setHideWebViewTitle(false);
				pluginConfig.setLaunchUrl(url);
				openUrlPageIntent.putExtra("taskId", webManager.getGlobalTaskId());
				openUrlPageIntent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", pluginConfig);
				if (!MXKit.getInstance().isReactWindowShow()) {
					openUrlPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				startActivity(openUrlPageIntent);
			}

			// Uses the same px, percent or plain-pixel parsing as onCreate, stores the pixel
			// height for onResume, and installs the scroll listener in translucent-header mode
			// before acknowledging the call.
			@Override public void enableTranslucentHeader(String height, CallbackContext callbackContext) {
				MXLog.log("web", "enableTranslucentHeader() called with: height = [" + height + "], callbackContext = [" + callbackContext + "]");
				int h = 0;
				if (height.contains("px")) {
					h = Integer.parseInt(height.replaceAll("px", ""));
				} else if (height.contains("%")) {
					h = (int) ((Integer.parseInt(height.replace("%", "")) / 100.0) * WindowUtils.getScreenHeight(MXWebActivity.this));
				} else {
					h = Integer.parseInt(height);
				}
				isTranslucent = true;
				translucentHeight = h;
				MXLog.log("web", "enableTranslucentHeader() called with: translucentHeight = [" + translucentHeight + "]");
				initScrollListener(WindowUtils.px2dip(MXWebActivity.this, h), true);
				callbackContext.success();
			}

			// Runtime back lock: unlike applyDisableBackNavigation it keeps the back buttons
			// visible and registers no OnBackInvokedCallback.
			@Override public void disableBackKey() {
				isBackKeyDisabled = true;
				((MXWebViewEngine) appView.getEngine()).setBackKeyEnable(false);
			}

			@Override public void disableTranslucentHeader(CallbackContext callbackContext) {
				isTranslucent = false;
				translucentHeight = 0;
				initScrollListener(0);
				callbackContext.success();
			}

			@Override public void showZoomPanel() {
				if (appView != null) {
					// The request is sent through ShareHandler code 4 so the popup is shown on the
					// handler's thread, the thread that created it.
					handler.sendEmptyMessage(4);
				}
			}

			@Override public void setCustomHeader(JSONObject jsonObject, CallbackContext callbackContext) {
				MXLog.log("web", "setCustomHeader() called with: jsonObject = [" + jsonObject.toString() + "], callbackContext = [" + callbackContext + "]");
				handleCustomHeader(jsonObject, callbackContext);
			}

			// Returns a height in dp: the status bar when normalBar is true, otherwise the title
			// layout measured with UNSPECIFIED specs, so a value is produced even before layout or
			// while the layout is hidden.
			@Override public int getStatusAndHeaderHeight(final boolean normalBar) {
				int hei;
				if (normalBar) {
					int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(MXWebActivity.this);
					hei = WindowUtils.px2dip(MXWebActivity.this, statusBarHeight);
				} else {
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					webviewTitleLayout.measure(w, h);
					final int height = webviewTitleLayout.getMeasuredHeight();
					hei = WindowUtils.px2dip(MXWebActivity.this, height);
				}
				return hei;
			}

			@Override public void showHomeButton() {
				runOnUiThread(() -> {
					if (homeButton == null) {
						return;
					}
					homeButton.setVisibility(View.VISIBLE);
				});
			}

			@Override public void hideHomeButton() {
				runOnUiThread(() -> {
					if (homeButton == null) {
						return;
					}
					homeButton.setVisibility(View.GONE);
				});
			}
		});

		this.getWebManager().setOnWebkitStateChangeListener(new WebManager.OnWebkitStateChangeListener() {

			@Override public void onProgressChanged(int progress) {
				if (appConfig != null) {
					if (appConfig.isHideProgressbar()) {
						return;
					}
				}
				if (loading != null) {
					loading.setProgress(progress);
				}
			}

			// During a load the progress bar is hidden and the animation shown, and the more
			// button, small header menu, option row and refresh control are disabled or hidden
			// until onPageFinished.
			@Override public void onPageStarted() {
				if (appConfig != null) {
					if (appConfig.isHideProgressbar()) {
						return;
					}
				}

				if (loading != null) {
					loading.setVisibility(View.GONE);
					loading.setProgress(1);
				}

				if (lottieAnimationView != null) {
					lottieAnimationView.setVisibility(View.VISIBLE);
				}

				if (title_right_more != null) {
					title_right_more.setEnabled(false);
				}
				if (mSmallProgramHeader != null) {
					mSmallProgramHeader.setMenuEnable(false, true);
				}
				if (title_right_option_menus != null) {
					title_right_option_menus.setEnabled(false);
				}
				if (web_refresh != null) {
					web_refresh.setVisibility(View.GONE);
				}
			}

			// The notice read state and the header padding are updated before the hide-progressbar
			// check, so they run on every page. The rest restores controls, enables back and
			// forward from the history, and refreshes the home button.
			@Override public void onPageFinished() {
				NativeOperation operation = new NativeOperation();
				operation.setMessageId(noticeId);
				UrlAppLaunchHelper.getInstance().handleOcuNoticeReadState(MXWebActivity.this, operation);

				StatusBarUtils.setFullScreenLayout(MXWebActivity.this, convertView);
				if (webviewTitleLayout != null) {
					int webviewTitleHeight = webviewTitleLayout.getHeight();
					webviewContainer.setPadding(0, webviewTitleHeight, 0, 0);
					if (webviewTitleLayout.getVisibility() != View.VISIBLE) {
						StatusBarUtils.addStatusBarPaddingAndHeight(MXWebActivity.this, convertView);
					}
				}

				if (appConfig != null) {
					if (appConfig.isHideProgressbar()) {
						return;
					}
				}

				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				if (lottieAnimationView != null) {
					lottieAnimationView.setVisibility(View.GONE);
				}
				if (title_right_more != null) {
					title_right_more.setEnabled(true);
				}
				if (mSmallProgramHeader != null) {
					mSmallProgramHeader.setMenuEnable(true, true);
				}
				if (title_right_option_menus != null) {
					title_right_option_menus.setEnabled(false);
				}
				if (web_back != null) {
					if (appView.canGoBack()) {
						web_back.setEnabled(true);
					} else {
						web_back.setEnabled(false);
					}

				}
				if (web_forward != null) {
					if (((MXWebViewEngine) appView.getEngine()).canGoForward()) {
						web_forward.setEnabled(true);
					} else {
						web_forward.setEnabled(false);
					}

				}
				if (web_refresh != null) {
					web_refresh.setVisibility(View.VISIBLE);
				}
				handleHomeButton();
			}
		});

		this.getWebManager().setMxWebviewListener(new WebManager.MXWebviewListener() {
			// Returning false lets the web view load the URL itself; only the rotation parameter
			// is read.
			@Override public boolean shouldOverrideUrlLoading(Context ctx, String url) {
				handleAutoScreenOrientation(url);
				return false;
			}

			@Override public Object onMessage(Context ctx, String id, Object data) {
				// After each finished page, the launch ext params JSON is posted to the Cordova
				// plugins under the id notice_product_action.
				if ("onPageFinished".equals(id) && appView != null) {
					String json = getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");
					appView.getPluginManager().postMessage("notice_product_action", json);
					return null;
				}
				return null;
			}

		});
		this.getWebManager().addWebViewPageEventListener(String.valueOf(this.hashCode()), new WebManager.WebViewPageEventListener() {
			// After going back, the rotation and mxLayout parameters of the restored URL are
			// re-applied.
			@Override public void onGoBack(String url) {
				handleAutoScreenOrientation(url);
				handleWebViewLayout(url);
			}

			@Override public void finish() {

			}
		});
	}

	/**
	 * Exact comparison with opaque white, so 0xFFFFFFFE counts as not white. The background must
	 * be a ColorDrawable, otherwise the cast throws ClassCastException.
	 */
	public boolean isHeaderColorWhite() {
		int bgColor;
		View headerView = webManager.getHeaderView();
		if (headerView != null && isNeedCustomTitle) {
			bgColor = ((ColorDrawable) headerView.getBackground()).getColor();
		} else {
			bgColor = ((ColorDrawable) webviewTitleLayout.getBackground()).getColor();
		}
		return bgColor == Color.WHITE;
	}

	public void disableScreenShot() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				// FLAG_SECURE blocks screenshots and screen recording of this window;
				// enableScreenShot clears it.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		});
	}

	public void enableScreenShot() {
		runOnUiThread(new Runnable() {
			@Override public void run() {

				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		});
	}

	/**
	 * A new JsEngine is created for each header JSON string and given the whole string.
	 */
	public void excuteJSTransformation(String jsonParam) {
		JsEngine jsEngine = new JsEngine();
		jsEngine.requestJS(jsonParam);
	}

	/**
	 * 返回同色值、透明度为128的颜色
	 */
	public int getHalfColor(int content) {

		String halfColorHex = Integer.toHexString(Color.argb(128, Color.red(content), Color.green(content), Color.blue(content)));
		if (halfColorHex.length() == 6) {
			halfColorHex = "00" + halfColorHex;
		} else if (halfColorHex.length() == 7) {
			halfColorHex = "0" + halfColorHex;
		}
		return Color.parseColor("#" + halfColorHex);
	}

	/**
	 * Delegates first-page back to ChatManager's home-screen back listener; with none registered
	 * it returns false and onBackPressed falls back to super.
	 */
	protected boolean handleBack() {
		ChatManager.HomeScreenBackListener backListener = MXUIEngine.getInstance().getChatManager().getBackListener();
		if (backListener != null) {
			return backListener.onBack(this);
		}
		return false;
	}

	public void handleButton(final MXCustomHeader.SideSlot side, final ImageButton imageButton,
			final Button button, final CallbackContext callbackContext,
			final String key) {
		if (disableBackNavigation && "left_1".equalsIgnoreCase(key)) {
			imageButton.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
			return;
		}
		try {

			// Every click or back event from this slot sends {"key": key} to JavaScript, for
			// example {"key":"right_1"}.
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("key", key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//处理header自定义对变灰颜色的覆盖
			int defaultColor = ThemeUtils.getThemeGroupColorInteger(MXWebActivity.this, "group-1");
			if (!side.isDefaultX()) { //isDefaultX false
				if (!side.isHidden()) { //isHidden  false
					//必须是半透明状态下才切换背景色  其余任何情况都是defaultColor
					if (side.isDisable()) {
						disableButton.add(key);
						if (isTranslucent) {
							if (isPageTop) {
								button.setTextColor(getHalfColor(Color.WHITE));
							} else {
								button.setTextColor(getHalfColor(defaultColor));
							}
						} else {
							button.setTextColor(getHalfColor(defaultColor));
						}
					} else {
						if (isTranslucent) {
							if (isPageTop) {
								button.setTextColor(Color.WHITE);
							} else {
								button.setTextColor(defaultColor);
							}
						} else {
							imageButton.setColorFilter(defaultColor);
							button.setTextColor(defaultColor);
						}
					}
					if (!TextUtils.isEmpty(side.getContent())) { //content not null
						if (side.getContent().contains("mxIconResource")) {
							String icon = side.getContent().replace("mxIconResource://", "");
							// left_1 and right_2 keep their space with INVISIBLE so the title
							// stays in place, while the other slots collapse with GONE.
							if (key.contains("right_2") || key.contains("left_1")) {
								button.setVisibility(View.INVISIBLE);
							} else {
								button.setVisibility(View.GONE);
							}
							imageButton.setVisibility(View.VISIBLE);
							// A right-hand slot with its own content takes the place of the small
							// header, which is hidden.
							if (key.contains("right_1") || key.contains("right_2")) {
								if (mSmallProgramHeader != null) {
									mSmallProgramHeader.setSelfVisible(false, isHeaderColorWhite());
								}
							}
							handleImageButton(icon, imageButton, side.getAction(), jsonObject, callbackContext, side.isDisable(), key);

						} else if (side.getContent().contains("default")) {
							handleDefaultButton(imageButton, button, key, side.getAction(), jsonObject, callbackContext, side.isDisable());
						} else if (!side.getContent().contains("mxAppResource")) {
							if (key.contains("right_2") || key.contains("left_1")) {
								imageButton.setVisibility(View.INVISIBLE);
							} else {
								imageButton.setVisibility(View.GONE);
							}
							button.setVisibility(View.VISIBLE);
							if (key.contains("right_1") || key.contains("right_2")) {
								if (mSmallProgramHeader != null) {
									mSmallProgramHeader.setSelfVisible(false, isHeaderColorWhite());
								}
							}
							button.setText(side.getContent());
							button.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View view) {
									if (side.isDisable()) {
										return;
									}
									if (side.getAction().equalsIgnoreCase("custom")) {
										successCallback(callbackContext, jsonObject);
									} else if (side.getAction().equalsIgnoreCase("native")) {
										if (key.contains("right_2")) {
											new Handler().post(new Runnable() {
												@Override public void run() {
													handleRightTopMore(title_right_more);
												}
											});
										}
										if (key.contains("left_1")) {
											if (appView.canGoBack()) {
												appView.backHistory();
											} else {
												finish();
											}
										}
									} else if (side.getAction().equalsIgnoreCase("both")) {
										successCallback(callbackContext, jsonObject);
										if (key.contains("right_2")) {
											new Handler().post(new Runnable() {
												@Override public void run() {
													handleRightTopMore(title_right_more);
												}
											});
										}
										if (key.contains("left_1")) {
											if (appView.canGoBack()) {
												appView.backHistory();
											} else {
												finish();
											}
										}
									}

								}
							});
						}
					}
				} else {
					// Hidden slots: left_1 and right_2 become invisible and keep their space; the
					// others collapse, and a hidden right slot also hides the small header.
					if (key.contains("right_2") || key.contains("left_1")) {
						imageButton.setVisibility(View.INVISIBLE);
						button.setVisibility(View.INVISIBLE);
					} else {
						imageButton.setVisibility(View.GONE);
						button.setVisibility(View.GONE);
						if (key.contains("right_1") || key.contains("right_2")) {
							hideSmallHeader();
						}
					}
				}
			} else {
				handleDefaultButton(imageButton, button, key);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the custom header back listener registered for this activity; true means the back key
	 * was fully handled by the page.
	 */
	protected boolean handleCustomHeaderBack() {
		WebManager.CustomHeaderOnBackListener customHeaderOnBackListener = MXUIEngine.getInstance().getWebManager().getCustomHeaderOnBackListener(String.valueOf(this.hashCode()));
		if (customHeaderOnBackListener != null) {
			return customHeaderOnBackListener.customBackKeyAction();
		}
		return false;
	}

	/**
	 * Native action for a slot key: left_1 goes back in history or finishes, right_2 opens the
	 * share popup after the click; other keys do nothing.
	 */
	public void handleDefaultButtonClick(String key) {
		switch (key) {
			case "left_1":
				if (appView.canGoBack()) {
					appView.backHistory();
				} else {
					MXWebActivity.this.finish();
				}
				break;
			case "right_2":
				new Handler().post(new Runnable() {
					@Override public void run() {
						handleRightTopMore(title_right_more);
					}
				});
				break;
		}
	}

	/**
	 * Extends url with the route as a fragment, raw local H5 params, and the ext params. For
	 * sso_redirect URLs, the ext params join the decoded target with '?' or '&', get the
	 * "ext_params=" key when they contain no '=', and are URL-encoded before being appended. Ext
	 * params that already contain "&ext_params=" are appended raw.
	 */
	protected void handleExtParams() {
		String extParams = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS");
		String localh5Params = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS");
		String route = this.getIntent().getStringExtra("mx_route_url");
		if (!TextUtils.isEmpty(route)) {
			url = url + "#" + route;
		}
		if (!TextUtils.isEmpty(localh5Params)) {
			url = this.url + localh5Params;
		}
		if (extParams != null && !"".equals(extParams)) {
			if (url != null) {
				if (url.contains("sso_redirect?")) {
					String loginUrl = null;
					try {
						loginUrl = URLDecoder.decode(url.split("sso_redirect\\?")[1], "UTF-8");
						if (!extParams.contains("&ext_params=")) {
							if (!loginUrl.contains("?")) {
								if (extParams.contains("=")) {
									extParams = "?" + extParams;
								} else {
									extParams = "?ext_params=" + extParams;
								}
							} else {
								if (extParams.contains("=")) {
									extParams = "&" + extParams;
								} else {
									extParams = "&ext_params=" + extParams;
								}
							}

							extParams = URLEncoder.encode(extParams, "UTF-8");
						}

					} catch (UnsupportedEncodingException e) {
						MXLog.e(TAG, e);
					}
					url = url + extParams;
				} else {
					// http URLs take the params as a normal query: "?k=v", or "&k=v" when a query
					// exists.
					if (url.startsWith("http")) {
						if (url.contains("?")) {
							url += "&" + extParams;
						} else {
							url += "?" + extParams;
						}
					} else {
						// Local pages get the params after a fragment: "index.html" becomes
						// "index.html#?k=v".
						if (!url.contains("?") && !url.contains("#")) {
							url += "#";
						}
						if (url.contains("?")) {
							url += "&" + extParams;
						} else {
							url += "?" + extParams;
						}
					}

				}
			}
		}
	}

	/**
	 * 处理传入的数据
	 */
	protected void handleIntentData() {
		if (handleDebugApp()) {
			return;
		}

		// Only scenario ids above the default 1000 replace WebManager's value.
		int scenarioId = this.getIntent().getIntExtra("mxkit_event_scenario_id", 1000);
		if (scenarioId > 1000) {
			webManager.setScenarioId(scenarioId);
		}
		disableHeader = this.getIntent().getBooleanExtra("disable_header", false);
		disableBackNavigation = this.getIntent().getBooleanExtra("mxkit_web_disable_back", false);
		if (disableBackNavigation) {
			isBackKeyDisabled = true;
		}
		showCacheIfNetError = this.getIntent().getBooleanExtra("MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR", true);
		url = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_URL");
		navBarColor = this.getIntent().getStringExtra("mx_web_launch_header_bg_color");
		intentTaskId = getIntent().getIntExtra("taskId", 0);
		pluginType = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_TYPE");
		noticeId = this.getIntent().getIntExtra("notice_msg_id", 0);
		NativeOperation operation = new NativeOperation();

		String mxkitWebIdentifyAppId = this.getIntent().getStringExtra("mxkit_web_identify_app_id");

		if (!TextUtils.isEmpty(mxkitWebIdentifyAppId)) {
			webManager.setCurrentAppId(String.valueOf(this.hashCode()), mxkitWebIdentifyAppId);
		}
		String appId = this.getIntent().getStringExtra("appid");
		if (!TextUtils.isEmpty(appId)) {
			webManager.setCurrentAppId(String.valueOf(this.hashCode()), appId);
			url = "launchApp://" + appId;

		} else if (!TextUtils.isEmpty(url) && url.startsWith("launchApp://")) {

			operation.construct(url);
			String currentAppId = operation.getOperation().substring("launchApp://".length());

			webManager.setCurrentAppId(String.valueOf(this.hashCode()), currentAppId);
		}

		String currentLaunchUrl = UrlAppLaunchHelper.generateH5PluginUrlByAppLauncher(this, this.url);
		if (!TextUtils.isEmpty(currentLaunchUrl)) {
			this.url = currentLaunchUrl;
		}

		appConfig = (AppPluginConfig) this.getIntent().getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
		// Pages under the server host's introduction path get a fixed app name from resources
		// instead of the intent's plugin name.
		if (this.url != null && this.url.startsWith(MXKit.getInstance().getKitConfiguration().getServerHost() + ScreenShotMessageData.INTRODUCE_URL)) {
			appName = getString(R.string.shot_name_settings_introduce);
		} else {
			appName = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_PLUGIN_NAME");
		}
		isPreviewFile = this.getIntent().getBooleanExtra("MXKIT_WEB_PREVIEW", false);
		isSecret = this.getIntent().getBooleanExtra("mxkit_web_launch_secret", false);
		String urlFromAppConfig = null;
		if (appConfig != null) {
			urlFromAppConfig = appConfig.getLaunchUrl();
			webManager.setCurrentAppId(String.valueOf(this.hashCode()), appConfig.getAppID());
			MXLog.log("jssdk",
					"===========================================================");
			MXLog.log("jssdk", "launch AppId is {}", appConfig.getAppID());
		}
		if (!TextUtils.isEmpty(urlFromAppConfig)) {
			this.url = urlFromAppConfig;
		}
		if (TextUtils.isEmpty(this.url)) {
			String appName = this.getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_NAME");
			String appHomePath = this.getIntent().getStringExtra("MXKIT_WEB_APP_LAUNCH_HOME_PATH");
			if (TextUtils.isEmpty(appName)) {
				if (appConfig != null) {
					appName = appConfig.getAppID();
				}
			}
			if (!TextUtils.isEmpty(appName)) {
				if (TextUtils.isEmpty(appHomePath)) {
					appHomePath = File.separator + "index.html";
				}
				this.url = appHomePath;
				if (this.appConfig == null) {
					this.appConfig = AppcenterUtils.getAPPConfig(this, "html5", appName, false);
				}
			}

		}

		if (!TextUtils.isEmpty(this.url) && !this.url.startsWith("http")) {
			if (appConfig != null && appConfig.getAppBasePath() != null) {
				/**
				 * 处理url开头
				 */
				if (appConfig.getAppBasePath().endsWith("/") && this.url.startsWith("/")) {
					this.url = this.url.replaceFirst("/", "");
				}
				this.url = appConfig.getAppBasePath() + this.url;
			}
		}

		isPopUpFlag = this.getIntent().getBooleanExtra("MXKIT_WEB_IS_POPUP", false);
		if (isPopUpFlag) {
			// Popup pages get popupStyle=true: inside an encoded ext_params value for sso_redirect
			// URLs, and as a plain query parameter otherwise.
			if (this.url.contains("sso_redirect?")) {
				String encodeParam = Uri.encode("popupStyle=true");
				if (!this.url.contains("?")) {
					this.url = this.url + "?ext_params=" + encodeParam;
				} else {
					this.url = this.url + "&ext_params=" + encodeParam;
				}
			} else {
				if (!this.url.contains("?")) {
					this.url = this.url + "?popupStyle=true";
				} else {
					this.url = this.url + "&popupStyle=true";
				}
			}
		}
		isShowSmallHeader = PreferenceHelper.getBoolean(MXWebActivity.this, "mx_app_show_small_header", false)
				&& ((appConfig != null && !TextUtils.isEmpty(appConfig.getAppID())) || (!TextUtils.isEmpty(url) && url.startsWith("launchApp://")) || getIntent().getBooleanExtra("launch_remote_web_app", false));
		// A url whose first query parameter is app_id overrides the current app id kept by
		// WebManager.
		if (!TextUtils.isEmpty(this.url) && this.url.contains("?app_id=")) {
			webManager.setCurrentAppId(String.valueOf(this.hashCode()), handleHiddenAppId(url));
		}
		title = this.getIntent().getStringExtra("MXKIT_WEB_LAUNCH_TITLE");
		isNeedCustomTitle = this.getIntent().getBooleanExtra("MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG", false);
	}

	/**
	 * 一级标签的颜色
	 *
	 * @param color
	 */
	public void handleTabTitleColor(int color) {
		if (tabActive == 0) {
			textViewLeft.setTextColor(color);
			textViewMiddle.setTextColor(getHalfColor(color));
			textViewRight.setTextColor(getHalfColor(color));
		} else if (tabActive == 1) {
			textViewLeft.setTextColor(getHalfColor(color));
			textViewMiddle.setTextColor(color);
			textViewRight.setTextColor(getHalfColor(color));
		} else if (tabActive == 2) {
			textViewLeft.setTextColor(getHalfColor(color));
			textViewMiddle.setTextColor(getHalfColor(color));
			textViewRight.setTextColor(color);
		}

	}

	/**
	 * Translucent header state shared by onCreate, the bridge callbacks and onResume;
	 * translucentHeight is stored in pixels and converted to dp when the scroll listener is
	 * installed.
	 */
	private   boolean         isTranslucent;
	private   int             translucentHeight;
	/**
	 * Starts true so the first paint before any scroll uses the top-of-page colour scheme.
	 */
	private   boolean         isPageTop        = true;
	/**
	 * Filled from the app config's initHeaderConfig by handleAppConfig; onCreate uses them only
	 * when the URL does not carry its own values.
	 */
	private   String          customHeaderParamFromAppconfig = "";
	private   String          translucentHeaderFromAppconfig = "";
	private   boolean         isTabTitle;

	protected MXSmallProgramHeader mSmallProgramHeader;
	private boolean isTitleThree; //控制三级标签的事件
	/**
	 * Selected middle tab index from the last custom header, read by the scroll-time recolouring
	 * methods.
	 */
	private int     tabActive = 0;//控制一级标签或者二级标签的 点击背景和字体颜色  当点击切换时需要记录
	private   AppPluginConfig appConfig;
	/**
	 * From mxkit_web_launch_secret; when true, showWaterMark draws the watermark whatever the URL
	 * says.
	 */
	private   boolean         isSecret;
	private   int             intentTaskId = 0;

	/**
	 * Rebuilds the option row from a JSON array of one or two items, each needing key, icon and
	 * title; other lengths are ignored. A non-empty icon is looked up as a drawable by name and
	 * shown alone, otherwise the title text is shown. A missing field throws JSONException, which
	 * leaves the row partly built.
	 */
	private void refreshMenuItem(String jsonResult) {
		try {
			JSONArray param = new JSONArray(jsonResult);
			if (param.length() == 0 || param.length() > 2) {
				return;
			}
			title_right_more.setVisibility(View.GONE);

			title_right_option_menus.setVisibility(View.VISIBLE);

			title_right_option_menus.removeAllViews();
			for (int i = 0; i < param.length(); i++) {
				String itemKey = param.getJSONObject(i).getString("key");
				String icon = param.getJSONObject(i).getString("icon");
				String text = param.getJSONObject(i).getString("title");
				LinearLayout optionItem = (LinearLayout) View.inflate(this, R.layout.mx_webview_header_option_menu_item, null);

				ImageView optionIcon = optionItem.findViewById(R.id.mx_web_header_option_item_icon);
				TextView optionTitle = optionItem.findViewById(R.id.mx_web_header_option_item_text);
				// The key is kept in the view tag so one shared click path can broadcast it
				// through handleRightOptionMenuClick.
				optionItem.setTag(itemKey);
				optionItem.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						handleRightOptionMenuClick((String) v.getTag());
					}
				});
				if (!TextUtils.isEmpty(icon)) {
					optionIcon.setImageResource(this.getResources().getIdentifier(icon, "drawable", this.getPackageName()));
					optionTitle.setVisibility(View.GONE);
					optionIcon.setVisibility(View.VISIBLE);
					title_right_option_menus.addView(optionItem);
				} else {
					optionIcon.setVisibility(View.GONE);
					optionTitle.setVisibility(View.VISIBLE);
					optionTitle.setText(text);
					title_right_option_menus.addView(optionItem);
				}

			}
			if (title_right_option_menus != null && title_right_option_menus.getChildCount() == 1) {
				final String key = (String) title_right_option_menus.getChildAt(0).getTag();
				// A single "more" item is also moved onto the small header, whose more button then
				// broadcasts "more" instead of opening the share popup.
				if ("more".equals(key)) {
					title_right_more.setVisibility(View.GONE);
					if (!isShowSmallHeader) {
						title_right_option_menus.setVisibility(View.VISIBLE);
					} else {
						title_right_option_menus.setVisibility(View.GONE);
					}
					mSmallProgramHeader.setMenuVisible(true);
					mSmallProgramHeader.setMenuEnable(true, true);
					mSmallProgramHeader.setOnMore(new View.OnClickListener() {
						@Override public void onClick(View v) {
							handleRightOptionMenuClick(key);
						}
					});
				}
			}

		} catch (JSONException e) {
			MXLog.e(TAG, e);
		}

	}

	/**
	 * Restarts the current app: it finishes this activity and launches the app again through
	 * AppCenterController with fade transitions; it returns silently when the app or its AppInfo
	 * cannot be found.
	 */
	private void reloadApp() {
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}
		int currentIdentityId = currentUser.getCurrentIdentity().getId();

		String appId = null;
		if (appConfig != null) {
			appId = appConfig.getAppID();
		}

		if (TextUtils.isEmpty(appId)) {
			appId = webManager.getCurrentAppId(String.valueOf(this.hashCode()));
		}

		if (TextUtils.isEmpty(appId)) {
			return;
		}

		AppConfig appConfig = AppCenterController.getInstance().getAppconfig(this, appId, currentIdentityId);

		if (appConfig == null || appConfig.getAppInfo() == null) {
			return;
		}

		AppInfo appInfo = appConfig.getAppInfo();
		finish();

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		AppCenterController.getInstance().launch(MXWebActivity.this, appInfo, null, null, null);
		overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_in);
	}

	/**
	 * Removes the current app from common apps through HandleAppCenterData's delete dialog, with
	 * the same app id lookup as addCommonUseApp. On success it updates the local app list and
	 * shows a toast on the UI thread.
	 */
	private void removeCommonUseApp() {
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			return;
		}
		int currentIdentityId = currentUser.getCurrentIdentity().getId();

		String appID = null;
		if (appConfig != null) {
			appID = appConfig.getAppID();
		}

		if (TextUtils.isEmpty(appID)) {
			appID = webManager.getCurrentAppId(String.valueOf(this.hashCode()));
		}

		if (TextUtils.isEmpty(appID)) {
			return;
		}

		AppConfig appConfig = AppCenterController.getInstance().getAppconfig(this, appID, currentIdentityId);

		if (appConfig == null || appConfig.getAppInfo() == null) {
			return;
		}

		AppInfo appInfo = appConfig.getAppInfo();

		HandleAppCenterData.getInstance().showDeleteDialog(MXWebActivity.this, appInfo, false, new MXCommonCallBack() {
			@Override public void onSuccess(Object object) {
				List<AppInfo> list = new ArrayList<>();
				list.add(appInfo);
				AppCenterController.getInstance().updateAppList(MXWebActivity.this, list);

				MXWebActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {
						WBSysUtils.toast(MXWebActivity.this, getString(R.string.mx_webview_bottom_share_pop_remove_app), Toast.LENGTH_SHORT);
					}
				});

			}

			@Override public void mxError(Object object) {

			}
		});

	}

	/**
	 * Builds the share payload from the current page: the URL as link and description, mTitle as
	 * title (null until the page reports a title), and a fixed drawable as thumbnail.
	 */
	private void makeShareData() {
		String mUrl = appView.getUrl();
		uMweb = new UMWeb(mUrl);
		uMweb.setTitle(mTitle);
		Bitmap bmp = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.mx_bg_link_avatar);
		UMImage thumb = new UMImage(this, bmp);
		uMweb.setThumb(thumb);
		uMweb.setDescription(appView.getUrl());
	}

	/**
	 * Applies the zoom level to the engine and saves it per account; with no current user the
	 * level is applied but not saved.
	 */
	private void setTextZoom(int level) {
		((MXWebViewEngine) appView.getEngine()).setTextZoom(level);
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			MXPreferenceEngine.getInstance(MXWebActivity.this).saveWebZoomLevel(level, currentUser.getAccount_id());
		}
	}

	/**
	 * Non-empty titles update the stored title. The displayed title is not changed for titles
	 * starting with "index.html", and a null title clears the displayed text.
	 */
	private void setWebViewTitle(final String title) {
		if (title != null && (!"".equals(title))) {
			this.title = title;
		}

		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (title != null && title.startsWith("index.html")) {
					return;
				}
				if (webviewTitle != null) {
					webviewTitle.setText(title);
				}
			}
		});
	}

	/**
	 * With the small header, the menu lives only there, so both title-bar menu views are hidden;
	 * otherwise the title-bar more button and option row are shown and enabled.
	 */
	private void showOptionMenu() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (isShowSmallHeader) {
					if (mSmallProgramHeader != null) {
						mSmallProgramHeader.setMenuEnable(true, true);
						mSmallProgramHeader.setMenuVisible(true);
					}
					if (title_right_more != null) {
						title_right_more.setVisibility(View.GONE);
					}
					if (title_right_option_menus != null) {
						title_right_option_menus.setVisibility(View.GONE);
					}
				} else {
					if (title_right_more != null) {
						title_right_more.setVisibility(View.VISIBLE);
						title_right_more.setEnabled(true);
					}
					if (title_right_option_menus != null) {
						title_right_option_menus.setVisibility(View.VISIBLE);
						title_right_option_menus.setEnabled(true);
					}
				}
			}
		});
	}

	private void showSmallHeader() {
		if (mSmallProgramHeader != null) {
			mSmallProgramHeader.setSelfVisible(true, isHeaderColorWhite());
		}
	}

	/**
	 * Draws the watermark when forced or for secret launches, otherwise only when the URL has
	 * watermark=true; nothing here removes it again.
	 */
	private void showWaterMark(String url, boolean isForce) {
		if (isForce || isSecret) {
			WBSysUtils.showWatermarkBackground(webviewWaterCoverLayout, WindowUtils.getDisplayMetrics(MXWebActivity.this).density);
		} else {
			if (isWaterMarkEnabled(url)) {
				WBSysUtils.showWatermarkBackground(webviewWaterCoverLayout, WindowUtils.getDisplayMetrics(MXWebActivity.this).density);
			}
		}
	}

	private void showWebViewHeader() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (webviewTitleLayout != null) {
					webviewTitleLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void showWebViewTitle(final String title) {
		// The literal "null", as well as null or "", leaves the stored and displayed title
		// unchanged, but the header is still shown and the container padded.
		if (title != null && (!"".equals(title)) && !"null".equals(title)) {
			this.title = title;
		}

		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (webviewTitleLayout != null && webviewTitle != null) {
					webviewTitleLayout.setVisibility(View.VISIBLE);
					if (title != null && (!"".equals(title)) && !"null".equals(title)) {
						webviewTitle.setText(title);
					}
					int webviewTitleHeight = webviewTitleLayout.getHeight();
					webviewContainer.setPadding(0, webviewTitleHeight, 0, 0);
				}
			}
		});

	}

	/**
	 * Shows the title bar and pads the container by its current height, which stays 0 until the
	 * bar has been laid out.
	 */
	private void showWebViewTitle() {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (webviewTitleLayout != null) {
					webviewTitleLayout.setVisibility(View.VISIBLE);
					if (webviewContainer != null)
						webviewContainer.setPadding(0, webviewTitleLayout.getHeight(), 0, 0);
				}
			}
		});
	}

	/**
	 * Bit values of the mxLayout URL mask read by handleWebViewLayout.
	 */
	private static final int KEY_TITLE_BAR   = 1;
	private static final int KEY_TOOL_BAR    = 2;
	private static final int KEY_OPTION_MENU = 4;

	/**
	 * Starts a debug launch from the application context; a non-Activity context needs
	 * FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void loadDebugUrl(String debugUrl) {
		Context context = ContextProvider.getContext();
		Intent intent = new Intent(context, MXWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", debugUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("debug", true);
		context.startActivity(intent);
	}

	/**
	 * setFlags replaces any flags already in the intent; NEW_DOCUMENT with MULTIPLE_TASK gives
	 * each launch its own task in recents.
	 */
	public static void loadMutiWebview(Context context, Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(intent);
	}

	/**
	 * Preview launch: MXKIT_WEB_PREVIEW is set so isPreviewFile is true until the activity stops.
	 */
	public static void loadUrl(Context context, String url) {
		Intent intent = new Intent(context, MXWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
		intent.putExtra("MXKIT_WEB_PREVIEW", true);
		context.startActivity(intent);
	}

	public static void loadUrl(Context context, int flags, String url) {
		loadUrl(context, flags, url, false);
	}

	public static void loadUrl(Context context, int flags, String url,
			boolean disableBackNavigation) {
		loadUrl(context, flags, url, disableBackNavigation, null);
	}

	/**
	 * Adds the caller's flags, and optionally the back lock and an app id that handleIntentData
	 * stores as the current app id.
	 */
	public static void loadUrl(Context context, int flags, String url,
			boolean disableBackNavigation, String appId) {
		Intent intent = new Intent(context, MXWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
		intent.addFlags(flags);
		if (disableBackNavigation) {
			intent.putExtra("mxkit_web_disable_back", true);
		}
		if (!TextUtils.isEmpty(appId)) {
			intent.putExtra("mxkit_web_identify_app_id", appId);
		}
		context.startActivity(intent);
	}

	/**
	 * Lets the caller choose whether an offline onResume reports an error instead of showing
	 * cached content.
	 */
	public static void loadUrl(Context context, String url,
			boolean isShowCacheIfNetError) {
		Intent intent = new Intent(context, MXWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
		intent.putExtra(
				"MXKIT_WEB_IS_SHOW_CACHE_IF_NET_ERROR",
				isShowCacheIfNetError);
		context.startActivity(intent);
	}

	/**
	 * Click listener for the middle title tabs; each reports the same "middle" key with the tab's
	 * index to the page's callback.
	 */
	public class myOnClickListener implements View.OnClickListener {

		private JSONObject     jsonObject;
		private CallbackContext callbackContext;

		public myOnClickListener(int position, CallbackContext callbackContext) {
			this.callbackContext = callbackContext;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("key", "middle"); //内部写middle
				jsonObject.put("data", position); //0  1 2
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override public void onClick(View v) {
			successCallback(callbackContext, jsonObject);
		}
	}

	/**
	 * Default button for a slot that also declares an action. left_1 gets the back icon if it is
	 * not already visible, and registers the custom back listener for the custom or both actions.
	 * right_2 behaves like the plain variant, but its click follows action. Clicks on a disabled
	 * slot are ignored.
	 */
	private void handleDefaultButton(final ImageButton imageButton,
			Button textButton, final String key, final String action,
			final JSONObject jsonObject, final CallbackContext callbackContext, final boolean disable) {
		if (disableBackNavigation && "left_1".equalsIgnoreCase(key)) {
			imageButton.setVisibility(View.GONE);
			textButton.setVisibility(View.GONE);
			return;
		}
		if (key.equalsIgnoreCase("left_1")) {
			if (imageButtonL1.getVisibility() != View.VISIBLE) {
				textButton.setVisibility(View.GONE);
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setImageResource(R.drawable.mx_btn_back);
			}
			if (action.equalsIgnoreCase("custom") || action.equalsIgnoreCase("both")) {
				MXUIEngine.getInstance().getWebManager().setCustomHeaderOnBackListener(String.valueOf(this.hashCode()), new WebManager.CustomHeaderOnBackListener() {
					@Override public boolean customBackKeyAction() {
						successCallback(callbackContext, jsonObject);
						if (action.equalsIgnoreCase("custom")) {
							return true;
						} else {
							return false;
						}
					}
				});
			}
			// Unlike the plain variant, this listener is always replaced, so a visible left_1
			// still takes the new action and disable flag.
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (disable)
						return;
					if (action.equalsIgnoreCase("custom")) {
						successCallback(callbackContext, jsonObject);
					} else if (action.equalsIgnoreCase("native")) {
						if (appView.canGoBack()) {
							appView.backHistory();
						} else {
							finish();
						}
					} else if (action.equalsIgnoreCase("both")) {
						successCallback(callbackContext, jsonObject);
						if (appView.canGoBack()) {
							appView.backHistory();
						} else {
							finish();
						}
					}
				}
			});
		}
		if (key.equalsIgnoreCase("right_2")) {
			if (imageButtonR2.getVisibility() != View.VISIBLE) {
				if (isShowSmallHeader) {
					showSmallHeader();
					title_right_more.setVisibility(View.GONE);
					returnButton.setVisibility(View.VISIBLE);
				} else {
					hideSmallHeader();
					textButton.setVisibility(View.GONE);
					imageButton.setVisibility(View.VISIBLE);
					imageButton.setImageResource(R.drawable.mx_btn_webview_operation);
					imageButton.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (disable)
								return;
							if (action.equalsIgnoreCase("custom")) {
								successCallback(callbackContext, jsonObject);
							} else if (action.equalsIgnoreCase("native")) {
								new Handler().post(new Runnable() {
									@Override public void run() {
										handleRightTopMore(title_right_more);
									}
								});
							} else if (action.equalsIgnoreCase("both")) {
								successCallback(callbackContext, jsonObject);
								new Handler().post(new Runnable() {
									@Override public void run() {
										handleRightTopMore(title_right_more);
									}
								});
							}

						}
					});
				}
				handleHomeButton();
			}
		}

	}
}
