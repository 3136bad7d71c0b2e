/*
 * Parses an image list from the data array, skipping entries that are not objects.
 */
package com.oblalor.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PtPicture {

	public int id;
	public String url;
	public String image;
	public String description;
	public int status;

	public static List<PtPicture> parseList(JSONObject json) {
		List<PtPicture> mList = new ArrayList<PtPicture>();
		JSONArray items = json.optJSONArray("data");
		if (items != null && items.length() > 0) {
			JSONObject tmp = null;
			for (int i = 0; i < items.length(); i++) {
				tmp = items.optJSONObject(i);
				if (tmp != null) {
					PtPicture item = new PtPicture();
					item.id = tmp.optInt("id");
					item.url = tmp.optString("image_url");
					item.image = tmp.optString("image");
					item.description = tmp.optString("description");
					// A missing status becomes -1 instead of 0, so an absent status reads
					// differently from an explicit 0.
					item.status = tmp.optInt("status",-1);
					mList.add(item);
				}
			}
		}
		return mList;
	}
}
