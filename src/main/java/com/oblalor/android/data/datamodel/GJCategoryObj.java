/*
 * Parses a category home-page JSON object into a version string and an ordered list of
 * GJCategorySection entries built from its info array. Sections are appended through
 * addSectionItem, which creates the vector lazily. A private static helper stores an object
 * through GJDataHelper under a key built from a site id, and copies a raw stream into an
 * app-private file whose name carries the same id.
 */
package com.oblalor.android.data.datamodel;

import android.content.Context;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类首页数据对象
 *
 */
public class GJCategoryObj {

    private static final String KEY_VERSION = "version";

    private String version;

    private static final String KEY_INFO = "info";

    /**
     * @param rootObject
     */
    public GJCategoryObj(JSONObject rootObject) {
        // A null root leaves both version and sections null.
        if (null != rootObject) {
            version = rootObject.optString(KEY_VERSION);
            JSONArray infoArray = rootObject.optJSONArray(KEY_INFO);
            for (int i = 0; i < infoArray.length(); i++) {

                JSONObject jo = infoArray.optJSONObject(i);
                GJCategorySection ser = new GJCategorySection(jo);
                if (null != ser) {
                    addSectionItem(ser);
                }
            }
        }
    }

    /**
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * 分区数据集合
     */
    private Vector<GJCategorySection> sections;

    /**
     * @param sections 分区数据
     */
    private void addSectionItem(final GJCategorySection sections) {
        // Because the vector is created lazily, getSections returns null until the first section
        // is added; sections keep the order of the info array.
        if (null == this.sections) {
            this.sections = new Vector<GJCategorySection>();
        }
        this.sections.add(sections);
    }

    /**
     * @return 分区数据
     */
    public Vector<GJCategorySection> getSections() {
        return sections;
    }

    /**
     * 保存 GJCategoryObj(版本信息, 接口返回的数据流)
     * 
     * @param id 站点id
     * @param obj 版本信息
     * @param is 接口返回的数据流
     */
    private static void saveGJCategoryObj(final int id, final GJCategoryObj obj, final InputStream is) {
        // The two writes are independent: the object is stored even when the stream is null or the
        // file write fails, and an IOException from the file write is only logged.
        GJDataHelper.put("last_category_versions_new" + id, obj);
        if (is != null) {
            try {
                StreamUtil.saveStreamToFile(is, new StringBuilder(GJApplication.getContext().getDir("acategories_new", Context.MODE_PRIVATE).getAbsolutePath()).append(File.separator)
                        .append("acategories_data_new").append(id).toString());
            } catch (IOException e) {
                DLog.e("GJCategoryObj", e);
            }
        }
    }
}
