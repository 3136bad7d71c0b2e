/*
 * Turns server replies into IM data objects. The stream variants first read the body into a string
 * with getStringFromInputStream. They then parse it as a JSON object, pass it to
 * IMPollMessage.parseIMResult and wrap the result in the matching poll type. Each parser returns
 * null when the text is empty or not valid JSON, printing the exception instead of throwing it.
 */
package com.oblalor.android.webim.data;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IMParser {
	public static final String getStringFromInputStream(InputStream is) {
		String str = "";
		// Reads UTF-8 line by line and concatenates the lines without separators, so line breaks
		// are dropped. A null stream gives "", and a read error returns what was read before it.
		if (is != null) {
			StringBuffer sb = new StringBuffer();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String s = "";
				while ((s = br.readLine()) != null) {
					sb.append(s);
				}
				br.close();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			str = sb.toString();
		}
		return str;
	}

	/**
	 * 解析会话列表
	 */
	public static final IMPollGetTalks parseGetTalks(InputStream is) {
		IMPollGetTalks getTalks = null;
		String str = getStringFromInputStream(is);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				IMPollMessage msg = IMPollMessage.parseIMResult(json);
				getTalks = new IMPollGetTalks(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getTalks;
	}

	/**
	 * 读取新消息数
	 */
	public static final IMPollNewMsgCount parseGetNewMsgCount(InputStream is) {
		IMPollNewMsgCount newMsgCount = null;
		String str = getStringFromInputStream(is);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				IMPollMessage msg = IMPollMessage.parseIMResult(json);
				newMsgCount = new IMPollNewMsgCount(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newMsgCount;
	}

	/**
	 * 读取未获取到的信息
	 */
	public static final IMPollData parseGetNotRecvMsgs(InputStream is) {
		String str = getStringFromInputStream(is);
		return parseGetNotRecvMsgs(str);
	}

	/**
	 * This String overload lets callers that already hold the body skip the stream read.
	 */
	public static IMPollData parseGetNotRecvMsgs(String str) {
		IMPollData imPollData = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				IMPollMessage msg = IMPollMessage.parseIMResult(json);
				imPollData = new IMPollData(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imPollData;
	}

	/**
	 * 解析通过socket收到的有效字符串
	 */
	public static final String parseStringFromSocket(String content) {
		String str = null;
		if (!TextUtils.isEmpty(content)) {
			// Cuts out the JSON that starts at the first {"fromUser" and ends before the next
			// ");", e.g. cb({"fromUser":1}); gives {"fromUser":1}. Returns null when either marker
			// is missing.
			int index = content.indexOf("{\"fromUser\"");
			if (index != -1) {
				String subContent = content.substring(index);
				int end = subContent.indexOf(");");
				if (end != -1) {
					str = subContent.substring(0, end);
				}
			}
		}
		return str;
	}

	/**
	 * 读取发送短信的返回结果
	 */
	public static final IMData parseSendMsgResult(String content) {
		IMData imData = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject root = new JSONObject(content);
				// The entry sits under "data"; when that key is absent, parseData receives null
				// and the result is null.
				JSONObject jdata = root.optJSONObject("data");
				imData = IMData.parseData(jdata);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imData;
	}

	/**
	 * 读取userId的状态
	 */
	public static Hashtable<String, Integer> parseGetUserStatus(String content) {
		Hashtable<String, Integer> users_status = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject json = new JSONObject(content);
				IMPollMessage msg = IMPollMessage.parseIMResult(json);
				// Only a JSON-typed result is read, with data taken as an object keyed by user id.
				// Each value object's "status" is stored, as 0 when missing, and non-object values
				// are skipped; for example, {"7":{"status":1}} maps "7" to 1.
				if (msg != null && msg.type == IMPollMessage.TYPE.JSON) {
					JSONObject datas = (JSONObject) msg.data;
					Iterator<String> it = datas.keys();
					if (it != null) {
						users_status = new Hashtable<String, Integer>();
						while (it.hasNext()) {
							String id = it.next();
							JSONObject data = datas.optJSONObject(id);
							if (data != null) {
								users_status.put(id, data.optInt("status"));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return users_status;
	}
}
