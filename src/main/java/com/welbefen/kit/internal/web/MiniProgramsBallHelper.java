/*
 * Keeps process-wide bookkeeping for the floating mini-program balls: which app ids have a ball,
 * each app's slot order, the ball views, the task ids, and the listeners keyed by slot order.
 * MiniProgramsBallView registers itself here when built, and MiniProgramsFloatWindow reads orders
 * and views from here when placing balls and handling taps. Taps and releases are routed by order:
 * callers first register a FloatClickListener or ReleaseListener for an order, and onFloatClick or
 * OnReleaseActivity later call the one stored under that order. releaseAll and releaseHolderMap
 * tear balls down, then empty the app id, view and task caches through clearFloatCache.
 */
package com.welbefen.kit.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.permission.FloatWindowManager;
import com.welbefen.kit.plugin.web.MXFloatWebActivity;
import com.welbefen.kit.plugin.web.MXFloatWebSub0Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub1Activity;
import com.welbefen.kit.plugin.web.MXFloatWebSub2Activity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.PreferenceHelper;

public class MiniProgramsBallHelper {

    /**
     * Slot orders 0, 1 and 2, with COUNT_FLOAT_ADD_MAX = 3 as the number of slots.
     */
    public static final int INDEX_FLOAT_FIRST = 0;

    public static final int INDEX_FLOAT_SECOND = INDEX_FLOAT_FIRST + 1;

    public static final int INDEX_FLOAT_THIRD = INDEX_FLOAT_SECOND + 1;

    public static final int COUNT_FLOAT_ADD_MAX = INDEX_FLOAT_THIRD + 1;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MiniProgramsBallHelper uniqueInstance;

    private List<String> appIds;

    private List<Integer> taskIds;

    /**
     * Filled by the MiniProgramsBallView constructor, so each app id maps to the last ball view
     * built for it.
     */
    private HashMap<String, View> appLayoutMap;

    private HashMap<Integer, ReleaseListener> onReleaseActivityHashMap;

    private HashMap<Integer, FloatClickListener> mListeners;

    /**
     * App id to slot order, set through putFloatOrder and read by getFloatOrder; clearFloatCache
     * does not empty it.
     */
    private HashMap<String, Integer> appAddOrderMap;

    private MiniProgramsBallHelper() {
        appAddOrderMap = new HashMap<>();
        appLayoutMap = new HashMap<>();
        appIds = new ArrayList<>();
        taskIds = new ArrayList<>();
        mListeners = new HashMap<>();
        onReleaseActivityHashMap = new HashMap<>();
    }

