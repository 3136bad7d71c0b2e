package com.oblalor.android.data.datamodel;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top level of the new job position config: one GJResumePositionConfigSecond per element of the
 * JSON array.
 */
public class GJResumePositionConfigFirst {

	private Vector<GJResumePositionConfigSecond> categoryVector;

	/**
	 * Elements that are not JSON objects are skipped.
	 */
	public GJResumePositionConfigFirst(JSONArray array) {
		// Order follows the array, minus skipped elements. An empty array gives an empty vector.
		categoryVector = new Vector<GJResumePositionConfigSecond>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				categoryVector.add(new GJResumePositionConfigSecond(obj));
			}
		}
	}

	/**
	 * Returns the field itself, so changes to it show in this object.
	 */
	public Vector<GJResumePositionConfigSecond> getCategoryVector() {
		return categoryVector;
	}
}
