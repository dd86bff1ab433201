/*
 * Carries the outcome of one location request. It is built through the success or failure factory,
 * and speed and provider can be added with chaining setters. isSuccess compares errorCode with
 * ERROR_OK, so a failure created with code 0 still reads as a success. toJson renders the fix as a
 * JSON string.
 */
package com.welbefen.client.location.callBack;

import android.location.LocationManager;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationResult implements Serializable {

    /**
     * isSuccess accepts only this code. success() always sets it, and failure() stores whatever
     * code it is given.
     */
    public final static int ERROR_OK = 0;

    private int errorCode;
    private String errorMsg;
    private double longitude;
    private double latitude;
    private String address;
    private float accuracy;
    private float speed;
    private String provider;

    public static LocationResult success(double longitude, double latitude, String address, float accuracy) {
        LocationResult r = new LocationResult();
        r.errorCode = ERROR_OK;
        r.longitude = longitude;
        r.latitude = latitude;
        r.address = address;
        r.accuracy = accuracy;
        return r;
    }

    /**
     * Coordinates and accuracy stay at 0, and address stays null, so callers must check isSuccess
     * before reading them.
     */
    public static LocationResult failure(int errorCode, String errorMsg) {
        LocationResult r = new LocationResult();
        r.errorCode = errorCode;
        r.errorMsg = errorMsg;
        return r;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public String getProvider() {
        return provider;
    }

    public boolean isSuccess() {
        return errorCode == ERROR_OK;
    }


    /**
     * Returns this, so a caller can write success(...).setSpeed(s).setProvider(p).
     */
    public LocationResult setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public LocationResult setProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("longitude", longitude);
            o.put("latitude", latitude);
            o.put("accuracy", accuracy);
            // A null address is left out of the JSON instead of being written as a null value.
            if (address != null) {
                o.put("address", address);
            }
            // Speed is written only when the provider equals "gps" regardless of case. A fix from
            // any other provider, or from no provider, has no speed key.
            if (provider != null && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                o.put("speed", speed);
            }
        } catch (Exception e) {
        }
        // Returns whatever fields were put before any exception, because the catch block ignores
        // it.
        return o.toString();
    }

}
