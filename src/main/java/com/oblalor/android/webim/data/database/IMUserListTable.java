package com.oblalor.android.webim.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.webim.data.IMData;

import java.util.Vector;

/**
 * 包含：聊天的昵称，新消息数，对话详情的字节流
 */

public class IMUserListTable {
	
	protected static final String TABLE_NAME = "talkDetailTable";
	protected static final String CONTENT_NAME = TABLE_NAME;
	protected static final String CONTENT_ID = TABLE_NAME + "/#";
	
	protected static final Uri CONTENT_URI = Uri.withAppendedPath(IMProvider.CONTENT_URI, TABLE_NAME);
	
	public static final String TYPE_DIR = "vnd.android.cursor.dir/" + TABLE_NAME;
	public static final String TYPE_ITEM = "vnd.android.cursor.item/" + TABLE_NAME;
	
	// Columns of database                   
	public static final String _ID 					= "_id";					
	public static final String COLUMN_USER_ID 		= "userId";              					
	public static final String COLUMN_FROM_USER_ID 	= "fromUserId";
	public static final String COLUMN_TALK_ID 		= "talkId";									                 
	public static final String COLUMN_MSG_NEW_COUNT = "msgNewCount";         					
	public static final String COLUMN_CONTRACT_NAME = "contractName";        					
	public static final String COLUMN_TALK_DETAILS 	= "talkDetails";               			                      
	
	/**
	 * The parameter shadows the TABLE_NAME constant, so the table is created under whatever name
	 * is passed in. Returns false if the SQL fails, with the exception dropped.
	 */
	public static boolean createTable( SQLiteDatabase db, String TABLE_NAME ) {
		boolean result = false;
		final StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS").
			append(" ").
			append(TABLE_NAME).
			append(" (").
			append(_ID).
			append(" ").
			append("INTEGER").
			append(" ").
			append("PRIMARY KEY").
			append(", ").
			append(COLUMN_USER_ID).
			append(" ").
			append("TEXT").
			append(" ").
			append("NOT NULL").
			append(", ").
			append(COLUMN_FROM_USER_ID).
			append(" ").
			append("TEXT").
			append(" ").
			append("NOT NULL").
			append(", ").
			append(COLUMN_TALK_ID).
			append(" ").
			append("TEXT").
			append(" ").
			append("NOT NULL").
			append(", ").
			append(COLUMN_MSG_NEW_COUNT).
			append(" ").
			append("INTEGER").
			append(" ").
			append("NOT NULL").
			append(", ").
			append(COLUMN_CONTRACT_NAME).
			append(" ").
			append("TEXT").
			append(" ").
			append("NOT NULL").
			append(", ").
			append(COLUMN_TALK_DETAILS).
			append(" ").
			append("BLOB").
			append(" ").
			append("NOT NULL").
			append(" );");
		// Every column except _id is NOT NULL, so an insert that lacks any of these values is
		// rejected. For example, buildValues with a null imData produces only userId.
		try {
			db.execSQL(sql.toString());
			result = true;
		} catch (SQLException e) {
		}
		return result;
	}
	
