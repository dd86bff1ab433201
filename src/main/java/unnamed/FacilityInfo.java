/*
 * Copies one NaviFacility's remaining distance, type, name and latitude and longitude into a plain
 * holder. The fields are set once in the constructor, have no setters, and the getters return them
 * unchanged.
 */
package unnamed;

import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.ae.guide.NaviFacility;

/**
 * 设施信息
 *
 */
public class FacilityInfo {
    private int remainDistance;
    private NaviLatLng location;
    private int type;
    private String name;

    public FacilityInfo(NaviFacility naviFacility) {
        // Any failure while copying, such as a null naviFacility, is printed and swallowed. Fields
        // not yet assigned keep their defaults: 0 for distance and type, and null for name and
        // location.
        try {
            remainDistance = naviFacility.remainDist;
            type = naviFacility.type;
            name = naviFacility.name;
            location = new NaviLatLng();
            location.setLatitude(naviFacility.lat);
            location.setLongitude(naviFacility.lon);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设施点的坐标。
     *
     * @return NaviLatLng : 设施点的坐标经纬度信息。
     */
    public NaviLatLng getLocation() {
        return location;
    }

    /**
     * 设施点名称。
     *
     * @return String : 设施点的名称。
     */
    public String getName() {
        return name;
    }

    /**
     * 剩余距离
     *
     * @return int : 剩余距离
     */
    public int getRemainDistance() {
        return remainDistance;
    }

    /**
     * 设施点类型。
     *
     * @return int: 设施点类型。
     */
    public int getType() {
        return type;
    }

}
