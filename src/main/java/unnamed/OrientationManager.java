/*
 * Holds one shared OrientationManager that follows the device's physical rotation and sets the
 * requested orientation of the activity passed to start. Each sensor callback first checks the
 * system auto-rotate setting and forces portrait when it is off. Otherwise it maps the angle to an
 * ActivityInfo constant, using different tables for large screens and for phones, and applies it
 * only when it differs from the last value applied. start must come before any callback can act,
 * and stop disables the listener and clears the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class OrientationManager {

    /**
     * Created lazily by start and set back to null by stop.
     */
    private OrientationEventListener listener;

    /**
     * Read by the listener on every callback, so it must stay non-null while the listener is
     * enabled.
     */
    private Activity activity;

    /**
     * Last orientation applied from the sensor. It starts as landscape, so isPortrait is false
     * until a portrait angle arrives.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    private static OrientationManager instance = new OrientationManager();

    // 把方向从OrientationEventListener提供的角度值转换为ActivityInfo里使用的对应值
    private int toPhoneOrientation(int d) {
        int res = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        if ((d >= 0 && d <= 45) || (d > 315)) {
            res = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ((d > 45) && (d <= 135)) {
            res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if ((d > 135) && (d <= 225)) {
            res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if ((d > 225) && (d <= 315)) {
            res = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return res;
    }

    /**
     * Uses the same sectors as the phone mapping, each one a quarter-turn on: 0 gives landscape,
     * 90 portrait, 180 reverse landscape and 270 reverse portrait.
     */
    private int toTabletOrientation(int d) {
        int res = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        if ((d >= 0 && d <= 45) || (d > 315)) {
            res = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ((d > 45) && (d <= 135)) {
            res = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ((d > 135) && (d <= 225)) {
            res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if ((d > 225) && (d <= 315)) {
            res = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }

        return res;
    }

    private void createOrientationListener() {
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {

                // The setting is read on every callback, so a change in the system setting takes
                // effect without restarting the listener.
                int rotationSetting = Settings.System.getInt(activity.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);

                if (rotationSetting == 0) {
                    // This path leaves the orientation field as it was, so getCurrentOrientation
                    // and isPortrait still report the last sensor-driven value.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }

                if (rotation == -1) // 角度未知时不处理
                    return;

                int o;
                if (isTablet(activity)) {
                    o = toTabletOrientation(rotation);
                } else {
                    o = toPhoneOrientation(rotation);
                }

                // Requesting only on a real change avoids calling setRequestedOrientation for
                // every small movement inside the same sector.
                if (o == orientation) {
                    return;
                }

                orientation = o;
                activity.setRequestedOrientation(orientation);

            }
        };
    }

    public static OrientationManager getInstance() {
        return instance;
    }

    public void start(Activity act) {
        activity = act;

        // The listener is built when absent, with the current activity as its context. Its callback
        // reads the activity field, so it acts on the latest one.
        if (listener == null) {
            createOrientationListener();
        }

        // enable is called on each start, including when an existing listener is reused.
        this.listener.enable();
    }

    public int getCurrentOrientation() {
        return orientation;
    }

    public boolean isPortrait() {
        return (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                || (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

    }

    /**
     * Disables and drops the listener and the activity, so a later start builds a new listener.
     */
    public void stop() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
        activity = null;
    }

    /**
     * True for large and extra-large screen layouts, whose size bits compare greater than or equal
     * to SCREENLAYOUT_SIZE_LARGE.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
