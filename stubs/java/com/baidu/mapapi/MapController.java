// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MapController: moves a MapView. Without a map renderer there is no animation: animateTo centres
// the view on the point at once.
package com.baidu.mapapi;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void setZoom(int zoomLevel) {
        mMapView.setZoomLevel(zoomLevel);
    }

    public void animateTo(GeoPoint point) {
        mMapView.setMapCenter(point);
    }
}
