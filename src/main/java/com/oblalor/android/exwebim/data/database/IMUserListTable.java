/*
 * Keeps one row per user and conversation. Each row holds a serialized IMData in the talkDetails
 * BLOB, an unread count, contact names and an optional serialized ExColumnData in the extends
 * BLOB. Reads go through the IMProvider singleton against CONTENT_URI, using WHERE strings from
 * the buildSelection helpers, and turn the BLOBs back into objects with Java serialization. On
 * read, the msgNewCount and name columns are copied onto the object, so these column values
 * replace what the BLOB held. The buildValues overloads only prepare ContentValues for the caller
 * to write. createTable and upgradeDB run directly on a SQLiteDatabase.
 */
package com.oblalor.android.exwebim.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

public class IMUserListTable {

    /**
     * TABLE_NAME and CONTENT_NAME are the same string, so the provider path and the SQLite table
     * name match.
     */
    protected static final String TABLE_NAME = "talkDetailTable";
    protected static final String CONTENT_NAME = "talkDetailTable";
    public static final String TYPE_DIR = "vnd.android.cursor.dir/talkDetailTable";
    public static final String TYPE_ITEM = "vnd.android.cursor.item/talkDetailTable";
    protected static final String CONTENT_ID = "talkDetailTable/#";
    /**
     * Every query in this class goes to this URI through IMProvider.getInstance(), not through the
     * Context argument.
     */
    protected static final Uri CONTENT_URI = Uri.withAppendedPath(IMProvider.CONTENT_URI, CONTENT_NAME);

    /**
     * 表结构
     */
    public static final String _ID = "_id";
    /**
     * userId together with talkId identifies a conversation row, as used by buildSelection(userId,
     * talkId).
     */
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_TALK_ID = "talkId";
    public static final String COLUMN_MSG_FROM_USER_ID = "fromUserId";
    public static final String COLUMN_MSG_NEW_COUNT = "msgNewCount";
    public static final String COLUMN_CONTRACT_NAME = "contractName";
    public static final String COLUMN_REMARK_CONTRACT_NAME = "remarkContractName";
    /**
     * Holds the whole IMData object as Java-serialized bytes; getIMDataBytes reads it back.
     */
    public static final String COLUMN_TALK_DETAILS = "talkDetails";
    /**
     * Nullable BLOB holding a serialized ExColumnData; upgradeDB adds it to tables that lack it.
     */
    public static final String COLUMN_USER_EXTENDS = "extends";

    /**
     * 创建表
     */
    public static boolean createTable(SQLiteDatabase db, String tableName) {
        // Stays false when execSQL throws SQLException, so callers learn of failure only through
        // the return value.
        boolean result = false;
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder
                .append("CREATE TABLE IF NOT EXISTS")
                .append(" ")
                .append(tableName)
                .append(" ")
                .append("(")
                .append(_ID)
                .append(" ")
                .append("INTEGER")
                .append(" ")
                .append("PRIMARY KEY")
                .append(", ")
                .append(COLUMN_USER_ID)
                .append(" ")
                .append("TEXT")
                .append(" ")
                .append("NOT NULL")
                .append(", ")
                .append(COLUMN_TALK_ID)
                .append(" ")
                .append("TEXT")
                .append(" ")
                .append("NOT NULL")
                .append(", ")
                .append(COLUMN_MSG_FROM_USER_ID)
                .append(" ")
                .append("TEXT")
                .append(" ")
                .append("NOT NULL")
                .append(", ")
                .append(COLUMN_MSG_NEW_COUNT)
                .append(" ")
                .append("INTEGER")
                .append(" ")
                .append("NOT NULL")
                .append(", ")
                .append(COLUMN_CONTRACT_NAME)
                .append(" ")
                .append("TEXT")
                .append(" ")
                .append("NOT NULL")
                .append(", ")
                .append(COLUMN_REMARK_CONTRACT_NAME)
                .append(" ")
                .append("TEXT")
                .append(", ")
                .append(COLUMN_TALK_DETAILS)
                .append(" ")
                .append("BLOB")
                .append(" ")
                .append("NOT NULL")
                .append(", ")
                .append(COLUMN_USER_EXTENDS)
                .append(" ")
                .append("BLOB")
                .append(" ")
                .append(");");

        try {
            db.execSQL(sqlBuilder.toString());
            result = true;
        } catch (SQLException e) {

        }

        return result;
    }

