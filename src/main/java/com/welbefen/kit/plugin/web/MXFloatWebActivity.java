/*
 * Web activity that can collapse into a floating ball. The small header's floating action records
 * this task and app id with MiniProgramsBallHelper, shows the ball with the app avatar and current
 * URL, and moves the task to the back. Subclasses supply the task id and app id; here they are 0
 * and null. On destroy, on back, and on header exit, the activity is popped from the
 * "default_stack_flag_web" stack.
 */
package com.welbefen.kit.plugin.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;

/**
 * 和 FloatWebSubActivity 为一套方案
 * PopupWebActivity 另外一乡建立新的Activity
 */
public class MXFloatWebActivity extends MXWebActivity {

    public int getActivityTaskId() {
        return 0;
    }

    protected String getCurrentAppId() {
        return null;
    }

    @Override
    protected void initSmallHeader() {
        super.initSmallHeader();
        // The task and app are recorded before the ball is shown, and the task is sent back last;
        // moveTaskToBack(false) moves it only when this activity is the task root.
        mSmallProgramHeader.setShowFloating(view -> {
            int taskId = getActivityTaskId();
            MiniProgramsBallHelper.getInstance().addTaskId(taskId);
            MiniProgramsBallHelper.getInstance().addFloatList(getCurrentAppId());
            String avatar = MiniProgramsBallHelper.getInstance().getAppAvatarUrl(this, getCurrentAppId());
            MiniProgramsBallHelper.getInstance().showFloatingView(this, getCurrentAppId(), avatar, appView.getUrl());
            moveTaskToBack(false);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper's holders for this activity are released before the stack pop.
        MiniProgramsBallHelper.getInstance().releaseHolderMap(this);
        clearFloatStack();
    }

    public void clearFloatStack() {
        ActivityManager.getActivityManager().popActivityFromAssignFlagStack(MXFloatWebActivity.this, "default_stack_flag_web");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pops the stack but still lets the superclass handle the back key.
            clearFloatStack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void smallHeaderExit() {
        clearFloatStack();
        // Removes the whole task, not just this activity.
        finishAndRemoveTask();
    }
}
