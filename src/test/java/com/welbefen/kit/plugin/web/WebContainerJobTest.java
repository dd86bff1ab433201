package com.welbefen.kit.plugin.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.ImageDetailsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import localserver.WebAppApis;
import unnamed.FileUtils2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Job 45: the Cordova container opens a web app's page from the app's server, gives the page the
 * container's scripts and lets it reach the native plugins. Robolectric's WebView runs no
 * JavaScript, so the test plays the page: it asks the bridge for its secret (cordova.js's gap_init
 * prompt), calls plugins through the engine's _cordovaNative interface and polls for their answers.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebContainerJobTest extends PageBridge {
    @Test
    public void thePageOpensAndReachesThePlugins() throws Exception {
        MXWebActivity web = open();
        assertEquals(server.url() + "/h5/notice/index.html", url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        LottieAnimationView loading = web.findViewById(R.id.mx_loading_anim_view);
        waitFor(loading::getComposition);

        // The web view reports the page and its title (the served page's <title>), which the container's
        // title bar shows; the injected check script and cordova.js come from the app's assets.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, url, null);
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        client.onPageFinished(page, url);
        TextView title = web.findViewById(R.id.webview_title).findViewById(R.id.title_name);
        waitFor(() -> "Notices".contentEquals(title.getText()));
        String base = server.url() + "/h5/notice/http/android_asset/appstore/plugin/core/www/";
        assertTrue(read(client, base + "cordovacheck.js?mxinject").contains("cordova.js"));
        assertTrue(read(client, base + "cordova.js?mxinject").contains("'10.1.1'"));

        // The page's cordova.js opens the bridge (polling mode) and calls the plugins.
        openBridge();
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

    @Test
    public void onlyTheServersOwnPagesGetTheCameraAndMicrophone() throws Exception {
        open();
        // The web view hands the chrome client each page's ask for the camera and microphone (getUserMedia).
        class Ask extends PermissionRequest {
            final Uri origin;
            String[] granted;
            boolean denied;
            Ask(String origin) { this.origin = Uri.parse(origin); }
            @Override public Uri getOrigin() { return origin; }
            @Override public String[] getResources() {
                return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }
            @Override public void grant(String[] resources) { granted = resources; }
            @Override public void deny() { denied = true; }
        }
        Ask own = new Ask(server.url() + "/");
        shadowOf(page).getWebChromeClient().onPermissionRequest(own);
        assertArrayEquals(own.getResources(), own.granted);
        // A link to an outside site opened in the same container is refused them.
        Ask outside = new Ask("https://meet.example.com/");
        shadowOf(page).getWebChromeClient().onPermissionRequest(outside);
        assertTrue(outside.denied && outside.granted == null);
    }

    @Test
    public void aCameraPhotoBrowsedFromThePageLeavesNoCopyWhenTheViewerCloses() throws Exception {
        open();
        openBridge();
        // A photo the page took, kept encrypted in the camera cache, browsed after a server picture and opened at the photo.
        File shot = new File(app.getCacheDir(), "shot.jpg");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        String photo = MXKit.getInstance().getKitConfiguration().getCacheRoot() + "/CameraCache/shot.jpg";
        new File(photo).getParentFile().mkdirs();
        assertTrue(FileUtils2.encryptFile(shot.getPath(), photo));
        send("MXCommon", "browseImages", "[[\"" + server.url() + "/a.png\",\"mxlocalresources://" + URLEncoder.encode(photo, "UTF-8") + "\"],1]");
        Intent intent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        File copy = new File(((List<String>) intent.getSerializableExtra("encrypt_urls_js")).get(0));
        assertTrue(copy.exists());
        ImageDetailsActivity viewer = Robolectric.buildActivity(ImageDetailsActivity.class, intent).setup().get();
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(copy.exists());
    }

    private static String read(WebViewClient client, String url) throws Exception {
        try (InputStream in = client.shouldInterceptRequest(null, url).getData()) {
            assertNotNull(url, in);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
