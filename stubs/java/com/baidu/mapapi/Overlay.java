// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// Overlay: something a MapView draws over the (here empty) map, in list order, and offers taps to,
// topmost first.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

    /** Draws the overlay; shadow is true for the shadow pass, which this MapView does not make. */
    public abstract void draw(Canvas canvas, MapView mapView, boolean shadow);

    /** Offered a tap on the map; returns true when it took the tap. This base takes none. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
