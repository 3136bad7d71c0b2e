/*
 * Stores chat records in one SQLite table reached through the IMProvider singleton. Each row holds
 * a talk's identifying ids, a content text and a blob of serialized IMMessage objects. Callers
 * build WHERE clauses with the buildSelection overloads and pass them to the read methods, which
 * map rows to ExIMMsg objects, deserialize the blob and split a leading numeric type prefix off
 * the content. createTable defines the schema for new databases, and upgradeDB adds the extends
 * column to older ones.
 */
package com.oblalor.android.exwebim.data.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.im.data.ExIMMsg;
import com.oblalor.im.data.IMMessage;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 这张表用于消息的存储
 * 
 */
public class IMChatTable {

	protected static final String TABLE_NAME = "msgsTable";
	protected static final String CONTENT_NAME = "msgsTable";
	protected static final Uri CONTENT_URI = Uri.withAppendedPath(IMProvider.CONTENT_URI, CONTENT_NAME);
	/**
	 * In UriMatcher syntax # matches a numeric path segment, so this pattern names a single row by
	 * its id.
	 */
	protected static final String CONTENT_ID = CONTENT_NAME + "/#";
	public static final String TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_NAME;
	public static final String TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_NAME;
	public static final String _ID = "_id";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_TALK_ID = "talkId";
	public static final String COLUMN_MSG_ID = "msgId";
	public static final String COLUMN_MSG_FROM_USER = "fromUser";
	public static final String COLUMN_MSG_CONTENT = "content";
	public static final String COLUMN_MSGS = "contents";
	public static final String COLUMN_MSG_UPDATE_TIME = "updateTime";
	public static final String COLUMN_CHART_EXTENDS = "extends";

	/**
	 * Uses CREATE TABLE IF NOT EXISTS, so an existing table is left as it is; every column except
	 * extends is NOT NULL. Returns false instead of throwing when execSQL fails.
	 */
	protected static boolean createTable(SQLiteDatabase db, String tName) {
		boolean res = true;
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS")
				.append(" ").append(tName).append(" ").append("(")
				.append(_ID).append(" ").append("INTEGER").append(" ").append("PRIMARY KEY").append(", ")
				.append(COLUMN_USER_ID).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
				.append(COLUMN_TALK_ID).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
				.append(COLUMN_MSG_ID).append(" ").append("LONG").append(" ").append("NOT NULL").append(", ")
				.append(COLUMN_MSG_FROM_USER).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
				.append(COLUMN_MSG_CONTENT).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
				.append(COLUMN_MSGS).append(" ").append("BLOB").append(" ").append("NOT NULL").append(", ")
				.append(COLUMN_MSG_UPDATE_TIME).append(" ").append("LONG").append(" ").append("NOT NULL").append(", ")
				.append(COLUMN_CHART_EXTENDS).append(" ").append("BLOB").append(" ").append(");");
		try {
			db.execSQL(builder.toString());
		} catch (SQLException e) {
			res = false;
		}
		return res;
	}

	/**
	 * Orders the rows for this user and talk by updateTime, then by msgId, both descending, and
	 * maps only the first row, so a tie on time goes to the higher msgId. Returns null when no row
	 * matches; the result still passes through handleTypeAndContent.
	 */
	protected static ExIMMsg getLastMsg(Context context, String userId, String talkId) {
		ExIMMsg result = null;
		StringBuilder builder = buildSelection(userId, talkId);

		// buildSelection always writes both conditions, so select is never null here.
		String select = builder == null || TextUtils.isEmpty(builder) ? null : builder.toString();

		Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, select, null, COLUMN_MSG_UPDATE_TIME + " DESC," + COLUMN_MSG_ID + " DESC");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int indexId = cursor.getColumnIndex(_ID);
			int indexTalkId = cursor.getColumnIndex(COLUMN_TALK_ID);
			int indexUserId = cursor.getColumnIndex(COLUMN_USER_ID);
			int indexMsgId = cursor.getColumnIndex(COLUMN_MSG_ID);
			int indexFromUser = cursor.getColumnIndex(COLUMN_MSG_FROM_USER);
			int indexMsgContent = cursor.getColumnIndex(COLUMN_MSG_CONTENT);
			int indexUpdateTime = cursor.getColumnIndex(COLUMN_MSG_UPDATE_TIME);
			int indexIMMsgList = cursor.getColumnIndex(COLUMN_MSGS);

			// The break stops after the first row, which is the newest one.
			while (!cursor.isAfterLast()) {
				result = new ExIMMsg();
				result.id = cursor.getInt(indexId);
				result.userId = cursor.getString(indexUserId);
				result.talkId = cursor.getString(indexTalkId);
				result.msgId = cursor.getLong(indexMsgId);
				result.fromUserId = cursor.getString(indexFromUser);
				result.content = cursor.getString(indexMsgContent);
				result.updateTime = cursor.getLong(indexUpdateTime);

				byte[] bytes = cursor.getBlob(indexIMMsgList);
				result.contents = getIMDataBytes(bytes);
				break;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return handleTypeAndContent(result);
	}

