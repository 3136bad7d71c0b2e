package com.oblalor.android.webim.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.webim.data.IMData;
import com.oblalor.android.webim.data.IMMsg;

import java.util.Vector;

public class IMSQLHelper {
	
	static private IMSQLHelper instance;
	
	static public synchronized IMSQLHelper getInstance() {
		if( null == instance ){
			instance = new IMSQLHelper();
		}
		return instance;
	}
	
	/**
	 * 保存消息,同时更改IMUserListTable中字段
	 * @param context
	 * @param userId
	 * @param imData
	 */
	public int saveMsgAndUserList( Context context, String userId, IMData imData ){
		// Counts only messages that saveMsg reports as newly inserted; duplicates and updates are
		// excluded, and that count becomes the increment the provider adds.
		int msgNewCount = 0;
		if( !TextUtils.isEmpty(userId) && null != imData ){
			if( null != imData.msgs && imData.msgs.size() > 0 ){
				String talkId = imData.getTalkId(context);
				if(!TextUtils.isEmpty(talkId)){
					for( IMMsg msg : imData.msgs ){
						if(	null != saveMsg(context, userId, talkId, msg) ){
							msgNewCount++;
						}
					}
				}
				// This is set even when talkId is empty and the count is still 0, and the
				// user-list row is written after that.
				imData.msgNewCount = msgNewCount;
				// 更改IMUserListTable中相应字段
				ContentValues values = IMUserListTable.buildValues(context, userId, imData);
				if(null != values){
					IMProvider.getInstance().insert(IMUserListTable.CONTENT_URI, values);
				}
			}
			
		}
		return msgNewCount;
	}
	
	/**
	 * 保存消息
	 * @param context
	 * @param userId
	 * @param talkId
	 * @param msg
	 * @return
	 */
	public Uri saveMsg( Context context, String userId, String talkId, IMMsg msg ){
		Uri uri = null;
		if( !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId) && null != msg ){
			
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("talkId", talkId);
			values.put("msgId", msg.msgId);
			values.put("fromUserId", msg.fromUserId);
			values.put("content", msg.content);
			values.put("updateTime", msg.updateTime);
			values.put("sysMsgType", msg.sysMsgType);
			// Every stored message starts out flagged as new.
			values.put("isNew", 1);
			uri = IMProvider.getInstance().insert(IMChatTable.CONTENT_URI, values);
		}
		return uri;
	}
	
	public int getAllNewMsgCount( Context context, String userId) {
		int count = 0;
		if (!TextUtils.isEmpty(userId)) {
			StringBuilder selection = IMUserListTable.buildSelection(userId);
			if (!TextUtils.isEmpty(selection)) {
				count = IMUserListTable.getNewCount(context, selection);
			}
		}
		return count;
	}
	
	/**
	 * 删除单个聊天
	 * @param context
	 * @param userId
	 * @param talkId
	 * @return
	 */
	public boolean deleteTalkDetails( Context context, String userId, String talkId ){
		boolean result = false;
		if( !TextUtils.isEmpty(userId) ){
			StringBuilder selection = IMUserListTable.buildSelection(userId, talkId);
			String where = null;
			if( !TextUtils.isEmpty(selection) ){
				where = selection.toString();
			}
			// Chat messages are removed only when at least one talk row was deleted, so messages
			// whose talk row is gone are never cleaned up by this method.
			if (IMProvider.getInstance().delete(IMUserListTable.CONTENT_URI, where, null) > 0) {
				result = true;
				StringBuilder mySelection = IMChatTable.buildSelection(userId, talkId);
				if( !TextUtils.isEmpty(mySelection) ){
					where = mySelection.toString();
				}
				// If the chat selection is empty, the previous talk-table where clause is reused
				// on msgsTable; this works because both tables use the same column names.
				IMProvider.getInstance().delete(IMChatTable.CONTENT_URI, where, null);
			}
		}
		return result;
	}
	
	/**
	 * 删除所有聊天
	 * @param context
	 * @param userId
	 * @return
	 */
	public boolean deleteAllTalkDetails( Context context, String userId ) {
		boolean result = false;
		if( !TextUtils.isEmpty(userId) ){
			StringBuilder selection = IMUserListTable.buildSelection(userId);
			String where = null;
			if( !TextUtils.isEmpty(selection) ){
				where = selection.toString();
			}
			if (IMProvider.getInstance().delete(IMUserListTable.CONTENT_URI, where, null) > 0) {
				result = true;
				StringBuilder mySelection = IMChatTable.buildSelection(userId);
				if( !TextUtils.isEmpty(mySelection) ){
					where = mySelection.toString();
				} 
				IMProvider.getInstance().delete(IMChatTable.CONTENT_URI, where, null);
			}
		}
		return result;
	}
	
	/**
	 * 获取所有该条对话的聊天记录
	 * @param context
	 * @param userId
	 * @param talkId
	 * @return
	 */
	public Vector<IMMsg> getMsgsByTalkId( Context context, String userId, String talkId ){
		Vector<IMMsg> vAllChat = null;
		if( !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId) ){
			vAllChat = IMChatTable.list(context, userId, talkId);
		}
		return vAllChat;
	}
	
	/**
	 * 保存所有聊天记录
	 * @param context
	 * @param userId
	 * @param imData
	 * @return
	 */
	public Uri saveTalkDetails( Context context, String userId, IMData imData ){
		Uri uri = null;
		if( !TextUtils.isEmpty(userId) ){
			ContentValues values = IMUserListTable.buildValues(context, userId, imData);
			if(null != values){
				uri = IMProvider.getInstance().insert(IMUserListTable.CONTENT_URI, values);
			}
		}
		return uri;
	}
	
	public IMMsg getLastMsg(Context context, String userId, String talkId) {
		IMMsg msg = null;
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId)) {
			msg = IMChatTable.getLastMsg(context, userId, talkId);
		}
		return msg;
	}
	
	/**
	 * 更新单个用户显示的新消息数
	 * @param context
	 * @param userId
	 * @param talkId
	 * @param msgNewCount
	 * @return
	 */
	public boolean updateTalkDetailsMsgNewCount( Context context, String userId, String talkId, int msgNewCount ){
		boolean result = false;
		if( !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId) ){
			StringBuilder selection = IMUserListTable.buildSelection(userId, talkId);
			String where = null;
			if( !TextUtils.isEmpty(selection) ){
				where = selection.toString();
			}
			// -1 is stored as 0. The value is written as given, not added, because update() skips
			// the accumulation that insert() performs.
			ContentValues values = IMUserListTable.buildValues(context, msgNewCount == -1 ? 0 : msgNewCount);
			if (IMProvider.getInstance().update(IMUserListTable.CONTENT_URI, values, where, null) > 0) {
				result = true;
				// Observers are notified only here; none of the other write methods in this class
				// notify them.
				IMProvider.getInstance().notifyDataSetChanged();
			}
		}
		return result;
	}
	
	/**
	 * 更新昵称
	 * @param context
	 * @param userId
	 * @param talkId
	 * @param contractName
	 */
	public void updateTalkDetailsContractName( Context context, String userId, String talkId, String contractName ){
		if( !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId) ){
			StringBuilder selection = IMUserListTable.buildSelection(userId, talkId);
			String where = null;
			if( !TextUtils.isEmpty(selection) ){
				where = selection.toString();
			}
			ContentValues values = IMUserListTable.buildValues(context, contractName);
			IMProvider.getInstance().update(IMUserListTable.CONTENT_URI, values, where, null);
		}
	}
}
