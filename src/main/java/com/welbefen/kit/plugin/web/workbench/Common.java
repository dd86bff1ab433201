/*
 * Answers workbench page requests coming from MXWorkModule. The getters read kit state (app style,
 * access token and network id, connection state, server URL), wrap it in a small JSON string and
 * pass it to a Callback. The open methods start native screens or URL launches and send nothing
 * back. No instance state is kept, so each call stands alone and a new instance per request is
 * enough.
 */
package com.welbefen.kit.plugin.web.workbench;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchTabShowActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.plugin.web.webui.AppStyleManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.news.activity.MXNewsActivity;

/** Common 类包含 MxWorkModule 中的多个通用函数的实现，包括获取 App 样式、获取请求 Headers、获取网络状态、获取应用服务地址、打开任意 URL、打开通用搜索页面、打开资讯页面、显示 Toast 提示等功能。 */
class Common {

    /**
     * 获取应用的样式风格配置信息。
     *
     * @param context Android上下文对象，用于获取应用信息和资源。
     * @param callback 结果回调，接收样式信息字符串。
     */
    public void getAppStyle(Context context, Callback callback) {
        if (callback != null) {
            // The style is read with ContextProvider's context, not the context argument, and is
            // sent as its toString form. It is only computed when there is a callback to receive
            // it.
            String style =
                    AppStyleManager.getInstance().getAppStyle(ContextProvider.getContext()).toString();
            callback.onResult(style);
        }
    }

    /**
     * 获取当前用户的访问令牌和网络ID等请求头信息。
     *
     * @param context Android上下文对象。
     * @param callback 结果回调，接收请求头信息的JSON字符串。
     */
    void getHeaders(Context context, Callback callback) {
        String accessToken = null;
        // Failures while reading the stored token are swallowed so the headers are still built;
        // accessToken then stays null.
        try {
            UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
            if (userToken != null) {
                accessToken = userToken.getAccess_token();
            }
        } catch (Exception e) {

        }
        // -999 stays in place when there is no current user or no current identity, so the page
        // always receives a numeric networkId.
        int networkId = -999;
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            networkId = userAccount.getCurrentIdentity().getNetwork_id();
        }
        // Shape of the result, for token abc and network 7:
        // {"code":0,"msg":"","data":{"authorization":"Bearer abc","networkId":7}}, with keys in
        // any order. code is always 0 and msg always empty.
        JSONObject headers = new JSONObject();
        headers.put("authorization", "Bearer " + accessToken);
        headers.put("networkId", networkId);
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("msg", "");
        result.put("data", headers);
        if (callback != null) {
            callback.onResult(result.toJSONString());
        }
    }

    /**
     * 获取当前的网络连接状态。
     *
     * @param context Android上下文对象。
     * @param callback 结果回调，接收网络状态的JSON字符串。
     */
    void getNetworkStatus(Context context, Callback callback) {
        // The state is looked up before the null check, so the lookup runs even without a
        // callback. Only the state's getValue() result reaches the page, under "status".
        MXConstants.MXConnectState connectState =
                MXKit.getInstance().connectStateNormal(context);
        if (callback != null) {
            JSONObject json = new JSONObject();
            json.put("status", connectState.getValue());
            callback.onResult(json.toJSONString());
        }
    }

    /**
     * 获取应用服务地址 URL。
     *
     * @param context Android上下文对象。
     * @param callback 结果回调，接收服务地址的JSON字符串。
     */
    void getServerUrl(Context context, Callback callback) {
        // With fastjson's default serialization a null value is left out, so a missing server URL
        // reaches the page as {}.
        String url = MXKit.getInstance().getKitConfiguration().getServerUrl(context);
        if (callback != null) {
            JSONObject json = new JSONObject();
            json.put("serverUrl", url);
            callback.onResult(json.toJSONString());
        }
    }

    /**
     * 打开任意 URL。
     * @param context Android上下文对象。
     * @param params 包含要打开的URL参数的JSON字符串。
     */
    void openAnyURL(Context context, String params) {
        String url = null;
        // 从参数中解析出 URL
        try {
            // Expects params like {"url":"..."}. A null params, unparsable text or an object
            // without url leaves url null, and the empty check below then ends the call silently.
            if (params != null) {
                JSONObject json = JSON.parseObject(params);
                if (json != null) {
                    url = json.getString("url");
                }
            }
        } catch (Exception ignored) {

        }
        // URL 为空，直接返回
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 构造一个 NativeOperation 对象
        NativeOperation operation = new NativeOperation();
        // The operation is built from the same URL that is also passed on its own to launchAnyUrl.
        // It carries scenario id 1401 into the launch.
        operation.construct(url);
        operation.setScenarioId(1401);
        // 调用 UrlAppLaunchHelper 打开 URL
        UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, null, url, false);
    }

    /**
     * 打开通用搜索页面。
     *
     * @param context Android上下文对象。
     */
    void openCommonSearchPage(Context context) {
        // Nothing opens while MXKit reports the React window as shown. The call then has no effect
        // and reports nothing back.
        if (MXKit.getInstance().isReactWindowShow()) {
            return;
        }
        CommonSearchTabShowActivity.launch(context);
    }

    /**
     * 打开资讯页面。
     *
     * @param context Android上下文对象。
     */
    void openNewsPage(Context context) {
        // The same React window guard as the search page applies here.
        if (MXKit.getInstance().isReactWindowShow()) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets the screen start from the module's stored context even when
        // that context is not an Activity, which Android otherwise rejects.
        Intent tempIntent = new Intent(context, MXNewsActivity.class);
        // The screen title is the localized workbench news string, passed in the "title" extra.
        tempIntent.putExtra("title", context.getString(R.string.mx_workbench_news_title));
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(tempIntent);
    }

    /**
     * 显示 Toast 提示信息。
     *
     * @param context Android上下文对象。
     * @param message 提示信息的内容。
     */
    void toast(Context context, String message) {
        // message is the raw string the page passed to toast and is shown as given, with no JSON
        // parsing.
        WBSysUtils.shortToast(context, message);
    }
}
