/*
 * Floating web page bound to index 0 of MiniProgramsBallHelper. On creation it records its task id
 * and app id, then registers a ball-click listener and a release listener under index 0 and stores
 * the app's float order as 0. A ball click removes the app and task from the helper, closes the
 * ball and starts the intent that the web manager builds for that app with the flag set to true.
 * Each onStart pushes the activity onto "default_stack_flag_web", and the parent pops it on
 * destroy, back or exit.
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

public class MXFloatWebSub0Activity extends MXFloatWebActivity {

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
        // The app id is looked up with this instance's hashCode string as the key.
        currentAppId = webManager.getCurrentAppId(String.valueOf(hashCode()));


        // Stored so getActivityTaskId returns this task's real id instead of the parent's 0; the
        // same id is also set as the web manager's global task id.
        taskId = getTaskId();
        webManager.setGlobalTaskId(taskId);

        MiniProgramsBallHelper.getInstance().addFloatClickLister(0, (type, appId) -> {
            MiniProgramsBallHelper.getInstance().removeFloatList(appId);
            int taskId = getActivityTaskId();
            MiniProgramsBallHelper.getInstance().removeTaskId(taskId);
            MiniProgramsBallHelper.getInstance().closeFloatingView(this);
            Intent intent = null;
            intent = MXUIEngine.getInstance().getWebManager().getIntent(this, appId, type, true);
            startActivity(intent);
        });
        // The release listener ignores its task id argument and exits through smallHeaderExit,
        // which pops the stack and removes the task.
        MiniProgramsBallHelper.getInstance().addReleaseActivityListener(0, taskId -> {
            smallHeaderExit();
        });
        MiniProgramsBallHelper.getInstance().putFloatOrder(currentAppId, 0);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background pushes the activity again.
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
        // The float cache is cleared only when no floating apps remain in the helper's list.
        if (MiniProgramsBallHelper.getInstance().getFloatListSize() == 0) {
            MiniProgramsBallHelper.getInstance().clearFloatCache();
        }

    }
}
