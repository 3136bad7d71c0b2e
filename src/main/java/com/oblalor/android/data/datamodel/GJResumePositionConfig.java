/*
 * Parses the resume position config: a version id from "v" and a list of GJPositionBizType groups
 * from "bts", each holding GJPosition entries. The list stays null until the first addValue, so
 * getVTPositionBizType can return null.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJResumePositionConfig {

    private static final String KEY_V = "v";

    private static final String KEY_BTS = "bts";

    private Vector<GJPositionBizType> mVtPositionBizType;

    public String versionId;

    public void addValue(GJPositionBizType who) {
        if (mVtPositionBizType == null) {
            mVtPositionBizType = new Vector<GJPositionBizType>();
        }
        mVtPositionBizType.addElement(who);
    }

    public Vector getVTPositionBizType() {
        return mVtPositionBizType;
    }

    public GJResumePositionConfig() {
        super();

}

    /**
     * 解析求职的configJson
     * 
     * @param resumePositionConfigJson
     */
    public GJResumePositionConfig(JSONObject resumePositionConfigJson) {
        super();
        if (resumePositionConfigJson != null) {
            String versionConfig = resumePositionConfigJson.optString(KEY_V);
            if (!TextUtils.isEmpty(versionConfig)) {
                this.versionId = versionConfig;
            } else {
                // A missing or empty version stops parsing here, so no groups are read and
                // versionId stays null.
                return;
            }
            JSONArray bts = resumePositionConfigJson.optJSONArray(KEY_BTS);
            if (bts != null) {
                if (bts.length() > 0) {
                    int l = bts.length();
                    for (int i = 0; i < l; ++i) {
                        JSONObject obj = bts.optJSONObject(i);
                        // Non-object entries are skipped; a group is still added even when its own
                        // name was empty and it parsed nothing.
                        if (obj != null) {
                            GJPositionBizType gjPositionBizType = new GJPositionBizType(obj);
                            if (gjPositionBizType != null) {
                                this.addValue(gjPositionBizType);
                            }
                        }
                    }
                }
            }
        }
    }

}
