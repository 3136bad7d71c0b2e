// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKSearch: the SDK's online searches. Only reverse geocoding is called. No geocoding service exists
// here, so every request is answered, asynchronously on the main thread like an online reply, with
// the point's own coordinates ("lat,lng" in degrees) as its address.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {

    private BMapManager mMapManager;
    private MKSearchListener mListener;

    /** Binds the search to a map manager and the listener that gets every result. */
    public boolean init(BMapManager mapManager, MKSearchListener listener) {
        mMapManager = mapManager;
        mListener = listener;
        return mapManager != null && listener != null;
    }

    /**
     * Asks for the address of a point. Returns 0 when the request was queued; the answer arrives in
     * onGetAddrResult. Returns -1, and reports nothing, when init has not bound a manager and a
     * listener.
     */
    public int reverseGeocode(GeoPoint point) {
        if (mMapManager == null || mListener == null) {
            return -1;
        }
        final MKSearchListener listener = mListener;
        final MKAddrInfo address = new MKAddrInfo();
        address.strAddr = String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetAddrResult(address, 0);
            }
        });
        return 0;
    }
}
