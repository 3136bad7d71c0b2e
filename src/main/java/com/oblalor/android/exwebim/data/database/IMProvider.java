/*
 * Stores chat data in a local SQLite database with two tables, a talk list ("talkDetailTable") and
 * a message table ("msgsTable"), behind methods shaped like a content provider but held as a
 * single in-process instance. Each call matches its Uri against the authority and a table path; a
 * trailing numeric segment narrows the statement to one _id through buildSelection. insert works
 * as an upsert: it first queries for a row with the same key columns and updates that row if one
 * exists, otherwise it inserts. Exceptions inside the operations are printed and turned into a
 * null or -1 result. Registered observers hear of changes only when notifyDataSetChanged is
 * called, which none of the methods here do.
 */
package com.oblalor.android.exwebim.data.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;

public class IMProvider {

    public static final String DATABASE_NAME = "webim.db";

    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database run
     * DatabaseHelper.onUpgrade on its next open.
     */
    public static final int DATABASE_VERSION = 6;

    private static final String AUTHORITY = AppSettings.PACKAGE_NAME + ".provider.exwebim";

    // base content URI of this provider
    protected static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // definitions for uri matcher
    private static final int BASE = 0;

    /**
     * Codes returned by uriMatcher.match; the *_ID codes mark a Uri that ends in a row id and is
     * narrowed by buildSelection.
     */
    private static final int USER_TABLE = BASE + 1;

    private static final int USER_TABLE_ID = BASE + 2;

    private static final int CHAT_TABLE = BASE + 3;

    private static final int CHAT_TABL_ID = BASE + 4;

    // Builds an URI matcher
    private static final UriMatcher uriMatcher;

    // All known tables
    static {
        // Any Uri not registered below matches NO_MATCH (-1), which every switch sends to its
        // default branch and an IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "talkDetailTable", USER_TABLE);
        // "#" matches only a numeric last segment, so ".../talkDetailTable/12" gives USER_TABLE_ID
        // and a non-numeric one does not match.
        uriMatcher.addURI(AUTHORITY, "talkDetailTable/#", USER_TABLE_ID);
        uriMatcher.addURI(AUTHORITY, "msgsTable", CHAT_TABLE);
        uriMatcher.addURI(AUTHORITY, "msgsTable/#", CHAT_TABL_ID);
    }

    /**
     * Opens the database lazily on the first get*Database call and is closed and nulled in
     * finalize.
     */
    private DatabaseHelper databaseHelper;

    private static IMProvider sInstance;

    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Lazily created under the class lock; the constructor reads GJApplication.getContext, so the
     * application context must exist before the first call.
     */
    public static synchronized IMProvider getInstance() {
        if (sInstance == null) {
            sInstance = new IMProvider();
        }
        return sInstance;
    }

    private IMProvider() {
        databaseHelper = new DatabaseHelper(GJApplication.getContext());
    }

    /**
     * Registers a DataSetObserver.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    /**
     * Unregisters a DataSetObserver.
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Notifies all registered observers of a data change.
     */
    public void notifyDataSetChanged() {
        // Calls onChanged on each registered observer; writers must call this themselves after
        // changing data.
        mDataSetObservable.notifyChanged();
    }

