/*
 * Counts the app's started activities through lifecycle callbacks to tell foreground from
 * background. When the count drops to zero the time is stored, and when the first activity starts
 * again with a stored time the password check runs. The check goes on only if no password screen
 * is already active, the password interval has passed, a user is signed in and the kit wants the
 * entry shown for that user's login name. init must run once before anything is counted; the two
 * volatile flags are set from outside through their setters.
 */
package com.welbefen.kit.internal.screenlock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

/**
 * Watches the app going to the background and back. When it comes back after longer than the
 * password interval, the gesture/fingerprint password is asked for. While the detector is stopped
 * (a screen of the app started another app for a result), leaving the app is not counted.
 */
public class BackgroundDetector implements Application.ActivityLifecycleCallbacks {

    private static final BackgroundDetector INSTANCE = new BackgroundDetector();

    private Context context;
    private boolean initDetector;
    private volatile boolean detectorStop;
    private volatile boolean passwordCheckActive;
    private int startedCount;
    private long backgroundTime;

    public static BackgroundDetector getInstance() {
        return INSTANCE;
    }

    /**
     * Registers only on an Application; if the application context is not one, initDetector stays
     * false, so a later call can try again.
     */
    public synchronized void init(Context context) {
        if (initDetector) {
            return;
        }
        this.context = context.getApplicationContext();
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(this);
            initDetector = true;
        }
    }

    public boolean isInitDetector() {
        return initDetector;
    }

    public void setDetectorStop(boolean stop) {
        this.detectorStop = stop;
    }

    public boolean isPasswordCheckActive() {
        return passwordCheckActive;
    }

    public void setPasswordCheckActive(boolean active) {
        this.passwordCheckActive = active;
    }

    public boolean isGesturePwdViewEnabled(Context context) {
        return MXSharePreferenceEngine.isGesturePwdViewEnabled(context);
    }

    /** Whether the last pass of the password is older than the configured interval. */
    public boolean isOverTimes() {
        return context != null && PasswordEntryHelper.getInstance().needVerifyAuth(context);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 with a stored background time counts as coming back, so moving
        // between the app's own screens (count 1 to 2) never asks.
        if (startedCount == 1 && backgroundTime > 0) {
            // Cleared before the check so the same stay in the background is checked only once.
            backgroundTime = 0;
            checkPassword(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamped at zero so an extra stop, e.g. from an activity that started before init
        // registered the callbacks, cannot push the count negative and hide the next return.
        if (startedCount <= 0) {
            startedCount = 0;
            // While stopped no time is stored, so the return from the other app finds
            // backgroundTime at 0 and skips the check.
            if (!detectorStop) {
                backgroundTime = System.currentTimeMillis();
            }
        }
    }

    private void checkPassword(Activity activity) {
        if (passwordCheckActive || !isOverTimes()) {
            return;
        }
        MXCurrentUser user = MXAPI.getInstance(activity).currentUser();
        if (user == null || !MXKit.getInstance().needShowPwdEntry(activity, user.getLoginName())) {
            return;
        }
        PasswordEntryHelper.getInstance().showPasswordEntry(activity, user.getLoginName(),
                MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND, -1, false, -999, null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
