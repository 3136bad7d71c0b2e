/*
 * Routes incoming instant-message data and formats values for the chat screens. onReceiveMessage
 * filters an IMData, acknowledges its message ids to the server through sendBackRecvToServer, and
 * then either broadcasts the data or stores it through handleNotRecvMessage. Which path it takes
 * depends on the agressive flag, the house-broker flag and whether the talk matches
 * currentPostTalkId. Each broadcast carries only a key from creatKey; the IMData itself is parked
 * in the shared imEntityObject table under that key, and the receiver fetches it with get. The
 * other static methods derive a numeric user id and turn second-based timestamps, escaped text and
 * message lists into display strings.
 */
package com.oblalor.android.exwebim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.IActionLib;
import com.oblalor.android.data.status.UserStatusHelper;
import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.exwebim.data.IMMsg;
import com.oblalor.android.exwebim.data.database.IMSQLHelper;
import com.oblalor.android.exwebim.data.database.IMUserListTable;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.im.data.IMMessage;
import com.oblalor.im.data.IMNoticeMsg;
import com.oblalor.im.data.IMPictureMsg;
import com.oblalor.im.data.IMRoomMsg;
import com.oblalor.im.data.IMTextMsg;
import com.oblalor.im.data.IMVoiceMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class IMDataHelper {

	// 写消息广播的extra
	public static final String EXTRA_RECV_RESULT_WEBIM = "recv_webim_result";

	// 关注接收好友消息广播的extra
	public static final String EXTRA_RECV_RESULT_FRIEND = "recv_friend_result";

	/**
	 * Running sum behind creatKey. It is shared by all callers and grows with every call.
	 */
	private static long dataKey = 0;
	/**
	 * Suffixes for minutes, hours and days ago, used at indexes 0, 1 and 2 by formatSentTime and
	 * formatResponseTime.
	 */
	private static String[] strTime = new String[] { "分钟前", "小时前", "天前" };
	/**
	 * Durations in milliseconds, compared against differences taken from System.currentTimeMillis.
	 */
	private static final long oneMini = 60 * 1000;
	private static final long oneHour = 60 * oneMini;
	private static final long oneDay = 24 * oneHour;

	/**
	 * 屏幕间传递临时数据
	 * im数据的entity
	 * */
	private static Hashtable<String, Object> imEntityObject = new Hashtable<String, Object>();
	
	/**
	 * 当前打开的聊天的talkid:post_user（卖家）
	 * */
	public static String currentPostTalkId = "";
	

	/**
	 * Keeps the first value stored under a key and ignores a later put with the same key. Keys
	 * must therefore be fresh, which creatKey provides.
	 */
	public static void put(String key, Object value) {
		if(!imEntityObject.containsKey(key)) {
			imEntityObject.put(key, value);
		}
	}

	/**
	 * Returns null for a null or unknown key. With isClear true the entry is removed, so a second
	 * read of the same key gets null.
	 */
	public static Object get(String key, boolean isClear) {
		Object value = null;
		if (key != null) {
			value = imEntityObject.get(key);
			if (isClear) {
				imEntityObject.remove(key);
			}
		}
		return value;
	}

	/**
	 * Uses the login id when there is one. Otherwise it falls back to a number derived from the
	 * device UUID.
	 */
	public static String getUserID(Context context) {
		String userId = LoginHelper.getLoginId(context);
		if (TextUtils.isEmpty(userId)) {
			String deviceId = GJDataHelper.getUUID(context);
			long deviceNumberId = getIdFromUUID(deviceId);
			userId = String.valueOf(deviceNumberId);
		}
		return userId;
	}

	/**
	 * Hashes the UUID string with MD5 and packs the 16 digest bytes little-endian into four 32-bit
	 * words, putting byte i into word i/4 at bit 8*(i%4). If MD5 is unavailable the method returns
	 * 0.
	 */
	private static long getIdFromUUID(String uuid) {
		long deviceId = 0;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] byteDid = digest.digest(uuid.getBytes());
			long[] bits = new long[4];
			for (int i = 0; i < byteDid.length; i++) {
				// Masking with 0xff stops a negative byte from sign-extending across the word.
				bits[i / 4] |= (long) (byteDid[i] & 0xff) << (8 * (i % 4));
			}
			for (int i = 0, length = bits.length; i < length; ++i)
				bits[i] &= 0xffffffff;
			// Each word is below 2^32, so their sum divided by 8 is at most 2147483647. Adding
			// 2^31 puts the id between 2147483648 and 4294967295.
			deviceId = (bits[0] + bits[1] + bits[2] + bits[3]) / 8l + 2147483648L;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return deviceId;
	}

	/**
	 * 接收消息
	 * 
	 * @param data
	 * @param agressive
	 *            决定回针使用的talkId及发送的广播
	 * @param isBroadInList
	 *            是否在聊天列表页发通知
	 */
	public static void onReceiveMessage(IMData data, boolean agressive, boolean isBroadInList) {
		// Null data or a null talk ends processing silently.
		if (data == null || data.talk == null) {
			return;
		}
		if (data != null && data.talk != null) {
			// Only channels 0 and 1009 with at least one message go on.
			if (!(data.talk.channel == 0||data.talk.channel==1009) || data.msgs == null || data.msgs.size() <= 0) {
				return;
			}
			// Only the last message is inspected. Unless its sysMsgType is 0, nothing in the batch
			// is acknowledged or broadcast.
			IMMsg msb = data.msgs.elementAt(data.msgs.size() - 1);
			
			if (msb != null) {
				// House-broker builds branch on whether this talk is the one currently open; other
				// builds skip that check.
				if (GJApplication.isHouseBrokerClient) {
					// The acknowledgement names fromTalkId when agressive and toTaklId otherwise.
					// Its listener ignores the response, so the broadcast below goes out whatever
					// the server answers.
					if (msb.sysMsgType == 0) {
						// 给服务器发送收到消息针包
						sendBackRecvToServer(GJApplication.getContext(), agressive ? data.talk.fromTalkId : data.talk.toTaklId, data,
								new RequestListener() {

									@Override
									public void onHttpComplete(RequestEntry entry) {

									}
								});
						String sendTalkId = data.getTalkId(GJApplication.getContext());
						// A message for the open talk goes to the chat screen: newmsg when not
						// agressive, and not.receiver.newmsg when agressive.
						if (sendTalkId.equals(currentPostTalkId)) {
							if (!agressive) {
								Intent intent = new Intent(
										"com.oblalor.receiver.newmsg");
								
								String key = creatKey();
								intent.putExtra(EXTRA_RECV_RESULT_WEBIM, key);
								IMDataHelper.put(key, data);
								
								GJApplication.getContext().sendBroadcast(
										intent);
							} else {
								Intent intent = new Intent(
										"com.oblalor.receiver.not.receiver.newmsg");
								
								String key = creatKey();
								intent.putExtra(EXTRA_RECV_RESULT_WEBIM, key);
								IMDataHelper.put(key, data);
								
								GJApplication.getContext().sendBroadcast(intent);
							}
						} else {
							// For any other talk, a non-agressive message only notifies the chat
							// list, while an agressive one is first saved to the database.
							if (!agressive) {
								sendBroadcastToChatList(data);
							} else {
								// 保存该消息，并按需通知聊天列表
								handleNotRecvMessage(data, sendTalkId, isBroadInList);
							}
						}
					}
				} else {
					if (msb.sysMsgType == 0) {// 0 正常消息
						// 给服务器发送收到消息针包
						sendBackRecvToServer(GJApplication.getContext(),
								agressive ? data.talk.fromTalkId
										: data.talk.toTaklId, data,
								new RequestListener() {

									@Override
									public void onHttpComplete(RequestEntry entry) {

									}
								});
						// Outside house-broker builds the open talk is not checked; only the
						// agressive flag picks the action.
						if (!agressive) {
							broadcastImData(data);
						} else {
							Intent intent = new Intent(
									"com.oblalor.receiver.not.receiver.newmsg");
							
							String key = creatKey();
							intent.putExtra(EXTRA_RECV_RESULT_WEBIM, key);
							IMDataHelper.put(key, data);
							
							GJApplication.getContext().sendBroadcast(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * Stores a message for a talk that is not open. If the stored talk's post id differs from the
	 * incoming one, only that post id is rewritten, and then the message and user list are saved.
	 * If requested, the chat list is then notified with a count of one new message.
	 */
	public static void handleNotRecvMessage(IMData data, String sendTalkId, boolean isBroadInList) {

		String userID = getUserID(GJApplication.getContext());
		// 从数据库查询出对应的talk对象
		IMData dbData = IMUserListTable.getIMData(GJApplication.getContext(), userID, sendTalkId);
		// dbData is null when the talk is not stored yet, and in that case only saveMsgAndUserList
		// runs.
		if (dbData != null && dbData.post.postId != data.post.postId) {
			// 如果两者的postid不一样
			// 修改数据中的postid，别的不用管
			dbData.post.postId = data.post.postId;
			// 更新数据库
			IMSQLHelper.getInstance().updateTalkDetail(GJApplication.getContext(), userID, sendTalkId, dbData);
		}
		IMSQLHelper.getInstance().saveMsgAndUserList(GJApplication.getContext(), userID, data);
		if (isBroadInList) {
			Intent intent = new Intent(IActionLib.ACTION_WEB_IM_POST_NOT_RECV_MSG);
			data.msgNewCount = 1;
			String key = IMDataHelper.creatKey();
			intent.putExtra(IMDataHelper.EXTRA_RECV_RESULT_WEBIM, key);
			IMDataHelper.put(key, data);
			GJApplication.getContext().sendBroadcast(intent);
		}
	}

	/**
	 * 客户消息发送总表
	 *  webim.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION
	 * */
	public static void sendBroadcastToChatList(IMData data) {
		// msgNewCount is set to 1 on the caller's IMData object itself before it is parked, so the
		// receiver sees one new message.
		Intent intent = new Intent(IActionLib.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION);
		data.msgNewCount = 1;
		String key = IMDataHelper.creatKey();
		intent.putExtra(IMDataHelper.EXTRA_RECV_RESULT_WEBIM, key);
		IMDataHelper.put(key, data);
		GJApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * 屏幕间传递im数据 com.oblalor.receiver.newmsg  
	 * */
	public static void broadcastImData(IMData data) {
		Intent intent = new Intent("com.oblalor.receiver.newmsg");
		
		String key = IMDataHelper.creatKey();
		intent.putExtra(EXTRA_RECV_RESULT_WEBIM, key);
		IMDataHelper.put(key, data);
		
		GJApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * 服务器回针
	 * */
	public static void sendBackRecvToServer(Context context, String fromTaklId, IMData data, RequestListener requestListener) {
		// Nothing is sent without a talk or messages. Otherwise every message id, not only the
		// last, goes into the acknowledgement together with the talk's channel.
		if (data == null || data.talk == null || data.msgs == null || data.msgs.size() <= 0) {
			return;
		} else {
			int len = data.msgs.size();
			String[] msgIDs = new String[len];
			for (int i = 0; i < len; i++) {
				msgIDs[i] = String.valueOf(data.msgs.get(i).msgId);
			}
			IMNetwork.getInstance().receivedCallbackServer(context, fromTaklId, msgIDs, data.talk.channel, requestListener);
		}
	}
	/**
	 * Each key is the previous key plus the current time in milliseconds. For example, starting
	 * from 0 with the clock reading 1000 and then 1005, the keys are 1000 and 2005.
	 */
	public static String creatKey() {
		dataKey = System.currentTimeMillis() + dataKey;
		return dataKey + "";
	}
	/**
	 * Takes seconds since the epoch. The year, month and day of now and of the given time are read
	 * before the calendar's zone is changed.
	 */
	public static String getTimeByLong(long time) {
		long curTime = time * 1000;
		Calendar c = Calendar.getInstance();
		int mNowYear = c.get(Calendar.YEAR);
		int mNowMonth = c.get(Calendar.MONTH);
		int mNowDay = c.get(Calendar.DAY_OF_MONTH);
		c.setTimeInMillis(curTime);
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		c.setTimeInMillis(curTime);
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String datetime = "";
		// Yesterday is only recognized within the same month, so a time on the last day of the
		// previous month is not labelled 昨天.
		if (mYear == mNowYear && mMonth == mNowMonth) {
			if (mNowDay - mDay == 0) {
				datetime = "今天";
			} else if (mNowDay - mDay == 1) {
				datetime = "昨天";
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		String tm = sdf.format(c.getTime());
		if (!TextUtils.isEmpty(tm)) {
			int index = tm.indexOf(" ");
			if (index > -1) {
				// When today or yesterday applies, the MM月dd日 part before the first space is
				// replaced by that word.
				if (datetime.length() > 0) {
					String str = tm.substring(index);
					tm = datetime + str;
				}
				// The hour is taken from the two characters after the first space, which holds the
				// HH field in both forms. For example, 今天 14:30 gives hour 14 and becomes 今天
				// 下午14:30.
				int index1 = tm.indexOf(" ");
				if (index1 > 0) {
					String mHourStr = "0";
					try {
						mHourStr = tm.substring(index1 + 1, index1 + 3);
					} catch (Exception e) {
					}
					int hour = StringUtil.parseInt(mHourStr, 0);
					// Hours 0-5 get 凌晨, 6-11 上午, 12-18 下午 and 19-23 晚上. If the substring throws,
					// the hour string stays "0", which also gives 凌晨.
					if (hour >= 0 && hour < 6) {
						tm = tm.replace(" ", " 凌晨");
					} else if (hour >= 6 && hour < 12) {
						tm = tm.replace(" ", " 上午");
					} else if (hour >= 12 && hour < 19) {
						tm = tm.replace(" ", " 下午");
					} else if (hour >= 19 && hour < 24) {
						tm = tm.replace(" ", " 晚上");
					}
				}
			}
		}
		return tm;
	}

	// (Unicode) -> (Text)
	public static StringBuffer decodeUnicode(String unicodeStr) {
		StringBuffer buffer = new StringBuffer();
		// Text without a backslash-u escape is returned unchanged. Null input falls into the else
		// branch and yields an empty buffer.
		if (unicodeStr != null && unicodeStr.indexOf("\\u") == -1) {
			buffer = buffer.append(unicodeStr);
		} else {
			String editStr = "";
			String replaceStr = "";
			// Plain text before the first escape is copied first.
			if (unicodeStr != null && !unicodeStr.equals("") && !unicodeStr.startsWith("\\u")) {
				editStr = unicodeStr.substring(0, unicodeStr.indexOf("\\u"));
				unicodeStr = unicodeStr.substring(unicodeStr.indexOf("\\u"), unicodeStr.length());
			}
			buffer.append(editStr);
			try {
				// Each pass consumes one six-character escape (backslash, u and four hex digits),
				// appends its char, and then copies the plain text up to the next escape or the
				// end. For example, ab, then an escape of 0041, then c yields abAc.
				while (unicodeStr != null && !unicodeStr.equals("") && unicodeStr.startsWith("\\u")) {
					editStr = unicodeStr.substring(0, 6);
					unicodeStr = unicodeStr.substring(6, unicodeStr.length());
					replaceStr = editStr.substring(2, editStr.length());
					char ch = (char) Integer.parseInt(replaceStr, 16);
					buffer.append(Character.valueOf(ch).toString());
					if (unicodeStr.indexOf("\\u") == -1) {
						buffer.append(unicodeStr);
					} else {
						editStr = unicodeStr.substring(0, unicodeStr.indexOf("\\u"));
						unicodeStr = unicodeStr.substring(unicodeStr.indexOf("\\u"), unicodeStr.length());
						buffer.append(editStr);
					}
				}
			} catch (Exception e) {

			}
		}

		return buffer;
	}

	/*
	 * 聊天列表时间格式
	 */
	public static String formatSentTime(long timestamp) {
		// Takes seconds. A past time more than 3 whole days old gives M月d日, and 1 to 3 days gives
		// N天前. Otherwise it gives whole hours, then whole minutes with 0 raised to 1. For example,
		// 90 minutes ago is 0 days and 1 hour, so the result is 1小时前.
		long targetLong = timestamp * 1000;
		long delta = System.currentTimeMillis() - targetLong;
		if (delta > 0) {// 比当前时间早
			int date = (int) (delta / (oneDay));
			if (date != 0) {
				if (date > 3) {
					return getTimeByLong(targetLong, "M月d日");
				} else {
					return date + strTime[2];
				}
			} else {
				date = (int) (delta / (oneHour));
				if (date > 0) {
					return date + strTime[1];
				} else {
					date = (int) (delta / (oneMini));
					if (date >= 0) {
						if (date == 0) {
							date = 1;
						}
						return date + strTime[0];
					}

				}
			}
		} else {
			// A time exactly now or up to six hours ahead shows as 1分钟前; anything further ahead
			// shows the date.
			if (delta > -oneHour * 6) {
				return 1 + strTime[0];
			} else {
				return getTimeByLong(targetLong, "M月d日");
			}
		}

		return null;
	}

	/*
	 * 响应列表时间格式
	 */
	public static String formatResponseTime(long timestamp) {
		// Takes seconds. Under an hour ago shows the clock time, under a day whole hours, under a
		// week whole days, and anything older MM-dd. For example, 30 hours ago gives 30/24 = 1, so
		// the result is 1天前.
		long targetLong = timestamp * 1000;
		long delta = System.currentTimeMillis() - targetLong;
		if (delta > 0) {// 比当前时间早
			int date = 0;
			if (delta < oneHour) {
				return getTimeByLong(targetLong, "HH:mm");
			} else if (delta < oneDay) {
				date = (int) (delta / (oneHour));
				return date + strTime[1];
			} else if (delta < 7 * oneDay) {// 一周内
				date = (int) (delta / (oneDay));
				return date + strTime[2];
			} else {
				return getTimeByLong(targetLong, "MM-dd");
			}
		} else {
			// A future time more than six hours ahead shows its clock time.
			if (delta > -oneHour * 6) {
				return 1 + strTime[0];
			} else {
				return getTimeByLong(targetLong, "HH:mm");
			}
		}
	}

	/**
	 * Expects milliseconds, unlike the public overload, which takes seconds. The pattern goes
	 * straight to SimpleDateFormat.
	 */
	private static String getTimeByLong(long time, String field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat sdf = new SimpleDateFormat(field);
		String tm = sdf.format(c.getTime());
		return tm;
	}

	/**
	 * 清除数据
	 * */
	public static void clearAll() {
		// Drops every parked IMData, so a receiver that has not yet read its key will get null.
		imEntityObject.clear();
		UserStatusHelper.clearUserStatus();
	}

	/**
	 * 获得状态栏的内容
	 * */
	public static String getTickerContent(IMData imData) {
		// The loop overwrites msgContent for each recognized entry, so the last text, picture,
		// voice, room or notice message decides the ticker, and entries of other types keep the
		// previous value. Without a contents list the method falls back to msg.content, and it
		// returns an empty string when neither gives text.
		String msgContent = "";
		if (imData.msg.contents != null) {
			ArrayList<IMMessage> msgs = (ArrayList<IMMessage>) imData.msg.contents;
			if (msgs != null && msgs.size() > 0) {
				IMTextMsg textMsg = null;
				IMMessage message = null;
				for (int i = 0; i < msgs.size(); i++) {
					message = msgs.get(i);
					if (msgs != null) {
						if (message instanceof IMTextMsg) {
							textMsg = (IMTextMsg) message;
							msgContent = textMsg.mMsgContent;
						} else if (message instanceof IMPictureMsg) {
							msgContent = "[图片]";
						} else if (message instanceof IMVoiceMsg) {
							msgContent = "[语音]";
						} else if (message instanceof IMRoomMsg) {
							msgContent = "[房源]";
						} else if (message instanceof IMNoticeMsg) {
							msgContent = "[系统通知]";
						}
					}
				}
			}
		} else {
			if (!TextUtils.isEmpty(imData.msg.content)) {
				msgContent = imData.msg.content;
			}
		}
		return msgContent;
	}
}
