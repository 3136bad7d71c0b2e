/*
 * Holds the extra payload of a notice: a target url and title, category ids and names, worker ids,
 * and the ACTION_ codes.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLNoticeExt implements Serializable
{
    /**
     * The fixed serialVersionUID keeps already serialized instances readable after compatible
     * edits; changing it makes them fail with InvalidClassException on deserialization.
     */
    public static final long serialVersionUID = -4899452726203839521L;

    public String aid;
    public String url;
    public String title;

    public String firstCategoryId;
    public String firstCategoryName;
    public String secondCategoryId;
    public String secondCategoryName;
    public String employeeId;
    public String employeePuid;

    /**
     * The action codes are strings, so they must be matched with equals, not ==, and a new code
     * needs a value no other constant uses.
     */
    public static final String ACTION_HOME = "1";
    public static final String ACTION_EMPLOYEE_LIST = "2";
    public static final String ACTION_EMPLOYEE_DETAIL = "3";
    public static final String ACTION_HOME_PUBLISH = "10";
    public static final String ACTION_PUBLISH_SUB_CATEGORY = "11";
    public static final String ACTION_PUBLISH = "12";
    public static final String ACTION_DIAL = "20";
    public static final String ACTION_BOOKING = "30";
    public static final String ACTION_WAP = "40";

    @Override
    public String toString() {
        return "SLNoticeExt{" +
                "aid='" + aid + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", firstCategoryId='" + firstCategoryId + '\'' +
                ", firstCategoryName='" + firstCategoryName + '\'' +
                ", secondCategoryId='" + secondCategoryId + '\'' +
                ", secondCategoryName='" + secondCategoryName + '\'' +
                ", employeeId='" + employeeId + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
