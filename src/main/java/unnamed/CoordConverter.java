/*
 * Converts points between WGS-84 and GCJ-02 in both directions, leaving points outside the
 * ChinaRegion test unchanged, with a separate branch for points checked against a Taiwan polygon.
 * The forward direction goes through toGcjPoint, which prefers the native CoordUtil conversion
 * once the library is loaded and falls back to GcjTransform. The reverse direction starts from the
 * two-pass inversion in gcjToWgs84Approx. Intermediate points are pooled DPoint objects taken with
 * obtain and handed back with recycle once their values are copied into a LatLng. The libLoaded
 * flag is static state shared by every call.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.CoordUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 常用坐标系互相转化的工具类。 </p>
 * Utility class for converting between commonly used coordinate systems. They
 * include: </br>
 * <li>世界大地坐标系 <i>(WGS-84)</i></li>
 * <li>国测局坐标系 <i>(GCJ-02)</i></li>
 */
public final class CoordConverter {

    static double PI = 3.1415926535897932384626;
    /**
     * Set by the first successful System.load and never reset, so later calls skip loading and
     * pass true to toGcjPoint.
     */
    private static boolean libLoaded;

    /**
     * 台湾区域多边形经纬度列表
     */
    private static final double[] taiwanBoundA = new double[]{25.575374, 120.391111};
    private static final double[] taiwanBoundB = new double[]{21.405235, 121.649046};
    /**
     * Eight vertices in latitude, longitude order, since the LatLng constructor takes latitude
     * first; gcj02ToWgs84 passes them with the point to k0.M.
     */
    private static final List<LatLng> taiwanPolygon = new ArrayList<LatLng>(Arrays.asList(
            new LatLng(23.379947,119.757001),
            new LatLng(24.983296,120.474496),
            new LatLng(25.518722,121.359866),
            new LatLng(25.413290,122.443582),
            new LatLng(24.862708,122.288354),
            new LatLng(24.461292,122.188319),
            new LatLng(21.584761,120.968923),
            new LatLng(21.830837,120.654445)));


    /**
     * 地球半径
     */
    public static     double EARTH_RADIUS          = 6378245.0;
    /**
     * Squared eccentricity, used with EARTH_RADIUS to turn the Taiwan offsets into degrees.
     */
    public static     double ECCENTRICITY_SQ       = 0.00669342162296594323;

    /**
     * 偏移距离修正项
     */
    private static double offsetRadius(double value) {
        // Radius term for gcjToWgs84Approx: the value is scaled by 3000 and read as degrees,
        // giving a sine wave of amplitude 2e-05 that is added to the point's distance from the
        // origin.
        return Math.sin(value * 3000.0 * (PI / 180.0)) * 2e-05;
    }

    /**
     * 自定义纠偏公式（经度方向）
     *
     * @param x x - 偏移量
     * @param y y - 偏移量
     */
    private static double offsetLng(double x, double y) {
        // Works in units of 1e-5 degree as prepared by wgs84ToGcj02Iterative, so 100000 units is
        // one degree; the shift grows linearly with x/18000 and y/9000, each weighted by the
        // cosine or sine of the other coordinate in degrees.
        return Math.cos(y / 100000.0) * (x / 18000.0) + Math.sin(x / 100000.0) * (y / 9000.0);
    }

    /**
     * 中国正常坐标系GCJ02协议的坐标，转到 GPS84 坐标系；台湾区域单独处理。
     *
     * @param latLng
     *            传入 GCJ02 坐标
     * @return WGS84坐标
     */
    public static LatLng gcj02ToWgs84(LatLng latLng) {

        try {
            // Null input is returned as is, before any field is read.
            if(null == latLng){
                return latLng;
            }
            // Mainland branch: the two-pass approximate inverse is the whole result, and the
            // pooled point is recycled after its values are copied.
            if (ChinaRegion.contains(latLng.latitude, latLng.longitude)) {
                DPoint dPoint = gcjToWgs84Approx(latLng.longitude, latLng.latitude);
                LatLng gcjLatLng = new LatLng(dPoint.y, dPoint.x, false);
                dPoint.recycle();
                dPoint = null;
                return gcjLatLng;
            }

            // Outside ChinaRegion, a point that k0.M accepts with the Taiwan polygon gets a
            // further correction; any other point falls through to the final return unchanged.
            if(com.amap.api.col.n3.k0.M(new LatLng(latLng.latitude,latLng.longitude),taiwanPolygon)){
                // 初始DPoint值直接通过 gcjToWgs84Approx(longitude,latitude)方法获得
                DPoint dPoint = gcjToWgs84Approx(latLng.longitude, latLng.latitude);
                double lat = dPoint.y;
                double lon = dPoint.x;

                // Offsets are evaluated relative to longitude 105 and latitude 35, in the length
                // unit of the transform polynomials.
                double dLat = transformTwLat(lon - 105.0, lat - 35.0);
                double dLon = transformTwLon(lon - 105.0, lat - 35.0);

                // Converts the latitude offset to degrees by dividing by the meridian radius of
                // curvature a(1-e²)/W³, where W = sqrt(1 - e² sin²φ) is sqrtMagic.
                double radLat = lat / 180.0 * PI;
                double magic = Math.sin(radLat);
                magic = 1 - ECCENTRICITY_SQ * magic * magic;
                double sqrtMagic = Math.sqrt(magic);
                dLat = (dLat * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * PI);

                // The longitude offset uses the prime-vertical radius a/W scaled by cos φ, so one
                // unit of offset spans more degrees toward the poles.
                dLon = (dLon * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * PI);

                double newLat = lat + dLat;
                double newLon = lon + dLon;

                LatLng newGcjLatLng = new LatLng(newLat, newLon);
                // lat*2 - newLat equals lat - dLat, so the forward offset is subtracted from the
                // approximation; for example, lat 23.5 with dLat 0.003 gives 23.497.
                double lonNew = lon * 2 - newGcjLatLng.longitude;
                double latNew = lat * 2 - newGcjLatLng.latitude;
                return new LatLng(latNew, lonNew);
            }
        } catch (Throwable t) {
            // A throwable from either branch is printed, and the input is returned.
            t.printStackTrace();
        }
        return latLng;
    }