    /**
     * Returns a "dir" type for a table Uri and an "item" type for a Uri ending in an id.
     */
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case USER_TABLE:
                type = "vnd.android.cursor.dir/talkDetailTable";
                break;
            case USER_TABLE_ID:
                type = "vnd.android.cursor.item/talkDetailTable";
                break;
            case CHAT_TABLE:
                type = "vnd.android.cursor.dir/msgsTable";
                break;
            case CHAT_TABL_ID:
                type = "vnd.android.cursor.item/msgsTable";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    /**
     * Returns the Uri of the inserted or updated row with its id appended, or null when nothing
     * was written or an exception was caught.
     */
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        // Opened outside the try, so a failure to open or create the database propagates to the
        // caller instead of returning null.
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        long rowId = -1;
        StringBuilder buf = new StringBuilder();
        try {
            switch (uriType) {
                case USER_TABLE:
                    String userId = values.getAsString("userId");
                    String talkId = values.getAsString("talkId");
                    // Without a userId nothing is written and the method returns null.
                    if (TextUtils.isEmpty(userId)) {
                        rowId = -1;
                        break;
                    }
                    buf.append("userId").append(" = ?");
                    buf.append(" AND ").append("talkId").append(" = ?");
                    // String.valueOf turns a null talkId into the text "null", so such a row is
                    // matched against that literal.
                    Cursor cursor = query(uri, new String[] {"_id", "msgNewCount"}, buf.toString(),
                            new String[] {userId, String.valueOf(talkId)}, null);
                    // 如果数库中已有改记录，则更新该数据
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int msgId = cursor.getInt(cursor.getColumnIndex("_id"));

                        // An absent msgNewCount unboxes to a NullPointerException, which the catch
                        // below prints, leaving rowId -1 and returning null.
                        int curNewMsgCount = values.getAsInteger("msgNewCount");

                        // The incoming count is added to the stored one: stored 3 plus incoming 2
                        // writes 5; any negative incoming value, such as -1, resets it to 0.
                        if (curNewMsgCount >= 0) {
                            int msgNewCount = cursor.getInt(cursor.getColumnIndex("msgNewCount"));
                            curNewMsgCount = curNewMsgCount + msgNewCount;
                        } else {
                            curNewMsgCount = 0;
                        }

                        values.put("msgNewCount", curNewMsgCount);
                        // Dropping these keys makes the update keep the existing row's contact
                        // name and serialized details.
                        values.remove("contractName");
                        values.remove("talkDetails");

                        // The id Uri makes update narrow the statement to "_id = msgId"; the row
                        // id is reported only when at least one row changed.
                        int count = update(ContentUris.withAppendedId(uri, msgId), values, null, null);
                        if (count > 0) {
                            rowId = msgId;
                        }
                    } else {
                        // SQLiteDatabase.insert returns -1 on failure, which leads to a null
                        // result below.
                        rowId = sqLiteDatabase.insert("talkDetailTable", null, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                case CHAT_TABLE:
                    String chatUserId = values.getAsString("userId");
                    String chatTalkId = values.getAsString("talkId");
                    String chatMsgId = values.getAsString("msgId");

                    buf.append("userId").append(" = ?");
                    buf.append(" AND ").append("talkId").append(" = ?");
                    buf.append(" AND ").append("msgId").append(" = ?");

                    // A message row is identified by userId, talkId and msgId together; on a match
                    // every supplied column overwrites the stored one.
                    Cursor chatCursor = query(uri, new String[] {"_id", "userId", "talkId"}, buf.toString(),
                            new String[] {String.valueOf(chatUserId), String.valueOf(chatTalkId),
                                    String.valueOf(chatMsgId)}, null);
                    boolean isUpdateSuccessed = false;
                    // 如果数库中已有改记录，则更新该数据
                    if (chatCursor != null && chatCursor.getCount() > 0 && chatCursor.moveToFirst()) {
                        int msgId = chatCursor.getInt(chatCursor.getColumnIndex("_id"));

                        int count = update(ContentUris.withAppendedId(uri, msgId), values, null, null);
                        if (count > 0) {
                            rowId = msgId;
                            isUpdateSuccessed = true;
                        }
                    } else {
                        rowId = sqLiteDatabase.insert("msgsTable", null, values);
                    }
                    if (chatCursor != null) {
                        chatCursor.close();
                    }
                    // Both branches return the same Uri, so an update and a fresh insert look
                    // alike to the caller.
                    if (!isUpdateSuccessed && rowId > 0) {
                        return ContentUris.withAppendedId(uri, rowId);
                    } else if (rowId > 0) {
                        return ContentUris.withAppendedId(uri, rowId);
                    } else {
                        return null;
                    }
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            if (rowId > 0) {
                return ContentUris.withAppendedId(uri, rowId);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rowId > 0) {
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    /**
     * Returns the number of deleted rows, or -1 when an exception was caught.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        int rowCount = -1;
        try {
            switch (uriType) {
                case USER_TABLE_ID:
                    // No break on purpose: the id case adds "_id = n" to the selection and then
                    // falls into the table case to run the delete.
                    selection = buildSelection(selection, uri);
                case USER_TABLE:
                    rowCount = sqLiteDatabase.delete("talkDetailTable", selection, selectionArgs);
                    break;
                case CHAT_TABL_ID:
                    selection = buildSelection(selection, uri);
                case CHAT_TABLE:
                    rowCount = sqLiteDatabase.delete("msgsTable", selection, selectionArgs);
                    // Returning here gives the same result as break followed by the final return.
                    return rowCount;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    /**
     * Same routing as delete: id Uris fall through after buildSelection narrows the selection;
     * returns the changed row count or -1 on an exception.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        int rowCount = -1;
        try {
            switch (uriType) {
                case USER_TABLE_ID:
                    selection = buildSelection(selection, uri);
                case USER_TABLE:
                    rowCount = sqLiteDatabase.update("talkDetailTable", values, selection, selectionArgs);
                    break;
                case CHAT_TABL_ID:
                    selection = buildSelection(selection, uri);
                case CHAT_TABLE:
                    rowCount = sqLiteDatabase.update("msgsTable", values, selection, selectionArgs);
                    return rowCount;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount;
    }

    /**
     * Returns an open cursor the caller must close, or null on an exception; the writable handle
     * is used, so the first query may also create or upgrade the database.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        try {
            switch (uriType) {
                case USER_TABLE_ID:
                    // Falls through to the table case with the selection narrowed to the row id.
                    selection = buildSelection(selection, uri);
                case USER_TABLE:
                    queryBuilder.setTables("talkDetailTable");
                    cursor = queryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null,
                            sortOrder);
                    break;
                case CHAT_TABL_ID:
                    selection = buildSelection(selection, uri);
                case CHAT_TABLE:
                    queryBuilder.setTables("msgsTable");
                    cursor = queryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null,
                            sortOrder);
                    return cursor;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Joins the caller's selection and the Uri's id with AND: selection "userId = ?" and
     * ".../msgsTable/7" give "userId = ? AND _id = 7". When the id cannot be parsed or is not
     * positive, the selection is returned as given; an empty selection with no id yields "", which
     * matches every row.
     */
    private String buildSelection(String selection, Uri uri) {
        boolean append = false;
        StringBuilder where = new StringBuilder();
        if (!TextUtils.isEmpty(selection)) {
            where.append(selection);
            append = true;
        }
        Long id = null;
        try {
            // Parse failures are swallowed so a Uri without a usable id just adds no id condition.
            id = ContentUris.parseId(uri);
        } catch (UnsupportedOperationException e) {
        } catch (NumberFormatException e) {
        }
        if (id != null && id > 0) {
            if (append) {
                where.append(" AND ");
            }
            where.append("_id");
            where.append(" = ");
            where.append(id);
        }
        return where.toString();
    }

    @Override
    protected void finalize() throws Throwable {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        super.finalize();
    }

    /**
     * Non-static inner class, so each helper holds a reference to the provider that created it.
     */
    class DatabaseHelper extends SQLiteOpenHelper {


        protected DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; a corruption exception is printed
            // and swallowed, which can leave the tables missing.
            try {
                IMUserListTable.createTable(db, "talkDetailTable");
                IMChatTable.createTable(db, "msgsTable");
            } catch (SQLiteDatabaseCorruptException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table class migrates its own table from oldVersion to newVersion, talk list
            // first, then messages.
            if (oldVersion != DATABASE_VERSION) {
                IMUserListTable.upgradeDB(db, oldVersion, newVersion);
                IMChatTable.upgradeDB(db, oldVersion, newVersion);
            }
        }
    }

}
