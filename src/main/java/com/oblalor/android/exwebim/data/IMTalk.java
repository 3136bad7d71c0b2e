/*
 * Represents a conversation parsed from JSON, with its talk and user ids, post id, message
 * counters and channel. It serializes back to a compact JSON body and can be refilled from a
 * binary stream in a fixed field order.
 */
package com.oblalor.android.exwebim.data;

import android.text.TextUtils;

import com.oblalor.android.data.datamode.Serialized;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONObject;

public class IMTalk implements Serialized, Serializable {

	private static final long serialVersionUID = 3053062025326766429L;
	public static final int CHANNEL_FRIEND = 1000;
	public static final int CHANNEL_POST = 0;//0为默认现有帖子，同时也代表房产频道那边的
	/**
	 * CHANNEL_HOUSE shares the value 0 with CHANNEL_POST, so a channel of 0 cannot tell the two
	 * apart.
	 */
	public static final int CHANNEL_HOUSE = 0;

	/**
	 * Talk ID
	 */
	public String talkId = "";

	public String fromTalkId = "";
	public String toTaklId = "";

	public String fromUserId = "";
	public String toUserId = "";

	/**
	 * 帖子ID
	 */
	public String postId = "";
	public long updateTime = 0;

	public int msgCount = 0;
	public int msgNewCount = 0;
	public int channel = CHANNEL_POST;

	/**
	 * Every key is optional: missing strings become empty and missing numbers become 0, so an
	 * absent channel reads as CHANNEL_POST. The toTalkId key is stored in toTaklId.
	 */
	public static IMTalk parseIMTalk(JSONObject jsonObject) {
		IMTalk data = null;
		if (jsonObject != null) {
			data = new IMTalk();
			data.talkId = jsonObject.optString("id");
			data.fromTalkId = jsonObject.optString("fromTalkId");
			data.toTaklId = jsonObject.optString("toTalkId");
			data.fromUserId = jsonObject.optString("fromUserId");
			data.toUserId = jsonObject.optString("toUserId");
			data.postId = jsonObject.optString("postId");
			data.updateTime = jsonObject.optLong("updateTime");
			data.msgCount = jsonObject.optInt("msgCount");
			data.msgNewCount = jsonObject.optInt("msgNewCount");
			data.channel = jsonObject.optInt("channel");
		}
		return data;
	}

	public IMTalk() {
	}

	/**
	 * The talk ids are written only when both are non-empty and differ; channel is always written,
	 * quoted as a string. For example fromTalkId a, toTaklId b and channel 1000 give
	 * {"fromTalkId":"a","toTalkId":"b","channel":"1000"}, and equal ids give {"channel":"1000"}.
	 */
	public String toJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		if (!TextUtils.isEmpty(fromTalkId) && !TextUtils.isEmpty(toTaklId)
				&& !fromTalkId.equals(toTaklId)) {
			sb.append("\"fromTalkId\":\"" + fromTalkId + "\"");
			sb.append(",");
			sb.append("\"toTalkId\":\"" + toTaklId + "\"");
			sb.append(",");
		}
		sb.append("\"channel\":\"" + channel + "\"");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void writeObject(DataOutputStream dos) throws IOException {
	}

	/**
	 * Reads six strings, a long and three ints, in field order.
	 */
	@Override
	public void readObject(DataInputStream dis) throws IOException {
		this.talkId = dis.readUTF();
		this.fromTalkId = dis.readUTF();
		this.toTaklId = dis.readUTF();
		this.fromUserId = dis.readUTF();
		this.toUserId = dis.readUTF();
		this.postId = dis.readUTF();
		this.updateTime = dis.readLong();
		this.msgCount = dis.readInt();
		this.msgNewCount = dis.readInt();
		this.channel = dis.readInt();
	}

}
