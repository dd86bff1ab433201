/*
 * Holds shared state and a registry of callbacks for in-app web pages. Activities and plugins
 * store page-event, UI-change, custom-header back, JS callback-context, scan, share and selection
 * listeners under string keys or in single fields, and read them back here later. handleUrl routes
 * a URL a WebView is about to load: URLs starting with http load in place, mailto/geo/tel open
 * other activities, and anything else runs as a native operation whose result goes back to the
 * page through the MXBridge JavaScript callback. getIntent picks the web activity class to launch,
 * and onActivityResult turns a contact-chooser result into JSON for the selection listener. Fields
 * and HashMaps are unlocked; only the task-to-app map is a Hashtable.
 */
package com.welbefen.kit.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXFloatWebSub0Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub1Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub2Activity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.MXTabWebActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;

import unnamed.ChatSettings;
import unnamed.PreferenceHelper;

/**
 * distributed web page operations
 */
public class WebManager {

    /**
     * Page-event listeners keyed by a caller-chosen string; both the getter and the adder guard
     * against a null map, and the adder recreates it when needed.
     */
    private Map<String, WebViewPageEventListener> webViewPageEventListenerList = new HashMap<String, WebViewPageEventListener>();
    /**
     * Back-button interceptors for custom headers, one per key; putting an existing key replaces
     * the earlier listener, and this class has no method that removes an entry.
     */
    private Map<String, CustomHeaderOnBackListener> customHeaderOnBackListenerMaps = new HashMap<String, CustomHeaderOnBackListener>();
    private static String LOGTAG = "WebManager";
    /**
     * Created on the first addPopListenerList call, so getPopListenerList returns null until then;
     * clearPopListener empties the list but keeps it.
     */
    private List<WebViewPopListener> popListenerList;
    private ScanListener scanListener;
    private AppInfo appInfo;
    /**
     * The current full-screen web activity; clearWebActivity resets only this field and leaves
     * tabWebActivity as it is.
     */
    private MXWebActivity mxWebActivity;
    private MXTabWebActivity tabWebActivity;
    private View headerView;
    private MXWebviewListener mxWebviewListener;

    public void addOnWebViewUIChangeListener(String key, OnWebViewUIChangeListener onWebViewUIChangeListener) {
        // Registers under the key, replacing any listener already stored for that key; the map is
        // declared further down, but instance field initializers run before any method can be
        // called.
        onWebViewUIChangeListenerMap.put(key, onWebViewUIChangeListener);
    }

    public OnWebViewUIChangeListener getOnWebViewUIChangeListener(String key) {
        return onWebViewUIChangeListenerMap.get(key);
    }

    public void removeOnWebViewUIChangeListener(String key) {
        onWebViewUIChangeListenerMap.remove(key);
    }

    private HashMap<String, OnWebViewUIChangeListener> onWebViewUIChangeListenerMap = new HashMap<String, OnWebViewUIChangeListener>();

    private MXUIEngine.NetworkSwitchListener networkSwitchListener;

    public void addJsCallBackContext(CallbackContext callbackContext) {
        if (callbackContext == null) {
            return;
        }
        // Keyed by the Cordova callback id so a later response can find its context via
        // getJsCallBackContext; a repeated id overwrites the older context.
        jsCallBackContextMap.put(callbackContext.getCallbackId(), callbackContext);
    }

    public CallbackContext getJsCallBackContext(String id) {
        return jsCallBackContextMap.get(id);
    }

    public void removeJsCallBackContext(String id) {
        jsCallBackContextMap.remove(id);
    }

    private HashMap<String, CallbackContext> jsCallBackContextMap = new HashMap<String, CallbackContext>();

