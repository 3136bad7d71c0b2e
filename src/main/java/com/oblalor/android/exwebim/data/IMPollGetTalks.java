/*
 * Turns a poll result whose payload is a JSON object into unread-count totals and a list of talk
 * entries. The counts are read first, and the talkdetails array is parsed only when they report at
 * least one talk. The raw payload is then dropped from the result, which is kept.
 */
package com.oblalor.android.exwebim.data;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMPollGetTalks {

	public static final String KEY_MSGTOTALCOUNT = "msgTotalCount";
	public static final String KEY_TALK_COUNT = "talkCount";
	public static final String KEY_MSGTOTALNEWCOUNT = "msgTotalNewCount";
	public static final String KEY_TALKDETAILS = "talkdetails";

	public IMPollMessage imResult;
	public IMNewCount imNewCount;

	public Vector<IMData> talkdetails;

	public IMPollGetTalks(IMPollMessage imResult) {

		if (imResult != null) {

			if (imResult.type == IMPollMessage.TYPE.JSON) {

				JSONObject jsonObject = (JSONObject) imResult.data;
				if (jsonObject != null) {

					imNewCount = IMNewCount.parseIMNewCountByJSON(jsonObject);

					// With no counts or a talk count of zero, talkdetails stays null even if the
					// array is present.
					if (imNewCount != null && imNewCount.talkCount > 0) {
						JSONArray jsonArray = jsonObject
								.optJSONArray(KEY_TALKDETAILS);
						if (jsonArray != null && jsonArray.length() > 0) {
							talkdetails = new Vector<IMData>(
									imNewCount.talkCount);
							IMData data;
							int size = jsonArray.length();
							// Entries that IMData.parseData returns as null are skipped, so the
							// vector can be shorter than the array.
							for (int i = 0; i < size; i++) {
								data = IMData.parseData(jsonArray
										.optJSONObject(i));
								if (data != null) {
									talkdetails.add(data);
								}
							}
						}
					}
				}
			}

			imResult.data = null;
			this.imResult = imResult;
		}
	}

	@Override
	public String toString() {
		return "imResult = " + imResult.toString();
	}
}
