package com.welbefen.kit.plugin.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.ui.appcenter.AllAppsActivity;
import com.welbefen.kit.ui.appcenter.AppPackageJobTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Job 46: a Weex app package is installed from the all-apps screen and opens in the Weex screen on
 * its bundle. Weex is an engine that is not here: its stand-in renders nothing and reports the
 * failure, on which the screen keeps its own empty layout.
 */
public class WeexJobTest extends SignedIn {
    @Test
    public void aWeexPackageOpensItsBundleInTheWeexScreen() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        AllAppsActivity all = Robolectric.buildActivity(AllAppsActivity.class, new Intent(app, AllAppsActivity.class)).setup().get();
        Intent weex = AppPackageJobTest.installAndOpen(all, "Survey", "survey", 1);
        assertEquals(WeexActivity.class.getName(), weex.getComponent().getClassName());
        AppPluginConfig config = (AppPluginConfig) weex.getSerializableExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");
        assertTrue(new File(config.getAppBasePath().substring("file://".length()), config.getLaunchUrl()).isFile());

        WeexActivity screen = Robolectric.buildActivity(WeexActivity.class, weex).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }
}
