/*
 * Parses the client update and configuration response: update status, download URL, version,
 * package size, description, map and location switches, a service phone with an optional prefix,
 * log count, anonymous user id and the recommendation flag. parseGJUpdateInfo returns null for
 * empty text or malformed JSON; otherwise the JSON constructor fills the fields, and
 * setUpgradeDays turns the day count into a millisecond window held in mUpdateTimeSection.
 * mLastNotifyTime and mAdsInfo are never read from JSON and change only through their setters.
 */
package com.oblalor.android.data.datamode;

import android.text.TextUtils;

import com.oblalor.android.lib.util.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GJUpdateInfo {

    private static final String KEY_ANONYMOUSUSERID = "anonymousUserId";

    private static final String KEY_MESSAGEPHONE = "MessagePhone";
    private static final String KEY_ENABLELATLNG = "EnableLatlng";
    private static final String KEY_STATUS = "Status";
    private static final String KEY_VERSION = "Version";
    private static final String KEY_PACKAGESIZE = "PackageSize";
    private static final String KEY_URL = "Url";
    private static final String KEY_ENABLEMAP = "EnableMap";
    private static final String KEY_DESCRIPTION = "Description";
    private static final String KEY_UPGRADEDAYS = "UpgradeDays"; //有效天数
    private static final String KEY_CLIENTLOGCOUNT = "ClientLogCount"; //日志个数
    private static final String KEY_AGENCYFLG = "AgencyFlg"; //是否推荐客户端
    //是否推荐客户端。1
    private static final int SHOW_RECOMMEND_APPS = 1;
    private GJAdsInfo mAdsInfo;
    private int mType;
    private String mUpdateUrl;
    private String mNewVersion;
    private String mNewJarSize;
    /**
     * Boxed Boolean, but both constructors set false, so the getters return null only after a
     * setter passes null.
     */
    private Boolean isEnableMap;
    private Boolean isEnableLatlng;
    private String mDescription;
    private String mMessagePhone;
    private String mPrefix;
    /**
     * Not filled from JSON; it stays 0 until setmLastNotifyTime is called.
     */
    private long mLastNotifyTime;
    private long mUpdateTimeSection;
    private String mUpgradeDays; //升级有效天数
    private String mClientLogCount; //日志个数
    /*
      默认是false
     */
    public boolean showRecommendApps;

    private int anonymousUserId;

    /**
     * Leaves mMessagePhone, mPrefix, mDescription, mUpgradeDays and mClientLogCount null and
     * mUpdateTimeSection 0, because setUpgradeDays is not called here.
     */
    public GJUpdateInfo() {
        mType = 0;
        mUpdateUrl = null;
        mNewVersion = null;
        mNewJarSize = null;
        isEnableMap = false;
        isEnableLatlng = false;
    }

    public GJUpdateInfo(JSONObject jsonObj) {
        mType = 0;
        mUpdateUrl = null;
        mNewVersion = null;
        mNewJarSize = null;
        isEnableMap = false;
        isEnableLatlng = false;
        if (jsonObj != null) {
            try {
                // A missing Status gives 0, missing switches give false, and missing string keys
                // give an empty string rather than null.
                mType = jsonObj.optInt(KEY_STATUS);
                isEnableMap = jsonObj.optBoolean(KEY_ENABLEMAP);
                isEnableLatlng = jsonObj.optBoolean(KEY_ENABLELATLNG);
                mMessagePhone = jsonObj.optString(KEY_MESSAGEPHONE);
                mClientLogCount = jsonObj.optString(KEY_CLIENTLOGCOUNT);
                // An absent UpgradeDays reaches setUpgradeDays as an empty string, which fails to
                // parse and falls back to seven days.
                setUpgradeDays(jsonObj.optString(KEY_UPGRADEDAYS));
                // optString never returns null, so this always runs; "number*prefix" is split at
                // the star, and a value with no star leaves the prefix unset.
                if (mMessagePhone != null) {
                    // Limit -1 keeps trailing empty parts, so "123*45" sets prefix 45, "123*" sets
                    // an empty prefix, and any third part is dropped.
                    String[] a = mMessagePhone.split("\\*", -1);
                    if (a.length > 1) {
                        mPrefix = a[1];
                    }
                    mMessagePhone = a[0];
                }
                anonymousUserId = jsonObj.optInt(KEY_ANONYMOUSUSERID);
                mUpdateUrl = jsonObj.optString(KEY_URL);
                mNewJarSize = jsonObj.optString(KEY_PACKAGESIZE);
                mDescription = jsonObj.optString(KEY_DESCRIPTION);
                mNewVersion = jsonObj.optString(KEY_VERSION);
                showRecommendApps = jsonObj.optInt(KEY_AGENCYFLG) == SHOW_RECOMMEND_APPS;
            } catch (Exception e) {
                DLog.e("GJUpdateInfo", e);
            }
        }
    }

    public int getAnonymousUserId() {
        return anonymousUserId;
    }

    public void setAnonymousUserId(int anonymousUserId) {
        this.anonymousUserId = anonymousUserId;
    }

    public long getmLastNotifyTime() {
        return mLastNotifyTime;
    }

    public void setmLastNotifyTime(long mLastNotifyTime) {
        this.mLastNotifyTime = mLastNotifyTime;
    }

    public long getUpdateTimeSection() {
        return mUpdateTimeSection;
    }

    public void setUpdateTimeSection(long mUpdateTimeSection) {
        this.mUpdateTimeSection = mUpdateTimeSection;
    }

    public String getmClientLogCount() {
        return mClientLogCount;
    }

    public void setmClientLogCount(String mClientLogCount) {
        this.mClientLogCount = mClientLogCount;
    }

    public void setUpdateType(int type) {
        mType = type;
    }

    public void setUpdateUrl(String url) {
        mUpdateUrl = url;
    }

    public void setNewVersion(String version) {
        mNewVersion = version;
    }

    public void setNewJarSize(String size) {
        mNewJarSize = size;
    }

    public void setIsEnableMap(Boolean isEnableMap) {
        this.isEnableMap = isEnableMap;
    }

    public void setIsEnableLatlng(Boolean isEnableLatlng) {
        this.isEnableLatlng = isEnableLatlng;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setMessagePhone(String phone) {
        mMessagePhone = phone;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public int getUpdateType() {
        return mType;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public String getNewJarSize() {
        return mNewJarSize;
    }

    public Boolean getIsEnableMap() {
        return isEnableMap;
    }

    public Boolean getIsEnableLatlng() {
        return isEnableLatlng;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMessagePhone() {
        return mMessagePhone;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public GJAdsInfo getmAdsInfo() {
        return mAdsInfo;
    }

    public void setmAdsInfo(GJAdsInfo mAdsInfo) {
        this.mAdsInfo = mAdsInfo;
    }

    public String getUpgradeDays() {
        return mUpgradeDays;
    }

    public void setUpgradeDays(String mUpgradeDays) {
        this.mUpgradeDays = mUpgradeDays;
        // Seven days is the fallback when the string is null, empty or not a whole number.
        int days = 7;
        try {
            days = Integer.parseInt(mUpgradeDays);
        } catch (Exception e) {
        }
        // 24L makes the product long, since in int arithmetic any count above 24 days would
        // overflow; 30 days gives 2,592,000,000 ms and the fallback gives 604,800,000 ms.
        setUpdateTimeSection(days * 24L * 60 * 60 * 1000);
    }

    public static GJUpdateInfo parseGJUpdateInfo(String strIm) {
        // Null or empty text returns null without parsing, and malformed JSON is logged and also
        // yields null.
        if (!TextUtils.isEmpty(strIm)) {
            try {
                JSONObject jsonObj = new JSONObject(strIm);
                if (jsonObj != null) {
                    GJUpdateInfo ui = new GJUpdateInfo(jsonObj);
                    return ui;
                }
            } catch (JSONException e) {
                DLog.e("GJUpdateInfo", e);
            }
        }
        return null;
    }

}