    /**
     * 从数据库获取指定会话的聊天数据
     * 
     * @param userId 当前用户id
     * @param talkId 会话id
     */
    public static IMData getIMData(Context context, String userId, String talkId) {
        // Returns null for empty ids, a null cursor, no matching row, or a BLOB that is empty or
        // fails to deserialize, even if the row exists.
        IMData localData = null;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId)) {
            StringBuilder selection = buildSelection(userId, talkId);
            Cursor cur = IMProvider.getInstance().query(CONTENT_URI, null, selection.toString(), null, null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    // Only the first matching row is read; any further rows for the same userId
                    // and talkId are ignored.
                    cur.moveToFirst();
                    int msgNewCountIndex = cur.getColumnIndex(COLUMN_MSG_NEW_COUNT);
                    localData = getIMDataBytes(cur.getBlob(cur.getColumnIndex(COLUMN_TALK_DETAILS)));
                    if (localData != null) {
                        // The column value wins over the count stored in the BLOB: if the column
                        // holds 3, the returned object reports 3.
                        localData.msgNewCount = cur.getInt(msgNewCountIndex);
                    }
                }
                cur.close();
            }
        }
        return localData;
    }

    // 转义单引号，避免拼接出的where被注入
    private static String escapeSql(String value) {
        // Example: o'b becomes o''b, so the clause reads userId = 'o''b'. Null stays null and is
        // appended as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据userId生成 构造查询或者删除的where
     * 
     * @param userId 当前用户id
     */
    public static StringBuilder buildSelection(String userId) {
        // Matches every conversation row of one user; getIMUserList uses it to list them all.
        StringBuilder selection = new StringBuilder();
        selection.append(COLUMN_USER_ID).append(" = ") // 把用户的userId放选择项中
                .append("'").append(escapeSql(userId)).append("'");
        return selection;
    }

    /**
     * 根据userId生成 构造查询或者删除的where
     * 
     * @param userId 当前用户id
     * @param talkId 会话id
     */
    public static StringBuilder buildSelection(String userId, String talkId) {
        // Narrows to a single conversation; getIMData and getExColumnData use it.
        StringBuilder selection = new StringBuilder();
        selection.append(COLUMN_USER_ID).append(" = ") // 把用户的userId放选择项中
                .append("'").append(escapeSql(userId)).append("'").append(" AND ").append(COLUMN_TALK_ID).append(" = ")
                .append("'").append(escapeSql(talkId)).append("'");
        return selection;
    }

    /**
     * 根据userId和聊天对象id生成 构造查询或者删除的where
     */
    public static StringBuilder buildItemSelection(String userId, String fromUserId) {
        // Matches rows by the other party's user id rather than the conversation id.
        StringBuilder selection = new StringBuilder();
        selection.append(COLUMN_USER_ID).append(" = ") // 把用户的userId放选择项中
                .append("'").append(escapeSql(userId)).append("'").append(" AND ") // 并且
                .append(COLUMN_MSG_FROM_USER_ID).append(" = ").append("'").append(escapeSql(fromUserId)).append("'");
        return selection;
    }

    /**
     * 反序列化IMData
     */
    public static IMData getIMDataBytes(byte[] talkDetails) {
        // Null or zero-length input gives null without touching the stream. A BLOB of some other
        // class makes the cast throw ClassCastException.
        IMData localAVData = null;
        if (talkDetails != null && talkDetails.length > 0) {
            localAVData = (IMData) deserializeObject(talkDetails);
        }
        return localAVData;
    }

    /**
     * 反序列化
     */
    private static Object deserializeObject(byte[] objectBytes) {
        // Any exception while reading, such as a corrupt stream or an unknown class, makes this
        // return null. The stack trace prints only when DLog.isLog is set.
        if (objectBytes != null && objectBytes.length > 0) {
            try {
                ObjectInputStream ob = new ObjectInputStream(new ByteArrayInputStream(objectBytes));
                Object obj = ob.readObject();
                ob.close();
                return obj;
            } catch (Exception e) {
                if (DLog.isLog) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * 从数据库获取聊天对象列表
     */
    public static Vector<IMData> getIMUserList(Context context, String userId) {
        StringBuilder selection = buildSelection(userId);
        return list(context, selection);
    }

    /**
     * 从数据库获取user list
     */
    public static Vector<IMData> list(Context context) {
        // An empty builder is turned into a null selection by list, so this returns rows of every
        // user.
        StringBuilder selection = new StringBuilder();
        return list(context, selection);
    }

    /**
     * 从数据库获取user list
     * 
     * @param selection 用户id 选择项
     */
    public static Vector<IMData> list(Context context, StringBuilder selection) {
        // Returns null, not an empty Vector, when the cursor is null or has no rows.
        Vector<IMData> datas = null;
        String selectionStr = null;
        // An empty selection becomes null, which queries with no WHERE clause.
        if (selection != null && !TextUtils.isEmpty(selection)) {
            selectionStr = selection.toString();
        }
        Cursor cur = IMProvider.getInstance().query(CONTENT_URI, null, selectionStr, null, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                // Column indexes are looked up once before the loop, because every row has the
                // same layout.
                int msgNewCountIndex = cur.getColumnIndex(COLUMN_MSG_NEW_COUNT);
                int contractNameIndex = cur.getColumnIndex(COLUMN_CONTRACT_NAME);
                int remarkContractNameIndex = cur.getColumnIndex(COLUMN_REMARK_CONTRACT_NAME);
                int talkDetailIndex = cur.getColumnIndex(COLUMN_TALK_DETAILS);
                int talkIdIndex = cur.getColumnIndex(COLUMN_TALK_ID);

                datas = new Vector<IMData>();
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    IMData tmpIMData = getIMDataBytes(cur.getBlob(talkDetailIndex));
                    // Rows whose BLOB cannot be deserialized are skipped, so the result can be
                    // shorter than the cursor.
                    if (null != tmpIMData) {
                        tmpIMData.msgNewCount = cur.getInt(msgNewCountIndex);
                        // Names come from the columns, not from the BLOB, so a changed
                        // contractName column shows up without rewriting the BLOB.
                        tmpIMData.pairName = cur.getString(contractNameIndex);
                        tmpIMData.remarkName = cur.getString(remarkContractNameIndex);
                        cur.getString(talkIdIndex);
                        datas.add(tmpIMData);
                    }
                    cur.moveToNext();
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
        return datas;
    }

    /**
     * 从数据库获取有新信息的未读信息总数
     * 
     * @param selection 用户id 选择项
     */
    public static int getNewCount(Context context, StringBuilder selection) {
        // Example: rows with counts 2, 0, -1 and 5 give 7. Zero and negative counts are left out,
        // and no rows gives 0.
        int count = 0;
        String selectionStr = null;
        // As in list, a null or empty selection counts across every user's rows.
        if (selection != null && !TextUtils.isEmpty(selection)) {
            selectionStr = selection.toString();
        }
        Cursor cur = IMProvider.getInstance().query(CONTENT_URI, null, selectionStr, null, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                int msgNewCountIndex = cur.getColumnIndex(COLUMN_MSG_NEW_COUNT);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    int tNewCount = cur.getInt(msgNewCountIndex);
                    if (tNewCount > 0) {
                        count += tNewCount;
                    }
                    cur.moveToNext();
                }
            }
        }
        if (cur != null) {
            cur.close();
        }

        return count;
    }

    /**
     * 组成新数据
     */
    public static ContentValues buildValues(Context context, String userId, IMData data) {
        // An empty userId gives an empty ContentValues. A null data gives only userId.
        // remarkContractName and extends are never set here.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(userId)) {
            values.put(COLUMN_USER_ID, userId);
            if (data != null) {
                // talkId and fromUserId come from the IMData getters, which take the Context.
                values.put(COLUMN_TALK_ID, data.getTalkId(context));
                values.put(COLUMN_MSG_FROM_USER_ID, data.getPairUserId(context));
                values.put(COLUMN_MSG_NEW_COUNT, data.msgNewCount);
                values.put(COLUMN_CONTRACT_NAME, data.pairName);
                // The BLOB is written with Utils.getSerializedBytes and read back by
                // getIMDataBytes.
                values.put(COLUMN_TALK_DETAILS, Utils.getSerializedBytes(data));
            }
        }

        return values;
    }

    /**
     * 组成扩展字段数据
     */
    public static ContentValues buildValues(Context context, String userId, String talkId, ExColumnData data) {
        ContentValues values = new ContentValues();
        // Both ids are needed; without them the values are empty. A null data puts only the two
        // key columns.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId)) {
            values.put(COLUMN_USER_ID, userId);
            values.put(COLUMN_TALK_ID, talkId);
            if (data != null) {
                values.put(COLUMN_USER_EXTENDS, Utils.getSerializedBytes(data));
            }
        }

        return values;
    }

    /**
     * Holds only the unread count, for an update that changes that one column.
     */
    public static ContentValues buildValues(Context context, int msgNewCount) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MSG_NEW_COUNT, msgNewCount);

        return values;
    }

    /**
     * Holds only contractName, so an update with it leaves the other columns as they are.
     */
    public static ContentValues buildValues(Context context, String contractName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTRACT_NAME, contractName);

        return values;
    }

    /**
     * Runs one ALTER TABLE that adds the extends BLOB column; the version arguments are not read.
     */
    public static void upgradeDB(SQLiteDatabase db, int oldDBVersion, int newDBVersion) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_USER_EXTENDS + " BLOB");
    }

    /**
     * 从数据库获取扩展字段对象
     * 
     * @param userId 当前用户id
     * @param talkId 会话id
     */
    public static ExColumnData getExColumnData(Context context, String userId, String talkId) {
        ExColumnData localData = null;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(talkId)) {
            StringBuilder selection = buildSelection(userId, talkId);
            Cursor cur = IMProvider.getInstance().query(CONTENT_URI, null, selection.toString(), null, null);

            if (cur != null) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();

                    // Checks the index so that a cursor without the extends column gives null
                    // instead of reading a missing column.
                    int columnIndex = cur.getColumnIndex(COLUMN_USER_EXTENDS);
                    if (columnIndex > -1) {
                        Object obj = deserializeObject(cur.getBlob(columnIndex));
                        if (obj != null) {
                            localData = (ExColumnData) obj;
                        }
                    }
                }
                cur.close();
            }
        }
        return localData;
    }

    /**
     * 扩展数据对应的表子场类
     */
    public static class ExColumnData implements Serializable {
        /**
         * A fixed serialVersionUID keeps stored BLOBs readable after compatible changes to this
         * class.
         */
        private static final long serialVersionUID = 2053062025526766429L;

        public int block;
    }
}
