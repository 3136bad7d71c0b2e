/*
 * Represents one conversation entry: sender, receiver, post, talk and messages, built from server
 * JSON by parseIMData or parseData. Several methods compare user ids with IMDataHelper.getUserID
 * to decide which side is the other party. parseData stores that party's name in pairName, so
 * parsing needs the application context from GJApplication. getTalkId drives equals, compareTo
 * orders entries by their newest message, and toJSON writes the entry back as JSON. readObject
 * restores the talk, both users and the post from a stream, in that order.
 */
package com.oblalor.android.webim.data;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.datamode.Serialized;
import com.oblalor.android.webim.IMDataHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMData implements Serialized, Serializable, Comparable<IMData> {

	private static final long serialVersionUID = 4785068431110167522L;

	private static final String KEY_FROM_USER = "fromUser";

	private static final String KEY_TO_USER = "toUser";

	private static final String KEY_POST = "post";

	private static final String KEY_TALK = "talk";

	private static final String KEY_MSG = "msg";

	private static final String KEY_MSGS = "msgs";

	/** 发送方 **/
	public IMUser fromUser;

	/** 接受方 **/
	public IMUser toUser;

	/** 通话 **/
	public IMTalk talk;

	/** 消息列表 **/
	public Vector<IMMsg> msgs;

	/** 帖子 **/
	public IMPost post;

	/** 推送消息,接收创建通话的消息 **/
	public IMMsg msg;

	/** 未读短信条数 **/
	public int msgNewCount;

	/** 对方的getUserName(Context context) **/
	public String pairName = "";

	/**
	 * 解析IMData，失败反回null
	 */
	public static IMData parseIMData(String str) {
		// Invalid JSON leaves json null, and parseData then returns null.
		JSONObject json = null;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		IMData imData = parseData(json);

		return imData;
	}

	public static IMData parseData(JSONObject json) {
		IMData imData = null;

		if (json != null) {
			imData = new IMData();

			JSONObject jfromUser = json.optJSONObject(KEY_FROM_USER);
			if (jfromUser != null) {
				imData.fromUser = IMUser.parseIMUser(jfromUser);
			}

			JSONObject jtoUser = json.optJSONObject(KEY_TO_USER);
			if (jtoUser != null) {
				imData.toUser = IMUser.parseIMUser(jtoUser);
			}

			// The post is parsed before the talk because the talk-id fallback below uses it.
			JSONObject jpost = json.optJSONObject(KEY_POST);
			if (jpost != null) {
				imData.post = IMPost.parseIMPost(jpost);
			}

			JSONObject jtalk = json.optJSONObject(KEY_TALK);
			if (jtalk != null) {
				imData.talk = IMTalk.parseIMTalk(jtalk);
				if (imData.talk != null) {
					imData.msgNewCount = imData.talk.msgNewCount;
					// A talk without an id gets the post owner id and the post id joined by "-";
					// for example, userId 12 and postId 34 give "12-34".
					if (TextUtils.isEmpty(imData.talk.talkId)) {
						if (imData.post != null) {
							imData.talk.talkId = imData.post.userId + "-"
									+ imData.post.postId;
						}
					}
				}
			}

			// msgs
			JSONArray jmsgs = json.optJSONArray(KEY_MSGS);
			// Array entries that are not objects, or that parseIMMsg rejects, are dropped; msgs
			// stays null when the array is absent or empty.
			if (jmsgs != null) {
				int size = jmsgs.length();
				if (size > 0) {
					Vector<IMMsg> vmsgs = new Vector<IMMsg>(size);
					for (int i = 0; i < size; i++) {
						JSONObject jmsg = jmsgs.optJSONObject(i);
						if (jmsg != null) {
							IMMsg msg = IMMsg.parseIMMsg(jmsg);
							if (msg != null) {
								vmsgs.add(msg);
							}
						}
					}
					vmsgs.trimToSize();
					imData.msgs = vmsgs;
				}
			}

			// msg becomes the first list entry, falling back to the single "msg" object, which may
			// yield null.
			if (imData.msgs != null && imData.msgs.size() > 0) {
				imData.msg = imData.msgs.elementAt(0);
			} else {
				imData.msg = IMMsg.parseIMMsg(json.optJSONObject(KEY_MSG));
			}
			imData.pairName = imData.getPairUserName(GJApplication.getContext());

		}
		return imData;
	}

	/**
	 * Returns the other party's name. That is toUser's name when the local user sent the entry and
	 * toUser is known, otherwise fromUser's name, or "" when there is no sender.
	 */
	public String getPairUserName(Context context) {
		String name = "";
		String userID = IMDataHelper.getUserID(context);
		if (toUser != null && fromUser != null && fromUser.id.equals(userID)) {
			name = toUser.name;
		} else if (fromUser != null) {
			name = fromUser.name;
		}
		return name;
	}

	/**
	 * 获取通话id
	 */
	public String getTalkId(Context context) {
		String talkId = "";
		// Channel 1000 uses the server talk id. Other channels use pair user id "-" post id; a
		// pair id of "0" gives "0-0", and "" results if either part is missing. An entry without a
		// talk takes the pair id too.
		if (talk != null && talk.channel == 1000) {
			return talk.talkId;
		} else {
			String userID = getPairUserId(context);

			if ("0".equals(userID)) {
				return "0-0";
			} else {
				if (post != null && !TextUtils.isEmpty(post.postId)
						&& !TextUtils.isEmpty(userID)) {
					talkId = userID + '-' + post.postId;
				}
			}
		}
		return talkId;
	}

	/**
	 * Uses the same side choice as getPairUserName but returns an id. The result is null when
	 * there is no sender, or when the local user is the sender and toUser is missing.
	 */
	public String getPairUserId(Context context) {
		String userID = null;
		String myID = IMDataHelper.getUserID(context);
		if (fromUser != null && fromUser.id.equals(myID)) {
			userID = toUser != null ? toUser.id : null;
		} else if (fromUser != null) {
			userID = fromUser.id;
		}

		return userID;
	}

	/**
	 * 序列化为json字符串
	 */
	public String toJSON() {
		// fromUser is written without a check, so it must be set; msg, msgNewCount and pairName
		// are not written.
		StringBuffer sbJson = new StringBuffer();
		sbJson.append("{");
		sbJson.append("\"fromUser\":" + fromUser.toJson());
		if (toUser != null) {
			sbJson.append(",");
			sbJson.append("\"toUser\":" + toUser.toJson());
		}
		if (post != null) {
			sbJson.append(",");
			sbJson.append("\"post\":" + post.toJson());
		}
		if (talk != null) {
			sbJson.append(",");
			sbJson.append("\"talk\":" + talk.toJson());
		}
		sbJson.append(",");
		sbJson.append("\"msgs\":[");
		if (msgs != null && !msgs.isEmpty()) {
			int size = msgs.size();
			// Every message except the last is followed by a comma, so the list never ends with
			// one; an empty or null list gives "msgs":[].
			for (int i = 0; i < size - 1; i++) {
				sbJson.append(msgs.get(i).toJson());
				sbJson.append(",");
			}
			sbJson.append(msgs.get(msgs.size() - 1).toJson());
		}
		sbJson.append("]");
		sbJson.append("}");
		return sbJson.toString();
	}

	/**
	 * 是否是自己的post
	 */
	public boolean isMyPost(Context context) {
		// First matches the post owner. Failing that, it matches the part of talkId before the
		// first "-", e.g. "12" from "12-34", which is the form parseData builds.
		String userID = IMDataHelper.getUserID(context);
		boolean isMyPost = (post != null ? userID.equals(post.userId) : false);
		if (!isMyPost && talk != null) {
			isMyPost = userID.equals(talk.talkId.split("-")[0]);
		}
		return isMyPost;
	}

	/**
	 * 获得会话对方的user
	 */
	public IMUser getPairUser(Context context) {
		String userID = IMDataHelper.getUserID(context);
		// If the local user is the sender, returns toUser, which may be null; otherwise returns
		// fromUser.
		return fromUser != null && fromUser.id.equals(userID) ? toUser
				: fromUser;
	}

	/**
	 * 获取 调用删除本地 会话的talkId
	 */
	public String[] getDelTalkId(Context context) {
		// Returns null when there is no talk. Otherwise returns an array of the non-empty ids,
		// fromTalkId first, so its length is 0, 1 or 2.
		String talkId[] = null;
		try {
			if (talk != null) {
				Vector<String> vStr = new Vector<String>(0);
				if (!TextUtils.isEmpty(talk.fromTalkId)) {
					vStr.add(talk.fromTalkId);
				}
				if (!TextUtils.isEmpty(talk.toTaklId)) {
					vStr.add(talk.toTaklId);
				}
				vStr.trimToSize();

				int length = vStr.size();
				talkId = new String[length];
				for (int i = 0; i < length; i++) {
					talkId[i] = vStr.elementAt(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return talkId;
	}

	@Override
	public void writeObject(DataOutputStream dos) throws IOException,
			NullPointerException {

	}

	@Override
	public void readObject(DataInputStream dis) throws IOException {

		// Reads fixed sections in the order talk, fromUser, toUser, post; msgs and msg are not
		// touched.
		talk = new IMTalk();
		talk.readObject(dis);

		fromUser = new IMUser();
		fromUser.readObject(dis);

		toUser = new IMUser();
		toUser.readObject(dis);

		post = new IMPost();
		post.readObject(dis);

	}

	@Override
	public int compareTo(IMData other) {
		final GJApplication context = GJApplication.getContext();

		int total;
		// Entries missing a message compare as equal.
		if (other == null || other.msg == null || msg == null) {
			total = 0;
		} else {
			String id = getPairUserId(context);

			// An entry whose other-party id is "0" sorts ahead: if other has it the result is 1,
			// else if this one has it the result is -1. Otherwise the newer updateTime comes
			// first; for example, 100 against 200 gives 1, placing other first.
			if (!"0".equals(other.getPairUserId(context))) {
				if ("0".equals(id)) {
					total = -1;
				} else if (other.msg.updateTime > msg.updateTime) {
					total = 1;
				} else if (other.msg.updateTime == msg.updateTime) {
					total = 0;
				} else {
					total = -1;
				}
			} else {
				total = 1;
			}
		}
		return total;
	}

	@Override
	public boolean equals(Object o) {
		// Equality is by getTalkId, so two entries whose talk ids both come out as "" are equal.
		boolean equals = false;
		if (o != null && o instanceof IMData) {
			IMData other = (IMData) o;
			GJApplication con = GJApplication.getContext();
			String otherTalkId = other.getTalkId(con);
			String thisTalkId = getTalkId(con);
			equals = thisTalkId.equals(otherTalkId);
		}
		return equals;
	}
}
