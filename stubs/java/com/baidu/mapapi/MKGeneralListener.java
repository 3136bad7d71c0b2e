// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKGeneralListener: engine-wide events of a BMapManager, called on the main thread. Here only
// onGetNetworkState is ever called (no network connection at init); no key is checked, so
// onGetPermissionState is never called.
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
