/*
 * Floating web page bound to index 1 of MiniProgramsBallHelper, set up the same way as the index 0
 * page. onCreate stores the task id and the app id keyed by this instance's hashCode, sets the web
 * manager's global task id, registers click and release listeners under index 1, and stores float
 * order 1 for the app. A ball click drops the app and task from the helper, closes the ball and
 * opens the app again through the web manager's intent. onStart pushes the activity onto
 * "default_stack_flag_web".
 */
package com.welbefen.kit.plugin.web;

import android.content.Intent;
import android.os.Bundle;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;

/**
 * 和 FloatWebActivity 为一套方案
 * PopupWebActivity 另外一乡建立新的Activity
 */

public class MXFloatWebSub1Activity extends MXFloatWebActivity {

    private int taskId;
    private String currentAppId;

    @Override
    public int getActivityTaskId() {
        return taskId;
    }

    @Override
    protected String getCurrentAppId() {
        return currentAppId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is this instance's hashCode as a string, so the id belongs to this instance.
        currentAppId = webManager.getCurrentAppId(String.valueOf(hashCode()));


        // Kept in a field because the inherited getActivityTaskId returns 0; the floating action
        // and the click listener read it from here.
        taskId = getTaskId();
        webManager.setGlobalTaskId(taskId);

        MiniProgramsBallHelper.getInstance().addFloatClickLister(1, new MiniProgramsBallHelper.FloatClickListener() {
            @Override
            public void floatClick(int type, String appId) {
                // The app and its task leave the helper's lists before the ball closes and the new
                // intent starts.
                MiniProgramsBallHelper.getInstance().removeFloatList(appId);
                int taskId = getActivityTaskId();
                MiniProgramsBallHelper.getInstance().removeTaskId(taskId);
                MiniProgramsBallHelper.getInstance().closeFloatingView(MXFloatWebSub1Activity.this);
                Intent intent = null;
                // The outer instance is named explicitly because this is an anonymous class, where
                // this would be the listener.
                intent = MXUIEngine.getInstance().getWebManager().getIntent(MXFloatWebSub1Activity.this, appId, type, true);
                startActivity(intent);
            }
        });
        // Any release under index 1 exits through smallHeaderExit, regardless of the task id it
        // receives.
        MiniProgramsBallHelper.getInstance().addReleaseActivityListener(1, releaseTaskId -> {
            smallHeaderExit();
        });
        // Records that this app occupies float position 1.
        MiniProgramsBallHelper.getInstance().putFloatOrder(currentAppId, 1);
    }


    @Override
    protected void onStart() {
        super.onStart();
        ActivityManager.getActivityManager().pushActivity2AssignFlagStack(this, "default_stack_flag_web");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The float cache is cleared only after the last floating app has been removed from the
        // list.
        if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 0) {
            MiniProgramsBallHelper.getInstance().clearFloatCache();
        }

    }
}
