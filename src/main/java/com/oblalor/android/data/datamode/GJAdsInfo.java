/*
 * Holds one ad or activity entry as five plain strings, with public label constants for the keys
 * those values go under; nothing here parses or checks the values.
 */
package com.oblalor.android.data.datamode;

public class GJAdsInfo {
    /**
     * FLAG_HAS_ACTIVITY and LABEL_DEF_VALUE are bare string values; this class never compares
     * mHasActivity or any other field against them.
     */
    public static final String FLAG_HAS_ACTIVITY = "1";
    public static final String LABEL_ADS_INFO = "adsInfo";
    public static final String LABEL_ACTIVITY_TITLE = "ActivityTitle";
    public static final String LABEL_ACTIVITY_URL = "ActivityUrl";
    public static final String LABEL_ACTIVITY_REGION_URL = "ActivityRegionUrl";
    public static final String LABEL_HAS_ACTIVITY = "HasActivity";
    public static final String LABEL_IMAGE_URL = "ImageUrl";
    public static final String LABEL_DEF_VALUE = "-1";

    /**
     * Every field starts null and changes only through its setter, so a getter returns null for
     * any value never set.
     */
    private String mActivityTitle;
    private String mActivityUrl;
    private String mActivityRegionUrl;
    private String mHasActivity;
    private String mImageUrl;

    public GJAdsInfo() {
    }

    public String getmActivityRegionUrl() {
        return mActivityRegionUrl;
    }

    public String getmActivityTitle() {
        return mActivityTitle;
    }

    public String getmActivityUrl() {
        return mActivityUrl;
    }

    public String getmHasActivity() {
        return mHasActivity;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmActivityRegionUrl(String mActivityRegionUrl) {
        this.mActivityRegionUrl = mActivityRegionUrl;
    }

    public void setmActivityTitle(String mActivityTitle) {
        this.mActivityTitle = mActivityTitle;
    }

    public void setmActivityUrl(String mActivityUrl) {
        this.mActivityUrl = mActivityUrl;
    }

    public void setmHasActivity(String mHasActivity) {
        this.mHasActivity = mHasActivity;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }
}
