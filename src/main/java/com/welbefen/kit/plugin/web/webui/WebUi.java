/*
 * A Cordova plugin that lets web pages drive the native chrome of the screen hosting them: the
 * title bar, header, option menu, toolbar, watermark, home button, tab widget, toasts and modal
 * dialogs. It can also record analytics events and report the app style. execute finds the
 * WebManager only when the current activity is an MXWebActivity, then looks up its UI-change
 * listener under the activity's hashCode string. onMessage receives WebView lifecycle messages and
 * forwards them to the same WebManager's listeners. On page start it also drops stale popup-menu
 * callbacks and applies any mxLayout flags found in the URL.
 */
package com.welbefen.kit.plugin.web.webui;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.dialog.MXWebUiDialog;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URLDecoder;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;
import com.welbefen.kit.plugin.web.MXWebActivity;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.mx.MXCordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUi extends MXCordovaPlugin {

    /**
     * Builds an MXEventBean from args[0] and hands it to EventRecordHelper, first as the
     * open-article event and then as an event tied to the activity. No result is sent back to the
     * page, and any exception, such as args[0] not being an object, silently drops the event.
     */
    private void addMXEvent(JSONArray args) {
        MXLog.e("zxh3", "===addMXEvent===" + args.toString());
        try {
            JSONObject eventBean = args.getJSONObject(0);
            // A missing key and a present but empty event_id both end the call before anything is
            // recorded.
            if (!eventBean.has("event_id"))
                return;
            String eventId = eventBean.optString("event_id");
            if (TextUtils.isEmpty(eventId))
                return;

            // 1000 is kept as the scenario id only when no WebManager can be found at all.
            int scenarioId = 1000;
            WebManager webManager = cordova.getActivity() instanceof MXWebActivity ? ((MXWebActivity) cordova.getActivity()).getWebManager() : null;
            if (webManager == null)
                webManager = MXUIEngine.getInstance().getWebManager();
            if (webManager != null) {
                scenarioId = webManager.getScenarioId();
            }
            // optJSONObject yields null for a missing or non-object value, so a string event_data
            // is dropped rather than recorded.
            JSONObject eventSource = eventBean.optJSONObject("event_source");
            JSONObject eventData = eventBean.optJSONObject("event_data");

            MXEventBean bean = new MXEventBean();
            bean.setEvent_id(eventId);
            bean.setScenario_id(String.valueOf(scenarioId));
            if (eventSource != null) {
                bean.setEvent_source(eventSource.toString());
            }
            if (eventData != null) {
                bean.setEvent_data(eventData.toString());
            }
            EventRecordHelper.getInstance().setOpenArticleEvent(bean);
            EventRecordHelper.getInstance().addOcuEvent(cordova.getActivity(), bean);
        } catch (Exception ignore) {
        }
    }

    /**
     * Replies with the AppStyleManager result for the current activity, and turns a null activity
     * or any thrown exception into an error callback carrying a message.
     */
    private void getAppStyle(CallbackContext callbackContext) {
        try {
            Activity activity = cordova.getActivity();
            if (activity == null) {
                callbackContext.error("Activity is null");
                return;
            }

            callbackContext.success(AppStyleManager.getInstance().getAppStyle(activity));
        } catch (Exception e) {
            MXLog.e("mx_app_warning", "Failed to get app style", e);
            callbackContext.error("Failed to get app style: " + e.getMessage());
        }
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        final WebManager webManager = cordova.getActivity() instanceof MXWebActivity ? ((MXWebActivity) cordova.getActivity()).getWebManager() : null;
        // The listener is keyed by the activity's hashCode as a string, so it must have been
        // registered under that same key to be found.
        final WebManager.OnWebViewUIChangeListener onWebViewUIChangeListener = webManager == null ? null : webManager.getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode()));
        if (TextUtils.isEmpty(action))
            return false;
        // Without a listener only addEvent goes on; every other action, including showToast,
        // showModal and getAppStyle, returns false here.
        if (onWebViewUIChangeListener == null && !TextUtils.equals("addEvent", action))
            return false;
        if (action.equals("hideWebViewTitle")) {
            onWebViewUIChangeListener.hideWebViewTitle();
            callbackContext.success();
            return true;
        } else if (action.equals("showWebViewTitle")) {
            onWebViewUIChangeListener.showWebViewTitle(args.getString(0));
            callbackContext.success();
            return true;
        } else if (action.equals("setWebViewTitle")) {
            onWebViewUIChangeListener.setWebViewTitle(args.getString(0));
            callbackContext.success();
            return true;
        } else if (action.equals("hideOptionMenu")) {
            onWebViewUIChangeListener.hideOptionMenu();
            callbackContext.success();
            return true;
        } else if (action.equals("showOptionMenu")) {
            onWebViewUIChangeListener.showOptionMenu();
            callbackContext.success();
            return true;
        } else if (action.equals("hideToolbar")) {
            onWebViewUIChangeListener.hideToolbar();
            callbackContext.success();
            return true;
        } else if (action.equals("showToolbar")) {
            onWebViewUIChangeListener.showToolbar();
            callbackContext.success();
            return true;
        } else if (action.equals("closeWindow")) {
            onWebViewUIChangeListener.closeWindow();
            callbackContext.success();
            return true;
        } else if (action.equals("disableBackKey")) {
            onWebViewUIChangeListener.disableBackKey();
            callbackContext.success();
            return true;
        } else if (action.equals("setNavBgColor")) {
            // From here on several actions return true without calling success or error, so the
            // page's callback is not answered for them.
            onWebViewUIChangeListener.setHeaderColor(args.getString(0));
            return true;
        } else if (action.equals("setCustomHeaderMenu")) {
            onWebViewUIChangeListener.customHeaderMenu(args.getString(0));
            // Each call adds another popup listener that reports the clicked item index to this
            // callback; the list is emptied in onMessage when a new page starts.
            webManager.addPopListenerList(new WebManager.WebViewPopListener() {

                @Override
                public void onPopItemClickListener(String index) {
                    MXCallbackContexts.mxSuccess(callbackContext, index, true);
                }
            });
            return true;

        } else if (action.equals("showZoomPanel")) {
            onWebViewUIChangeListener.showZoomPanel();
            return true;
        } else if (action.equals("setPopupMenuBgColor")) {
            onWebViewUIChangeListener.setPopupMenuBgColor(args.getString(0));
            return true;
        } else if ("getSkinColor".equals(action)) {
            // intentionally a no-op
            return true;
        } else if ("enableTranslucentHeader".equals(action)) {
            // The height is read as a string from args[0], and is empty when the key is missing.
            onWebViewUIChangeListener.enableTranslucentHeader(args.getJSONObject(0).optString("height"), callbackContext);
            return true;
        } else if ("disableTranslucentHeader".equals(action)) {
            onWebViewUIChangeListener.disableTranslucentHeader(callbackContext);
            return true;
        } else if ("setCustomHeader".equals(action)) {
            MXLog.e("mx_app_warning", "execute() called with: action = [" + action + "], args = [" + args.getJSONObject(0).toString() + "]");
            onWebViewUIChangeListener.setCustomHeader(args.getJSONObject(0), callbackContext);

            // A keep-callback OK result leaves the callback registered, so setCustomHeader can
            // still deliver later results through it.
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            return true;
        } else if ("getNavBarHeight".equals(action)) {
            // onlyStatusBar is false when absent, so the returned height then covers both the
            // status bar and the header.
            callbackContext.success(onWebViewUIChangeListener.getStatusAndHeaderHeight(args.getJSONObject(0).optBoolean("onlyStatusBar")));
            return true;
        } else if (action.equals("changeNativeTabVisible")) {
            // visible defaults to true. A non-object args[0] throws ClassCastException, which
            // escapes execute.
            boolean visible = ((JSONObject) args.get(0)).optBoolean("visible", true);
            MXKit.MXTabUIListener listener = MXKit.getInstance().getTabUIListener();
            // With no tab listener registered, nothing changes and no callback is sent, though the
            // action still returns true.
            if (listener != null) {
                if (visible) {
                    listener.showTabWidget();
                } else {
                    listener.hideTabWidget();
                }

                JSONObject success = new JSONObject();
                try {
                    success.put("code", 200);
                    callbackContext.success(success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        } else if (action.equals("showWatermark")) {
            // A failure in showWatermark is reported as an error carrying the exception message,
            // and success is skipped.
            try {
                onWebViewUIChangeListener.showWatermark();
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
                return true;
            }
            callbackContext.success();
            return true;
        } else if (TextUtils.equals(action, "showToast")) {

            JSONObject o = args.optJSONObject(0);

            String text = o.optString("content");
            String type = o.optString("type");
            if (TextUtils.isEmpty(text))
                return true;

            // Only type "success" shows a short toast; any other type, including an empty one,
            // shows nothing.
            if (TextUtils.equals(type, "success")) {
                WBSysUtils.toast(cordova.getActivity(), text, Toast.LENGTH_SHORT);
            }
            return true;
        } else if (TextUtils.equals(action, "showModal")) {
            JSONObject o = args.optJSONObject(0);
            final String title = o.optString("title");
            String message = o.optString("message");
            // A dialog with the given title and message and one confirm button, which only
            // dismisses it.
            final MXWebUiDialog myDialog = new MXWebUiDialog(cordova.getActivity());
            myDialog.setTitle(title);
            myDialog.setMessage(message);
            myDialog.setYesOnclickListener("确定", new MXWebUiDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    myDialog.dismiss();

                }
            });
            myDialog.show();
            return true;
        } else if ("showHomeButton".equals(action)) {
            onWebViewUIChangeListener.showHomeButton();
            return true;
        } else if ("hideHomeButton".equals(action)) {
            onWebViewUIChangeListener.hideHomeButton();
            return true;
        } else if (TextUtils.equals("addEvent", action)) {
            addMXEvent(args);
            return true;
        } else if ("getAppStyle".equals(action)) {
            getAppStyle(callbackContext);
            return true;
        }

        // Unknown actions fall through to the superclass.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Messages are only handled inside an MXWebActivity that has a WebManager; otherwise this
        // returns null without reaching super.onMessage.
        WebManager webManager = cordova.getActivity() instanceof MXWebActivity ? ((MXWebActivity) cordova.getActivity()).getWebManager() : null;
        if (webManager == null)
            return null;
        if ("onReceivedTitle".equals(id)) {
            // The casts assume the title arrives as a String and the progress as an Integer.
            String title = (String) data;
            WebManager.OnWebViewUIChangeListener onWebViewUIChangeListener = webManager.getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode()));
            if (onWebViewUIChangeListener != null)
                onWebViewUIChangeListener.setWebViewTitle(title);
        } else if ("onProgressChanged".equals(id)) {
            int progress = (Integer) data;
            WebManager.OnWebkitStateChangeListener webkitStateChangeListener = webManager.getOnWebkitStateChangeListener();
            if (webkitStateChangeListener != null)
                webkitStateChangeListener.onProgressChanged(progress);
        } else if ("onPageStarted".equals(id)) {
            // Clearing here stops popup-menu callbacks set by the previous page from firing for
            // the new one.
            webManager.clearPopListener();
            if (webManager.getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode())) != null) {
                // handle mxLayout
                handleWebViewLayout(data, webManager);
            }
            WebManager.OnWebkitStateChangeListener webkitStateChangeListener = webManager.getOnWebkitStateChangeListener();
            if (webkitStateChangeListener != null)
                webkitStateChangeListener.onPageStarted();
        } else if ("onPageFinished".equals(id)) {
            WebManager.OnWebkitStateChangeListener webkitStateChangeListener = webManager.getOnWebkitStateChangeListener();
            if (webkitStateChangeListener != null)
                webkitStateChangeListener.onPageFinished();
        }
        return super.onMessage(id, data);
    }

    /**
     * Reads mxLayout from the URL as a bit mask: bit 1 shows or hides the header, bit 2 the
     * toolbar, bit 4 the option menu. For example, "p?a=1&mxLayout=3&b=2" yields "3", binary 011:
     * header shown, toolbar shown, option menu hidden.
     */
    private void handleWebViewLayout(Object data, WebManager webManager) {
        if (data == null)
            return;
        if (!(data instanceof String))
            return;
        String url = (String) data;
        if (TextUtils.isEmpty(url))
            return;
        WebManager.OnWebViewUIChangeListener onWebViewUIChangeListener = webManager.getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode()));
        if (onWebViewUIChangeListener == null)
            return;
        // check ?mxLayout=
        String tmpUrl = null;
        try {
            // The URL is decoded before the search. If decoding fails, tmpUrl stays null and no
            // layout is applied.
            tmpUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        if (tmpUrl != null) {
            int index = tmpUrl.indexOf("?mxLayout=");
            if (index < 0)
                index = tmpUrl.indexOf("&mxLayout=");
            // A match at position 0 is ignored, since there must be a URL before the query.
            if (index > 0) {
                // Skipping the leading ? or & leaves str starting with "mxLayout=". The value runs
                // from the 9th character to the next & or to the end.
                String str = tmpUrl.substring(index + 1);
                int sIndex = str.indexOf("&");
                String layout = null;
                if (sIndex != -1)
                    layout = str.substring("mxLayout=".length(), sIndex);
                else
                    layout = str.substring("mxLayout=".length());
                try {
                    int layoutValue = Integer.parseInt(layout);
                    // When the bit is clear, the title is hidden; when it is set,
                    // showWebViewHeader is called rather than showWebViewTitle.
                    if ((layoutValue & 0x01) == 0) {
                        onWebViewUIChangeListener.hideWebViewTitle();
                    } else {
                        onWebViewUIChangeListener.showWebViewHeader();
                    }
                    if ((layoutValue & 0x02) == 0) {
                        onWebViewUIChangeListener.hideToolbar();
                    } else {
                        onWebViewUIChangeListener.showToolbar();
                    }
                    if ((layoutValue & 0x4) == 0) {
                        onWebViewUIChangeListener.hideOptionMenu();
                    } else {
                        onWebViewUIChangeListener.showOptionMenu();
                    }
                } catch (NumberFormatException ex) {
                    // A non-numeric value such as "abc" is logged and leaves all three parts
                    // unchanged.
                    MXLog.e("mx_app_warning", ex);
                }
            }
        }
    }
}
