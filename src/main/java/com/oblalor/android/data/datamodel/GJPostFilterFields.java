/*
 * Describes one posting field: a field name ("n"), display text ("t") and an optional list of
 * reference options ("r"), each parsed into a GJPostFilterFieldsRefer. isContainRefer reports
 * whether that option list holds anything.
 */
package com.oblalor.android.data.datamodel;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJPostFilterFields {

    private static final String KEY_N = "n";

    private static final String KEY_T = "t";

    private static final String KEY_R = "r";

    private String mFieldName;

    private String mText;

    // 引用数据
    private Vector<GJPostFilterFieldsRefer> mFieldRefers;

    public GJPostFilterFields(String n, String t) {
        this.mFieldName = n;
        this.mText = t;
    }

    public GJPostFilterFields(JSONObject filterFields) {
        if (filterFields != null) {
            mFieldName = filterFields.optString(KEY_N);
            mText = filterFields.optString(KEY_T);

            // get and parse item r
            JSONArray fieldReferJSONArray = filterFields.optJSONArray(KEY_R);
            // Every array slot yields a refer, even a non-object one: optJSONObject then gives
            // null and the refer keeps null text and value.
            if (fieldReferJSONArray != null && fieldReferJSONArray.length() > 0) {
                for (int i = 0; i < fieldReferJSONArray.length(); i++) {
                    JSONObject obj = fieldReferJSONArray.optJSONObject(i);
                    GJPostFilterFieldsRefer gjPostFieldRefer = new GJPostFilterFieldsRefer(obj);
                    if (gjPostFieldRefer != null) {
                        this.addFieldRefers(gjPostFieldRefer);
                    }
                }
            }
        }
    }

    public String getFieldName() {
        return mFieldName;
    }

    public String getText() {
        return mText;
    }

    /**
     * Creates the vector lazily, so getFieldRefers returns null when "r" was absent or empty.
     */
    private void addFieldRefers(GJPostFilterFieldsRefer refer) {
        if (mFieldRefers == null) {
            mFieldRefers = new Vector<GJPostFilterFieldsRefer>();
        }
        mFieldRefers.addElement(refer);
    }

    public Vector<GJPostFilterFieldsRefer> getFieldRefers() {
        return mFieldRefers;
    }

    /**
     * False both for a null list and for an empty one.
     */
    public boolean isContainRefer() {
        return !(mFieldRefers == null || mFieldRefers.isEmpty());
    }
}
