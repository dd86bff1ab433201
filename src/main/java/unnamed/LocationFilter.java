/*
 * Process-wide singleton that filters a stream of location fixes, returning either the new fix or
 * the last accepted one. It shares four fields across calls: the last accepted fix, when it was
 * accepted, when a poor-accuracy run began, and when filter was last called. Each call runs in
 * order: a gap check, then checks for the same fix, the GPS provider and a building change, then
 * accuracy bands, then rules that weigh distance against the change in accuracy. A return of
 * lastLocation means the new fix was rejected.
 */
package unnamed;

import android.location.LocationManager;
import android.text.TextUtils;

/**
 * <b>经纬度变化过滤器</b>
 */
public final class LocationFilter {

    /**
     * Reference fix that every comparison uses. It is replaced only when a fix is accepted or the
     * gap rule resets it.
     */
    private com.amap.api.col.n3.rh lastLocation = null;

    /**
     * Used only in the rule that accepts a worse fix after a wait.
     */
    private long lastAcceptedTime = 0;

    /**
     * Zero means no poor-accuracy run is pending.
     */
    private long pendingSince = 0;

    /**
     * Updated on every call that gets past the gap check, so any call keeps the filter in its
     * comparing mode.
     */
    long lastUpdateTime = 0;

    private static LocationFilter instance;

    /**
     * 单例获取过滤器
     */
    public static synchronized LocationFilter getInstance() {
        if (null == instance) {
            instance = new LocationFilter();
        }
        return instance;
    }

    private LocationFilter() {
    }

    /**
     * 对当前定位数据进行过滤，拦截跳点
     */
    public final com.amap.api.col.n3.rh filter(com.amap.api.col.n3.rh location) {
        //超过30s没有更新位置
        if ((GeoUtils.currentTime() - lastUpdateTime) > 30 * 1000) {
            lastLocation = location;
            lastUpdateTime = GeoUtils.currentTime();
            return lastLocation;
        }
        lastUpdateTime = GeoUtils.currentTime();
        // Placeholder only. The real timestamp is set once all the early-return checks have
        // passed.
        long now = 0;
        if (com.amap.api.col.n3.j2.b(lastLocation)
                && com.amap.api.col.n3.j2.b(location)) {
            //同一次地图Sdk获取的定位，无需过滤
            if (location.getTime() == lastLocation.getTime() && location.getAccuracy() < 300) {
                return location;
            }
            //GPS定位成功则一定接受
            if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                lastAcceptedTime = GeoUtils.currentTime();
                lastLocation = location;
                return location;
            }
            if (location.h() != lastLocation
                    .h()) {
                lastAcceptedTime = GeoUtils.currentTime();
                lastLocation = location;
                return location;
            }
            //取出室内定位信息,比较前后是否在同一大楼
            String currentBuild = location.getBuildingId();
            String lastBuild = lastLocation.getBuildingId();

            // A change to an empty building id is not accepted here and falls through to the
            // distance and accuracy rules.
            if (!currentBuild.equals(lastBuild)) {
                if (!TextUtils.isEmpty(currentBuild)) {
                    lastAcceptedTime = GeoUtils.currentTime();
                    lastLocation = location;
                    return location;
                }
            }
        } else {
            lastAcceptedTime = GeoUtils.currentTime();
            lastLocation = location;
            return location;
        }
        float distance = GeoUtils.distance(new double[]{
                location.getLatitude(), location.getLongitude(), lastLocation.getLatitude(),
                lastLocation.getLongitude()});
        float lastAcc = lastLocation.getAccuracy();
        float curAcc = location.getAccuracy();
        // Despite the name, this is a difference. With lastAcc 50 and curAcc 450, it is 400.
        float accRatio = curAcc - lastAcc;
        now = GeoUtils.currentTime();
        long dt = now - lastAcceptedTime;
        //	精度较差时，持续超过30s才接受新的位置
        if ((lastAcc < 101 && curAcc > 299) ||
                (lastAcc > 299 && curAcc > 299)
            ) {
            if (pendingSince == 0) pendingSince = now;
            if ((now - pendingSince) > 30 * 1000) {
                lastAcceptedTime = now;
                lastLocation = location;
                pendingSince = 0;
                return location;
            }
            return lastLocation;
        } else if (curAcc < 101 && lastAcc > 299) {
            lastAcceptedTime = now;
            lastLocation = location;
            pendingSince = 0;
            return location;
        }
        // Any fix at 299 or better ends a pending run, even when that fix is later rejected.
        if (curAcc <= 299) pendingSince = 0;
        // A small move counts only when accuracy has both improved by more than 300 and at least
        // halved. With lastAcc 500 and curAcc 150, the difference is -350 and the quotient is 3.3,
        // so the fix is accepted.
        if (distance < 10 && distance > 0.1 && curAcc > 5) {
            if (accRatio < -300) {
                if (lastAcc / curAcc >= 2) {
                    lastAcceptedTime = now;
                    lastLocation = location;
                    return location;
                } else return lastLocation;
            }
            else return lastLocation;
        } else if (accRatio >= 300) {
            //超过30s后接受变差的位置
            if (dt >= 30 * 1000) {
                lastAcceptedTime = GeoUtils.currentTime();
                lastLocation = location;
                return location;
            } else return lastLocation;
        } else {
            lastAcceptedTime = GeoUtils.currentTime();
            lastLocation = location;
            return location;
        }
    }

    /**
     * Pass-through that returns its argument with no filtering or state change.
     */
    public static com.amap.api.col.n3.rh identity(com.amap.api.col.n3.rh location) {
        return location;
    }

}
