// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKSearchListener: results of the online searches of MKSearch, called on the main thread. An error
// argument of 0 means success; otherwise the result is null.
package com.baidu.mapapi;

public interface MKSearchListener {

    void onGetAddrResult(MKAddrInfo result, int error);

    void onGetPoiResult(MKPoiResult result, int type, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

    void onGetTransitRouteResult(MKTransitRouteResult result, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);

    void onGetBusDetailResult(MKBusLineResult result, int error);

    void onGetSuggestionResult(MKSuggestionResult result, int error);

    void onGetPoiDetailSearchResult(int type, int error);

    void onGetRGCShareUrlResult(String url, int error);
}
