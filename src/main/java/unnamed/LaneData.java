/*
 * Holds lane arrays, a lane count and a point's coordinates copied from a LaneInfo. It also holds
 * a separately set integer code, and the code's uppercase hex form, padded to at least two digits,
 * decides validity.
 */
package unnamed;

import com.autonavi.ae.guide.LaneInfo;

public class LaneData {

    private int code = 0;
    public int[] frontLanes;
    public int[] backLanes;
    public int laneCount;
    public double lat;
    public double lon;


    public LaneData() {

    }

    public int getCode() {
        return code;
    }

    public char[] toHexChars() {
        try {
            return String.format("%1$02X", code).toCharArray();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toHexString() {
        try {
            return String.format("%1$02X", code);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Valid unless the hex form ends in F: code 0x1F gives "1F" and is invalid, while 0x20 gives
     * "20" and is valid. The default code 0 gives "00", so it counts as valid.
     */
    public boolean isValid() {
        try {
            String hexStr = toHexString();
            return !hexStr.endsWith("F");

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The lane array references are assigned, not cloned, so they point at the LaneInfo's own
     * arrays; code stays 0.
     */
    public LaneData(LaneInfo lanInfo) {
        backLanes = lanInfo.backLane;
        frontLanes = lanInfo.frontLane;
        laneCount = lanInfo.laneCount;
        lat = lanInfo.pointLat;
        lon = lanInfo.pointLon;
    }
}
