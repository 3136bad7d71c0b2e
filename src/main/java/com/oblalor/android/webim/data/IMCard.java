/*
 * Holds a posting card's display fields and serializes them as a two-element JSON array: the
 * string "url" followed by an object of the fields, e.g. ["url",{"title":"..","puid":".."}]. Null
 * fields are left out, because JSONObject.put with a null value drops the key.
 */
package com.oblalor.android.webim.data;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMCard implements Serializable {
	private static final long serialVersionUID = -6610614260291198223L;

	public String img;

	public String title;

	public String area;

	public String price;

	public String company;

	public String puid;

	public String toJson() {
		JSONArray jarr = new JSONArray();
		jarr.put("url");

		JSONObject job = new JSONObject();
		try {
			job.put("img", img);
			job.put("title", title);
			job.put("area", area);
			job.put("price", price);
			job.put("company", company);
			job.put("puid", puid);
			jarr.put(job);
		} catch (JSONException e) {
		}

		return jarr.toString();
	}
}
