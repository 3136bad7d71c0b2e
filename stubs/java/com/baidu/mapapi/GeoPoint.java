// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// GeoPoint: a latitude/longitude pair in integer microdegrees (degrees times one million).
package com.baidu.mapapi;

public class GeoPoint {

    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
