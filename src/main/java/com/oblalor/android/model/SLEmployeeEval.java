/*
 * Holds a worker's evaluation totals: an overall count, a praise rate string, and good, secondary
 * and bad counts.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLEmployeeEval implements Serializable
{
    public int allCount;
    /**
     * praiseRate is a string and is not computed from the counts here.
     */
    public String praiseRate;
    public int good;
    public int secondary;
    public int bad;

    @Override
    public String toString() {
        return "SLEmployeeEval{" +
                "allCount='" + allCount + '\'' +
                ", praiseRate='" + praiseRate + '\'' +
                ", good=" + good +
                ", secondary=" + secondary +
                ", bad=" + bad +
                '}';
    }
}
