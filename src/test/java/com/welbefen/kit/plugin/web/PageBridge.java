package com.welbefen.kit.plugin.web;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.ui.appcenter.AppLaunchJobTest;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;

/**
 * The page's part in the web container's tests: Robolectric's WebView runs no JavaScript, so a test
 * plays the page. It asks the bridge for its secret (cordova.js's gap_init prompt), calls plugins
 * through the engine's _cordovaNative interface and polls for their answers.
 */
public abstract class PageBridge extends SignedIn {
    final Map<String, String> answers = new HashMap<>();
    WebView page;
    ExposedJsApi bridge;
    int secret;
    String url;

    /** The web container on the notices page, as the app centre's "Notices" opens it. */
    public MXWebActivity open() throws InterruptedException {
        return open(null);
    }

    /**
     * The notices page opened as above, its launch also carrying the parameters an entry of the app hands a page
     * (MXKIT_WEB_LAUNCH_EXT_PARAMS), which the container gives the plugins once the page has loaded.
     */
    public MXWebActivity open(String extParams) throws InterruptedException {
        MXAppCenterActivity centre = Robolectric.buildActivity(MXAppCenterActivity.class,
                new Intent(app, MXAppCenterActivity.class)).setup().get();
        GridView grid = centre.findViewById(R.id.mx_gridview);
        int notices = waitFor(() -> AppLaunchJobTest.position(grid, "Notices"));
        grid.performItemClick(grid.getAdapter().getView(notices, null, grid), notices, notices);
        Intent intent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        url = intent.getStringExtra("MXKIT_WEB_LAUNCH_URL");
        if (extParams != null) {
            intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
        }
        MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, intent).setup().visible().get();
        page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
        if (extParams != null) {
            shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
            shadowOf(page).getWebViewClient().onPageFinished(page, url);
        }
        return web;
    }

    /** What the page's cordova.js does first: asks the bridge for its secret. */
    public void openBridge() {
        bridge = (ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative");
        secret = Integer.parseInt(prompt("gap_init:0"));
    }

    /** The page's prompt(), which the engine's chrome client answers for the bridge (the origin is the page's URL). */
    String prompt(String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(page).getWebChromeClient().onJsPrompt(page, url, "", defaultValue, result);
        return result.getStringResult();
    }

    /** cordova.exec from the page: the plugin's answer as the page decodes it, "s..." for a text. */
    public String call(String service, String action, String args) throws Exception {
        return answer(send(service, action, args));
    }

    /** cordova.exec from the page, without waiting: the call's callback id. */
    public String send(String service, String action, String args) throws Exception {
        String id = service + answers.size() + action;
        answers.put(id, null);
        collect(bridge.exec(secret, service, action, id, args));
        return id;
    }

    /** The answer to the call, once the bridge has it. */
    public String answer(String id) throws Exception {
        return waitFor(() -> {
            try {
                collect(bridge.retrieveJsMessages(secret, false));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return answers.get(id);
        });
    }

    /** Reads the bridge's messages, each "<length> <S|F><keep><status> <callbackId> <payload>", into answers: the payload ("s" and a text, or JSON), after "F" for a failure. */
    void collect(String messages) {
        for (int i = 0; messages != null && i < messages.length(); ) {
            int space = messages.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(messages.substring(i, space));
            String[] parts = messages.substring(space + 1, end).split(" ", 3);
            answers.put(parts[1], (parts[0].charAt(0) == 'S' ? "" : "F") + parts[2]);
            i = end;
        }
    }
}
