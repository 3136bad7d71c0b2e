/*
 * Holds a parsed response of element type T: a list, a single item, paging cursors and error
 * fields, all public and set by callers.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLData<T> implements Serializable
{
    /**
     * Serializing an SLData works only when the stored T instances are serializable too, since T
     * has no bound.
     */
    public ArrayList<T> mDataList;
    public T mData;


    public int total_number;
    public int previous_cursor;
    public int next_cursor;
    public boolean hasvisible;

    public int errorCode;
    public String errorMsg;
    public String errorDetail;

    @Override
    public String toString() {
        return "SLData{" +
                "mDataList=" + mDataList +
                ", mData=" + mData +
                ", total_number=" + total_number +
                ", errorCode=" + errorCode +
                ", errorCode=" + errorMsg +
                ", errorMsg='" + errorDetail + '\'' +
                '}';
    }
}
