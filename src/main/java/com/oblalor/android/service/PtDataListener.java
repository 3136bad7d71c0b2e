/*
 * Callback for a request's result; NET_ERR is a shared marker value.
 */
package com.oblalor.android.service;

public interface PtDataListener {

    public static Object NET_ERR = 1;

    void onDataArrived(Object data);

}
