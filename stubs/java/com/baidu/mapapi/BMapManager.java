// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// BMapManager: the engine that map activities and location share. There is no map service or key
// server here: init accepts any non-empty key and reports, through the listener, when the device
// has no network connection. Location is real: the manager's MKLocationManager hands on to
// Android's LocationManager while the manager is started.
package com.baidu.mapapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

    /** Reported to onGetNetworkState when there is no network connection. */
    public static final int ERROR_NETWORK_CONNECT = 2;

    private final Context mContext;
    private final MKLocationManager mLocationManager;

    public BMapManager(Context context) {
        mContext = context;
        mLocationManager = new MKLocationManager(context);
    }

    /**
     * Returns false for an empty key. When the device has no connected
     * network, onGetNetworkState(ERROR_NETWORK_CONNECT) follows on the main thread.
     */
    public boolean init(String key, final MKGeneralListener listener) {
        if (key == null || key.length() == 0) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info == null || !info.isConnected()) && listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onGetNetworkState(ERROR_NETWORK_CONNECT);
                }
            });
        }
        return true;
    }

    /** Starts the engine: location listeners get fixes from now on. */
    public synchronized boolean start() {
        mLocationManager.setStarted(true);
        return true;
    }

    /** Stops the engine: fixes pause, and listeners stay registered for the next start. */
    public synchronized boolean stop() {
        mLocationManager.setStarted(false);
        return true;
    }

    /** Stops the engine and drops every location listener. */
    public synchronized void destroy() {
        stop();
        mLocationManager.removeAllUpdates();
    }

    public MKLocationManager getLocationManager() {
        return mLocationManager;
    }
}
