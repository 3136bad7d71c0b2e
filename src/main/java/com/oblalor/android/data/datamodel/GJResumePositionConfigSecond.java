/*
 * Top level of the resume category tree: reads a category id, name and version, then builds one
 * GJResumePositionConfigThird per object in "class", which in turn builds
 * GJResumePositionConfigFourth entries. Progress is logged through DLog.
 */
package com.oblalor.android.data.datamodel;

import android.text.TextUtils;

import com.oblalor.android.lib.util.DLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GJResumePositionConfigSecond {

	private static final String KEY_V = "v";
	private static final String KEY_ID = "cid";
	private static final String KEY_CLASS = "class";
	private static final String KEY_NAME = "n";

	private String categoryId;
	private String categoryName;
	private String version;
	private Vector<GJResumePositionConfigThird> categoryVector;

	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * Returns the "v" value, an empty string when absent.
	 */
	public String geteVersion() {
		return version;
	}

	public GJResumePositionConfigSecond(JSONObject obj) {
		// Created before parsing, so getCategoryVector never returns null even when no children
		// are read.
		categoryVector = new Vector<GJResumePositionConfigThird>();
		DLog.i("xml_xml", "begin Second");
		// The id is kept as a string, and an empty one skips the child list entirely.
		this.categoryId = obj.optString(KEY_ID);
		DLog.i("xml_xml", "categoryId = " + categoryId);
		this.categoryName = obj.optString(KEY_NAME);
		DLog.i("xml_xml", "categoryName = " + categoryName);
		this.version = obj.optString(KEY_V);
		if (!TextUtils.isEmpty(categoryId)) {
			JSONArray jArray = obj.optJSONArray(KEY_CLASS);

			if (jArray != null && jArray.length() > 0) {
				int length = jArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj1 = jArray.optJSONObject(i);
					if (obj1 != null) {
						GJResumePositionConfigThird gjResumePositionConfigThird = new GJResumePositionConfigThird(
								obj1);
						if (gjResumePositionConfigThird != null) {
							this.categoryVector.add(gjResumePositionConfigThird);

						}
					}
				}
			}

			if (categoryVector != null) {
				DLog.i("xml_xml", "categoryVector.size() = "
						+ categoryVector.size());
			}
		}
	}

	public Vector<GJResumePositionConfigThird> getCategoryVector() {
		return categoryVector;
	}

}
