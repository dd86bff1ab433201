/*
 * Hosts a Weex page in an activity. onCreate creates a WeexInstance and registers this activity as
 * its render callback. It then reads the plugin config from the intent and renders either a remote
 * url or a local bundle file. onViewCreated swaps in the rendered view, and each lifecycle
 * callback is passed on to the instance.
 */
package com.welbefen.kit.plugin.weex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;

import unnamed.FileUtils2;
import unnamed.RenderCallback;
import unnamed.WeexInstance;

public class WeexActivity extends BaseActivity implements RenderCallback {

    /**
     * Launch url taken from the config, replaced by "index.js" when empty; it stays null when no
     * config was passed.
     */
    private String        url;
    WeexInstance          mWXSDKInstance;
    private AppPluginConfig appPluginConfig;

    private void handleIntent() {
        // Stays null when the intent carries no extra under this key, and handleUrl then renders
        // nothing, leaving the placeholder layout on screen.
        this.appPluginConfig = (AppPluginConfig) this.getIntent().getSerializableExtra(
            "MXKIT_WEB_LAUNCH_PLUGIN_CONFIG");

    }

    private void handleUrl() {
        if (this.appPluginConfig == null) {
            return;
        }
        this.url = appPluginConfig.getLaunchUrl();
        if (TextUtils.isEmpty(url)) {
            url = "index.js";
        }
        // Any url beginning with "http" (https included) is rendered remotely; everything else is
        // treated as a path under the app base directory.
        if (url.startsWith("http")) {
            mWXSDKInstance.renderUrl("WXSample", url, null, null, -1, -1, WXRenderStrategy.APPEND_ASYNC);
        } else {
            String app_base_path = this.appPluginConfig.getAppBasePath();
            if (app_base_path.startsWith("file:")) {
                app_base_path = app_base_path.replace("file://", "");
            }
            if (!app_base_path.endsWith(File.separator)) {
                app_base_path = app_base_path + File.separator;
            }
            // Local bundle: resolve the launch url against the app's base directory
            String path = FileUtils2.resolvePath(app_base_path + url);
            mWXSDKInstance.renderFile("WXSample", path, null, null, -1, -1, WXRenderStrategy.APPEND_ASYNC);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_weex_main_activity);
        // The instance and its callback must exist before handleUrl runs, because rendering starts
        // there and reports back through onViewCreated.
        mWXSDKInstance = new WeexInstance(this);
        mWXSDKInstance.setRenderCallback(this);

        handleIntent();

        handleUrl();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

    @Override
    public void onViewCreated(WeexInstance instance, View view) {
        // Replaces the layout set in onCreate with the root view produced by the render.
        setContentView(view);
    }

    @Override
    public void onRenderSuccess(WeexInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WeexInstance instance, int width, int height) {

    }

    @Override
    public void onException(WeexInstance instance, String errCode, String msg) {

    }
}
