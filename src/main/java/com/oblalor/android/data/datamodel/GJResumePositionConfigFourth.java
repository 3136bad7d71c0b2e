/*
 * Leaf level of the resume category tree: reads an index ("msi"), a name ("n") and a tag id
 * ("tagid") from one JSON object, logging the first two.
 */
package com.oblalor.android.data.datamodel;

import com.oblalor.android.lib.util.DLog;

import org.json.JSONObject;

public class GJResumePositionConfigFourth {

	private static final String KEY_MSI = "msi";
	private static final String KEY_NAME = "n";
	private static final String KEY_TAGID = "tagid";

	private int subSubCategoryMsi;
	private String subSubCategoryName;
	private String subSubCategoryTagid;

	public int getSubSubCategoryMsi() {
		return subSubCategoryMsi;
	}

	public String getSubSubCategoryName() {
		return subSubCategoryName;
	}

	public String getSubSubCategoryTagid() {
		return subSubCategoryTagid;
	}

	/**
	 * The object is read without a null check, so it must be non-null; missing keys give 0 or
	 * empty strings.
	 */
	public GJResumePositionConfigFourth(JSONObject obj) {
		DLog.i("xml_xml", "begin Fourth");
		this.subSubCategoryMsi = obj.optInt(KEY_MSI);
		DLog.i("xml_xml", "subSubCategoryMsi = " + subSubCategoryMsi);
		this.subSubCategoryName = obj.optString(KEY_NAME);
		DLog.i("xml_xml", "subSubCategoryName = " + subSubCategoryName);
		this.subSubCategoryTagid = obj.optString(KEY_TAGID);
	}

}
