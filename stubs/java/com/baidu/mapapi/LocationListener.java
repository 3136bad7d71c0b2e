// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// LocationListener: receives the fixes that MKLocationManager forwards from Android's
// LocationManager, on the main thread.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
