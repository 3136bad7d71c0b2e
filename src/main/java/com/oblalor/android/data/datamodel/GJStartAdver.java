/*
 * Plain holder for start, expire and image URL strings, with no logic.
 */
package com.oblalor.android.data.datamodel;

public class GJStartAdver {

    public String start;

    public String expire;

    public String imgUrl;
}