    public static MiniProgramsBallHelper getInstance() {
        if (uniqueInstance == null) {
            synchronized (MiniProgramsBallHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MiniProgramsBallHelper();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Calls the release listener stored under this order; does nothing if no listener is
     * registered for it.
     */
    public void OnReleaseActivity(int order) {
        for (Integer orderKey : onReleaseActivityHashMap.keySet()) {
            if (order == orderKey) {
                onReleaseActivityHashMap.get(orderKey).onRelease(order);
                break;
            }
        }
    }

    public void addFloatClickLister(int order, FloatClickListener listener) {
        if (mListeners != null) {
            mListeners.put(order, listener);
        }
    }

    public void addFloatList(String appId) {
        appIds.add(appId);
    }

    public void addReleaseActivityListener(int order, ReleaseListener listener) {
        if (onReleaseActivityHashMap != null) {
            onReleaseActivityHashMap.put(order, listener);
        }
    }

    public void addTaskId(int taskId) {
        taskIds.add(taskId);
    }

    /**
     * Empties the views, app ids and task ids but keeps the orders and both listener maps.
     */
    public void clearFloatCache() {
        appLayoutMap.clear();
        appIds.clear();
        taskIds.clear();
    }

    public void closeFloatingView(Context context) {
        MiniProgramsFloatWindow.hideFloatingView();
    }

    public String getAppAvatarUrl(Context context, String appId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            AppConfig appConfig = AppCenterController.getInstance().getAppconfig(context, appId, user.getCurrentIdentity().getId());
            if (appConfig != null && appConfig.getAppInfo() != null) {
               return appConfig.getAppInfo().getAvatar_url();
            }
        }
        return null;
    }

    public int getFloatListSize() {
        return this.appIds.size();
    }

    /**
     * Returns the stored order for a known app, or the map size as the next free order for an
     * unknown one; for example, with {a:0, b:1} an unknown c gets 2, and with an empty map every
     * app gets 0.
     */
    public int getFloatOrder(String appId) {
        if (this.appAddOrderMap != null && this.appAddOrderMap.size() != 0) {
            if (this.appAddOrderMap.containsKey(appId)) {
                return this.appAddOrderMap.get(appId);
            }
            return this.appAddOrderMap.size();
        }
        return 0;
    }

    public View getFloatView(String appId) {
        return this.appLayoutMap.get(appId);
    }

    /**
     * Sets every registered ball to INVISIBLE, so it stays attached to the window but is not
     * drawn.
     */
    public void hideFloatWindow() {
        if (this.appLayoutMap.size() == 0) {
            return;
        }
        for (String appId : this.appLayoutMap.keySet()) {
            if (this.appLayoutMap.get(appId).getVisibility() != View.INVISIBLE) {
                this.appLayoutMap.get(appId).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the given view with GONE only when the top activity name equals ".Launcher".
     */
    public void hideFloatWindowWithOutApp(Context context, View view) {
        String activityName = MXKit.getInstance().getTopActivity(context.getApplicationContext());
        if (".Launcher".equals(activityName)) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Comparing int to Integer unboxes, so the match is by value.
     */
    public boolean isContainTask(int taskId) {
        for (Integer task : this.taskIds) {
            if (taskId == task) {
                return true;
            }
        }
        return false;
    }

    public boolean isFloatViewShow(String appId) {
        for (String id : this.appIds) {
            if (id != null && id.equals(appId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a ball tap to the click listener registered for that order; unmatched orders are
     * ignored.
     */
    public void onFloatClick(int order, String appId) {
        for (Integer orderKey : mListeners.keySet()) {
            if (order == orderKey) {
                mListeners.get(orderKey).floatClick(order, appId);
                break;
            }
        }
    }

    public void putFloatOrder(String appId, int order) {
        this.appAddOrderMap.put(appId, order);
    }

    public void putFloatView(String appId, View view) {
        this.appLayoutMap.put(appId, view);
    }

    /**
     * Iterates over a copy, so the loop is unaffected if appIds changes while the release
     * listeners run.
     */
    public void releaseAll() {
        if (this.appIds == null || this.appIds.size() == 0) {
            return;
        }
        for (String appId : new ArrayList<>(appIds)) {
            View floatView = getFloatView(appId);
            if (floatView != null) {
                MiniProgramsFloatWindow.removeFloatingView(floatView);
            }
            // The order looked up here chooses which release listener runs for this app.
            int index = getFloatOrder(appId);
            getInstance().OnReleaseActivity(index);
        }
        // Clearing only after the loop keeps getFloatView working for every app in it.
        getInstance().clearFloatCache();
    }

    /**
     * Releases the float web activity on top of the "default_stack_flag_web" stack, but only while
     * fewer than three balls exist and the caller is not itself an MXFloatWebActivity.
     */
    public void releaseHolderMap(Context context) {
        if (getInstance().getFloatListSize() >= 3) {
            return;
        }
        if (context instanceof MXFloatWebActivity) {
            return;
        }
        Activity activity = ActivityManager.getActivityManager().getCurrentActivityFromAssignFlagStack("default_stack_flag_web");
        if (activity == null) {
            return;
        }
        // Each sub-activity class is bound to one slot: Sub0 to order 0, Sub1 to 1, Sub2 to 2; any
        // other class releases nothing.
        if (activity.getClass().getName().equals(MXFloatWebSub0Activity.class.getName())) {
            getInstance().OnReleaseActivity(0);
        } else if (activity.getClass().getName().equals(MXFloatWebSub1Activity.class.getName())) {
            getInstance().OnReleaseActivity(1);
        } else if (activity.getClass().getName().equals(MXFloatWebSub2Activity.class.getName())) {
            getInstance().OnReleaseActivity(2);
        }
        // Once no app id remains, the view and task caches are cleared as well.
        if (getInstance().getFloatListSize() == 0) {
            getInstance().clearFloatCache();
        }
    }

    /**
     * Removes every matching entry, so duplicates added by addFloatList go as well.
     */
    public void removeFloatList(String appId) {
        Iterator<String> iter = appIds.iterator();
        while (iter.hasNext()) {
            if (iter.next().equals(appId)) {
                iter.remove();
            }
        }
    }

    public void removeTaskId(int taskId) {
        Iterator<Integer> iter = taskIds.iterator();
        while (iter.hasNext()) {
            Integer task = iter.next();
            if (task == taskId) {
                iter.remove();
            }
        }
    }

    /**
     * Shows all balls unless the top activity name contains "MXFloatWeb", so the balls stay hidden
     * while a float web page is in front.
     */
    public void showFloatWindow(Context context) {
        if (this.appLayoutMap.size() == 0) {
            return;
        }
        String activityName = MXKit.getInstance().getTopActivity(context.getApplicationContext());
        if (activityName != null && activityName.contains("MXFloatWeb")) {
            return;
        }
        for (String appId : this.appLayoutMap.keySet()) {
            if (this.appLayoutMap.get(appId).getVisibility() != View.VISIBLE) {
                this.appLayoutMap.get(appId).setVisibility(View.VISIBLE);
            }
        }
    }

    public void showFloatingView(final Context context, final String appId, final String url, String name) {
        // Does nothing unless the "mx_web_mini_programs_float_on" preference is true.
        if (!PreferenceHelper.getBoolean(context, "mx_web_mini_programs_float_on")) {
            return;
        }
        // The callback hands the icon url and app id to MiniProgramsBallService in the intent
        // extras.
        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, () -> {
            Intent intent = new Intent(context, MiniProgramsBallService.class);
            intent.putExtra("mxkit_web_floating_app_icon", url);
            intent.putExtra("mxkit_web_floating_app_id", appId);
            context.startService(intent);
        });
    }


    /**
     * The app id stored here is the one MiniProgramsFloatWindow.hideFloatingView removes.
     */
    public void updateOpenAppId(String appId) {
        MiniProgramsFloatWindow.openAppId = appId;
    }

    public interface FloatClickListener {
        void floatClick(int order, String appId);
    }

    public interface ReleaseListener {
        void onRelease(int order);
    }

}
