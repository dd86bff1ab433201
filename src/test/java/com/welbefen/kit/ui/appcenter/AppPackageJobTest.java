package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.plugin.android.dignostic.InternetSpeedDetailUi;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import localserver.WebAppApis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 44: launching an app that is not a URL. An offline app (an app package) is installed from the
 * all-apps screen: the app centre finds no local version, the user agrees to the download, the zip
 * comes from the server with the user's token, its MD5 is checked and it is unzipped; the next tap
 * opens it by its plugin.properties type. An Android app of the organisation starts with an SSO token.
 */
public class AppPackageJobTest extends SignedIn {
    @Test
    public void packagesInstallAndOpenByTypeAndAnAndroidAppGetsItsSsoToken() throws Exception {
        // The kit's API lists the apps the user has added.
        AtomicReference<List<String>> added = new AtomicReference<>();
        MXAPI.getInstance(app).getAppCenterInfos(new AppInfoCallback() {
            @Override
            public void onResult(List<MXAppInfo> apps) {
                List<String> ids = new ArrayList<>();
                apps.forEach(a -> ids.add(a.getAppID()));
                added.set(ids);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onFail(MXError error) {
                added.set(List.of("failed"));
            }
        });
        assertEquals(List.of("notice", "expense"), waitFor(added::get));

        // The device's free storage, which the download checks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        AllAppsActivity all = Robolectric.buildActivity(AllAppsActivity.class, new Intent(app, AllAppsActivity.class)).setup().get();
        Intent web = installAndOpen(all, "Leave", "leave", 2);
        assertEquals(MXWebActivity.class.getName(), web.getComponent().getClassName());
        AppPluginConfig config = (AppPluginConfig) web.getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
        assertEquals("{\"title\":\"Cong\u00e9s\"}", config.getInitHeaderConfig().trim());
        String index = config.getAppBasePath() + "index.html";
        assertTrue(new String(Files.readAllBytes(new File(index.substring("file://".length())).toPath())).contains("Leave requests"));
        MXWebActivity container = Robolectric.buildActivity(MXWebActivity.class, web).setup().get();
        WebView page = (WebView) ((ViewGroup) container.findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals(index, shadowOf(page).getLastLoadedUrl());

        assertEquals(InternetSpeedDetailUi.class.getName(), installAndOpen(all, "Speed test", "speedtest", 1).getComponent().getClassName());
        // Its direct test, on a device with no download folder yet: the first of five downloads comes, the other four fail and show 0.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger served = new AtomicInteger();
        files.createContext("/speed.bin", call -> {
            int n = served.getAndIncrement();
            boolean comes = n == 0 || n == 5; // the second run's first download comes slowly, 1 KB each half second
            try {
                Thread.sleep(100);
                call.sendResponseHeaders(comes ? 200 : 404, comes ? 256 * 1024 : -1);
                for (int i = 0; n == 5 && i < 30; i++, Thread.sleep(500)) {
                    call.getResponseBody().write(new byte[1024]);
                    call.getResponseBody().flush();
                }
                call.getResponseBody().write(new byte[n == 0 ? 256 * 1024 : 0]);
            } catch (InterruptedException | IOException e) {
                // the slow one is dropped by the screen
            }
            call.close();
        });
        files.start();
        Bundle direct = new Bundle();
        direct.putString("direct_url", "http://127.0.0.1:" + files.getAddress().getPort() + "/speed.bin");
        InternetSpeedDetailUi meter = Robolectric.buildActivity(InternetSpeedDetailUi.class,
                new Intent(app, InternetSpeedDetailUi.class).putExtra(InternetSpeedDetailUi.START_PARAMS, direct)).setup().get();
        meter.onDirectClick(null);
        ViewGroup rows = meter.findViewById(R.id.directContainer);
        waitFor(() -> rows.getChildCount() == 6);
        float first = speedIn(rows.getChildAt(0));
        assertTrue(first > 0 && speedIn(rows.getChildAt(1)) == 0);
        // The average counts the failed downloads as the 0 their rows show.
        assertEquals(first / 5, speedIn(rows.getChildAt(5)), 0.001f);
        // A second run, whose first download outlasts the screen's 10 s limit: it is cancelled once and the run goes on.
        meter.onDirectClick(null);
        waitFor(() -> rows.getChildCount() > 0 && ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString().contains("average"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        files.stop(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i)).getText().toString().replaceAll(", .*| [^ ]*$", ""));
        }
        assertEquals(List.of("直连: test 1", "直连: test 2", "直连: test 3", "直连: test 4", "直连: test 5", "直连: average of 5 tests"), shown);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.expensepad";
        installed.versionCode = 3;
        shadowOf(app.getPackageManager()).installPackage(installed);
        tap(all, "Expense pad");
        Intent started = waitFor(() -> shadowOf(all).getNextStartedActivity());
        assertEquals("com.example.expensepad.MainActivity", started.getComponent().getClassName());
        assertEquals("10002/expensepad", WebAppApis.ssoTokenOwner(server, started.getStringExtra("mx_sso_token")));
    }

    /** Taps the app on the all-apps screen, agrees to the download, waits for the install and taps it again: the screen it opens. */
    public static Intent installAndOpen(Activity all, String name, String appId, int version) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        tap(all, name);
        waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null)
                .findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> AppcenterUtils.getAPPVsrsionCode(all, appId) == version);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(all, name);
        return waitFor(() -> shadowOf(all).getNextStartedActivity());
    }

    private static void tap(Activity all, String name) throws InterruptedException {
        Thread.sleep(1000); // the screen takes no second tap within a second
        GridView grid = all.findViewById(R.id.mx_all_apps);
        int at = waitFor(() -> position(grid, name));
        grid.performItemClick(tile(grid, at), at, at);
    }

    /** The speed a result row of the speed test ends with. */
    private static float speedIn(View row) {
        String text = ((TextView) row).getText().toString();
        return Float.parseFloat(text.substring(text.lastIndexOf(' ') + 1));
    }

    private static View tile(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static Integer position(GridView grid, String name) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            TextView label = tile(grid, i).findViewById(R.id.brand_service_nickname);
            if (label != null && name.contentEquals(label.getText())) {
                return i;
            }
        }
        return null;
    }
}
