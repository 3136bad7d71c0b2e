/*
 * Decodes a tree of areas from JSON: decodeJSON reads one object's fields and recurses through
 * decodeJSONArray into its "street" array, so nesting can go to any depth. The private getters
 * return 0, an empty string or null instead of throwing when a key is missing or of the wrong
 * type.
 */
package com.oblalor.android.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PtServiceArea implements Serializable {

	public int id;
	public int type;
	public String name;
	public int script_index;
	public int parent_id;
	public String url;
	public String location;
	/**
	 * Stays null when the JSON has no street key; a street key holding an empty array yields an
	 * empty list instead.
	 */
	public ArrayList<PtServiceArea> street = null;

	@Override
	public String toString() {
		// Prints nested streets by calling toString on each child, with a comma after every item.
		StringBuffer subAreas = new StringBuffer();
		subAreas.append("street -> ");
		if (street != null) {
			subAreas.append("{");
			for (PtServiceArea item : street) {
				subAreas.append(item.toString());
				subAreas.append(",");
			}
			subAreas.append("}");
		} else {
			subAreas.append("null");
		}
		return "PtServiceArea{" + "id='" + id + "'" + ", name='" + name + "'"
				+ ", script_index='" + script_index + "'" + ", parent_id='"
				+ parent_id + "'" + ", url='" + url + "'" + ", location='"
				+ location + "'" + subAreas.toString() + "'" + '}';
	}

	public static ArrayList<PtServiceArea> decodeJSONArray(JSONArray jsonObjs) {
		ArrayList<PtServiceArea> retLists = new ArrayList<PtServiceArea>();

		if (jsonObjs == null || jsonObjs.length() <= 0)
			return retLists;

		// The try wraps the whole loop, so the first element that is not an object stops decoding
		// and the areas read before it are returned.
		try {
			for (int i = 0; i < jsonObjs.length(); i++) {
				retLists.add(decodeJSON(jsonObjs.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retLists;
	}

	/**
	 * Returns 0 for a missing key or a value getInt cannot convert, such as "abc".
	 */
	private static int getInt(JSONObject json, String key) {
		int value = 0;
		if (json.has(key)) {
			try {
				value = json.getInt(key);
			} catch (Exception e) {
			}
		}
		return value;
	}

	private static String getString(JSONObject json, String key) {
		String value = "";
		if (json.has(key)) {
			try {
				value = json.getString(key);
			} catch (Exception e) {
			}
		}
		return value;
	}

	private static JSONArray getJSONArray(JSONObject json, String key) {
		JSONArray value = null;
		if (json.has(key)) {
			try {
				value = json.getJSONArray(key);
			} catch (Exception e) {
			}
		}
		return value;
	}

	public static PtServiceArea decodeJSON(JSONObject jsonObj) {
		PtServiceArea area = new PtServiceArea();
		area.id = getInt(jsonObj, "id");
		area.type = getInt(jsonObj, "type");
		area.name = getString(jsonObj, "name");
		area.script_index = getInt(jsonObj, "script_index");
		area.parent_id = getInt(jsonObj, "parent_id");
		area.url = getString(jsonObj, "url");
		area.location = getString(jsonObj, "location");
		JSONArray jsonObjs = getJSONArray(jsonObj, "street");
		if (jsonObjs != null) {
			area.street = decodeJSONArray(jsonObjs);
		}
		return area;
	}
}
