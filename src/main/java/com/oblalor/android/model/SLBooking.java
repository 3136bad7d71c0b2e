/*
 * Holds one booking with its status fields and the orders under it, printing them all through
 * toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLBooking implements Serializable {
    public String category;
    public String subCategoryName;
    public String subCategoryId;
    public String needsId;
    public int needsStatus;
    public String needsStatusText;
    public int as_status;
    public String serviceAddress;
    public String createAt;
    public String serviceAt;
    public String as_reason;
    /**
     * Every reference field type here, SLBookingOrder included, implements Serializable, which
     * Java serialization of a booking requires; a field of a non-serializable type would make
     * writing it throw NotSerializableException.
     */
    public ArrayList<SLBookingOrder> bookingOrders;

    @Override
    public String toString() {
        // bookingOrders prints through ArrayList.toString, which calls each order's toString in
        // turn.
        return "SLBooking{" +
                "category='" + category + '\'' +
                ", subCategoryName='" + subCategoryName + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", needsId='" + needsId + '\'' +
                ", needsStatus=" + needsStatus +
                ", needsStatusText='" + needsStatusText + '\'' +
                ", as_status=" + as_status +
                ", serviceAddress='" + serviceAddress + '\'' +
                ", createAt='" + createAt + '\'' +
                ", serviceAt='" + serviceAt + '\'' +
                ", as_reason='" + as_reason + '\'' +
                ", bookingOrders=" + bookingOrders +
                '}';
    }
}
