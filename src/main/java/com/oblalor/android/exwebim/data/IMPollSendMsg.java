/*
 * Pairs a talk and a message parsed from the talk and msg children of one JSON object.
 */
package com.oblalor.android.exwebim.data;

import org.json.JSONObject;

/**
 * 消息接口返回的问题，消息body
 */
public class IMPollSendMsg {

	private static final String KEY_TALK = "talk";
	private static final String KEY_MSG = "msg";

	/**
	 * 该消息所属的 {@link IMTalk}
	 */
	public IMTalk talk;

	/**
	 * 该条消息
	 */
	public IMMsg msg;

	/**
	 * Only null input gives null; a missing talk child leaves talk null, while the msg child is
	 * handed to IMMsg.parseIMMsg even when it is absent.
	 */
	public static final IMPollSendMsg parseTalkDetails(JSONObject jsonObject) {
		IMPollSendMsg data = null;
		if (jsonObject != null) {
			data = new IMPollSendMsg();

			JSONObject jsonChild = jsonObject.optJSONObject(KEY_TALK);
			if (jsonChild != null)
				data.talk = IMTalk.parseIMTalk(jsonChild);

			jsonChild = jsonObject.optJSONObject(KEY_MSG);
			data.msg = IMMsg.parseIMMsg(jsonChild);

		}

		return data;
	}

}
