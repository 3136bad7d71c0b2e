/*
 * Holds a category's posting field layout: category id, subcategory index, version id and a list
 * of GJPostFilterFields. The string constructor parses raw JSON text, while the other constructors
 * leave the field list null until addPostFields is called.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GJPostFilterVersion {

    private static final String KEY_CID = "cid";

    private static final String KEY_MSI = "msi";

    private static final String KEY_V = "v";

    private static final String KEY_FS = "fs";

    /**
     * Null until the first addPostFields, so getFilterFields can return null.
     */
    private Vector<GJPostFilterFields> mFilterFileds;

    private int mCategoryID;

    private int mMajorCategoryScriptIndex;

    public String versionId;

    public GJPostFilterVersion() {
        super();
    }

    public GJPostFilterVersion(String versionId, int categoryID,
            int majorCategoryScriptIndex) {
        this.versionId = versionId;
        this.mCategoryID = categoryID;
        this.mMajorCategoryScriptIndex = majorCategoryScriptIndex;
    }

    public int getmCategoryID() {
        return mCategoryID;
    }

    public int getmMajorCategoryScriptIndex() {
        return mMajorCategoryScriptIndex;
    }

    public void addPostFields(GJPostFilterFields filterFields) {
        if (mFilterFileds == null) {
            mFilterFileds = new Vector<GJPostFilterFields>();
        }
        mFilterFileds.addElement(filterFields);
    }

    public Vector<GJPostFilterFields> getFilterFields() {
        return mFilterFileds;
    }

    public GJPostFilterVersion(String cityPostfields) {
        // A null or empty string skips parsing and leaves every field at its default.
        boolean isEmpty = TextUtils.isEmpty(cityPostfields);
        try {
            if (!isEmpty) {
                JSONObject cityObj = new JSONObject(cityPostfields);
                if (cityObj != null) {
                    mCategoryID = cityObj.optInt(KEY_CID);
                    mMajorCategoryScriptIndex = cityObj.optInt(KEY_MSI);
                    // getString and getJSONArray throw when their key is missing, and the catch
                    // below only logs; values read before the throw stay set, e.g. text without
                    // "fs" keeps cid, msi and versionId but gets no fields.
                    versionId = cityObj.getString(KEY_V);
                    JSONArray fieldsJSONArray = cityObj.getJSONArray(KEY_FS);
                    if (fieldsJSONArray != null && fieldsJSONArray.length() > 0) {
                        for (int i = 0; i < fieldsJSONArray.length(); i++) {
                            // Non-object slots still produce a GJPostFilterFields, whose name and
                            // text stay null.
                            JSONObject obj = fieldsJSONArray.optJSONObject(i);
                            GJPostFilterFields gjPostFilterFields = new GJPostFilterFields(obj);
                            if (gjPostFilterFields != null) {
                                this.addPostFields(gjPostFilterFields);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
