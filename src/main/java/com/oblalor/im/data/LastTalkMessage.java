/*
 * Builds the rows of a recent-conversations list, each pairing a conversation record, the last
 * item of its newest message and the other party's profile. getLastTalks reads records from
 * IMUserListTable, either all of a user's or those named by ids, and asks IMSQLHelper for each
 * one's newest stored message. getLastTalkMsg instead uses the messages already held in the
 * record. Profiles come from the record's pair user, and the two paths format the area
 * differently.
 */
package com.oblalor.im.data;

import android.content.Context;
import android.text.TextUtils;

import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.exwebim.data.IMUser;
import com.oblalor.android.exwebim.data.database.IMSQLHelper;
import com.oblalor.android.exwebim.data.database.IMUserListTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LastTalkMessage {
	
	/**
	 * Conversation record. The database path keeps the caller's object, while getLastTalkMsg
	 * stores a copy.
	 */
	public IMData mImData;
	public IMMessage mLastContent;
	
	/**
	 * Null when the database path finds no pair user.
	 */
	public PersonMessage mPersonMsg;  

	
	/**
	 * Walks the stored list from its end, so the last stored record comes first in the result.
	 * Returns null when the table gives null, and an empty list when it holds no records.
	 */
	public static List<LastTalkMessage> getLastTalks(String userId,Context context){
		List<LastTalkMessage> lastTalks = null;
		Vector<IMData> lastDatas = IMUserListTable.getIMUserList(context,userId);
		if (lastDatas != null) {
			lastTalks = new ArrayList<LastTalkMessage>();
			for (int i = lastDatas.size() - 1; i >= 0; i--) {
				IMData item = lastDatas.elementAt(i);
				LastTalkMessage lastMsg = getLastTalkMsgByFromDB(item, context,userId,item.getTalkId(context));
				item.getPairUserId(context);
				if (lastMsg != null) {
					lastTalks.add(lastMsg);
				}
			}
		}
		return lastTalks;
	}
	
	/**
	 * Looks up each id from the end of fGIds backwards, dropping null ids and ids with no stored
	 * record, so results come in reverse id order. Returns null when fGIds is null or empty.
	 */
	public static List<LastTalkMessage> getLastTalks(String userId,List<String> fGIds,Context context){
		List<LastTalkMessage> lastTalks = null;
		if(fGIds != null && fGIds.size() > 0){
			Vector<IMData> otherDatas = new Vector<IMData>();
			for(int i = fGIds.size() - 1 ; i >=0 ;i--){
				String id = fGIds.get(i);
				if(id != null){
					IMData data = IMUserListTable.getIMData(context, userId, id);
					if(data != null){
						otherDatas.add(data);
					}
				}
			}
			if (otherDatas != null) {
				lastTalks = new ArrayList<LastTalkMessage>();
				for (int i = 0,size = otherDatas.size(); i < size ; i++) {
					IMData item = otherDatas.elementAt(i);
					LastTalkMessage lastMsg = getLastTalkMsgByFromDB(item, context,userId,item.getTalkId(context));
					if (lastMsg != null) {
						lastTalks.add(lastMsg);
					}
				}
			}
		}
		return lastTalks;	
	}
	
	
	/**
	 * Uses the in-memory messages: the last ExIMMsg of msgs if there is one, otherwise msg, and
	 * then that message's last item. The person is always created here, with district and street
	 * concatenated without a separator.
	 */
	public static LastTalkMessage getLastTalkMsg(IMData item,Context context) {
		LastTalkMessage lastItem = null;
			if (item != null) {
				lastItem = new LastTalkMessage();
				lastItem.mImData = createIMData(item);
				if (item.msgs != null && item.msgs.size() > 0) {
					int size = item.msgs.size();
					lastItem.mLastContent = item.msgs.elementAt(size - 1).getLastDetailMsg();
				} else if (item.msg != null) {
					lastItem.mLastContent = item.msg.getLastDetailMsg();
				}
				lastItem.mPersonMsg = new PersonMessage();
				IMUser user = item.getPairUser(context);
				if (user != null) {
					lastItem.mPersonMsg.mName = user.name;
					lastItem.mPersonMsg.mArea = user.districtName + user.streetName;
					lastItem.mPersonMsg.mCompanyName = user.company;
					lastItem.mPersonMsg.mStars = user.creditScore;
					lastItem.mPersonMsg.mPhone = user.phone;
					lastItem.mPersonMsg.mHeadFilePath = user.picUrl;
				}
		}
		return lastItem;
	}
	
	/**
	 * Shallow copy: the fields share the same objects as the source, including the msgs vector,
	 * and only the unread count is reset to 0.
	 */
	private static IMData createIMData(IMData data) {
		IMData newIMData = new IMData();
		newIMData.fromUser = data.fromUser;
		newIMData.imUserListId = data.imUserListId;
		newIMData.msg = data.msg;
		newIMData.msgNewCount = 0;
		newIMData.msgs = data.msgs;
		newIMData.pairName = data.pairName;
		newIMData.post = data.post;
		newIMData.remarkName = data.remarkName;
		newIMData.talk = data.talk;
		newIMData.toUser = data.toUser;
		return newIMData;
	}

	/**
	 * Returns a row for any non-null item, even when the talk has no stored message; in that case
	 * mLastContent stays null.
	 */
	public static LastTalkMessage getLastTalkMsgByFromDB(IMData item,Context context,String userId,String talkId) {
		LastTalkMessage lastItem = null;
		if (item != null) {				
			lastItem = new LastTalkMessage();
			lastItem.mImData = item;
			ExIMMsg msg = IMSQLHelper.getInstance().getLastMsg(context, userId, talkId);
			if (msg != null) {
				lastItem.mLastContent = msg.getLastDetailMsg();
			}
			lastItem.mPersonMsg = createPerMsg(item,context);
		}
		return lastItem;
	}
	
	/**
	 * Joins a non-empty district and street with a hyphen, so district A and street B give A-B. If
	 * only one is present, the area is just that one; if neither is, mArea stays null. Returns
	 * null when there is no pair user.
	 */
	private static PersonMessage createPerMsg(IMData item,Context context){
		IMUser user = item.getPairUser(context);
		PersonMessage message = null;
		if(user != null){
			message = new PersonMessage();
			message.mName = user.name;
			if(!TextUtils.isEmpty(user.districtName)){
				message.mArea = user.districtName;
			}
			if(!TextUtils.isEmpty(user.streetName)){
				message.mArea  = message.mArea == null ? user.streetName : message.mArea  + "-" + user.streetName;
			}
			message.mCompanyName = user.company;
			message.mStars = user.creditScore;
			message.mPhone = user.phone;
			message.mHeadFilePath = user.picUrl;
		}
		return message;
	} 
	
}
