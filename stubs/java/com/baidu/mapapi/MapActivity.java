// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MapActivity: an Activity that hosts MapViews. initMapActivity binds the activity to a map manager;
// the activity's MapViews draw their overlays and take taps only once it is bound.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    BMapManager mMapManager;

    /** Binds this activity's map views to the manager. Returns false for a null manager. */
    public boolean initMapActivity(BMapManager mapManager) {
        mMapManager = mapManager;
        return mapManager != null;
    }

    /** Whether the activity shows a route; the map itself does not use it here. */
    protected abstract boolean isRouteDisplayed();
}
