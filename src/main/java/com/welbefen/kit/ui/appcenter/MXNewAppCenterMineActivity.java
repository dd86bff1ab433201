/*
 * Full-screen host for AppCenterNativeHomeView: it builds the view, makes it the whole content,
 * and forwards create, resume, pause and destroy to it.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ui.RootActivity;

/**
 * 单独打开的原生工作台页面
 */
public class MXNewAppCenterMineActivity extends RootActivity {

    private AppCenterNativeHomeView homeView;

    public static void start(Context context) {
        Intent intent = new Intent(context, MXNewAppCenterMineActivity.class);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-activity context requires the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeView = new AppCenterNativeHomeView(this);
        setContentView(homeView);
        JSONObject createParam = new JSONObject();
        createParam.put("isBannerShowLocal", true);
        // The view gets a JSON parameter with isBannerShowLocal set to true. It is created only
        // here, and the later lifecycle calls assume it exists.
        homeView.create(createParam);
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeView.resume(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        homeView.pause();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the activity's own teardown runs.
        homeView.destroy();
        super.onDestroy();
    }
}
