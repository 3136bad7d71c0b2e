/*
 * Holds one worker profile: identity and city, personal details, rating and bid count, price and
 * display text lines, location, and nested lists of tags, service items and service areas, plus an
 * evaluation summary. toString prints every field, including the nested lists and evaluation
 * through their own toString.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SLEmployee implements Serializable
{
    /**
     * categoryId, id and cityId, and age as well, are strings, so comparisons need equals rather
     * than ==.
     */
    public String category;
    public String categoryId;
    public String id;
    public String userid;
    public String puid;

    public String cityId;
    public String city;
    public String name;
    public String avatar_photo;
    public String age;
    public String phonenumber;
    public String hometown;
    /**
     * createAt and requiredAt are longs, while distance and refreshTime are strings printed as
     * given.
     */
    public long createAt;
    public long requiredAt;
    public float rating;
    public String marriage;
    public String distance;
    public String experience;
    public String service;
    public int bidNum;


    public String priceLabel;
    public String unit;
    public String beGoodAt;
    public String skills;
    public String educationBackground;
    public String matrimony;
    /**
     * lat and llong default to 0.0 when never set, which is itself a valid coordinate, so an unset
     * location cannot be told from one at 0,0 by value alone.
     */
    public double lat;
    public double llong;
    public String refreshTime;
    public String lineText1;
    public String lineText2;
    public String lineText3;
    public String lineText4;
    public String description;
    public String serviceItemRemark;
    /**
     * tags holds a single string while tagList holds separate entries; nothing in this class keeps
     * the two in step.
     */
    public String tags;
    public String serviceArea;
    public String idAuthDesc;
    public ArrayList<String> tagList;
    /**
     * SLServiceItem, SLServiceArea and SLEmployeeEval all implement Serializable, as Java
     * serialization of an employee requires for these nested fields.
     */
    public ArrayList<SLServiceItem> serviceItems;
    public ArrayList<SLServiceArea> serviceAreas;

    public SLEmployeeEval employeeEval;

    @Override
    public String toString() {
        // SLServiceArea does not override toString, so each area in serviceAreas prints as its
        // class name and hash.
        return "SLEmployee{" +
                "category='" + category + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", id='" + id + '\'' +
                ", userid='" + userid + '\'' +
                ", puid='" + puid + '\'' +
                ", cityId='" + cityId + '\'' +
                ", city='" + city + '\'' +
                ", name='" + name + '\'' +
                ", avatar_photo='" + avatar_photo + '\'' +
                ", age='" + age + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", hometown='" + hometown + '\'' +
                ", createAt=" + createAt +
                ", requiredAt=" + requiredAt +
                ", rating=" + rating +
                ", marriage='" + marriage + '\'' +
                ", distance='" + distance + '\'' +
                ", experience='" + experience + '\'' +
                ", service='" + service + '\'' +
                ", bidNum=" + bidNum +
                ", priceLabel='" + priceLabel + '\'' +
                ", unit='" + unit + '\'' +
                ", beGoodAt='" + beGoodAt + '\'' +
                ", skills='" + skills + '\'' +
                ", educationBackground='" + educationBackground + '\'' +
                ", matrimony='" + matrimony + '\'' +
                ", lat=" + lat +
                ", llong=" + llong +
                ", refreshTime='" + refreshTime  + '\'' +
                ", lineText1='" + lineText1 + '\'' +
                ", lineText2='" + lineText2 + '\'' +
                ", lineText3='" + lineText3 + '\'' +
                ", lineText4='" + lineText4 + '\'' +
                ", description='" + description + '\'' +
                ", serviceItemRemark='" + serviceItemRemark + '\'' +
                ", tags='" + tags + '\'' +
                ", serviceArea='" + serviceArea + '\'' +
                ", idAuthDesc='" + idAuthDesc + '\'' +
                ", tagList=" + tagList +
                ", serviceItems=" + serviceItems +
                ", serviceAreas=" + serviceAreas +
                ", employeeEval=" + employeeEval +
                '}';
    }
}
