/*
 * Holds four unread and total counters for talks and messages, read from a JSON object.
 * parseIMNewCountByJSON returns null for a null object and 0 for any key that is missing or not an
 * integer.
 */
package com.oblalor.android.webim.data;

import org.json.JSONObject;

public class IMNewCount {
	public int msgTotalNewCount = 0; // 未读的消息总数

	public int talkNewCount = 0; // 未读的talk总数

	public int talkCount = 0; // talk总数

	public int msgTotalCount = 0; // 消息总数

	public static final String KEY_MSGTOTALNEWCOUNT = "msgTotalNewCount";

	public static final String KEY_TALKNEWCOUNT = "talkNewCount";

	public static final String KEY_TALKCOUNT = "talkCount";

	public static final String KEY_MSGTOTALCOUNT = "msgTotalCount";

	public static IMNewCount parseIMNewCountByJSON(JSONObject json) {
		IMNewCount imData = null;

		if (json != null) {
			imData = new IMNewCount();

			imData.msgTotalNewCount = json.optInt(KEY_MSGTOTALNEWCOUNT);

			imData.msgTotalCount = json.optInt(KEY_MSGTOTALCOUNT);
			imData.talkCount = json.optInt(KEY_TALKCOUNT);
			imData.talkNewCount = json.optInt(KEY_TALKNEWCOUNT);
		}
		return imData;
	}

	/**
	 * Builds a single line with the four counters in the order msgTotalNewCount, talkNewCount,
	 * talkCount, msgTotalCount.
	 */
	public String toString() {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("msgTotalNewCount = ").append(msgTotalNewCount)
				.append(" talkNewCount = ").append(talkNewCount)
				.append("talkCount = ").append(talkCount)
				.append("msgTotalCount = ").append(msgTotalCount);
		return sbuilder.toString();
	}
}
