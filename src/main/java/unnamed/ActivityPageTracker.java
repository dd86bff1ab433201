/*
 * Measures how long an activity stays resumed and reports that span as a push event when it
 * pauses. onActivityResumed stamps the resume time in seconds and remembers the first resumed
 * activity; onActivityPaused checks that the pausing activity is the one tracked, builds a
 * "package|activity:start,stop" string and passes it to reportPageVisit. reportPageVisit wraps the
 * string in a go_2 record and hands it to PushReporter. currentActivity and resumeTime carry state
 * between the two callbacks and are cleared after each pause.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.push.gi;
import com.xiaomi.push.go_2;

/**
 * 在 Activity 的生命周期中，上报 Activity 页面访问数据
 */
public class ActivityPageTracker implements Application.ActivityLifecycleCallbacks {

    // 数据上报触发点：当前处于前台的 Activity
    private String currentActivity;
    // Activity 被激活的时间
    private String resumeTime;
    private Context appContext;

    public ActivityPageTracker(Context context, String resumeTime) {
        this.appContext = context;
        this.resumeTime = resumeTime;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Whole seconds: integer division drops the milliseconds, so 1234567 ms becomes 1234.
        Long nowSeconds = System.currentTimeMillis() / 1000;
        // Set only when empty, so the first resumed name is kept until a pause clears it.
        if (TextUtils.isEmpty(currentActivity)) {
            currentActivity = activity.getLocalClassName();
        }

        resumeTime = String.valueOf(nowSeconds);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String pausingActivity = activity.getLocalClassName();
        // Without a resume time there is no start for the interval, so nothing is sent.
        if (TextUtils.isEmpty(resumeTime) || TextUtils.isEmpty(pausingActivity)) {
            return;
        }

        String trackedActivity = currentActivity;
        // Cleared before the check so the mismatch path below also leaves no stale name.
        currentActivity = "";
        // Tracked "A" but pausing "B" means the interval belongs to another activity: the start is
        // dropped and nothing is reported.
        if (!TextUtils.isEmpty(trackedActivity) && !TextUtils.equals(trackedActivity, pausingActivity)) {
            resumeTime = "";
            return;
        }

        // package|activity-name:resumeStartSeconds,resumeStopSeconds
        Long nowSeconds = System.currentTimeMillis() / 1000;
        // Example: package "p", activity "Main", resumed at 100 s, paused at 142 s gives
        // "p|Main:100,142".
        String pageActiveValue = appContext.getPackageName() + "|" + pausingActivity + ":" + resumeTime + "," + String.valueOf(nowSeconds);
        reportPageVisit(pageActiveValue);

        // 重置本次激活状体
        resumeTime = "";
        currentActivity = "";
    }

    private void reportPageVisit(String pageActiveValue) {
        go_2 pageInfo = new go_2();
        pageInfo.a(pageActiveValue);
        // This stamp is in milliseconds, unlike the seconds inside the value string.
        pageInfo.a(System.currentTimeMillis());
        pageInfo.a(gi.ActivityActiveTimeStamp);
        PushReporter.report(appContext, pageInfo);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
