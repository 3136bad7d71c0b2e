/*
 * Holds one service name with its price and unit, all strings.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLServiceItem implements Serializable
{
    public String serviceName;
    /**
     * servicePrice is text, so any numeric use needs parsing first.
     */
    public String servicePrice;
    public String unit;

    @Override
    public String toString() {
        return "SLServiceItem{" +
                "serviceName='" + serviceName + '\'' +
                ", servicePrice='" + servicePrice + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
