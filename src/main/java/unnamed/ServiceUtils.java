/*
 * Static helpers that bind, start, stop and query services through the shared context from
 * ContextHolder. The ByName variants resolve the class with Class.forName and pass any exception
 * to MxLog.errorThrowable under the "mx_app_warning" tag instead of throwing. The running-service
 * checks compare fully qualified class names from ActivityManager.getRunningServices.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.ServiceConnection;

import com.welbefen.android.core.common.utils.ContextHolder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ServiceUtils {
    /**
     * Throwing here stops even reflective instantiation.
     */
    private ServiceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * i is the bind flags, passed unchanged to Context.bindService.
     */
    public static void bindService(Class<?> cls, ServiceConnection serviceConnection, int i) {
        Intent intent = new Intent(ContextHolder.getContext(), cls);
        ContextHolder.getContext().bindService(intent, serviceConnection, i);
    }

    public static void bindServiceByName(String service, ServiceConnection serviceConnection, int i) {
        try {
            // Catches ClassNotFoundException and also any Exception thrown while binding.
            bindService(Class.forName(service), serviceConnection, i);
        } catch (Exception e) {
            MxLog.errorThrowable("mx_app_warning", e);
        }
    }

    public static Set getRunningServiceNames() {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) ContextHolder.getContext().getSystemService("activity");
        if (activityManager == null) {
            return Collections.emptySet();
        }
        // Integer.MAX_VALUE asks for the whole list with no cap.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        Set hashSet = new HashSet<>();
        if (runningServices == null || runningServices.size() == 0) {
            // Returns null here but an empty set when there is no ActivityManager, so callers must
            // handle both.
            return null;
        }
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            // The set holds class names only, so several entries for the same class collapse into
            // one.
            hashSet.add(info.service.getClassName());
        }
        return hashSet;
    }

    public static boolean isServiceRunning(Class<?> cls) {
        return isServiceRunningByName(cls.getName());
    }

    /**
     * str must be non-null, since it is the receiver of equals.
     */
    public static boolean isServiceRunningByName(String str) {
        ActivityManager activityManager = (ActivityManager) ContextHolder.getContext().getSystemService("activity");
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null || runningServices.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            if (str.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startService(Class<?> cls) {
        Intent intent = new Intent(ContextHolder.getContext(), cls);
        ContextHolder.getContext().startService(intent);
    }

    public static void startServiceByName(String service) {
        try {
            startService(Class.forName(service));
        } catch (Exception e) {
            MxLog.errorThrowable("mx_app_warning", e);
        }
    }

    public static boolean stopService(Class<?> cls) {
        Intent intent = new Intent(ContextHolder.getContext(), cls);
        // Context.stopService returns true only if a running service was actually stopped.
        return ContextHolder.getContext().stopService(intent);
    }

    public static boolean stopServiceByName(String service) {
        try {
            return stopService(Class.forName(service));
        } catch (Exception e) {
            MxLog.errorThrowable("mx_app_warning", e);
            // A failed class lookup returns false, the same as a service that was not running.
            return false;
        }
    }

    /**
     * Android throws IllegalArgumentException if this connection is not currently bound.
     */
    public static void unbindService(ServiceConnection serviceConnection) {
        ContextHolder.getContext().unbindService(serviceConnection);
    }
}
