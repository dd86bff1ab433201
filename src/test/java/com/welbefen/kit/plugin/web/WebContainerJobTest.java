package com.welbefen.kit.plugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import localserver.WebAppApis;

import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 45: the Cordova container opens a web app's page from the app's server, gives the page the
 * container's scripts and lets it reach the native plugins. Robolectric's WebView runs no
 * JavaScript, so the test plays the page: it asks the bridge for its secret (cordova.js's gap_init
 * prompt), calls plugins through the engine's _cordovaNative interface and polls for their answers.
 */
public class WebContainerJobTest extends SignedIn {
    private final Map<String, String> answers = new HashMap<>();
    private WebView page;
    private ExposedJsApi bridge;
    private int secret;
    private String url;

    @Test
    public void thePageOpensAndReachesThePlugins() throws Exception {
        url = server.url() + "/h5/notice/index.html";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MXWebActivity.loadUrl(host, url);
        Intent intent = shadowOf(host).getNextStartedActivity();
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", "Notices");
        MXWebActivity web = Robolectric.buildActivity(MXWebActivity.class, intent).setup().get();
        page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("Notices", ((TextView) web.findViewById(R.id.webview_title).findViewById(R.id.title_name)).getText().toString());
        LottieAnimationView loading = web.findViewById(R.id.mx_loading_anim_view);
        waitFor(loading::getComposition);

        // The web view reports the page; the injected check script and cordova.js come from the app's assets.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        String base = server.url() + "/h5/notice/http/android_asset/appstore/plugin/core/www/";
        assertTrue(read(client, base + "cordovacheck.js?mxinject").contains("cordova.js"));
        assertTrue(read(client, base + "cordova.js?mxinject").contains("'10.1.1'"));

        // The page's cordova.js opens the bridge (polling mode) and calls the plugins.
        bridge = (ExposedJsApi) shadowOf(page).getJavascriptInterface("_cordovaNative");
        secret = Integer.parseInt(prompt("gap_init:0"));
        assertEquals("s" + server.url(), call("MXCommon", "getServerUrl", "[]"));
        assertEquals("sfalse", call("MXCommon", "checkLicense", "[\"gtasks\"]"));
        String notices = call("MXCommon", "ajax", "[{\"type\":\"GET\",\"url\":\"/api/v2/news/home\",\"data\":{\"cate\":\"2\"}}]");
        assertTrue(notices, notices.startsWith("{") && notices.contains("\"status\":200") && notices.contains("Network maint"));
        String refused = call("MXCommon", "ajax", "[{\"type\":\"GET\",\"url\":\"/api/v2/news/home\",\"data\":{\"cate\":\"9\"}}]");
        assertTrue(refused, refused.startsWith("F") && refused.contains("category_not_found"));
        String token = call("MXCommon", "getSSOToken", "[\"notice\"]");
        assertEquals("10002/notice", WebAppApis.ssoTokenOwner(server, token.substring(1)));
    }

    @Test
    public void aPopUpPageOpensInTheSmallContainerAndCloses() throws Exception {
        // As PopupMessageHelper opens a pop-up message's page.
        Intent intent = new Intent(app, MXPopUpWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", server.url() + "/h5/notice/index.html");
        intent.putExtra("MXKIT_WEB_IS_POPUP", true);
        MXPopUpWebActivity popUp = Robolectric.buildActivity(MXPopUpWebActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) popUp.findViewById(R.id.mx_webView_contain)).getChildAt(0);
        assertEquals(server.url() + "/h5/notice/index.html?popupStyle=true", shadowOf(view).getLastLoadedUrl());
        popUp.findViewById(R.id.mx_web_close).performClick();
        assertTrue(popUp.isFinishing());
    }

    /** The page's prompt(), which the engine's chrome client answers for the bridge (the origin is the page's URL). */
    private String prompt(String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(page).getWebChromeClient().onJsPrompt(page, url, "", defaultValue, result);
        return result.getStringResult();
    }

    /** cordova.exec from the page: the plugin's answer as the page decodes it, "s..." for a text. */
    private String call(String service, String action, String args) throws Exception {
        String id = service + answers.size() + action;
        answers.put(id, null);
        collect(bridge.exec(secret, service, action, id, args));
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
    private void collect(String messages) {
        for (int i = 0; messages != null && i < messages.length(); ) {
            int space = messages.indexOf(' ', i);
            int end = space + 1 + Integer.parseInt(messages.substring(i, space));
            String[] parts = messages.substring(space + 1, end).split(" ", 3);
            answers.put(parts[1], (parts[0].charAt(0) == 'S' ? "" : "F") + parts[2]);
            i = end;
        }
    }

    private static String read(WebViewClient client, String url) throws Exception {
        try (InputStream in = client.shouldInterceptRequest(null, url).getData()) {
            assertNotNull(url, in);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
