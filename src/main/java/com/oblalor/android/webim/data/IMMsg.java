/*
 * Models one chat message that is parsed from JSON and written back as a small JSON object.
 * parseIMMsg accepts an object only when its "id" is non-zero, filling missing text fields with ""
 * and numbers with 0 through the opt getters. Messages are equal when their msgId matches.
 * hashCode folds the 64-bit id the same way Long.hashCode does, which keeps it consistent with
 * equals.
 */
package com.oblalor.android.webim.data;

import android.content.Context;

import com.oblalor.android.webim.IMDataHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class IMMsg implements Serializable {

	private static final long serialVersionUID = 2105269720790260838L;

	public long msgId = 0;

	public String userId;

	public String talkId;

	public String fromUserId = "";

	public String content = "";

	public IMContents contents;

	public long updateTime = 0;

	public int sysMsgType;

	public boolean isNew;

	public boolean isSendFailed = false;

	public boolean isReSended = false;

	public static IMMsg parseIMMsg(JSONObject json) {
		IMMsg msg = null;

		if (json != null) {
			long mid = json.optLong("id");
			String fromUserId = json.optString("fromUserId");
			String content = json.optString("content");
			long updateTime = json.optLong("updateTime");
			// An id of 0, whether missing or not numeric, makes the message invalid and returns
			// null.
			if (mid != 0) {
				msg = new IMMsg(mid, fromUserId, content, updateTime);
				msg.sysMsgType = json.optInt("sysMsgType");
			}
		}
		return msg;
	}

	public IMMsg() {

	}

	public IMMsg(long msgId, String fromUserId, String content, long updateTime) {
		this.msgId = msgId;
		this.fromUserId = fromUserId;
		this.content = content;
		this.updateTime = updateTime;
	}

	public String toJson() {
		StringBuffer sbJson = new StringBuffer();
		sbJson.append("{");
		// Text content has backslash, quote, newline, carriage return and tab escaped. Only when
		// the text is empty is contents used, and it supplies its own "contents" key.
		if (content != null && content.length() > 0) {
			String sub = content.replace("\\", "\\\\");
			sub = sub.replace("\"", "\\\"");
			sub = sub.replace("\n", "\\n");
			sub = sub.replace("\r", "\\r");
			sub = sub.replace("\t", "\\t");
			sbJson.append("\"content\":\"" + sub + "\"");
		} else if (contents != null) {
			sbJson.append(contents.toJson());
		}
		// updateTime is left out only when it is -1; the default 0 is written.
		if (updateTime != -1l) {
			sbJson.append(",");
			sbJson.append("\"updateTime\":" + updateTime);
		}
		sbJson.append("}");
		return sbJson.toString();
	}

	public boolean isMe(Context context) {
		boolean isME = false;
		// False when either id is null; otherwise a plain string match of the sender id against
		// the local user id.
		String myID = IMDataHelper.getUserID(context);
		if (myID != null && fromUserId != null) {
			isME = myID.equals(fromUserId);
		}
		return isME;
	}

	public boolean equals(Object o) {
		boolean equals = false;
		if (o != null && o instanceof IMMsg) {
			IMMsg msg = (IMMsg) o;
			equals = this.msgId == msg.msgId;
		}

		return equals;
	}

	@Override
	public int hashCode() {
		return (int) (msgId ^ (msgId >>> 32));
	}
}
