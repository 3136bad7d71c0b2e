package com.oblalor.android.lib.location;

/**
 * A located position as the location service resolved it: the city and the point.
 */
public class GJLocationInfo {

    public int cityScriptIndex;

    public String cityName;

    /** The address of the position. */
    public String currentLocation;

    /**
     * The constructor does not set this; it stays 0 until assigned.
     */
    public int cityCode;

    /** The provider of the device fix the position came from. */
    public String provider;

    /**
     * Latitude and longitude stay 0.0 until their setters run, since the constructor takes
     * neither.
     */
    private double mLatitude;

    private double mLongitude;

    public GJLocationInfo(int cityScriptIndex, String cityName, String currentLocation) {
        this.cityScriptIndex = cityScriptIndex;
        this.cityName = cityName;
        this.currentLocation = currentLocation;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
