/*
 * Plugin entry point that opens the bandwidth test screen, passing along a direct URL taken from
 * the params string when one is present.
 */
package com.welbefen.kit.plugin.android.dignostic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.utils.logutils.MXLog;

public final class InternetSpeedMeter extends MXPlugin {

    @Override
    public void init(Context context) {

    }

    @Override
    public void start(Context context, MXAppInfo app, String params, String extParams) {
        MXLog.log("mxdebug",
                  "start() called with -> context = [" + context + "], app = [" + app +
                  "], params = [" + params + "], extParams = [" + extParams + "]");
        Intent intent = new Intent(context, InternetSpeedDetailUi.class);
        Bundle bundle = new Bundle();
        // params is split on '=' and the second part is kept only when exactly two parts result,
        // e.g. "direct=abc" gives abc while "a=b=c" gives three parts and is dropped.
        if (!TextUtils.isEmpty(params)) {
            String[] cmds = params.split("=");
            if (cmds.length == 2) {
                String directUrl = cmds[1];
                bundle.putString("direct_url", directUrl);
            }
        }
        // The bundle is attached even when empty, so the screen always finds START_PARAMS and then
        // simply sees no direct URL.
        intent.putExtra(InternetSpeedDetailUi.START_PARAMS, bundle);
        context.startActivity(intent);
    }

    @Override
    public void uninstall(Context context, MXAppInfo mxAppInfo) {
        super.uninstall(context, mxAppInfo);

    }

    @Override
    public void start(Context context, MXAppInfo app, String params) {
        // Forwards with extParams null; the four-argument start only logs that value.
        start(context, app, params, null);
    }

}
