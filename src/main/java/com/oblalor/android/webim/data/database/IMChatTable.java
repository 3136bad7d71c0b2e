package com.oblalor.android.webim.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.webim.data.IMMsg;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class IMChatTable {

    protected static final String TABLE_NAME = "msgsTable";

    protected static final String CONTENT_ID = "msgsTable/#";

    protected static final Uri CONTENT_URI = Uri.withAppendedPath(IMProvider.CONTENT_URI, IMChatTable.TABLE_NAME);

    protected static final String CONTENT_NAME = "msgsTable";

    public static final String TYPE_ITEM = "vnd.android.cursor.item/" + IMChatTable.CONTENT_NAME;

    public static final String TYPE_DIR = "vnd.android.cursor.dir/" + IMChatTable.CONTENT_NAME;

    public static final String _ID = "_id";

    public static final String COLUMN_USER_ID = "userId";

    public static final String COLUMN_TALK_ID = "talkId";

    public static final String COLUMN_MSG_ID = "msgId";

    public static final String COLUMN_SYS_MSG_TYPE = "sysMsgType";

    public static final String COLUMN_MSG_FROM_USER_ID = "fromUserId";

    public static final String COLUMN_MSG_CONTENT = "content";

    // 更新时间
    public static final String COLUMN_MSG_UPDATE_TIME = "updateTime";

    public static final String COLUMN_IS_NEW = "isNew";

    /**
     * Builds the schema with the given table name so each talk table gets the same columns.
     * Returns false if execSQL fails, and the error is not reported.
     */
    protected static boolean createTable(SQLiteDatabase db, String talkTableName) {
        boolean result = false;
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS").append(" ").append(talkTableName).append(" (").append(_ID)
                .append(" ").append("INTEGER").append(" ").append("PRIMARY KEY").append(", ")
                .append(COLUMN_USER_ID).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
                .append(COLUMN_TALK_ID).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
                .append(COLUMN_MSG_ID).append(" ").append("LONG").append(" ").append("NOT NULL").append(", ")
                .append(COLUMN_SYS_MSG_TYPE).append(" ").append("LONG").append(" ").append("NOT NULL").append(", ")
                .append(COLUMN_MSG_FROM_USER_ID).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
                .append(COLUMN_MSG_CONTENT).append(" ").append("TEXT").append(" ").append("NOT NULL").append(", ")
                .append(COLUMN_MSG_UPDATE_TIME).append(" ").append("LONG").append(" ").append("NOT NULL").append(", ")
                .append(COLUMN_IS_NEW).append(" ").append("LONG").append(" ")
                .append("NOT NULL").append(" );");
        try {
            db.execSQL(sb.toString());
            result = true;
        } catch (SQLException e) {
        }
        return result;
    }

    /**
     * Sorts newest first by updateTime, with msgId breaking ties, and reads only the first row.
     * Returns null when there is no match.
     */
    protected static IMMsg getLastMsg(Context context, String userId, String talkId) {
        StringBuilder sb = buildSelection(userId, talkId);

        String selection = null;
        // buildSelection never returns an empty builder, so the selection is always used.
        if (sb != null && !TextUtils.isEmpty(sb)) {
            selection = sb.toString();
        }

        Cursor cursor = IMProvider.getInstance()
                .query(CONTENT_URI, null, selection, null,
                        IMChatTable.COLUMN_MSG_UPDATE_TIME + " DESC" + "," + IMChatTable.COLUMN_MSG_ID + " DESC");
        IMMsg msg = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int TALK_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_TALK_ID);
            int USER_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_USER_ID);
            int MSG_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_ID);
            int MSG_FROM_USER_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_FROM_USER_ID);
            int MSG_CONTENT_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_CONTENT);
            int MSG_UPDATE_TIME_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_UPDATE_TIME);
            int SYS_MSG_TYPE_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_SYS_MSG_TYPE);
            int IS_NEW_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_IS_NEW);

            msg = new IMMsg();
            msg.userId = cursor.getString(USER_ID_INDEX);
            msg.talkId = cursor.getString(TALK_ID_INDEX);
            msg.msgId = cursor.getLong(MSG_ID_INDEX);
            msg.fromUserId = cursor.getString(MSG_FROM_USER_ID_INDEX);
            msg.content = cursor.getString(MSG_CONTENT_INDEX);
            msg.updateTime = cursor.getLong(MSG_UPDATE_TIME_INDEX);
            msg.sysMsgType = cursor.getInt(SYS_MSG_TYPE_INDEX);
            // isNew is stored as a number; only 1 counts as true.
            msg.isNew = (cursor.getLong(IS_NEW_INDEX) == 1) ? true : false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return msg;
    }

    /**
     * Counts matching rows by loading a full cursor; returns 0 when the query gives no cursor.
     */
    protected static int getMsgCount(Context context, String userId, String talkId) {
        StringBuilder sb = buildSelection(userId, talkId);
        String selection = null;
        if (sb != null && !TextUtils.isEmpty(sb)) {
            selection = sb.toString();
        }
        Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, selection, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    protected static Vector<IMMsg> list(Context context, String userId, String talkId) {
        StringBuilder selection = buildSelection(userId, talkId);
        return list(context, selection, null);
    }

    /**
     * 根据用户id和发送者id搜索消息，sysMsgType 未使用
     */
    public static Vector<IMMsg> list(String userId, String fromUserId, int sysMsgType) {
        StringBuilder sb = new StringBuilder();
        sb.append(COLUMN_USER_ID).append("=");
        // String.valueOf turns a null id into the literal 'null', so a null id matches only rows
        // storing that text.
        DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(userId));
        sb.append(" AND ").append(COLUMN_MSG_FROM_USER_ID).append("=");
        DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(fromUserId));

        return list(GJApplication.getContext(), sb, null);
    }

    protected static StringBuilder buildSelection(String userId, String talkId) {
        StringBuilder sb = new StringBuilder();
        sb.append(COLUMN_USER_ID).append(" = ");
        DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(userId));
        sb.append(" AND ").append(COLUMN_TALK_ID).append(" = ");
        DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(talkId));
        return sb;
    }

    protected static StringBuilder buildSelection(String userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(COLUMN_USER_ID).append(" = ");
        DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(userId));
        return sb;
    }

    /**
     * 所有的msg ，不管用户id！！！
     */
    protected static Vector<IMMsg> list(Context context) {
        return list(context, new StringBuilder(), null);
    }

    /**
     * An empty or null selection queries every row. Returns null, not an empty vector, when
     * nothing matches. The cursor is always closed.
     */
    public static Vector<IMMsg> list(Context context, StringBuilder selection, String sortOrder) {
        String selections = null;
        if (selection != null && !TextUtils.isEmpty(selection)) {
            selections = selection.toString();
        }
        Cursor cursor = IMProvider.getInstance().query(CONTENT_URI, null, selections, null, sortOrder);
        Vector<IMMsg> msgVector = null;
        if (cursor != null && cursor.getCount() > 0) {
            int TALK_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_TALK_ID);
            int USER_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_USER_ID);
            int MSG_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_ID);
            int MSG_FROM_USER_ID_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_FROM_USER_ID);
            int MSG_CONTENT_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_CONTENT);
            int MSG_UPDATE_TIME_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_MSG_UPDATE_TIME);
            int SYS_MSG_TYPE_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_SYS_MSG_TYPE);
            int IS_NEW_INDEX = cursor.getColumnIndex(IMChatTable.COLUMN_IS_NEW);

            msgVector = new Vector<IMMsg>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                IMMsg msg = new IMMsg();
                msg.userId = cursor.getString(USER_ID_INDEX);
                msg.talkId = cursor.getString(TALK_ID_INDEX);
                msg.msgId = cursor.getLong(MSG_ID_INDEX);
                msg.fromUserId = cursor.getString(MSG_FROM_USER_ID_INDEX);
                msg.content = cursor.getString(MSG_CONTENT_INDEX);
                msg.updateTime = cursor.getLong(MSG_UPDATE_TIME_INDEX);
                msg.sysMsgType = cursor.getInt(SYS_MSG_TYPE_INDEX);
                msg.isNew = (cursor.getLong(IS_NEW_INDEX) == 1) ? true : false;
                msgVector.add(msg);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return msgVector;
    }

    public static void updateAllMsgHasRead(String userid) {
        ContentValues cv = new ContentValues();
        cv.put(IMChatTable.COLUMN_IS_NEW, 0);
        // The userid argument is passed as the raw where clause, not as a userId = value
        // condition.
        IMProvider.getInstance().update(CONTENT_URI, cv, userid, null);
    }

    /**
     * Deletes one message id per provider call; an empty set does nothing.
     */
    public static void deleteMsg(Set<Long> ids) {
        Iterator<Long> it = ids.iterator();
        while (it.hasNext()) {
            IMProvider.getInstance().delete(CONTENT_URI, IMChatTable.COLUMN_MSG_ID + "=" + it.next(), null);
        }
    }

    /**
     * 查询系统消息中，未读消息数
     */
    public static int quereySystemMsgUnreadCount(String userId, int sysMsgType) {
        int sysMsgUnreadCnt = 0;
        if (!TextUtils.isEmpty(userId)) {
            SQLiteDatabase sqliteDb = IMProvider.getInstance().getDatabaseHelper().getReadableDatabase();
            // Counts unread messages from sender '0' of exactly this sysMsgType. userId is bound
            // as a parameter; sysMsgType is formatted in as an int.
            String sql = String.format("SELECT COUNT(*) from %s WHERE %s='0' AND %s=? AND %s=%d AND %s=1",
                    IMChatTable.TABLE_NAME, IMChatTable.COLUMN_MSG_FROM_USER_ID, IMChatTable.COLUMN_USER_ID, IMChatTable.COLUMN_SYS_MSG_TYPE, sysMsgType, IMChatTable.COLUMN_IS_NEW);
            Cursor cursor = sqliteDb.rawQuery(sql, new String[] {userId});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sysMsgUnreadCnt = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return sysMsgUnreadCnt;
    }

    /**
     * 咨询谁 未读 到 过滤 掉 sysMsgType这种类型外 其他 系统消息类型， 的 未读消息 数量，sysMsgType 是参数
     */
    public static int quereySystemMsgUnreadCountExcept(String userId, int sysMsgType) {
        int sysMsgUnreadCnt = 0;
        if (!TextUtils.isEmpty(userId)) {
            SQLiteDatabase sqliteDb = IMProvider.getInstance().getDatabaseHelper().getReadableDatabase();
            // Same count as above, but for every system type except sysMsgType.
            String sql = String.format("SELECT COUNT(*) from %s WHERE %s='0' AND %s=? AND %s<>%d AND %s=1",
                    IMChatTable.TABLE_NAME, IMChatTable.COLUMN_MSG_FROM_USER_ID, IMChatTable.COLUMN_USER_ID, IMChatTable.COLUMN_SYS_MSG_TYPE, sysMsgType, IMChatTable.COLUMN_IS_NEW);
            Cursor cursor = sqliteDb.rawQuery(sql, new String[] {userId});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sysMsgUnreadCnt = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return sysMsgUnreadCnt;
    }

    /**
     * sort is appended as is, for example "DESC" gives "updateTime DESC".
     */
    protected static String createSortOrder(String sort) {
        return COLUMN_MSG_UPDATE_TIME + " " + sort;
    }

}
