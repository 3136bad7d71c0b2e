// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKSearch: the SDK's online searches. Only reverse geocoding is called. No geocoding service exists
// here, so every request is answered, asynchronously on the main thread like an online reply, with
// no address and a non-zero error code.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {

    /** The code reported when a search cannot reach a service; here none exists. */
    public static final int ERROR_NO_SERVICE = 2;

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetAddrResult(null, ERROR_NO_SERVICE);
            }
        });
        return 0;
    }
}