    public static Boolean getWebViewUrlValue(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String result;
        try {
            result = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        if (result != null) {
            // The form after '?' is tried first, so when the name appears both there and after an
            // '&', the '?' occurrence wins.
            int index = result.indexOf("?" + name + "=");
            if (index < 0) {
                index = result.indexOf("&" + name + "=");
            }
            // A match at position 0 counts as not found, just as -1 does.
            if (index > 0) {
                // Drops the leading '?' or '&' so the remaining text begins with "name=".
                String tempStr = result.substring(index + 1);
                int andIndex = tempStr.indexOf("&");
                if (andIndex != -1) {
                    // The value starts after "name=" (name length plus one) and ends before the
                    // next '&'; with no '&' it runs to the end.
                    tempStr = tempStr.substring(name.length() + 1, andIndex);
                } else {
                    tempStr = tempStr.substring(name.length() + 1);
                }
                try {
                    return Boolean.valueOf(tempStr);
                } catch (Exception ex) {
                    // Ignore.
                }
            }
        }
        return null;
    }

    /**
     * Forwards to the listener given to setNetworkSwitchListener and does nothing until one is
     * set.
     */
    public void switchNetwork(int serverSelect) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(serverSelect);
        }
    }

    public static interface OnIntentInit {
        public void onInit(Intent intent);
    }

    public static interface WebViewClientFunction {
        public void onExecuteFunction(String function, ValueCallback<String> callback);
    }

    public MXWebviewListener getMxWebviewListener() {
        return mxWebviewListener;
    }

    public void setMxWebviewListener(MXWebviewListener mxWebviewListener) {
        this.mxWebviewListener = mxWebviewListener;
    }

    public static interface MXWebviewListener {
        public Object onMessage(Context context, String name, Object data);

        public boolean shouldOverrideUrlLoading(Context context, String url);
    }

    /**
     * Public and also reachable through getGlobalTaskId and setGlobalTaskId, so it can be written
     * either way; it starts at 0.
     */
    public int globalTaskId = 0;

    /**
     * Despite its name, returns the single listener stored for the key, or null when the map is
     * null or nothing is registered.
     */
    public WebViewPageEventListener getWebViewPageEventListenerList(String key) {
        if (webViewPageEventListenerList == null) {
            return null;
        }
        return webViewPageEventListenerList.get(key);
    }

    public void addWebViewPageEventListener(String key, WebViewPageEventListener webViewPageEventListener) {
        if (webViewPageEventListenerList == null) {
            webViewPageEventListenerList = new HashMap<String, WebViewPageEventListener>();
        }
        this.webViewPageEventListenerList.put(key, webViewPageEventListener);
    }

    /**
     * Returns the app id that setCurrentAppId recorded for the task; Hashtable.get throws
     * NullPointerException for a null key.
     */
    public String getCurrentAppId(String taskID) {
        return openAppId.get(taskID);
    }

    public void setCurrentAppId(String taskID, String appId) {
        // Null or empty ids are skipped, which also keeps nulls out of the Hashtable, whose put
        // rejects null keys and values.
        if (TextUtils.isEmpty(taskID) || TextUtils.isEmpty(appId)) {
            return;
        }
        openAppId.put(taskID, appId);
    }

    /**
     * A Hashtable, so each access to the task-to-app map is synchronized, unlike the HashMaps in
     * this class.
     */
    private Map<String, String> openAppId = new Hashtable<String, String>();

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    /**
     * Public and also reachable through isKeyboardShown and setKeyboardShown; starts false.
     */
    public boolean keyboardShown = false;

    public void setOnJSCallback(onJSCallback onJSCallback) {
        this.onJSCallback = onJSCallback;
    }

    public onJSCallback getOnJSCallback() {
        return onJSCallback;
    }

    private onJSCallback onJSCallback;

    public interface onJSCallback {
        void getChangeParam(String param);
    }

    public interface onScrollChangeCallback {
        void onScroll(int scrollX, int scrollY, int oldScrollY);
    }

    public onScrollChangeCallback getOnScrollChangeCallback() {
        return onScrollChangeCallback;
    }

    public void setOnScrollChangeCallback(onScrollChangeCallback onScrollChangeCallback) {
        this.onScrollChangeCallback = onScrollChangeCallback;
    }

    private onScrollChangeCallback onScrollChangeCallback;

    public OnCollectionClickListener getOnCollectionClickListener() {
        return onCollectionClickListener;
    }

    public void setOnCollectionClickListener(OnCollectionClickListener onCollectionClickListener) {
        this.onCollectionClickListener = onCollectionClickListener;

    }

    private OnCollectionClickListener onCollectionClickListener;

    public OnShareClickListener getOnShareClickListener() {
        return onShareClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    private OnShareClickListener onShareClickListener;

    /**
     * Picks the activity that opens a web app. With the preference
     * "mx_web_mini_programs_widget_on" off, or for an appid listed in the unsupported-array
     * resource, it returns a plain MXWebActivity intent with no flags. Otherwise it builds a
     * NEW_TASK intent, which for a floating entry is also a launcher MAIN intent with
     * RESET_TASK_IF_NEEDED, and maps scenes 0, 1 and 2 to the three floating sub-activities.
     */
    public Intent getIntent(Context xContext, String appid, int scene, boolean fromFloat) {
        if (!PreferenceHelper.getBoolean(xContext, "mx_web_mini_programs_widget_on")) {
            return new Intent(xContext, MXWebActivity.class);
        }
        // apps that must not be opened in a multi-window slot
        for (String unsupportedAppId : xContext.getResources().getStringArray(R.array.mx_task_multi_window_unsupported_app_id)) {
            // A null or empty appid never matches, so such calls go on to scene selection.
            if (!TextUtils.isEmpty(appid) && appid.equals(unsupportedAppId)) {
                return new Intent(xContext, MXWebActivity.class);
            }
        }
        Intent intent = new Intent();
        // A floating entry is made to look like a launcher start so that an existing task for the
        // target activity can be brought forward rather than stacked.
        if (fromFloat) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Scene 3 is replaced by the float list size plus one. A size of 0 gives scene 1 (Sub1)
        // and a size of 1 gives scene 2 (Sub2). A size of 2 gives scene 3, which falls through to
        // MXWebActivity. At size 3 the scene stays 3 and also falls through.
        if (scene == 3 && MiniProgramsBallHelper.getInstance().getFloatListSize() != 3) {
            scene = MiniProgramsBallHelper.getInstance().getFloatListSize() + 1;
        }
        if (scene == 0) {
            intent.setClass(xContext, MXFloatWebSub0Activity.class);
            return intent;
        }
        if (scene == 1) {
            intent.setClass(xContext, MXFloatWebSub1Activity.class);
            return intent;
        }
        if (scene == 2) {
            intent.setClass(xContext, MXFloatWebSub2Activity.class);
            return intent;
        }
        // Scenes other than 0 to 2 drop the flagged intent and return a plain MXWebActivity intent
        // without those flags.
        return new Intent(xContext, MXWebActivity.class);
    }

    /**
     * onActivityResult calls only the String overloads of this interface.
     */
    public interface OnUserSelectListener {
        void onSingleSelect(String jsonData);

        void onMutiSelect(String jsonData);

        void onSingleSelect(org.json.JSONObject jsonData);

        void onMutiSelect(org.json.JSONObject jsonData);
    }

    /**
     * Read by onActivityResult, which skips each callback while this is null.
     */
    private OnUserSelectListener onUserSelectListener;

    public int getScenarioId() {
        return mScenarioId;
    }

    public void setScenarioId(int scenarioId) {
        mScenarioId = scenarioId;
    }

    private int mScenarioId;

    public ScanListener getScanListener() {
        return scanListener;
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public static interface ScanListener {
        public void onScanResult(String result);

        public void onScanCancel();
    }

    public interface WebViewPopListener {
        void onPopItemClickListener(String linkUrl);
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public MXWebActivity getMxWebActivity() {
        return mxWebActivity;
    }

    public void setMxWebActivity(MXWebActivity mxWebActivity) {
        this.mxWebActivity = mxWebActivity;
    }

    public MXTabWebActivity getTabWebActivity() {
        return tabWebActivity;
    }

    public void setTabWebActivity(MXTabWebActivity tabWebActivity) {
        this.tabWebActivity = tabWebActivity;
    }

    public void clearWebActivity() {
        this.mxWebActivity = null;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public interface WebViewPageEventListener {
        public void finish();

        public void onGoBack(String current_url);
    }

    /**
     * A single page-event listener, stored and read apart from the keyed map above.
     */
    private WebViewPageEventListener pageEventListener;

    public WebViewPageEventListener getPageEventListener() {
        return pageEventListener;
    }

    public void setPageEventListener(WebViewPageEventListener pageEventListener) {
        this.pageEventListener = pageEventListener;
    }

    /**
     * Captured from the WebView on every handleUrl call and reused by clearAppCacheFolder, so it
     * is null there before the first handleUrl.
     */
    private Context context;

    /**
     * Returns true when this method handled the URL. It returns false only when the URL is not
     * http, mailto, geo or tel and the native-operation invoker declines it. The context is cast
     * to Activity for native operations, so that branch needs a WebView whose context is an
     * Activity.
     */
    public boolean handleUrl(final WebView webView, String url) {
        MXLog.e(LOGTAG, "url>>>" + url);
        context = webView.getContext();

        final Uri uri = Uri.parse(url);
        // Any URL starting with "http" is reloaded in the same WebView and reported as handled,
        // which keeps navigation inside this WebView instead of handing it to the system.
        if (url.startsWith("http")) {
            webView.loadUrl(url);
            return true;
        } else if (uri != null && "mailto".equals(uri.getScheme())) {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.setData(uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (resolveInfo == null) {
                WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app), 0);
                return true;
            }
            // When both the mail feature and the built-in mail app are enabled, the uri goes to
            // ChatSettings and the intent is redirected to MessageCompose; otherwise the implicit
            // SENDTO intent is started unchanged.
            if (MXFeatureEngine.getInstance(context).isMailEnable() && MXMail.isMailAppEnable(context)) {
                ChatSettings.getInstance().setPayload(uri);
                intent.setClass(context, MessageCompose.class);
            }
            context.startActivity(intent);
            return true;
        } else if (url.startsWith("geo:") || url.startsWith("tel:")) {
            // Failures, such as no activity for the geo or tel URI, are logged, and the URL still
            // counts as handled.
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            return true;
        } else {
            // Other schemes are parsed as a native operation; the operator built from the URL
            // supplies the callback index used to answer the page.
            final NativeOperation nativeOperator = new NativeOperation();
            nativeOperator.construct(url);
            if (NativeOperationInvoker.getInstance().handleNativeInvoke((Activity) context, nativeOperator,
                    new NativeOperationInvoker.NativeOperationInvokerListener() {

                        @Override
                        public void onNativeViewPlugin(View view) {

                        }

                        @Override
                        public void onNativeOperationInvoked() {

                        }

                        // A fastjson JSON result is wrapped as success and placed under "data". A
                        // String result becomes a failure with that string as errorMessage; for
                        // example, "denied" gives {"success":false,"errorMessage":"denied"}. Only
                        // these two result types are mapped.
                        @Override
                        public void onNativeOperationCallBack(Object result) {
                            JSONObject responseJson = null;
                            if (result instanceof JSON) {
                                responseJson = generateCallBackResult(true, null);
                                responseJson.put("data", result);
                            } else if (result instanceof String) {
                                responseJson = generateCallBackResult(false, (String) result);
                            }
                            callBackJSBridge(webView, nativeOperator.getCallbackIndex(), responseJson.toJSONString());
                        }
                    })) {
                return true;
            }
        }
        return false;

    }

    public void clearPopListener() {
        if (popListenerList != null) {
            popListenerList.clear();
        }
    }

    public List<WebViewPopListener> getPopListenerList() {
        return popListenerList;
    }

    public void addPopListenerList(WebViewPopListener popListener) {
        if (popListenerList == null) {
            popListenerList = new ArrayList<>();
        }
        popListenerList.add(popListener);
    }

    private MXJsonCallBack shareJSListener;

    public void setShareJSListener(MXJsonCallBack shareJSListener) {
        this.shareJSListener = shareJSListener;
    }

    public MXJsonCallBack getShareJSListener() {
        return shareJSListener;
    }

    /**
     * The directory that clearAppCacheFolder empties; it stays null until
     * setWebViewCacheDatabasePath is called.
     */
    private String webViewCacheDatabasePath;

    public void setWebViewCacheDatabasePath(String path) {
        this.webViewCacheDatabasePath = path;
    }

    public interface CustomHeaderOnBackListener {
        /**
         * Called when the back button of a custom header is pressed
         *
         * @return whether the back action is intercepted
         */
        boolean customBackKeyAction();
    }

    /**
     * One listener per key; setting the same key again replaces the earlier listener.
     */
    public void setCustomHeaderOnBackListener(String key, CustomHeaderOnBackListener customHeaderOnBackListener) {
        customHeaderOnBackListenerMaps.put(key, customHeaderOnBackListener);
    }

    public CustomHeaderOnBackListener getCustomHeaderOnBackListener(String key) {
        return customHeaderOnBackListenerMaps.get(key);
    }

    /**
     * Empties only the keyed map; the listener given to setPageEventListener is kept.
     */
    public void clearWebViewPageEventListener() {
        if (webViewPageEventListenerList != null) {
            webViewPageEventListenerList.clear();
        }
    }

    public WebViewPopListener getPopListener() {
        return popListener;
    }

    public void setPopListener(WebViewPopListener popListener) {
        this.popListener = popListener;
    }

    /**
     * A single pop listener kept apart from popListenerList; setting it does not add it to the
     * list, and clearPopListener does not reset it.
     */
    private WebViewPopListener popListener;

    public void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public OnWebkitStateChangeListener getOnWebkitStateChangeListener() {
        return onWebkitStateChangeListener;
    }

    public void setOnWebkitStateChangeListener(OnWebkitStateChangeListener onWebkitStateChangeListener) {
        this.onWebkitStateChangeListener = onWebkitStateChangeListener;
    }

    private OnWebkitStateChangeListener onWebkitStateChangeListener;

    public static interface OnWebkitStateChangeListener {
        public void onPageStarted();

        public void onProgressChanged(int newProgress);

        void onPageFinished();
    }

    /**
     * Implemented by the page host and stored per key through addOnWebViewUIChangeListener, so
     * callers choose which window to change by its key; methods that take a CallbackContext report
     * their outcome to the page through it.
     */
    public static interface OnWebViewUIChangeListener {

        void setHeaderColor(String backgroundColor);

        void setCustomHeader(org.json.JSONObject param, CallbackContext callback);

        void customHeaderMenu(String items);


        //隐藏右上角
        void hideOptionMenu();

        //展示右上角
        void showOptionMenu();

        //设置右击角展开背景色
        void setPopupMenuBgColor(String color);


        //显示顶部域名
        void showWebViewTitle(String title);

        //隐藏顶部域名
        void hideWebViewTitle();

        //设置header标题
        void setWebViewTitle(String title);

        //显示导航下水印
        void showWatermark();

        //禁用后退键
        void disableBackKey();

        //设置透明状态头
        void enableTranslucentHeader(String color,CallbackContext callbackContext);

        //恢复成固定头
        void disableTranslucentHeader(CallbackContext callbackContext);




        int getStatusAndHeaderHeight(boolean containsHeader);

        public boolean isHeaderVisible();

        public void showWebViewHeader();

        public void openUrlPage(String url);

        public void closeWindow();

        public void closeWindowForResult(final org.json.JSONArray data);

        void showZoomPanel();

        void showHomeButton();

        void hideHomeButton();

        void showToolbar();

        void hideToolbar();
    }

    public static interface OnShareClickListener {
        public void onShareToChatClick();

        public void onShareToCircleClick();
    }

    public static interface OnCollectionClickListener {
        public void onLinkCollection();
    }

    /**
     * Answers the page by evaluating window.MXBridge.callback(index, result) with a javascript:
     * URL. The index is JSON-encoded so it arrives as a quoted, escaped string literal, while
     * result is inserted as is and must already be JSON text. Index "cb1" with result
     * {"success":true} gives javascript:window.MXBridge.callback("cb1",{"success":true}). A null
     * or empty index sends nothing.
     */
    private void callBackJSBridge(WebView webView, String callbackIndex, String result) {
        if (callbackIndex != null && !"".equals(callbackIndex)) {
            webView.loadUrl("javascript:window.MXBridge.callback(" + JSON.toJSONString(callbackIndex) + "," + result + ")");
        }
    }

    /**
     * (false, "timeout") gives {"success":false,"errorMessage":"timeout"}; with success true the
     * message is ignored and only {"success":true} is built, and callers add "data" themselves.
     */
    private JSONObject generateCallBackResult(boolean success, String message) {
        JSONObject result = new JSONObject();
        result.put("success", success);
        if (!success) {
            result.put("errorMessage", message);
        }
        return result;
    }

    /**
     * Handles the two contact-chooser request codes, both of which read the ContactsResult stored
     * under "result_for_choice"; a null data intent or any other code does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 18881:

                final ContactsResult contactsResult = (ContactsResult) data
                        .getSerializableExtra("result_for_choice");
                List<WBPersonPO> persons = contactsResult.getPersonResult();
                List<ContactDepartment> departments = contactsResult.getDepartmentResult();
                ContactDepartment department = null;
                WBPersonPO person = null;
                // Single choice: the first person wins, and a department is used only when no
                // person was chosen; with both lists empty the listener is not called.
                if (!persons.isEmpty()) {
                    person = persons.get(0);
                } else if (!departments.isEmpty()) {
                    department = departments.get(0);
                }
                JSONObject result = null;
                JSONObject responseJson = generateCallBackResult(true, null);
                // Person objects here carry no "type" key, while a department carries type
                // "department".
                if (person != null) {
                    result = new JSONObject();
                    result.put("id", person.getId());
                    result.put("email", person.getEmail());
                    result.put("name", person.getName());
                    result.put("login_name", person.getLogin_name());
                    result.put("avatar_url", person.getAvatar_url());
                    result.put("dept_id", person.getDept_id());
                    result.put("dept_code", person.getDept_code());
                    result.put("dept_name", person.getDept_name());
                    responseJson.put("data", result);
                    if (onUserSelectListener != null) {
                        onUserSelectListener.onSingleSelect(responseJson.toJSONString());
                    }
                } else if (department != null) {
                    result = new JSONObject();
                    result.put("id", department.getId());
                    result.put("full_name", department.getFull_name());
                    result.put("short_name", department.getShort_name());
                    result.put("dept_id", department.getDept_id());
                    result.put("dept_code", department.getDept_code());
                    result.put("parent_dept_code", department.getParent_dept_code());
                    result.put("parent_dept_id", department.getParentDeptID());
                    result.put("type", "department");
                    responseJson.put("data", result);
                    if (onUserSelectListener != null) {
                        onUserSelectListener.onSingleSelect(responseJson.toJSONString());
                    }
                }
                break;
            case 18882:
                final ContactsResult mainContactResult = (ContactsResult) data
                        .getSerializableExtra("result_for_choice");
                List<WBPersonPO> personResults = mainContactResult.getPersonResult();
                List<ContactDepartment> departmentResults = mainContactResult.getDepartmentResult();
                // Multi-choice: every person comes first, tagged "user", then every department,
                // tagged "department", in one array under "data". For example, 2 persons and 1
                // department give a 3-element array with the department last. The listener is
                // called even with both lists empty, receiving an empty array.
                JSONArray dataArray = new JSONArray();
                for (int i = 0; i < personResults.size(); i++) {
                    WBPersonPO personTemp = personResults.get(i);
                    JSONObject personJson = new JSONObject();
                    personJson.put("id", personTemp.getId());
                    personJson.put("email", personTemp.getEmail());
                    personJson.put("name", personTemp.getName());
                    personJson.put("login_name", personTemp.getLogin_name());
                    personJson.put("avatar_url", personTemp.getAvatar_url());
                    personJson.put("dept_id", personTemp.getDept_id());
                    personJson.put("dept_code", personTemp.getDept_code());
                    personJson.put("dept_name", personTemp.getDept_name());
                    personJson.put("type", "user");
                    dataArray.add(personJson);
                }
                for (ContactDepartment departmentTemp : departmentResults) {
                    JSONObject departmentJson = new JSONObject();
                    departmentJson.put("id", departmentTemp.getId());
                    departmentJson.put("full_name", departmentTemp.getFull_name());
                    departmentJson.put("short_name", departmentTemp.getShort_name());
                    departmentJson.put("dept_id", departmentTemp.getDept_id());
                    departmentJson.put("dept_code", departmentTemp.getDept_code());
                    departmentJson.put("parent_dept_code", departmentTemp.getParent_dept_code());
                    departmentJson.put("parent_dept_id", departmentTemp.getParentDeptID());
                    departmentJson.put("type", "department");
                    dataArray.add(departmentJson);
                }

                // result is the variable declared in the first case; a switch block shares one
                // scope, so it is assigned here rather than declared again.
                result = generateCallBackResult(true, null);
                result.put("data", dataArray);
                if (onUserSelectListener != null) {
                    onUserSelectListener.onMutiSelect(result.toJSONString());
                }
                break;
        }

    }

    /**
     * Deletes everything inside webViewCacheDatabasePath, leaving the directory itself, then marks
     * the WebView cache as unused through the context captured by handleUrl. Any exception,
     * including new File throwing NullPointerException while the path is unset, is logged and
     * skips the preference update.
     */
    public void clearAppCacheFolder() {
        try {
            clearAppCacheFolder(new File(webViewCacheDatabasePath));
            MXSharePreferenceEngine.setWebviewCacheUsed(context, false);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

    }

    /**
     * Walks depth-first: a subdirectory is emptied before it is deleted, because File.delete fails
     * on a non-empty directory. The count includes both files and emptied directories, so a dir
     * holding a.txt and sub/b.txt returns 3. An exception on one child ends the walk with the
     * count so far, and a null from listFiles is caught by the outer try, which also returns the
     * count.
     */
    private int clearAppCacheFolder(File dir) {
        int deletedFiles = 0;
        if (dir == null || !dir.isDirectory()) {
            return deletedFiles;
        }
        try {
            for (File child : dir.listFiles()) {
                try {
                    if (child.isDirectory()) {
                        deletedFiles += clearAppCacheFolder(child);
                    }
                    if (child.delete()) {
                        deletedFiles++;
                    }
                } catch (Exception e) {
                    return deletedFiles;
                }
            }
        } catch (Exception e) {

        }
        return deletedFiles;
    }

    public int getGlobalTaskId() {
        return globalTaskId;
    }

    public void setGlobalTaskId(int globalTaskId) {
        this.globalTaskId = globalTaskId;
    }

    private int mutiWebWindowIndex = 0;
    private HashMap<String, Intent> intentMap = new HashMap<String, Intent>();


}
