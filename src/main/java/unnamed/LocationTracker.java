/*
 * Tracks the device position with the map SDK's location client and draws it on an AMap. The
 * constructor configures the client, setMap supplies the map, and startLocation and pauseLocation
 * switch updates on and off. Each successful fix in onLocationChanged updates lastLatLng and city,
 * creates or moves a marker and two circles, and passes the position to the activity. A caller
 * that wants one answer calls setRequestPending(true), and the next fix, good or bad, is reported
 * once to the LocationCallback. destroy releases the client and the map overlays.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AmapRouteActivity;
import com.amap.api.navi.model.NaviPoi;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.autonavi.amap.mapcore.Inner_3dMap_locationListener;
import com.autonavi.amap.mapcore.Inner_3dMap_locationOption;

/**
 * 高德地图定位管理器。
 * 负责启动/停止定位、在地图上更新标记/精度圈，
 * 并通过 LocationCallback 回调定位结果。
 */
public final class LocationTracker implements MapLocationSource, Inner_3dMap_locationListener {

    /**
     * Must be set through setMap before the first successful fix, because that fix adds the marker
     * and circles to it.
     */
    private AMap map;
    private LocationClient locationClient;
    private AmapRouteActivity activity;
    private Marker marker;
    private Circle accuracyCircle;
    private Circle haloCircle;

    /**
     * Fallback value returned by getCity until a successful fix replaces it.
     */
    private String city = "北京市";

    /**
     * One-shot flag. It is cleared after the callback is told of a result, but it stays set if no
     * callback is registered at that moment.
     */
    private boolean requestPending;
    /**
     * Null until the first successful fix, and kept unchanged through later failed fixes.
     */
    private LatLng lastLatLng;

    private LocationCallback callback;

    // ---- Constructor ----

    public LocationTracker(AmapRouteActivity act) {
        this.activity = act;
        locationClient = new LocationClient(act);

        // Location is not started here; startLocation must be called. The options are a 4000 ms
        // HTTP timeout, high-accuracy mode and 2000 ms between updates.
        final Inner_3dMap_locationOption option = new Inner_3dMap_locationOption();
        option.setHttpTimeOut(4000);
        option.setLocationMode(Inner_3dMap_locationOption.Inner_3dMap_Enum_LocationMode.Hight_Accuracy);
        option.setInterval(2000);
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(option);
    }

    // ---- MapLocationSource interface ----

    @Override
    public void setMap(AMap map) {
        this.map = map;
    }

    @Override
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void destroy() {
        // Nulling the client turns later startLocation and pauseLocation calls into no-ops. Each
        // overlay is removed and nulled so that none is removed twice.
        if (locationClient != null) {
            locationClient.destroy();
            locationClient = null;
        }
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        if (accuracyCircle != null) {
            accuracyCircle.remove();
            accuracyCircle = null;
        }
        if (haloCircle != null) {
            haloCircle.remove();
            haloCircle = null;
        }
        activity = null;
    }

    @Override
    public LatLng getLastLatLng() {
        return lastLatLng;
    }

    @Override
    public String getCity() {
        return city;
    }

    // ---- Inner_3dMap_locationListener callback ----

    @Override
    public void onLocationChanged(Inner_3dMap_location aLocation) {
        // A null location is ignored and leaves requestPending untouched.
        if (aLocation == null) {
            return;
        }

        try {
            int errorCode = aLocation.getErrorCode();
            // Only error code 0 is treated as a fix; any other code takes the failure branch.
            if (errorCode == 0) {
                // 定位成功
                double lat = aLocation.getLatitude();
                double lon = aLocation.getLongitude();
                lastLatLng = new LatLng(lat, lon);

                LatLng myLocation = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
                float accuracy = aLocation.getAccuracy();

                // marker doubles as the first-fix flag. The two circles are created together with
                // it and moved together with it afterward.
                if (marker == null) {
                    // 首次定位：创建标记与精度圈
                    BitmapDescriptor bpd = BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(AppContext.getResources(), 2130837655));
                    marker = map.addMarker(new MarkerOptions()
                            .position(myLocation)
                            .icon(bpd)
                            .anchor(0.5f, 0.5f));

                    // Both circles start at radius 3 and take the reported accuracy only from the
                    // second fix on.
                    accuracyCircle = map.addCircle(new CircleOptions().center(myLocation)
                            .fillColor(Color.argb(100, 255, 218, 185))
                            .radius(3).strokeColor(Color.argb(255, 255, 228, 185))
                            .strokeWidth(5));

                    haloCircle = map.addCircle(new CircleOptions().center(myLocation)
                            .fillColor(Color.argb(70, 255, 218, 185))
                            .radius(3).strokeColor(Color.argb(255, 255, 228, 185)).strokeWidth(0));
                } else {
                    // 后续位置更新：更新标记与圆心
                    marker.setPosition(myLocation);
                    accuracyCircle.setCenter(myLocation);
                    accuracyCircle.setRadius(accuracy);
                    haloCircle.setCenter(myLocation);
                    haloCircle.setRadius(accuracy);
                }

                // City is overwritten on every successful fix with whatever the location reports.
                city = aLocation.getCity();

                // 更新路线起点
                if (activity != null) {
                    activity.q().c(new NaviPoi("我的位置", lastLatLng, null));
                }

                // 回调请求者
                if (requestPending && callback != null) {
                    // The callback gets error code 0 and the new position.
                    callback.onLocationResult(errorCode, lastLatLng);
                    requestPending = false;
                }
            } else {
                // 定位失败
                if (requestPending && callback != null) {
                    // On failure the callback gets the nonzero error code and a null position.
                    callback.onLocationResult(errorCode, null);
                    requestPending = false;
                }
                aLocation.getErrorCode();
                aLocation.getErrorInfo();
            }
        } catch (Throwable e) {
            // Any exception during the update, including one from a map that was never set, is
            // printed and dropped. If it happens before marker is assigned, the next fix tries to
            // create the overlays again.
            e.printStackTrace();
        }
    }

    /**
     * 请求下一次定位完成后回调。
     */
    @Override
    public void setRequestPending(boolean pending) {
        // Set to true before or during location updates so the next result is delivered once to
        // the callback.
        this.requestPending = pending;
    }

    @Override
    public void pauseLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void startLocation() {
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

}
