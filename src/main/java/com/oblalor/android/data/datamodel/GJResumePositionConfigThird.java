/*
 * Middle level of the resume category tree: reads an index ("msi") and a name ("n"), then one
 * GJResumePositionConfigFourth per object in "subClass", logging each step.
 */
package com.oblalor.android.data.datamodel;

import com.oblalor.android.lib.util.DLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJResumePositionConfigThird {

	private static final String KEY_NAME = "n";
	private static final String KEY_MSI = "msi";
	private static final String KEY_SUBCLASS = "subClass";

	private int subCategoryMsi;
	private String subCategoryName;
	private Vector<GJResumePositionConfigFourth> subCategoryVector;

	/**
	 * Requires a non-null object, since it is read without a check; unlike the upper level,
	 * children are parsed whatever the name holds.
	 */
	public GJResumePositionConfigThird(JSONObject obj) {
		// Set before parsing, so getSubCategoryVector returns an empty vector rather than null
		// when "subClass" is missing.
		subCategoryVector = new Vector<GJResumePositionConfigFourth>();
		DLog.i("xml_xml", "begin Third");
		this.subCategoryMsi = obj.optInt(KEY_MSI);
		DLog.i("xml_xml", "subCategoryMsi = " + subCategoryMsi);
		this.subCategoryName = obj.optString(KEY_NAME);
		DLog.i("xml_xml", "subCategoryName = " + subCategoryName);
		JSONArray subTagClass = obj.optJSONArray(KEY_SUBCLASS);
		if (subTagClass != null && subTagClass.length() > 0) {
			int length = subTagClass.length();
			for (int i = 0; i < length; ++i) {
				JSONObject obj2 = subTagClass.optJSONObject(i);
				// Non-object entries in "subClass" are skipped.
				if (obj2 != null) {
					GJResumePositionConfigFourth gjResumePositionConfigFourth = new GJResumePositionConfigFourth(
							obj2);
					DLog.i("xml_xml", "01");
					if (gjResumePositionConfigFourth != null) {
						DLog.i("xml_xml", "02");
						this.subCategoryVector.add(gjResumePositionConfigFourth);

					}
				}
			}
		}
		if (subCategoryVector != null) {
			DLog.i("xml_xml", "subCategoryVector.size() = "
					+ subCategoryVector.size());
		}
	}

	public int getSubCategoryMsi() {
		return subCategoryMsi;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public Vector<GJResumePositionConfigFourth> getSubCategoryVector() {
		return subCategoryVector;
	}

}
