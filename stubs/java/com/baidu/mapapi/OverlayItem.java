// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// OverlayItem: one marked point of an ItemizedOverlay, with a title and a snippet text.
package com.baidu.mapapi;

public class OverlayItem {

    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
