/*
 * Holds one attendance entry: its position, its Wi-Fi MAC address and whether it was automatic.
 * The setters turn a double or a boolean into the string or 0/1 form that the getters and toString
 * later report.
 */
package com.welbefen.kit.attendance.model.bean;

import java.io.Serializable;

public class AttendInfo implements Serializable {

    private static final long serialVersionUID = 636096921991159591L;

    /**
     * Stored as 1 or 0 by setAutomatic, and stays 0 until that is called.
     */
    private int isAutomatic;
    private String latitude;
    private String longitude;
    private String wifiMacAddress;


    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    /**
     * Returns the flag as text, so it gives "1" after setAutomatic(true) and "0" otherwise, and
     * never null.
     */
    public String isAutomatic() {
        return "" + isAutomatic;
    }

    public void setAutomatic(boolean automatic) {
        isAutomatic = automatic ? 1 : 0;
    }

    /**
     * Kept as text, so 31.25 becomes "31.25"; getLatitude returns null until this is called.
     */
    public void setLatitude(double latitude) {
        this.latitude = String.valueOf(latitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = String.valueOf(longitude);
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    @Override
    public String toString() {
        return "Attendance{" +
                "longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", wifiMacAddress='" + wifiMacAddress + '\'' +
                ", isAutomatic='" + isAutomatic + '\'' +
                '}';
    }

}
