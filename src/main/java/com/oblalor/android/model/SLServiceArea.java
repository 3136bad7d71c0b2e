/*
 * Holds city, district and street ids and names for one service area, all as strings.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLServiceArea implements Serializable
{
    public String cityId;
    public String districtId;
    public String streetId;
    public String cityName;
    public String districtName;
    public String streetName;
}
