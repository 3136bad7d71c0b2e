/*
 * Holds one order inside an SLBooking, with price, unit, contact phone, comment status and an
 * SLEmployeeEval.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLBookingOrder implements Serializable {
    public String orderId;
    public String subCategoryName;
    public String subCategoryId;
    public String name;
    public String servicePrice;
    public String unit;
    public String phone;
    public int commentStatus;
    /**
     * SLEmployeeEval implements Serializable, so an order with an evaluation serializes together
     * with its parent SLBooking.
     */
    public SLEmployeeEval employeeEval;

    @Override
    public String toString() {
        // employeeEval prints as null when unset.
        return "SLBookingOrder{" +
                "orderId='" + orderId + '\'' +
                ", subCategoryName='" + subCategoryName + '\'' +
                ", subCategoryId='" + subCategoryId + '\'' +
                ", name='" + name + '\'' +
                ", servicePrice='" + servicePrice + '\'' +
                ", unit='" + unit + '\'' +
                ", phone='" + phone + '\'' +
                ", commentStatus=" + commentStatus +
                ", employeeEval=" + employeeEval +
                '}';
    }
}
