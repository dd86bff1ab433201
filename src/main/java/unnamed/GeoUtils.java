package unnamed;

import android.location.Location;
import android.os.SystemClock;

/**
 * Clocks and distance used by the location filters.
 */
public final class GeoUtils {

    private GeoUtils() {
    }

    /**
     * Milliseconds since boot; for measuring intervals, unaffected by clock changes.
     */
    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Wall-clock time in milliseconds since the epoch.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Distance in meters between two points given as {lat1, lng1, lat2, lng2}.
     */
    public static float distance(double[] latLngs) {
        float[] results = new float[1];
        Location.distanceBetween(latLngs[0], latLngs[1], latLngs[2], latLngs[3], results);
        return results[0];
    }
}
