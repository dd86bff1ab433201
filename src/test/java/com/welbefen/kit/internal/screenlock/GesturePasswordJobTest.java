package com.welbefen.kit.internal.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.SignedIn;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 10: the user turns the gesture lock on and draws a gesture twice; coming back to the app after the
 * interval asks for it, a wrong gesture is refused, the right one opens the main screen, and a quick
 * return after that asks nothing.
 */
public class GesturePasswordJobTest extends SignedIn {
    @Test
    public void gestureSetThenAskedOnReturn() throws Exception {
        ActivityController<SystemSettingGesturePasswordActivity> settings = setGesture(app);
        // The user leaves the app and comes back after the interval (no pass yet): the lock screen comes up.
        settings.pause().stop();
        settings.restart().resume();
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), lockIntent.getComponent().getClassName());
        assertEquals(MXConstants.MXScreenlock.PWD_SCREEN_MODE_BACKGROUND,
                lockIntent.getIntExtra(MXConstants.MXScreenlock.PWD_SCREEN_MODE_KEY, -1));
        settings.pause();
        ActivityController<GesturePasswordActivity> lock = Robolectric.buildActivity(GesturePasswordActivity.class, lockIntent).setup();
        settings.stop();

        draw(lock.get(), 6, 7, 8);
        assertFalse(lock.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(lock.get().getString(R.string.mx_gesture_password_check), tip(lock.get()));
        assertEquals(1, MXSharePreferenceEngine.getGestureInputCount(app, "10002"));

        draw(lock.get(), 0, 1, 2);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(lock.get().isFinishing());

        // Back again at once: within the interval nothing is asked.
        lock.pause().stop().destroy();
        settings.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The user turns the gesture lock on in the settings and draws 0-1-2 twice; the settings screen stays open. */
    static ActivityController<SystemSettingGesturePasswordActivity> setGesture(Application app) throws Exception {
        waitFor(() -> MXKit.getInstance().getScreenLockSrarusChagneListener());
        ActivityController<SystemSettingGesturePasswordActivity> settings = Robolectric.buildActivity(
                SystemSettingGesturePasswordActivity.class, new Intent(app, SystemSettingGesturePasswordActivity.class)).setup();
        ViewGroup content = settings.get().findViewById(android.R.id.content);
        Switch lockSwitch = (Switch) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        lockSwitch.performClick();

        Intent drawIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(GesturePasswordActivity.class.getName(), drawIntent.getComponent().getClassName());
        settings.pause();
        ActivityController<GesturePasswordActivity> setter = Robolectric.buildActivity(GesturePasswordActivity.class, drawIntent).setup();
        settings.stop();
        draw(setter.get(), 0, 1, 2);
        assertEquals(setter.get().getString(R.string.gesture_password_setting_second), tip(setter.get()));
        draw(setter.get(), 0, 1, 2);
        assertTrue(setter.get().isFinishing());
        setter.pause();
        settings.restart().resume();
        setter.stop().destroy();
        return settings;
    }

    private static String tip(GesturePasswordActivity screen) {
        return ((TextView) screen.findViewById(R.id.textTip)).getText().toString();
    }

    /** Drags a finger over the given points (0 to 8, row by row) of the nine-point pad. */
    public static void draw(GesturePasswordActivity screen, int... points) {
        View pad = ((LinearLayout) screen.findViewById(R.id.nine_icon)).getChildAt(0);
        if (pad.getWidth() == 0) {
            pad.layout(0, 0, 900, 900);
        }
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = cell * (points[i] % 3) + cell / 2;
            float y = cell * (points[i] / 3) + cell / 2;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
