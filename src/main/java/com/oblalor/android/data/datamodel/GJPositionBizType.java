/*
 * Groups GJPosition entries under a name, parsed from a JSON object whose "n" gives the name and
 * whose "ps" array gives the positions. The position list stays null until the first addValue, so
 * getVTPosition can return null.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJPositionBizType {

    private static final String KEY_N = "n";

    private static final String KEY_PS = "ps";

    private String mName;

    private Vector<GJPosition> mVtPosition;

    public GJPositionBizType(String n) {
        mName = n;
    }

    public GJPositionBizType(JSONObject positionBusinessType) {
        super();

        // An empty or missing name leaves the whole object unset, positions included.
        if (positionBusinessType != null) {
            String name = positionBusinessType.optString(KEY_N);
            if (!TextUtils.isEmpty(name)) {
                this.setName(name);
                JSONArray ps = positionBusinessType.optJSONArray(KEY_PS);
                if (ps != null && ps.length() > 0) {
                    int l = ps.length();
                    for (int i = 0; i < l; ++i) {
                        JSONObject obj = ps.optJSONObject(i);
                        // Non-object entries in "ps" are skipped; each remaining object becomes a
                        // GJPosition in array order.
                        if (obj != null) {
                            GJPosition gjPostFilterFields = new GJPosition(obj);
                            if (gjPostFilterFields != null) {
                                this.addValue(gjPostFilterFields);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setName(String n) {
        this.mName = n;
    }

    public void addValue(GJPosition position) {
        if (mVtPosition == null) {
            mVtPosition = new Vector<GJPosition>();
        }
        mVtPosition.addElement(position);
    }

    public String getName() {
        return mName;
    }

    public Vector getVTPosition() {
        return mVtPosition;
    }
}
