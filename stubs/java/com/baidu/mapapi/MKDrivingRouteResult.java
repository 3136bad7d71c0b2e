// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKDrivingRouteResult: the result type of a driving route search, named by MKSearchListener. No search service exists
// here, so it is never created and callers read none of its members.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
