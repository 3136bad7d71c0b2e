// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// Projection: a simple linear projection around the map centre of a MapView. At zoom level z the
// whole 360 degrees of longitude span 256 * 2^z pixels, and a degree of latitude takes as many
// pixels as a degree of longitude; north is up.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    /** Pixels per microdegree at the view's current zoom level. */
    private double scale() {
        return 256.0 * Math.pow(2, mMapView.getZoomLevel()) / 360e6;
    }

    /** Screen position of a point in view pixels, written into out, or into a new Point when out is null. */
    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = mMapView.getMapCenter();
        double scale = scale();
        out.x = (int) Math.round(mMapView.getWidth() / 2.0
                + (point.getLongitudeE6() - center.getLongitudeE6()) * scale);
        out.y = (int) Math.round(mMapView.getHeight() / 2.0
                - (point.getLatitudeE6() - center.getLatitudeE6()) * scale);
        return out;
    }

    /** The point at a view pixel position; the inverse of toPixels. */
    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mMapView.getMapCenter();
        double scale = scale();
        int longitudeE6 = (int) Math.round(center.getLongitudeE6() + (x - mMapView.getWidth() / 2.0) / scale);
        int latitudeE6 = (int) Math.round(center.getLatitudeE6() - (y - mMapView.getHeight() / 2.0) / scale);
        return new GeoPoint(latitudeE6, longitudeE6);
    }
}
