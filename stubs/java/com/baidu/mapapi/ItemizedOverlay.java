// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// ItemizedOverlay: an overlay of marked points. Subclasses supply the items through size() and
// createItem(int); populate() reads them in. Each item is drawn as the default marker at its point
// (the focused item last, on top), and a tap on an item's marker goes to onTap(int).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mDefaultMarker;
    private final List<Item> mItems = new ArrayList<Item>();
    private Item mFocus;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items in again from size() and createItem(int). */
    protected void populate() {
        mItems.clear();
        int count = size();
        for (int i = 0; i < count; i++) {
            mItems.add(createItem(i));
        }
        if (mFocus != null && !mItems.contains(mFocus)) {
            mFocus = null;
        }
    }

    /** The item read in at the position by the last populate(). */
    public Item getItem(int position) {
        return mItems.get(position);
    }

    /** Marks the item that is drawn on top of the others. */
    public void setFocus(Item item) {
        mFocus = item;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Projection projection = mapView.getProjection();
        for (Item item : mItems) {
            if (item != null && item != mFocus) {
                drawMarker(canvas, projection, item);
            }
        }
        if (mFocus != null) {
            drawMarker(canvas, projection, mFocus);
        }
    }

    private void drawMarker(Canvas canvas, Projection projection, Item item) {
        Point point = projection.toPixels(item.getPoint(), null);
        canvas.save();
        canvas.translate(point.x, point.y);
        mDefaultMarker.draw(canvas);
        canvas.restore();
    }

    /** Hands a tap on an item's marker, topmost item first, to onTap(int). */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(point, null);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Item item = mItems.get(i);
            if (item == null) {
                continue;
            }
            Point at = projection.toPixels(item.getPoint(), null);
            if (mDefaultMarker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    /** Called for a tap on the item at the index; focuses it and takes the tap. */
    protected boolean onTap(int index) {
        setFocus(mItems.get(index));
        return true;
    }
}