	public static IMData getIMData(Context context, String userId, String talkId) {
		IMData imData = null;
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId)) {
			StringBuilder selection = buildSelection(userId, talkId);
			// Goes through the platform ContentResolver instead of IMProvider, so the result
			// depends on a provider registered for this authority.
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, selection.toString(), null, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The row is read back as a Java-serialized IMData; a class change that breaks
					// deserialization makes this return null.
					byte[] talkDetails = cursor.getBlob(cursor.getColumnIndex(IMUserListTable.COLUMN_TALK_DETAILS));
					imData = getIMDataBytes( talkDetails );
				}
				cursor.close();
			}
		}
		return imData;
	}

	public static StringBuilder buildSelection( String userId ) {
		StringBuilder selection = new StringBuilder();
		selection.append(IMUserListTable.COLUMN_USER_ID).
			append(" = ").
			append("'").
			append(String.valueOf(userId).replace("'", "''")).
			append("'");
		return selection;
	}
	
	public static StringBuilder buildSelection(String userId, String talkId) {
		StringBuilder selection = new StringBuilder();
		selection.append(IMUserListTable.COLUMN_USER_ID).
    		append(" = ").
    		append("'").
    		append(String.valueOf(userId).replace("'", "''")).
    		append("'").
    		append(" AND ").
    		append(IMUserListTable.COLUMN_TALK_ID).
    		append(" = ").
    		append("'").
    		append(String.valueOf(talkId).replace("'", "''")).
    		append("'");
		return selection;
	}
	
	public static IMData getIMDataBytes(   byte[] blob  ) {
		IMData imData = null;
		if( null != blob && blob.length > 0 ){
			imData = (IMData) Utils.deserializeObject(blob);
		}
		return imData;
	}

	public static Vector<IMData> getIMUserList(Context context, String userId) {
		StringBuilder selection = new StringBuilder();
		selection.append(IMUserListTable.COLUMN_USER_ID).
    		append(" = ").
    		append("'").
    		append(String.valueOf(userId).replace("'", "''")).
    		append("'");
		return list(context, selection);
	}

	public static IMData getTalkDetail( String talkId ){
		StringBuilder selection = new StringBuilder();
		// Matches on talkId alone across all users and returns the first row found, or null when
		// there is none.
		selection.append(IMUserListTable.COLUMN_TALK_ID).append("=").append("'").append(String.valueOf(talkId).replace("'", "''")).append("'");
		Vector<IMData> vector = list( GJApplication.getContext(), selection );
		if( null != vector && vector.size() > 0 ){
			return vector.get(0);
		}
		return null;
	}
	
	/**
	 * 这个方法查询所有会话列表. 因与当前登录用户无关, 不用userId
	 * @param context
	 * @param selection
	 * @return
	 */
	public static Vector<IMData> list(Context context ,StringBuilder selection) {
		Vector<IMData> vIMList = null;
		String where = null;
		// An empty builder becomes a null where clause, which selects every talk row.
		if( null != selection && !TextUtils.isEmpty(selection) ){
			where = selection.toString();
		}
		Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, where, null, null);
		if( null != cursor ){
			if( cursor.getCount() > 0 ){
				int talkColumnIndex = cursor.getColumnIndex(IMUserListTable.COLUMN_TALK_DETAILS);
				int newCountColumnIndex = cursor.getColumnIndex(IMUserListTable.COLUMN_MSG_NEW_COUNT);
				int nickNameColumnIndex = cursor.getColumnIndex(IMUserListTable.COLUMN_CONTRACT_NAME);
				
				vIMList = new Vector<IMData>();
				cursor.moveToFirst();
				while( !cursor.isAfterLast() ){
					byte[] talkDetails = cursor.getBlob(talkColumnIndex);
					IMData imData = IMUserListTable.getIMDataBytes(talkDetails);
					// Rows whose blob fails to deserialize are skipped. A non-empty cursor can
					// therefore yield an empty vector, while an empty cursor yields null.
					if( null != imData ){
						// Count and name are taken from their own columns, overriding any values
						// inside the serialized blob, because insert() preserves these columns
						// independently.
						imData.msgNewCount = cursor.getInt(newCountColumnIndex);
						imData.pairName = cursor.getString(nickNameColumnIndex);
						vIMList.add(imData);
					}
					cursor.moveToNext();
				}
			}
		}
		if( null != cursor ){
			cursor.close();
		}
		return vIMList;
	}

	public static ContentValues buildValues(Context context, String userId, IMData imData) {
		ContentValues values = new ContentValues();
		if( !TextUtils.isEmpty(userId) ){
			values.put(IMUserListTable.COLUMN_USER_ID, userId);
			if( null != imData ){
				values.put(IMUserListTable.COLUMN_FROM_USER_ID, imData.getPairUserId(context));
				values.put(IMUserListTable.COLUMN_TALK_ID, imData.getTalkId(context));
				values.put(IMUserListTable.COLUMN_MSG_NEW_COUNT, imData.msgNewCount);
				values.put(IMUserListTable.COLUMN_CONTRACT_NAME, imData.pairName);
				// The whole IMData object is serialized, including msgNewCount and pairName as
				// they are at this moment.
				values.put(IMUserListTable.COLUMN_TALK_DETAILS, Utils.getSerializedBytes(imData));
			}
		}
		return values;
	}

	public static int getNewCount(Context context, StringBuilder selection) {
		String where = null;
		int allNewCount = 0;
		if( null != selection && !TextUtils.isEmpty(selection) ){
			where = selection.toString();
		}
		Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, where, null,null);
		if( null != cursor ){
			if( cursor.getCount() > 0 ){
				int newCountColumnIndex = cursor.getColumnIndex(IMUserListTable.COLUMN_MSG_NEW_COUNT);
				cursor.moveToFirst();
				while( !cursor.isAfterLast() ){
					int newCount = cursor.getInt(newCountColumnIndex);
					// Negative counts are ignored in the sum, so for stored values 2, -1 and 3 the
					// total is 5.
					if( newCount > 0 ){
						allNewCount = allNewCount + newCount;
					}
					cursor.moveToNext();
				}
			}
		}
		if( null != cursor ){
			cursor.close();
		}
		return allNewCount;
	}

	public static ContentValues buildValues(Context context, int newMsgNum) {
		ContentValues values = new ContentValues();
		values.put(IMUserListTable.COLUMN_MSG_NEW_COUNT, newMsgNum);
		return values;
	}

	public static ContentValues buildValues(Context context, String contractName) {
		ContentValues values = new ContentValues();
		values.put(IMUserListTable.COLUMN_CONTRACT_NAME, contractName);
		return values;
	}

	public static Vector<IMData> list(Context context) {
		StringBuilder selection = new StringBuilder();
		return list(context, selection);
	}
}
