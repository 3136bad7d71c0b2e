/*
 * Wraps an optional IMCard as {"contents":[...]}. The card's toJson result is a string, so it
 * appears quoted inside the array; without a card the array is empty.
 */
package com.oblalor.android.webim.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMContents implements Serializable {
	private static final long serialVersionUID = 7822528905745603469L;

	public IMCard imCard;

	public String toJson() {
		JSONObject job = new JSONObject();
		JSONArray jarr = new JSONArray();
		if (imCard != null) {
			jarr.put(imCard.toJson());
		}
		try {
			job.put("contents", jarr);
		} catch (JSONException e) {
		}

		return job.toString();
	}
}
