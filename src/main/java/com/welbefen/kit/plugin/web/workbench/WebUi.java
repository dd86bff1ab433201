/*
 * Applies page requests that change the native parts around the workbench web view. Tab bar
 * visibility goes through MXKit's tab UI listener, status bar mode is set on the tab web activity,
 * and the current theme color is read back as {"theme":...}. Unparsable params are ignored and the
 * defaults are used.
 */
package com.welbefen.kit.plugin.web.workbench;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.MXTabWebActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

/** WebUi 类包含了修改状态栏、页面底部标签、获取主题色等与页面 UI 相关的基础函数实现。 */
class WebUi {

    /**
     * 修改底部标签栏的可见性。
     *
     * @param params 包含底部标签栏可见性参数的JSON字符串。
     */
    void changeNativeTabVisible(String params) {
        // The default is used only when params is null or unparsable. A parsed object without
        // visible gets false from getBooleanValue, so {} hides the tab bar while null shows it.
        boolean visible = true;
        try {
            if (params != null) {
                JSONObject json = JSON.parseObject(params);
                if (json != null) {
                    visible = json.getBooleanValue("visible");
                }
            }
        } catch (Exception ignored) {

        }
        // Without a registered listener the request is ignored.
        MXKit.MXTabUIListener listener = MXKit.getInstance().getTabUIListener();
        if (listener != null) {
            if (visible) {
                listener.showTabWidget();
            } else {
                listener.hideTabWidget();
            }
        }
    }

    /**
     * 获取当前主题颜色。
     *
     * @param context Android上下文对象。
     * @param callback 结果回调，接收主题颜色的JSON字符串。
     */
    void getCurrentThemeColor(Context context, Callback callback) {
        // With fastjson's default serialization a null theme is left out, giving {}.
        String theme = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
        JSONObject json = new JSONObject();
        json.put("theme", theme);
        if (callback != null) {
            callback.onResult(json.toJSONString());
        }
    }

    /**
     * 设置状态栏模式。
     *
     * @param params 包含状态栏模式参数的JSON字符串。
     */
    void setStatusBarMode(String params) {
        boolean light = false;
        try {
            if (params != null) {
                JSONObject json = JSON.parseObject(params);
                if (json != null) {
                    light = json.getBooleanValue("light");
                }
            }
        } catch (Exception ignored) {

        }
        MXTabWebActivity tabActivity = MXUIEngine.getInstance().getWebManager().getTabWebActivity();
        if (tabActivity != null) {
            // The flag is inverted before use: {"light":true} passes false to MXStatusBarUtils,
            // and a missing light passes true. The change is posted to the UI thread because
            // JavaScript bridge calls arrive on a WebView background thread.
            boolean finalLight = !light;
            tabActivity.runOnUiThread(() -> {
                MXStatusBarUtils.setStatusBarMode(tabActivity, finalLight);
            });
        }
    }
}