    private static double transformTwLat(double x, double y) {
        // Latitude offset as a polynomial plus a sine series in x = lon - 105 and y = lat - 35;
        // sqrt(|x|) keeps the term defined for points west of 105.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(PI * (6.0 * x)) + 20.0 * Math.sin(PI * (2.0 * x))) * 2.0 / 3.0
                + (20.0 * Math.sin(PI * y) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(PI * y / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformTwLon(double x, double y) {
        // Longitude counterpart of transformTwLat; its sine series depends only on x, and its
        // constant and linear terms differ.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Takes ownership of dPoint. Inside ChinaRegion it recycles the input and returns a new pooled
     * point, so callers must use only the returned reference. A nonzero status from convertToGcj,
     * or any throwable from it, falls back to GcjTransform.wgsToGcj; the array holds longitude at
     * index 0 and latitude at index 1. Outside the region, or on an outer throwable, the input
     * point comes back as is.
     */
    private static DPoint toGcjPoint(DPoint dPoint, boolean isLibLoaded) {
        try {
            if (ChinaRegion.contains(dPoint.y, dPoint.x)) {
                double[] gcj = new double[2];
                if (isLibLoaded) {
                    try {
                        double[] wgs84 = new double[]{dPoint.x, dPoint.y};
                        if (CoordUtil.convertToGcj(wgs84, gcj) != 0) {
                            gcj = GcjTransform.wgsToGcj(dPoint.x, dPoint.y);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        gcj = GcjTransform.wgsToGcj(dPoint.x, dPoint.y);
                    }
                } else {
                    gcj = GcjTransform.wgsToGcj(dPoint.x, dPoint.y);
                }
                dPoint.recycle();
                dPoint = null;
                dPoint = DPoint.obtain(gcj[0], gcj[1]);
                return dPoint;
            }
        } catch (Throwable e) {
        }
        return dPoint;
    }

    /**
     * 偏移角度修正项
     */
    private static double offsetAngle(double value) {
        // Angle term in radians, added to atan2(y, x) in gcjToWgs84Approx: a cosine wave of
        // amplitude 3e-06 over the scaled longitude.
        return Math.cos(value * 3000.0 * (PI / 180.0)) * 3e-06;
    }

    /**
     * 自定义纠偏公式（纬度方向）
     *
     * @param x x - 偏移量
     * @param y y - 偏移量
     */
    private static double offsetLat(double x, double y) {
        // Latitude counterpart of offsetLng, with sine and cosine swapped between the two terms;
        // inputs are in 1e-5 degree units.
        return Math.sin(y / 100000.0) * (x / 18000.0) + Math.cos(x / 100000.0) * (y / 9000.0);
    }

    /**
     * 将 世界大地坐标系 转为 国测局坐标系
     */
    public static LatLng wgs84ToGcj02(Context context, LatLng latLng) {
        // A null context yields null rather than the input; points outside ChinaRegion come back
        // unchanged without touching the library.
        if(context == null)
                return null;
        if (!ChinaRegion.contains(latLng.latitude, latLng.longitude)) {
            return latLng;
        }
        // The returned string is used as the file path of the native library; an empty result
        // skips loading, so the GcjTransform path is used.
        String path = com.amap.api.col.n3.d1.a(context,"libwgs2gcj.so");
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            // Loads only when the file exists and no earlier call succeeded; a failed load is
            // passed to d1.c and leaves libLoaded false, so the next call tries again.
            if(file.exists() && !libLoaded){
                try {
                    System.load(path);
                    libLoaded = true;
                } catch (Throwable e) {
                    com.amap.api.col.n3.d1.c(context,e);
                }

            }
        }
        DPoint dPoint = DPoint.obtain(latLng.longitude, latLng.latitude);
        // toGcjPoint may recycle the point it receives, so dPoint is reassigned to its result
        // before being read.
        dPoint = toGcjPoint(dPoint,libLoaded);

        LatLng gcjLatLng = new LatLng(dPoint.y,dPoint.x,false);
        // The values are already copied into the LatLng, so the pooled point can be returned.
        dPoint.recycle();
        dPoint = null;
       return  gcjLatLng;
    }

    /**
     * 先按自定义纠偏公式反算偏移，再转为国测局坐标系
     */
    public static LatLng wgs84ToGcj02Iterative(Context context, LatLng latLng){
        try {
            if (!ChinaRegion.contains(latLng.latitude, latLng.longitude)) {
                return latLng;
            }
            double lng84 = latLng.longitude, lat84 = latLng.latitude;
            // x means longitude, y means latitude (单位为 1e-5 度)
            double x = (long) (lng84 * 100000.0) % 36000000L;
            double y = (long) (lat84 * 100000.0) % 36000000L;
            // Two-step fixed-point inversion: the first estimate subtracts the offset evaluated at
            // the input, then the offset is re-evaluated at that estimate and subtracted from the
            // original value; each step truncates to an int.
            int x2 = (int) (-offsetLng(x, y) + x);
            double y2 = (int) (-offsetLat(x, y) + y);
            // Adds one unit (1e-5 degree) away from zero, following the sign of the original
            // coordinate; latitude then uses the refined x3 together with the first-pass y2.
            double x3 = (int) (-offsetLng(x2, y2) + x + (x > 0.0 ? 1 : -1));

            DPoint dPoint = DPoint.obtain(x3 / 100000.0, (int) (-offsetLat(x3, y2) + y + (y > 0.0 ? 1 : -1)) / 100000.0);

            // The corrected point then goes through the ordinary WGS-84 to GCJ-02 conversion,
            // including its rule that a null context yields null.
            LatLng gcj02LatLng = wgs84ToGcj02(context, new LatLng(dPoint.y, dPoint.x, false));
            dPoint.recycle();
            dPoint = null;
            return gcj02LatLng;
        } catch (Throwable e) {
            // Any failure, including a null latLng, returns the input unchanged.
            e.printStackTrace();
            return latLng;
        }
    }

    private static double roundTo8Digits(double input) {
        // new BigDecimal(double) keeps the exact binary value, so half-up rounding applies to that
        // value; for example, 116.397428123 becomes 116.39742812.
        BigDecimal bigDecimal = new BigDecimal(input);
        bigDecimal = bigDecimal.setScale(8, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 迭代两次反算偏移量，结果保留 8 位小数
     */
    private static DPoint gcjToWgs84Approx(double lon, double lat) {
        // Starts from a fixed initial offset and runs exactly two passes. Each pass evaluates the
        // forward mapping at the estimate x = lon - dLon, which is a rotation and radius change
        // around the origin plus shifts of 0.0065 and 0.006. It then corrects the estimate by the
        // residual, wgs = x + (lon - forward(x)).
        double dLon = 0.006401062;
        double dLat = 0.0060424805;
        DPoint wgsTp = null;
        int i = 0;
        // Only the point from the last pass is returned, and every stored value is rounded to 8
        // decimals.
        while (i < 2) {
            wgsTp = DPoint.obtain();
            double x = lon - dLon;
            double y = lat - dLat;
            DPoint offsetTp = DPoint.obtain();
            double cos = Math.cos(offsetAngle(x) + Math.atan2(y, x));
            double radius = offsetRadius(y);
            double distSq = x * x + y * y;
            double offsetX = cos * (radius + Math.sqrt(distSq)) + 0.0065;
            double offsetY = Math.sin(offsetAngle(x) + Math.atan2(y, x)) * (offsetRadius(y) + Math.sqrt(distSq)) + 0.006;
            offsetTp.x = roundTo8Digits(offsetX);
            offsetTp.y = roundTo8Digits(offsetY);
            wgsTp.x = roundTo8Digits(lon + x - offsetTp.x);
            double wgsLat = wgsTp.y = roundTo8Digits(lat + y - offsetTp.y);
            // The next estimate, lon - dLon, equals the wgsTp.x just computed.
            dLon = lon - wgsTp.x;
            i++;
            dLat = lat - wgsLat;
        }
        return wgsTp;
    }

}
