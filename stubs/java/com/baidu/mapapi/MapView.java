// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MapView: a plain View in place of the rendered map. No map tiles exist here, so it draws nothing
// but its overlays, placed by a linear Projection around the map centre. A tap (a touch that ends
// where it began) is offered to the overlays, topmost first, as the point under the finger. It draws
// and takes taps only once its MapActivity has been bound with initMapActivity.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    /** The zoom level until setZoom: a city-sized view. */
    private static final int DEFAULT_ZOOM = 12;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoomLevel = DEFAULT_ZOOM;
    /**
     * Zoom changes take effect at once here, with no zooming phase, so overlays are drawn at every
     * zoom whatever this says.
     */
    private boolean mDrawOverlayWhenZooming;
    private float mDownX;
    private float mDownY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return mController;
    }

    /** The overlays, drawn in list order; add and remove them here. */
    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public void setDrawOverlayWhenZooming(boolean draw) {
        mDrawOverlayWhenZooming = draw;
    }

    int getZoomLevel() {
        return mZoomLevel;
    }

    void setZoomLevel(int zoomLevel) {
        mZoomLevel = zoomLevel;
        invalidate();
    }

    GeoPoint getMapCenter() {
        return mCenter;
    }

    void setMapCenter(GeoPoint center) {
        mCenter = center;
        invalidate();
    }

    private boolean isBound() {
        Context context = getContext();
        return context instanceof MapActivity && ((MapActivity) context).mMapManager != null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isBound()) {
            return;
        }
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isBound()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // A touch that moves past the touch slop does nothing here: the map never pans,
            // whereas the SDK's map view pans when it is dragged.
            if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                GeoPoint point = mProjection.fromPixels((int) event.getX(), (int) event.getY());
                List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(point, this)) {
                        break;
                    }
                }
            }
            return true;
        default:
            return true;
        }
    }
}
