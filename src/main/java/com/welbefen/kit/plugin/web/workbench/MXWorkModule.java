/*
 * Exposes the workbench page's native bridge: each @JavascriptInterface method can be called from
 * the page's JavaScript. Each one hands the work to a new helper (Common, DbStore, WebUi,
 * AppCenter or Banner) along with the context given at construction. Fire-and-forget calls just
 * act. Data calls pass a lambda that forwards the helper's JSON string to callBack under a fixed
 * name, the method name plus "Callback". callBack then runs that global function inside the
 * current tab web activity, so the page must define those functions to receive answers.
 */
package com.welbefen.kit.plugin.web.workbench;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.ui.appcenter.MXEditSubscribeAppActivity;
import com.welbefen.kit.ui.appcenter.MXTabWebActivity;

import java.net.URLEncoder;

/**
 * MXWorkModule 类向工作台网页提供多个 JavaScript 接口函数，包括 Banner 轮播、应用中心、数据存储、页面 UI 等功能。
 */
public class MXWorkModule {
    /**
     * The single context that every bridge call hands to its helper, used for preferences,
     * resources and starting screens.
     */
    private final Context context;

    public MXWorkModule(Context context) {
        this.context = context;
    }

    /**
     * Turns a result into a javascript: URL that calls methodName with the result as a quoted
     * string. URLEncoder uses form encoding, where spaces become + and a real + becomes %2B.
     * Rewriting + to %20 therefore only affects spaces, so the page can restore the text with
     * decodeURIComponent. The encoding also escapes quotes, so the text cannot close the '...'
     * literal early. Example: {"a":"b c"} becomes
     * getHeadersCallback('%7B%22a%22%3A%22b%20c%22%7D').
     */
    private void callBack(String methodName, String result) {
        try {
            result = URLEncoder.encode(result, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception ignored) {

        }
        String finalResult = "javascript:" + methodName + "('" + result + "')";
        // 在这里执行回调的逻辑
        MXTabWebActivity tabActivity = MXUIEngine.getInstance().getWebManager().getTabWebActivity();
        if (tabActivity != null) {
            tabActivity.onExecuteFunction(finalResult, null);
        }
    }

    /**
     * 跳转到订阅 App 编辑页面，供用户进行 App 编辑操作。
     *
     */
    @JavascriptInterface
    public void addCommonApp() {
        // Starts the subscribe-app edit screen with the stored context. No result is sent back.
        MXEditSubscribeAppActivity.start(context);
    }
    /**
     * 改变原生选项卡的可见性。
     *
     * @param params 包含可见性参数的JSON字符串。
     */
    @JavascriptInterface
    public void changeNativeTabVisible(String params) {
        new WebUi().changeNativeTabVisible(params);
    }

    /**
     * 获取应用的样式风格配置信息。
     */
    @JavascriptInterface
    public void getAppStyle() {
        // Every data call follows this pattern: the lambda is the Callback, and the helper's
        // result goes to a fixed page function, here getAppStyleCallback.
        new Common().getAppStyle(context, result -> {
            callBack("getAppStyleCallback", result);
        });
    }

    /**
     * 获取 App 首页的 Banner 轮播图信息。
     */
    @JavascriptInterface
    public void getCarousel(String params) {
        new Banner().getCarousel(context, params, result -> {
            callBack("getCarouselCallback", result);
        });
    }

    /**
     * 获取常用 App 列表。
     *
     * @param params 包含请求参数的JSON字符串。
     */
    @JavascriptInterface
    public void getCommonApps(String params) {
        new AppCenter().getCommonApps(context, params, result -> {
            callBack("getCommonAppsCallback", result);
        });
    }

    /**
     * 获取当前主题颜色
     */
    @JavascriptInterface
    public void getCurrentThemeColor() {
        new WebUi().getCurrentThemeColor(context, result -> {
            callBack("getCurrentThemeColorCallback", result);
        });
    }

    /**
     * 获取请求头信息，包括用户认证令牌等。
     */
    @JavascriptInterface
    public void getHeaders() {
        new Common().getHeaders(context, result -> {
            callBack("getHeadersCallback", result);
        });
    }

    /**
     * 获取网络状态信息。
     */
    @JavascriptInterface
    public void getNetworkStatus() {
        new Common().getNetworkStatus(context, result -> {
            callBack("getNetworkStatusCallback", result);
        });
    }

    /**
     * 获取最近使用的 App 列表。
     *
     * @param params 包含请求参数的JSON字符串。
     */
    @JavascriptInterface
    public void getRecentUseApps(String params) {
        new AppCenter().getRecentUseApps(context, params, result -> {
            callBack("getRecentUseAppsCallback", result);
        });
    }

    /**
     * 获取应用服务地址URL。
     */
    @JavascriptInterface
    public void getServerUrl() {
        new Common().getServerUrl(context, result -> {
            callBack("getServerUrlCallback", result);
        });
    }

    /**
     * 获取剩余 App 信息。
     *
     * @param params 包含请求参数的JSON字符串。
     */
    @JavascriptInterface
    public void getSurplusAppInfo(String params) {
        new AppCenter().getSurplusAppInfo(context, params, result -> {
            callBack("getSurplusAppInfoCallback", result);
        });
    }

    /**
     * 启动应用。
     *
     * @param params 包含应用信息的JSON字符串。
     */
    @JavascriptInterface
    public void launchApp(String params) {
        // Unlike subscribeApp and unsubscribeApp, this passes no Callback, so the page gets no
        // answer.
        new AppCenter().launchApp(context, params);

    }

    /**
     * 打开所有 App 页面。
     */
    @JavascriptInterface
    public void openAllAppPage() {
        new AppCenter().openAllAppPage(context);
    }

    /**
     * 打开任意 URL。
     *
     * @param params 包含要打开的URL参数的JSON字符串。
     */
    @JavascriptInterface
    public void openAnyURL(String params) {
        new Common().openAnyURL(context, params);
    }

    /**
     * 打开 App 排序页面。
     */
    @JavascriptInterface
    public void openAppSortPage() {
        new AppCenter().openAppSortPage(context);
    }

    /**
     * 打开通用搜索页面。
     */
    @JavascriptInterface
    public void openCommonSearchPage() {
        new Common().openCommonSearchPage(context);
    }

    /**
     * 打开编辑 App 页面。
     */
    @JavascriptInterface
    public void openEditAppPage() {
        new AppCenter().openEditAppPage(context);
    }

    /**
     * 打开新闻页面。
     */
    @JavascriptInterface
    public void openNewsPage() {
        new Common().openNewsPage(context);
    }

    /**
     * 读取应用状态值。
     *
     * @param params 包含应用状态键名的JSON字符串。
     */
    @JavascriptInterface
    public void readValue(String params) {
        // The answer comes later from a pool thread, so readValueCallback can arrive after bridge
        // calls made in the meantime.
        new DbStore().readValue(context, params, result -> {
            callBack("readValueCallback", result);
        });
    }

    /**
     * 保存应用状态值。
     *
     * @param params 包含应用状态值的JSON字符串。
     */
    @JavascriptInterface
    public void saveValue(String params) {
        // Has no callback, so the page cannot tell when the write has finished.
        new DbStore().saveValue(context, params);
    }

    /**
     * 设置状态栏模式。
     *
     * @param params 包含状态栏模式参数的JSON字符串。
     */
    @JavascriptInterface
    public void setStatusBarMode(String params) {
        new WebUi().setStatusBarMode(params);
    }

    /**
     * 订阅应用。
     *
     * @param params 包含要订阅应用的信息的JSON字符串。
     */
    @JavascriptInterface
    public void subscribeApp(String params) {
        new AppCenter().subscribeApp(context, params, result -> {
            callBack("subscribeAppCallback", result);
        });
    }

    /**
     * 弹出 Toast 弹窗，显示提示消息。
     *
     * @param params 提示消息内容
     */
    @JavascriptInterface
    public void toast(String params) {
        // The argument is the message text itself; unlike most bridge calls it is not JSON.
        new Common().toast(context, params);
    }

    /**
     * 取消订阅应用。
     *
     * @param params 包含要取消订阅应用的信息的JSON字符串。
     */
    @JavascriptInterface
    public void unsubscribeApp(String params) {
        new AppCenter().unsubscribeApp(context, params, result -> {
            callBack("unsubscribeAppCallback", result);
        });
    }
}
