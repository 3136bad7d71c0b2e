/*
 * Holds one job position entry, built either from explicit values or from a JSON object with keys
 * "n", "u", "cid" and "msi"; missing JSON keys become empty strings or 0.
 */
package com.oblalor.android.data.datamodel;

import com.oblalor.android.lib.util.StringUtil;

import org.json.JSONObject;

public class GJPosition {

    private static final String KEY_N = "n";

    private static final String KEY_U = "u";

    private static final String KEY_CID = "cid";

    private static final String KEY_MSI = "msi";

    private String mFindJobUrl;

    private String mName;

    private int mCategoryId;

    private int mMajorCategoryScriptIndex;

    public GJPosition(String uRL, String name, int cid, int msi) {
        this.mFindJobUrl = uRL;
        this.mName = name;
        this.mCategoryId = cid;
        this.mMajorCategoryScriptIndex = msi;
    }

    public GJPosition(JSONObject config) {
        if (config != null) {
            this.mName = config.optString(KEY_N);
            this.mFindJobUrl = config.optString(KEY_U);
            this.mCategoryId = config.optInt(KEY_CID);
            this.mMajorCategoryScriptIndex = config.optInt(KEY_MSI);
        }
    }

    public String getFindJobUrl() {
        return mFindJobUrl;
    }

    public String getName() {
        return mName;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public int getMajorCategoryScriptIndex() {
        return mMajorCategoryScriptIndex;
    }

    /**
     * Parses the text before the first colon of the job URL, e.g. "23:abc" gives 23; a non-numeric
     * prefix gives the parseInt fallback 0, and a null or empty URL gives -1. Built from JSON
     * without "u", the URL is empty, so the result is -1.
     */
    public int getCategoryIdFromJobUrl() {
        if (null != mFindJobUrl && mFindJobUrl.length() > 0) {
            String[] resultArr = mFindJobUrl.split(":");
            return StringUtil.parseInt(resultArr[0], 0);
        }
        return -1;
    }
}
