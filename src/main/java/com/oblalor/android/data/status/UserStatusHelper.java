/*
 * Keeps a process-wide cache of user ids and their status codes, fills it from a GetUserStatuss
 * web request, and answers online checks from it. Ids are registered through the insertUser
 * overloads or insertFriendsUser, and getUserIds hands that list to the polling service. Each
 * successful response runs through parseGetUserStatus and then updateUserStatus, which merges the
 * codes into the cache and broadcasts a change. isUserOnLine and getUserStatus read only the
 * cache, so they reflect the last merged response or the locally seeded value.
 */
package com.oblalor.android.data.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblalor.android.R;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusHelper
{

	/**
	 * Ordered, duplicate-free list of ids for polling; clearUserStatusIds empties it without
	 * touching cached statuses.
	 */
	private static Vector<String> userStatusId = new Vector<String>(3);

	/**
	 * Status code per user id; locally inserted ids start at 0 until a response overwrites them.
	 */
	private static Hashtable<String, Integer> htUserStatus = new Hashtable<String, Integer>(3);

	/**
	 * Tracks the given user if new, and always also makes sure the current user's id from
	 * getUserID is tracked with status 0; returns true if either was newly added, so a null user
	 * still registers the current id.
	 */
	public static boolean insertUser(Context context, UserStatus user)
	{
		boolean onGetUsersStatuss = false;

		if (userStatusId == null)
		{
			userStatusId = new Vector<String>(3);
		}

		if (htUserStatus == null)
		{
			htUserStatus = new Hashtable<String, Integer>(3);
		}

		// An id already tracked keeps its cached status instead of taking user.status.
		if (user != null && !userStatusId.contains(user.userId))
		{
			userStatusId.add(user.userId);
			htUserStatus.put(user.userId, user.status);
			onGetUsersStatuss = true;
		}
		String uid = getUserID(context);
		if (!userStatusId.contains(uid))
		{
			userStatusId.add(uid);
			htUserStatus.put(uid, 0);
			onGetUsersStatuss = true;
		}
		return onGetUsersStatuss;
	}

	/**
	 * Returns a new array in insertion order, or null rather than an empty array when nothing is
	 * tracked.
	 */
	public static String[] getUserIds()
	{
		String[] userIds = null;

		if (userStatusId != null && userStatusId.size() > 0)
		{
			int size = userStatusId.size();
			userIds = new String[size];

			for (int i = 0; i < size; i++)
			{
				userIds[i] = userStatusId.get(i);
			}
		}
		return userIds;
	}

	public static void issueGetUserStatussRequest(Context context, String[] userIds,
			RequestListener listener)
	{
		// 平台ID mobiletype
		String mobiletypeStr = context.getResources().getString(R.string.customerId);
		// userids
		String idsStr = "";

		// Joins the ids with commas inside literal quotes, e.g. {"12","34"} becomes "12,34"; a
		// null or empty array leaves idsStr empty, so no request is sent and the listener is never
		// called.
		if (userIds != null && userIds.length > 0)
		{
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("\"");
			for (int i = 0; i < userIds.length - 1; i++)
			{
				strBuilder.append(userIds[i] + ",");
			}
			strBuilder.append(userIds[userIds.length - 1]);
			strBuilder.append("\"");
			idsStr = strBuilder.toString();
		}

		if (!TextUtils.isEmpty(idsStr))
		{
			// Produces text such as {"mobiletype":<customerId>,"userids":"12,34"}; the customerId
			// resource is inserted unquoted, so it must already be a valid JSON value.
			String beginStr = "{\"mobiletype\":" + mobiletypeStr + ",";
			String namePassStr = "\"userids\":" + idsStr;
			String endStr = "}";
			String paramsStr = beginStr + namePassStr + endStr;
			String methodStr = "GetUserStatuss";
			HttpPost webIMImp = ServiceProtocolBasic.getWebIMRequest(context, paramsStr, methodStr);
			RequestEntry entry = new RequestEntry(0, webIMImp);
			entry.setRequestListener(listener);
			ServiceClient client = ServiceClient.getInstance();
			client.issueRequestEntry(entry);
		}
	}

	/**
	 * Expects a body like {"params":{"data":{"12":{"status":1}}}} and returns user id to status.
	 * Returns null for empty text, invalid JSON, a missing params object, or a data value that is
	 * not an object; entries that are not objects are skipped and a missing status reads as 0.
	 */
	public static Hashtable<String, Integer> parseGetUserStatus(String data)
	{
		Hashtable<String, Integer> usersStatus = null;
		boolean isDataEmpty = TextUtils.isEmpty(data);

		try
		{
			if (!isDataEmpty)
			{

				UserStatusResult result = UserStatusResult.parseIMResultByJSON(new JSONObject(data));
				if (result != null && result.type == UserStatusResult.TYPE.JSON)
				{
					JSONObject jsonData = (JSONObject) result.data;

					Iterator<String> iterator = jsonData.keys();
					if (iterator != null)
					{
						usersStatus = new Hashtable<String, Integer>();
						while (iterator.hasNext())
						{
							String key = iterator.next();
							JSONObject jsonObject = jsonData.optJSONObject(key);
							if (jsonObject != null)
							{
								usersStatus.put(key, jsonObject.optInt("status"));
							}
						}
						return usersStatus;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Overwrites or adds each returned id, then broadcasts the change intent; a null map from a
	 * failed parse changes nothing and sends no broadcast.
	 */
	public static void updateUserStatus(Context context, Hashtable<String, Integer> usersStatus)
	{
		if (usersStatus != null)
		{
			Enumeration<String> keyEnum = usersStatus.keys();
			String key;
			if (keyEnum != null)
			{
				while (keyEnum.hasMoreElements())
				{
					key = keyEnum.nextElement();
					htUserStatus.put(key, usersStatus.get(key));
				}
			}
			sendBroadcast2UpdateUserStatus(context);
		}
	}

	private static void sendBroadcast2UpdateUserStatus(Context context)
	{
		Intent broadIntent = new Intent("com.oblalor.android.webim.ACTION_WEB_IM_USER_STATUS_CHANGE");
		context.sendBroadcast(broadIntent);

	}

	public static void clearUserStatus()
	{
		clearUserStatusIds();
		htUserStatus.clear();
	}

	public static void clearUserStatusIds()
	{
		userStatusId.clear();
	}

	/**
	 * Does not seed the cache. Only a response with statusCode 0 merges results and calls the
	 * listener with true, even when the body failed to parse; other codes give no callback.
	 */
	public static void getFriendsUserStatus(final Context context, Vector<String> friendsId,
			final OnGetUserStatusListener listener)
	{
		RequestListener userStatusListener = new RequestListener()
		{
			@Override
			public void onHttpComplete(RequestEntry entry)
			{
				if (entry.statusCode == 0)
				{
					String data = StreamUtil.getStringFromInputStream((InputStream) entry.userData);

					Hashtable<String, Integer> userStatusData = parseGetUserStatus(data);
					updateUserStatus(context, userStatusData);
					listener.onGetUserStatusCompleted(true);
				}
			}
		};
		if ((friendsId != null && friendsId.size() > 0))
		{
			friendsId.trimToSize();
			int size = friendsId.size();

			if (size > 0)
			{
				String ids[] = new String[size];
				for (int i = 0; i < size; i++)
				{
					ids[i] = friendsId.get(i);
				}
				issueGetUserStatussRequest(context, ids, userStatusListener);
			}
		}
	}

	/**
	 * 根据输入IDs向服务器请求用户的在线状态并将状态存入缓存，供后续调用判断用户是否在线
	 * 
	 * @param iDs
	 */
	public static void getUserStatus(Context context, Vector<UserStatus> iDs,
			final OnGetUserStatusListener listener)
	{

		final Context fContext = context;
		RequestListener userStatusListener = new RequestListener()
		{
			@Override
			public void onHttpComplete(RequestEntry entry)
			{
				if (entry.statusCode == 0)
				{
					String data = StreamUtil.getStringFromInputStream((InputStream) entry.userData);

					Hashtable<String, Integer> userStatusData = parseGetUserStatus(data);
					updateUserStatus(fContext, userStatusData);
					listener.onGetUserStatusCompleted(true);
				}
			}
		};
		if (iDs != null && iDs.size() > 0)
		{
			String str;
			Vector<String> requestID = new Vector<String>();
			for (UserStatus ID : iDs)
			{
				if (ID != null)
				{
					str = ID.userId;
					// Skips empty ids and "0". Each kept id is requested, but its supplied status
					// is cached only when the id has no entry yet, so a value already merged from
					// a response is not overwritten.
					if (!TextUtils.isEmpty(str) && !str.equals("0"))
					{
						requestID.add(str);
						if (!htUserStatus.containsKey(str))
						{
							htUserStatus.put(str, ID.status);
						}
					}
				}
			}
			requestID.trimToSize();
			int size = requestID.size();
			if (size > 0)
			{
				String ids[] = new String[size];
				for (int i = 0; i < size; i++)
				{
					ids[i] = requestID.get(i);
				}
				issueGetUserStatussRequest(context, ids, userStatusListener);
			}
		}
	}

	/**
	 * The non-short-circuit |= runs insertUser for every id and yields true if at least one was
	 * new.
	 */
	public static boolean insertFriendsUser(Context context, Vector<String> friendsId)
	{
		boolean onGetUsersStatuss = false;
		if (friendsId != null && friendsId.size() > 0)
		{
			if (userStatusId != null)
			{
				for (String userId : friendsId)
				{
					onGetUsersStatuss |= insertUser(context, userId);
				}
			}
		}
		return onGetUsersStatuss;
	}

	/**
	 * Unlike the UserStatus overload, this neither takes a status nor registers the current user.
	 */
	public static boolean insertUser(Context context, String userId)
	{
		boolean onGetUsersStatuss = false;

		if (userId != null && userStatusId != null)
		{
			if (!userStatusId.contains(userId))
			{
				userStatusId.add(userId);
				htUserStatus.put(userId, 0);
				onGetUsersStatuss = true;
			}
		}
		return onGetUsersStatuss;
	}

	public static boolean insertUser(Context context, Vector<UserStatus> users)
	{
		boolean onGetUsersStatuss = false;
		if (users != null && users.size() > 0)
		{
			if (userStatusId != null)
			{
				for (UserStatus user : users)
				{
					onGetUsersStatuss |= insertUser(context, user);
				}
			}
		}
		return onGetUsersStatuss;
	}

	/**
	 * 判断该用户是否在线；
	 * 
	 * @param userId
	 * @return
	 */
	public static boolean isUserOnLine(String userId)
	{
		if (userId != null && htUserStatus != null && htUserStatus.containsKey(userId))
		{
			// Only code 1 counts as online; an id with no entry is reported offline.
			if (htUserStatus.get(userId).intValue() == 1)
				return true;
		}
		return false;
	}

	/**
	 * -1 marks a null or uncached id, distinguishing it from a cached 0.
	 */
	public static int getUserStatus(String userId)
	{
		if (userId != null && htUserStatus != null && htUserStatus.containsKey(userId))
		{
			return htUserStatus.get(userId);
		}
		return -1;
	}

	/**
	 * Falls back to a number derived from the device UUID when no login id exists, so an anonymous
	 * user still has an id to track.
	 */
	public static String getUserID(Context context)
	{
		String uid = LoginHelper.getLoginId(context);
		if (TextUtils.isEmpty(uid))
		{
			uid = String.valueOf(getIdFromUUID(GJDataHelper.getUUID(context)));
		}

		return uid;
	}

	/**
	 * Hashes the UUID with MD5 and packs the 16 bytes little-endian into four 32-bit words, e.g.
	 * byte 5 lands in word 1 shifted left by 8. Their sum divided by 8 lies in 0..2147483647, and
	 * adding 2^31 moves the result into 2147483648..4294967295; returns 0 only if MD5 is
	 * unavailable.
	 */
	private static long getIdFromUUID(String uuid)
	{
		long lngUid = 0;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] byteRet = md.digest(uuid.getBytes());
			long[] longRet = new long[4];
			for (int i = 0; i < byteRet.length; i++)
			{
				longRet[i / 4] |= (((long) byteRet[i] & 0xff) << (i % 4) * 8);
			}
			for (long l : longRet)
			{
				l = l & 0xffffffffL;
			}
			lngUid = (longRet[0] + longRet[1] + longRet[2] + longRet[3]) / 8;
			lngUid += 2147483648L;
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return lngUid;
	}
}
