/*
 * Gets a single device location. requestLocation sets the shared Tencent location manager to
 * GCJ-02 coordinates and name-level results, asks for one fresh fix, and turns the SDK callback
 * into a LocationResult success or failure for the caller's OnceLocationCallBack. One eagerly
 * created instance serves every caller.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.welbefen.client.location.callBack.LocationResult;
import com.welbefen.client.location.callBack.OnceLocationCallBack;

/**
 * One-off device locations through the Tencent location SDK (GCJ-02 coordinates, as the map uses),
 * with the address.
 */
public class LocationService {

    private static final LocationService INSTANCE = new LocationService();

    private LocationService() {
    }

    public static LocationService getInstance() {
        return INSTANCE;
    }

    /** Asks for one fresh location; the callback gets it, or the SDK's error, once on the main thread. */
    public void requestLocation(Context context, final OnceLocationCallBack callBack) {
        // The application context is passed so that the manager does not hold on to an activity.
        TencentLocationManager manager = TencentLocationManager.getInstance(context.getApplicationContext());
        // Set on the shared manager before each request, so this request gets GCJ-02 coordinates
        // whatever type was set before.
        manager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        TencentLocationRequest request = TencentLocationRequest.create()
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_NAME);
        manager.requestSingleFreshLocation(request, new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                // A missing location is reported as a failure too, with the SDK's error code and
                // reason as given.
                if (error != TencentLocation.ERROR_OK || location == null) {
                    callBack.onLocationChanged(LocationResult.failure(error, reason));
                    return;
                }
                // Longitude goes first, then latitude; speed and provider are set on the result
                // after it is built.
                callBack.onLocationChanged(LocationResult.success(location.getLongitude(), location.getLatitude(),
                        location.getAddress(), location.getAccuracy())
                        .setSpeed(location.getSpeed())
                        .setProvider(location.getProvider()));
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }
        }, Looper.getMainLooper());
    }
}
