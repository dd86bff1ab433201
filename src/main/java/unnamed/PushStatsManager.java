/*
 * Singleton whose start method hands runPeriodicTasks to PushJobScheduler. That work is gated on a
 * first-run timestamp kept in SharedPreferences. Once the gate opens, it schedules upload jobs and
 * a storage collection job, may notify the listener, and may register activity lifecycle tracking.
 * Switches and frequencies read from PushConfigManager control each of these steps.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.push.gl;

public class PushStatsManager {
    private static volatile PushStatsManager instance = null;

    private Listener listener;
    private Context context;

    private PushStatsManager(Context context) {
        this.context = context;
    }

    /**
     * Clamps a period to at least 60 seconds: 30 becomes 60, and 3600 stays 3600.
     */
    public static int atLeastSixtySeconds(int seconds) {
        return Math.max(60, seconds);
    }

    /**
     * The context from the first call is kept; later arguments are ignored.
     */
    public static PushStatsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushStatsManager.class) {
                if (instance == null) {
                    instance = new PushStatsManager(context);
                }
            }
        }

        return instance;
    }

    public void start() {
        final PushJobScheduler xmPushService = PushJobScheduler.getInstance(context);
        xmPushService.execute(new Runnable() {
            @Override
            public void run() {
                PushStatsManager.this.runPeriodicTasks();
            }
        });
    }

    private void runPeriodicTasks() {
        PushJobScheduler xmPushService = PushJobScheduler.getInstance(context);
        PushConfigManager xmBusinessService = PushConfigManager.getInstance(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
        long current = System.currentTimeMillis();
        // The default equals current only when the key is absent, so the first run records its own
        // time.
        long lastTry = sharedPreferences.getLong("first_try_ts", current);
        if (lastTry == current) {
            sharedPreferences.edit().putLong("first_try_ts", current).commit();
        }

        // Nothing is scheduled until 172800000 ms (48 hours) after that first recorded time; the
        // first run always returns here because the difference is zero.
        if (Math.abs(current - lastTry) < 172800000) {
            return;
        }
        // The upload runs once here and is then scheduled to repeat at the end of this method.
        scheduleUpload(xmBusinessService, xmPushService, false);
        if (xmBusinessService.getBoolean(gl.StorageCollectionSwitch.a(), true)) {
            // Defaults to 86400 seconds when unset, then clamped to at least 60.
            int frequency = atLeastSixtySeconds(xmBusinessService.getInt(gl.StorageCollectionFrequency.a(), 86400));
            xmPushService.scheduleRepeatingWithDelay(new StorageCollectionJob(context, frequency), frequency, 0);
        }

        if (PushEnvironment.isSupported(context)) {
            if (listener != null) {
                listener.onTick();
            }
        }
        if (xmBusinessService.getBoolean(gl.ActivityTSSwitch.a(), false)) {
            registerActivityCallbacks();
        }
        scheduleUpload(xmBusinessService, xmPushService, true);
    }

    private void scheduleUpload(PushConfigManager xmBusinessService, PushJobScheduler xmPushService, boolean useJob) {
        if (!xmBusinessService.getBoolean(gl.UploadSwitch.a(), true)) {
            return;
        }
        UploadJob uploader = new UploadJob(context);
        if (useJob) {
            int frequency = xmBusinessService.getInt(gl.UploadFrequency.a(), 86400);

            xmPushService.scheduleRepeating(uploader, atLeastSixtySeconds(frequency));
            return;
        }
        xmPushService.scheduleOnce(uploader);
    }

    private boolean registerActivityCallbacks() {
        try {
            // Accepts either an Application or a context whose application context is one; a
            // failed cast or registration is logged and reported as false.
            Application application = (context instanceof Application) ? (Application) context : (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new ActivityPageTracker(context, String.valueOf(System.currentTimeMillis() / 1000)));
            return true;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public static interface Listener {
        public void onTick();
    }
}
