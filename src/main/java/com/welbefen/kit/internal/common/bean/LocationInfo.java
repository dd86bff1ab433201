/*
 * Serializable pair of a place name and its address text, filled through setters after the empty
 * constructor.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class LocationInfo implements Serializable {

    private String locationName;

    private String locationAddress;

    public LocationInfo() {
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setLocationName(String loactionName) {
        this.locationName = loactionName;
    }

    @Override
    public String toString() {
        return "locationName[" + locationName + ",locationAddress：" + locationAddress + "]";
    }
}
