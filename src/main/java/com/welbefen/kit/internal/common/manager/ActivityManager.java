/*
 * Tracks open activities in named stacks, kept in a map from a flag string to a Stack; the methods
 * that take no mark use a private default flag. The top of a stack is the activity pushed last,
 * and popping finishes that activity and removes it from its stack. The bulk methods pop the top
 * repeatedly until the stack is empty. popAllActivityFromStack clears the default stack only when
 * the web stack is empty and a stored preference allows it. isActivityExist checks the system task
 * list rather than these stacks.
 */
package com.welbefen.kit.internal.common.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ActivityManager {

    public static final String  DEFAULT_STACK_FLAG_MAIL_SHARE =  "DEFAULT_STACK_FLAG_MAIL_SHARE";

    public static final String DEFAULT_STACK_FLAG_WEB = "default_stack_flag_web";

    private static final String DEFAULT_STACK_FLAG = "DEFAULT_STACK_FLAG";

    /**
     * Stacks are created lazily on the first push and never removed, so an emptied stack stays in
     * the map.
     */
    private Map<String, Stack<Activity>> mStackMap = new HashMap<>();


    private ActivityManager() {
    }

    private static volatile ActivityManager instance;

    /**
     * Creates the instance under the class lock only when the volatile field is still null, and
     * checks the field again inside the lock.
     */
    public static ActivityManager getActivityManager() {
        if (instance == null) {
            synchronized (ActivityManager.class){
                if (instance == null){
                    instance = new ActivityManager();
                }
            }

        }
        return instance;
    }

    private static Stack<Activity> activityStack;

    /**
     * 将Activity加入指定标记的栈中；web栈中已存在的Activity会被移到栈顶
     */
    public void pushActivity2AssignFlagStack(Activity activity, String mark) {
        Stack<Activity> activityStack = mStackMap.get(mark);
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
            mStackMap.put(mark, activityStack);
        }

        // Only the web stack avoids duplicates: a re-pushed activity is moved to the top, so
        // pushing A, B, A leaves B, A. Other stacks accept the same activity more than once.
        if (DEFAULT_STACK_FLAG_WEB.equals(mark)) {
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
                activityStack.add(activity);
            } else {
                activityStack.add(activity);
            }
        } else {
            activityStack.add(activity);
        }

        for (Activity stackedActivity : activityStack) {
            stackedActivity.getClass();
        }

    }

    /**
     * 将Activity加入默认栈中
     */
    public void pushActivity2Stack(Activity activity) {
        this.pushActivity2AssignFlagStack(activity, DEFAULT_STACK_FLAG);
    }

    /**
     * 栈管理：获取当前Activity（堆栈中最后一个压入的）
     */
    @Nullable
    public Activity getCurrentActivityFromAssignFlagStack(String mark) {

        Stack<Activity> activityStack = mStackMap.get(mark);
        if (activityStack != null && !activityStack.isEmpty()) {
            return activityStack.lastElement();
        }
        return null;
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     *
     */
    public Activity getCurrentActivityFromDefaultStack() {
        return getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
    }


    /**
     * 栈管理：结束指定的Activity并将其移出指定栈
     */
    public boolean popActivityFromAssignFlagStack(Activity activity, String mark) {
        boolean success = false;
        if (activity != null) {
            // An activity that is already destroyed is not finished again, but it is still removed
            // from the stack.
            if (!activity.isDestroyed()) {
                activity.finish();
            }
            Stack<Activity> activityStack = mStackMap.get(mark);
            if (activityStack != null) {
                // Returns true only when the stack exists and contained the activity; Stack.remove
                // drops only the first occurrence.
                success = activityStack.remove(activity);
            }
            if (activityStack != null) {
                for (Activity stackedActivity : activityStack) {
                    stackedActivity.getClass();

                }
            }
        }
        return success;
    }

    /**
     * 栈管理：结束指定的Activity
     */
    public void popActivityStack(Activity activity) {
        if (activity != null) {
            // Unlike popActivityFromAssignFlagStack, this finishes the activity without checking
            // isDestroyed and reports no result.
            activity.finish();
            Stack<Activity> activityStack = mStackMap.get(DEFAULT_STACK_FLAG);
            if (activityStack != null) {
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 结束所有栈中的Activity
     */
    public void popAllActivity() {
        Set<String> keySet = mStackMap.keySet();
        // popAllActivityFromAssignFlagStack changes only the contents of stacks, never the map's
        // keys, so this iteration does not alter the key set.
        for (String mark : keySet) {
            popAllActivityFromAssignFlagStack(mark);
        }
    }

    /**
     * 结束默认栈中所有的Activity
     */
    public void popAllActivityFromDefaultStack() {
        popAllActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
    }



    /**
     * 结束指定栈中所有的Activity
     */
    public void popAllActivityFromAssignFlagStack(String mark) {
        Activity activity = getCurrentActivityFromAssignFlagStack(mark);
        // Each pass removes the current top, so the loop ends once the stack is empty; an unknown
        // mark yields null at once.
        while (activity != null) {
            popActivityFromAssignFlagStack(activity, mark);
            activity = getCurrentActivityFromAssignFlagStack(mark);
        }
    }


    public void popAllActivityFromStack() {
        Activity activity = getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
        // Nothing happens when the default stack is missing or empty.
        if (activity == null) {
            return;
        }

        Activity socialActivity = getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG_WEB);
        // Any activity on the web stack keeps the default stack intact.
        if (socialActivity != null) {
            return;
        } else {
            // Any stored value other than exactly "0", including null, clears the default stack.
            // When the value is "0", this call writes "1" and leaves the stack alone, so the next
            // call with an empty web stack clears it.
            if (!TextUtils.equals("0", MXAPI.getInstance(activity).getValue(activity, MXSharePreferenceEngine.MX_GET_PERMISSION))) {
                activity = getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
                while (activity != null) {
                    popActivityFromAssignFlagStack(activity, DEFAULT_STACK_FLAG);
                    activity = getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
                }
            } else {
                MXAPI.getInstance(activity).saveKeyValue(activity, MXSharePreferenceEngine.MX_GET_PERMISSION, "1");
            }
        }


    }

    /**
     * 是否存在以指定activity为根的任务，不区分activity实例
     */

    public boolean isActivityExist(Context context, Intent intent) {
        // Returns false when no activity resolves the intent.
        ComponentName component = intent.resolveActivity(context.getPackageManager());
        if (component != null) {
            android.app.ActivityManager mActivityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager != null) {
                // Compares only the base activity of each of at most 50 tasks returned by the
                // system. An instance of the component that is not the root of its task does not
                // count.
                List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(50);
                for (android.app.ActivityManager.RunningTaskInfo info : runningTaskInfos) {
                    if (info.baseActivity.equals(component)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