	/**
	 * Runs the caller's WHERE clause unchanged and returns the deserialized blob of the first
	 * matching row only, with no sort order given. A null select or no match gives null.
	 */
	protected static List<IMMessage> getMsgs(Context context, String select) {
		List<IMMessage> result = null;
		if (select != null) {
			Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, select, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int indexIMMsgList = cursor.getColumnIndex(COLUMN_MSGS);
				byte[] bytes = cursor.getBlob(indexIMMsgList);
				result = getIMDataBytes(bytes);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static List<IMMessage> getIMDataBytes(byte[] bytes) {
		return bytes != null && bytes.length > 0 ? (List<IMMessage>) Utils.deserializeObject(bytes) : null;
	}

	/**
	 * Content of the form digits and #, possibly repeated, then text is split. The text after the
	 * prefix becomes content, and the last prefix group goes to StringUtil.parseInt with 1 as its
	 * second argument to set sysMsgType; for 1#2#hi, content becomes hi and 2# is parsed. Null or
	 * empty content, or content without such a prefix, is left unchanged.
	 */
	public static ExIMMsg handleTypeAndContent(ExIMMsg msg) {
		if (msg != null && !TextUtils.isEmpty(msg.content)) {
			String tempStr = "^(\\d+#)+(.*)$";
			Pattern pattern = Pattern.compile(tempStr);
			Matcher matcher = pattern.matcher(msg.content);
			if (matcher.matches()) {
				String typeStr = matcher.group(1);
				msg.sysMsgType = StringUtil.parseInt(typeStr, 1);
				msg.content = matcher.group(2);
			}
		}
		return msg;
	}

	/**
	 * Counts matching rows by querying all of them and reading the cursor count; a null cursor
	 * gives 0.
	 */
	protected static int getMsgCount(Context context, String userId, String talkId) {
		int result = 0;

		StringBuilder builder = buildSelection(userId, talkId);
		String select = builder == null || TextUtils.isEmpty(builder) ? null : builder.toString();

		Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, select, null, null);
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		return result;
	}

	protected static Vector<ExIMMsg> list(Context context, String userId, String talkId) {
		return list(context, buildSelection(userId, talkId));
	}

	// Quotes inside values are doubled so they stay inside the SQL string literal
	protected static StringBuilder buildSelection(String userId, String talkId) {
		// For example userId a'b and talkId 7 give userId = 'a''b' AND talkId = '7'; a null id
		// becomes the text null through String.valueOf.
		StringBuilder builder = new StringBuilder();
		builder.append(COLUMN_USER_ID).append(" = ").append("'").append(String.valueOf(userId).replace("'", "''")).append("'").append(" AND ");
		builder.append(COLUMN_TALK_ID).append(" = ").append("'").append(String.valueOf(talkId).replace("'", "''")).append("'");
		return builder;
	}

	/**
	 * Appends msgId as a bare number, giving for example ... AND msgId = 42.
	 */
	protected static StringBuilder buildSelection(String userId, String talkId, long msgId) {
		StringBuilder builder = buildSelection(userId, talkId);
		builder.append(" AND ");
		builder.append(COLUMN_MSG_ID).append(" = ").append(msgId);
		return builder;
	}

	protected static StringBuilder buildSelection(int id) {
		StringBuilder builder = new StringBuilder();
		builder.append(_ID).append(" = ").append(id);
		return builder;
	}

	protected static StringBuilder buildSelection(String userId) {
		StringBuilder builder = new StringBuilder();
		builder.append(COLUMN_USER_ID).append(" = ").append("'").append(String.valueOf(userId).replace("'", "''")).append("'");
		return builder;
	}

	/**
	 * An empty builder becomes a null selection, so this lists every row in the table.
	 */
	protected static Vector<ExIMMsg> list(Context context) {
		return list(context, new StringBuilder());
	}

	/**
	 * Maps every matching row in cursor order and returns null, not an empty vector, when nothing
	 * matches. The first deserialized message of each record gets the row's _id in imChatTableId,
	 * which links it back to its row, and each record passes through handleTypeAndContent.
	 */
	private static Vector<ExIMMsg> list(Context context, StringBuilder builder) {

		Vector<ExIMMsg> vector = null;

		String select = builder == null || TextUtils.isEmpty(builder) ? null : builder.toString();

		Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, select, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			int indexId = cursor.getColumnIndex(_ID);
			int indexTalkId = cursor.getColumnIndex(COLUMN_TALK_ID);
			int indexUserId = cursor.getColumnIndex(COLUMN_USER_ID);
			int indexMsgId = cursor.getColumnIndex(COLUMN_MSG_ID);
			int indexFromUser = cursor.getColumnIndex(COLUMN_MSG_FROM_USER);
			int indexMsgContent = cursor.getColumnIndex(COLUMN_MSG_CONTENT);
			int indexUpdateTime = cursor.getColumnIndex(COLUMN_MSG_UPDATE_TIME);
			int indexIMMsgList = cursor.getColumnIndex(COLUMN_MSGS);
			ExIMMsg tempMsg = null;
			vector = new Vector<ExIMMsg>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tempMsg = new ExIMMsg();
				tempMsg.id = cursor.getInt(indexId);
				tempMsg.userId = cursor.getString(indexUserId);
				tempMsg.talkId = cursor.getString(indexTalkId);
				tempMsg.msgId = cursor.getLong(indexMsgId);
				tempMsg.fromUserId = cursor.getString(indexFromUser);
				tempMsg.content = cursor.getString(indexMsgContent);
				tempMsg.updateTime = cursor.getLong(indexUpdateTime);

				byte[] bytes = cursor.getBlob(indexIMMsgList);
				tempMsg.contents = getIMDataBytes(bytes);
				if (tempMsg.contents != null && tempMsg.contents.size() > 0) {
					tempMsg.contents.get(0).imChatTableId = tempMsg.id;
				}

				vector.add(handleTypeAndContent(tempMsg));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return vector;
	}

	/**
	 * For example the argument DESC gives updateTime DESC.
	 */
	protected static String createSortOrder(String order) {
		return COLUMN_MSG_UPDATE_TIME + " " + order;
	}

	/**
	 * Adds the nullable extends blob column. oldVersion and newVersion are not read, so every call
	 * runs the same ALTER.
	 */
	public static void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CHART_EXTENDS + " " + "BLOB");
	}

}
