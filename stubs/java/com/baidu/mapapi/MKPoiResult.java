// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKPoiResult: the result type of a point-of-interest search, named by MKSearchListener. No search service exists
// here, so it is never created and callers read none of its members.
package com.baidu.mapapi;

public class MKPoiResult {
}
