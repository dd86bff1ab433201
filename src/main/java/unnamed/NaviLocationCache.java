/*
 * Holds navigation state in static fields shared across the process: last position, zoom,
 * accuracy, bearing and three arrays of route points. getLatLng falls back to a one-shot device
 * fix when the cached position is missing or fails its range check. awaitLatLng blocks for up to
 * five seconds, through a latch, until setLatLng supplies a non-null position.
 */
package unnamed;

import android.content.Context;

import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.ae.route.model.POIInfo;
import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class NaviLocationCache {
    /**
     * Volatile so that a position set on one thread is seen by readers on other threads.
     */
    private static volatile NaviLatLng latLng;
    private static int zoomLevel;
    private static CountDownLatch locationLatch;
    private static float locationAccuracy;
    private static double locationBearing;
    private static POIInfo[] routePois = new POIInfo[0];
    private static POIInfo[] alternatePois = new POIInfo[0];
    private static POIInfo[] viaPois = new POIInfo[0];

    public static NaviLatLng getLatLng(Context context) {
        // A cached value with c() or d() below 1 is not returned, and the fallback result is not
        // cached.
        if (latLng == null || latLng.c() < 1 || latLng.d() < 1) {
            return locateFromDevice(context);
        }
        return latLng;
    }

    public static void setLocationMetrics(float accuracy, double bearing) {
        NaviLocationCache.locationAccuracy = accuracy;
        NaviLocationCache.locationBearing = bearing;
    }

    public static void setZoomLevel(int level) {
        zoomLevel = level;
    }

    public static void setLatLng(NaviLatLng location) {
        latLng = location;
        // The latch is copied to a local first because awaitLatLng clears the field in its finally
        // block, possibly between the null check and countDown.
        final CountDownLatch latch = locationLatch;
        if (location != null && latch != null) {
            latch.countDown();
        }
    }

    public static void setRoutePois(POIInfo[] points) {
        routePois = points;
    }

    public static boolean hasRoutes() {
        POIInfo[] points = routePois;
        // True only when the route and via arrays are both non-null and non-empty; alternatePois
        // plays no part.
        return points != null && viaPois != null && viaPois.length > 0 && points.length > 0;
    }

    public static float getLocationAccuracy() {
        return locationAccuracy;
    }

    private static NaviLatLng locateFromDevice(Context context) {
        NaviLatLng fallback = null;
        try {
            LocationProvider provider = new LocationProvider(context);
            Inner_3dMap_location location = provider.getLocation();
            provider.stop();
            // Only strictly positive latitude and longitude are accepted; anything else, or any
            // Throwable, returns null.
            if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                fallback = new NaviLatLng(location.getLatitude(), location.getLongitude());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            fallback = null;
        }
        return fallback;
    }

    public static void setAlternatePois(POIInfo[] points) {
        alternatePois = points;
    }

    public static double getLocationBearing() {
        return locationBearing;
    }

    public static void setViaPois(POIInfo[] points) {
        viaPois = points;
    }

    public static POIInfo[] getRoutePois() {
        return routePois;
    }

    public static POIInfo[] getAlternatePois() {
        return alternatePois;
    }

    public static POIInfo[] getViaPois() {
        return viaPois;
    }

    public static int getZoomLevel() {
        return zoomLevel;
    }

    public static NaviLatLng awaitLatLng() {
        if (latLng == null) {
            try {
                // A new latch is made for each wait. The wait ends on countDown or after 5000 ms,
                // and the returned position may still be null.
                locationLatch = new CountDownLatch(1);
                locationLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                locationLatch = null;
            }
        }
        return latLng;
    }
}
