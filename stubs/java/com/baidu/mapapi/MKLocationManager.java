// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKLocationManager: location for real. While its BMapManager is started and at least one listener
// is registered, it registers with Android's LocationManager for the GPS and network providers that
// exist and are enabled, and forwards every fix to its listeners on the main looper.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MKLocationManager {

    private static final String TAG = "MKLocationManager";

    /** Provider numbers as enableProvider takes them: 0 is GPS, 1 is network. */
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Context mContext;
    private final List<LocationListener> mListeners = new ArrayList<LocationListener>();
    /** Providers chosen with enableProvider; while none is chosen, both are used. */
    private final Set<String> mChosenProviders = new LinkedHashSet<String>();
    private long mMinTimeMs;
    private boolean mStarted;
    private boolean mRegistered;

    private final android.location.LocationListener mForwarder = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            List<LocationListener> listeners;
            synchronized (MKLocationManager.this) {
                listeners = new ArrayList<LocationListener>(mListeners);
            }
            for (LocationListener listener : listeners) {
                listener.onLocationChanged(location);
            }
        }
    };

    MKLocationManager(Context context) {
        mContext = context;
    }

    public synchronized void requestLocationUpdates(LocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        updateRegistration();
    }

    public synchronized void removeUpdates(LocationListener listener) {
        mListeners.remove(listener);
        updateRegistration();
    }

    /** Chooses a provider (0: GPS, 1: network); once one is chosen, only chosen ones are used. */
    public synchronized void enableProvider(int provider) {
        if (mChosenProviders.add(PROVIDERS[provider]) && mRegistered) {
            unregister();
            updateRegistration();
        }
    }

    /**
     * Sets the notify interval bounds in seconds. Android's LocationManager takes only a lower bound,
     * so the shorter of the two becomes its minimum time between fixes.
     */
    public synchronized void setNotifyInternal(int maxSeconds, int minSeconds) {
        mMinTimeMs = Math.min(maxSeconds, minSeconds) * 1000L;
        if (mRegistered) {
            unregister();
            updateRegistration();
        }
    }

    synchronized void setStarted(boolean started) {
        mStarted = started;
        updateRegistration();
    }

    synchronized void removeAllUpdates() {
        mListeners.clear();
        updateRegistration();
    }

    private void updateRegistration() {
        boolean wanted = mStarted && !mListeners.isEmpty();
        if (wanted && !mRegistered) {
            register();
        } else if (!wanted && mRegistered) {
            unregister();
        }
    }

    private void register() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> existing = lm.getAllProviders();
        for (String provider : mChosenProviders.isEmpty() ? Arrays.asList(PROVIDERS) : mChosenProviders) {
            if (existing.contains(provider) && lm.isProviderEnabled(provider)) {
                try {
                    lm.requestLocationUpdates(provider, mMinTimeMs, 0, mForwarder, Looper.getMainLooper());
                    mRegistered = true;
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission for provider " + provider, e);
                }
            }
        }
    }

    private void unregister() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(mForwarder);
        mRegistered = false;
    }
}
