/*
 * Counts the application's started activities to tell foreground from background. create registers
 * one shared detector for the activity lifecycle callbacks. onActivityStarted and
 * onActivityStopped move the counter. Listeners added through addListener hear the first start and
 * the stop that brings the count to zero. The other lifecycle callbacks are empty.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welbefen.kit.MXKit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (its first activity starts) and goes to
 * the background (its last started activity stops), from the application's activity callbacks.
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    private static ForegroundDetector instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop runs over
     * its snapshot; addListener refuses null and duplicates.
     */
    private final List<MXKit.MXForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Activities started and not yet stopped; isForeground reads it without locking, on the
     * assumption that the lifecycle callbacks arrive on one thread.
     */
    private int startedActivities;

    private ForegroundDetector() {
    }

    /** Registers the detector with the application, once; later calls return the same one. */
    public static synchronized ForegroundDetector create(Application application) {
        if (instance == null) {
            instance = new ForegroundDetector();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /** The detector made by create, or null before it. */
    public static synchronized ForegroundDetector getInstance() {
        return instance;
    }

    public void addListener(MXKit.MXForegroundListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MXKit.MXForegroundListener listener) {
        listeners.remove(listener);
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only the change from 0 to 1 notifies, so moving between the app's own activities, where
        // the next starts before the previous stops, does not announce the foreground again.
        if (startedActivities == 1) {
            for (MXKit.MXForegroundListener listener : listeners) {
                listener.onBecameForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going negative when a stop has no matching start, such as for an
        // activity started before the detector was registered.
        if (startedActivities > 0) {
            startedActivities--;
        }
        // Checked after the decrement, so a stop that finds the count already at 0 still reports
        // background; listeners get the application context, not the stopped activity.
        if (startedActivities == 0) {
            Context context = activity.getApplicationContext();
            for (MXKit.MXForegroundListener listener : listeners) {
                listener.onBecameBackground(context);
            }
        }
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
