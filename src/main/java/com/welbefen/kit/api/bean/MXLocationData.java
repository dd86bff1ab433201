/*
 * Serializable holder for a map location: latitude and longitude as doubles plus an image, an
 * address and a name as strings. The accessors only read or assign. Coordinates default to 0.0
 * when unset, which is a real point on the map and not a marker for a missing value.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class MXLocationData implements Serializable {

    private static final long serialVersionUID = 6504437770959386634L;

    private double MXLatitude;
    private double MXLongitide;

    private String MXLocationImage;
    private String MXLocationAddress;
    private String MXLocationName;

    public double getMXLatitude() {
        return MXLatitude;
    }

    public String getMXLocationAddress() {
        return MXLocationAddress;
    }

    public String getMXLocationImage() {
        return MXLocationImage;
    }

    public String getMXLocationName() {
        return MXLocationName;
    }

    public double getMXLongitide() {
        return MXLongitide;
    }

    public void setMXLatitude(double mXLatitude) {
        MXLatitude = mXLatitude;
    }

    public void setMXLocationAddress(String mXLocationAddress) {
        MXLocationAddress = mXLocationAddress;
    }

    public void setMXLocationImage(String mXLocationImage) {
        MXLocationImage = mXLocationImage;
    }

    public void setMXLocationName(String mXLocationName) {
        MXLocationName = mXLocationName;
    }

    public void setMXLongitide(double mXLongitide) {
        MXLongitide = mXLongitide;
    }

    @Override
    public String toString() {
        // Shows only the two coordinates, e.g. MXLocationData{latitude=0.0, longitude=0.0} for a
        // fresh instance; image, address and name are left out.
        return "MXLocationData{" + "latitude=" + MXLatitude + ", longitude=" + MXLongitide + '}';
    }
}
