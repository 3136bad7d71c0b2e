// Stand-in for the Baidu map SDK 1.x (com.baidu.mapapi), which cannot be had here.
// MKAddrInfo: the result of a reverse geocode; the type carries the one field that callers read.
package com.baidu.mapapi;

public class MKAddrInfo {

    /** The address text of the point. */
    public String strAddr;
}
