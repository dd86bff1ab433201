/*
 * Mutable copy of the five values of a CruiseFacilityInfo (type, position, distance and speed
 * limit), read and changed through getters and setters; no reference to the source object is kept.
 */
package unnamed;

import com.autonavi.ae.guide.CruiseFacilityInfo;

public class CruiseFacility{
    /**
     * Fields are public, so callers can change them directly as well as through the setters.
     */
    public int type;
    public double longitude;
    public double latitude;
    public int distance;
    public int limitSpeed;

    /**
     * Copying stops at the first failure, which is only printed, so a null argument leaves every
     * field at its default of 0.
     */
    public CruiseFacility(CruiseFacilityInfo cruiseFacilityInfo) {
        try {
            this.type = cruiseFacilityInfo.type;
            this.longitude = cruiseFacilityInfo.longitude;
            this.latitude = cruiseFacilityInfo.latitude;
            this.distance = cruiseFacilityInfo.distance;
            this.limitSpeed = cruiseFacilityInfo.limitSpeed;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getDistance() {
        return distance;
    }

    public int getLimitSpeed() {
        return limitSpeed;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLimitSpeed(int limitSpeed) {
        this.limitSpeed = limitSpeed;
    }
}
