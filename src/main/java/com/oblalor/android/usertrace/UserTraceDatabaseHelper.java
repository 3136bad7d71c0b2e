/*
 * Keeps user trace records in two SQLite tables of the same shape and uploads them in batches.
 * Each row has a report status that goes from UN_REPORT to REPORTING while a batch is built, then
 * to REPORTED on an HTTP 200 or back to UN_REPORT otherwise; detele later removes REPORTED rows.
 * The constructor opens one writable database held in a field that add, getCursor, report and
 * detele all use, and each of them does nothing when it is null. An entity's table field picks the
 * table and its url field picks the upload target. Only report is synchronized.
 */
package com.oblalor.android.usertrace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserTraceDatabaseHelper extends SQLiteOpenHelper {

    //定义数据库的文件名，数据库版本号
    private static final String DATABASE_NAME = "userTrace.db";
    /**
     * Raising this number makes onUpgrade drop and recreate both tables, discarding stored traces.
     */
    private static final int DATABASE_VERSION = 2;

    protected UserTraceDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        synchronized (this) {
            if (database != null && database.isOpen()) {
                database.close();
            }

            // Opening here runs onCreate on first use or onUpgrade when the stored version is
            // lower; the handle lives as long as the helper and is released by close() in
            // finalize.
            database = getWritableDatabase();
        }
    }

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables get the same schema, so one helper and one entity type serve both kinds of
        // trace.
        createTable(db, TABLE_NAME);
        createTable(db, ACTION_TABLE_NAME);
    }

    /**
     * Example for "userTraces": CREATE TABLE IF NOT EXISTS userTraces (_id INTEGER PRIMARY KEY,
     * userTrace TEXT NOT NULL, addTime TEXT NOT NULL, report INTEGER NOT NULL DEFAULT 0 ); the
     * INTEGER PRIMARY KEY column is the row id that insert returns.
     */
    public void createTable(SQLiteDatabase db, String tableName) {
        StringBuilder builer = new StringBuilder();
        builer.append(CREATE_TABLE);
        builer.append(MARK_BLANK).append(tableName).append(MARK_L_BRACKETS);

        builer.append(UserTraceEntity._ID);
        builer.append(MARK_BLANK).append(TYPE_INTEGER);
        builer.append(MARK_BLANK).append(PRIMARY_KEY);
        builer.append(MARK_COMMA);

        builer.append(UserTraceEntity.COLUMN_USRETRACE);
        builer.append(MARK_BLANK).append(TYPE_TEXT);
        builer.append(MARK_BLANK).append(NOT_NULL);
        builer.append(MARK_COMMA);

        builer.append(UserTraceEntity.COLUMN_ADD_TIME);
        builer.append(MARK_BLANK).append(TYPE_TEXT);
        builer.append(MARK_BLANK).append(NOT_NULL);
        builer.append(MARK_COMMA);

        builer.append(UserTraceEntity.COLUMN_REPORT);
        builer.append(MARK_BLANK).append(TYPE_INTEGER);
        builer.append(MARK_BLANK).append(NOT_NULL);
        builer.append(MARK_BLANK).append(DEFAULT);
        builer.append(MARK_BLANK).append(0);

        builer.append(MARK_R_BRACKETS);
        // IF NOT EXISTS makes a repeat call harmless, and a failed statement is swallowed, leaving
        // that table absent without any signal.
        try {
            db.execSQL(builer.toString());
        } catch (SQLException e) {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //强制升级 旧版本的记录丢弃
        if (oldVersion != DATABASE_VERSION) {
            // Tables are dropped before onCreate so that they come back empty with the current
            // schema.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + ACTION_TABLE_NAME);
            onCreate(db);
        }
    }

    private SQLiteDatabase database;

    /**
     * Inserts into the entity's table with status UN_REPORT; SQLiteDatabase.insert returns -1 on
     * failure, so the listener fires only for a stored row.
     */
    public void add(UserTraceEntity trace, UserTraceListener listener) {
        if (trace != null) {
            ContentValues values = new ContentValues();
            values.put(UserTraceEntity.COLUMN_USRETRACE, trace.userTrace);
            values.put(UserTraceEntity.COLUMN_ADD_TIME, trace.addTime);
            values.put(UserTraceEntity.COLUMN_REPORT, UserTraceEntity.UN_REPORT);

            if (database != null) {
                long id = database.insert(trace.table, null, values);
                if (id > 0) {
                    if (listener != null) {
                        listener.onAddComplete(trace);
                    }
                }
            }
        }
    }

    /**
     * 获取指定类型的总数
     */
    public int getTotalCount(UserTraceEntity trace, int status) {
        // Counts by running the full query and reading the cursor size; the result is 0 when the
        // entity is null or the database is not open.
        int count = 0;

        Cursor cursor = getCursor(trace, status);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * 获取指定cursor
     */
    public Cursor getCursor(UserTraceEntity trace, int status) {
        // Returns null for a null entity or a closed database; otherwise the caller owns the
        // cursor and must close it.
        Cursor cursor = null;

        if (trace != null) {
            StringBuilder selection = new StringBuilder();
            selection.append(UserTraceEntity.COLUMN_REPORT);
            // The status is inlined as a number, e.g. UN_REPORT gives "report = 0", and rows come
            // oldest first by addTime.
            selection.append(MARK_EQUAL).append(status);

            String orderBy = UserTraceEntity.COLUMN_ADD_TIME + MARK_BLANK + ORDER_ASC;

            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(trace.table);
            if (database != null) {
                // A null projection selects every column.
                cursor = qb.query(database, null, selection.toString(), null, null, null, orderBy);
            }
        }

        return cursor;
    }

    /**
     * 上报用户数据
     */
    public synchronized void report(UserTraceEntity trace, UserTraceListener listener) {
        // Uploads only when unreported rows reach the per-entity maximum: with a maximum of 20, 19
        // rows do nothing and 25 rows send the oldest 20.
        if (trace != null) {
            int traceCount = getTotalCount(trace, UserTraceEntity.UN_REPORT);
            int maxCount = UserTracer.getInstance(GJApplication.getContext()).getMaxRecordCount(trace);
            if (traceCount >= maxCount) {//超过指定条目才进行上报操作
                ArrayList<UserTraceEntity> list = getUserTraces(trace, UserTraceEntity.UN_REPORT, maxCount);
                if (list == null || list.size() == 0) {
                    return;
                }

                ContentValues value = new ContentValues();
                // One ContentValues object is reused for every REPORTING update in the loop below.
                value.put(UserTraceEntity.COLUMN_REPORT, UserTraceEntity.REPORTING);

                //拼接POST的log
                StringBuilder sb = new StringBuilder();
                String uid = null;
                UserTraceEntity item = null;
                StringBuilder selection = null;
                // Rows with an empty trace are not sent and are set to REPORTED at once; the later
                // loops still set them to REPORTED or UN_REPORT.
                for (int i = 0; i < list.size(); i++) {
                    item = list.get(i);
                    if (item != null) {
                        if (!TextUtils.isEmpty(item.userTrace)) {
                            sb.append(item.userTrace);
                            // The separator goes between entries by list position, so it is
                            // skipped after the last fetched item.
                            if (i < list.size() - 1) {
                                sb.append(UserTracer.MARK_LOG_SEPARATOR);
                            }

                            selection = new StringBuilder();
                            selection.append(UserTraceEntity._ID);
                            selection.append(MARK_EQUAL).append(item.id);
                            //将这条数据修改为reporting
                            if (database != null) {
                                database.update(trace.table, value, selection.toString(), null);
                            }
                        } else if (database != null) {
                            ContentValues done = new ContentValues();
                            done.put(UserTraceEntity.COLUMN_REPORT, UserTraceEntity.REPORTED);
                            database.update(trace.table, done, UserTraceEntity._ID + MARK_EQUAL + item.id, null);
                        }
                    }
                }


                // When every fetched row had an empty trace, the log is empty and no request is
                // made.
                String log = sb.toString();
                if (!TextUtils.isEmpty(log)) {
                    List<NameValuePair> params = new ArrayList<>();
                    uid = GJDataHelper.getUUID(GJApplication.getContext());
                    String customId = GJApplication.CUSTOMER_ID;
                    String logKey = UserTracer.PARAM_LOG;
                    // The action URL uses its own form key for the log, and every other URL uses
                    // PARAM_LOG.
                    if (trace.url.equals(UserTracer.ACTION_HTTP_URL)) {
                        logKey = UserTracer.ACTION_PARAM_LOG;
                    }

                    params.add(new BasicNameValuePair(UserTracer.PARAM_UID, uid));
                    params.add(new BasicNameValuePair(UserTracer.PARAM_CUSTOM_ID, customId));
                    params.add(new BasicNameValuePair(UserTracer.PARAM_AGENCY_ID, GJApplication.AGENCY_ID));
                    params.add(new BasicNameValuePair(UserTracer.PARAM_VERSION_ID, GJApplication.VERSION_NAME));
                    params.add(new BasicNameValuePair(logKey, log));

                    // The network call runs while this helper's monitor is held, so a second
                    // report call waits for the whole connect and response.
                    int result = HttpRequest.httpRequest(GJApplication.getContext(), trace.url, params);
                    // Only exactly 200 counts as success; the -1 from a swallowed exception and
                    // every other status take the failure branch.
                    if (result == 200) {//上报成功 修改现在数据库中的状态为上报完毕
                        // Every fetched row is marked, including empty-trace rows that were
                        // already REPORTED.
                        for (int i = 0; i < list.size(); i++) {
                            item = list.get(i);
                            ContentValues temp = new ContentValues();
                            temp.put(UserTraceEntity.COLUMN_REPORT, UserTraceEntity.REPORTED);
                            selection = new StringBuilder();
                            selection.append(UserTraceEntity._ID);
                            selection.append(MARK_EQUAL).append(item.id);
                            if (database != null) {
                                database.update(trace.table, temp, selection.toString(), null);
                            }
                        }

                        if (listener != null) {
                            listener.onReportComplete(trace);
                        }
                    } else {//上报失败 修改现在数据库中的状态为未上报
                        // Rows, including empty-trace ones, return to UN_REPORT so that a later
                        // report call fetches them again.
                        for (int i = 0; i < list.size(); i++) {
                            item = list.get(i);
                            ContentValues temp = new ContentValues();
                            temp.put(UserTraceEntity.COLUMN_REPORT, UserTraceEntity.UN_REPORT);
                            selection = new StringBuilder();
                            selection.append(UserTraceEntity._ID);
                            selection.append(MARK_EQUAL).append(item.id);
                            if (database != null) {
                                database.update(trace.table, temp, selection.toString(), null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取特定条目
     */
    protected ArrayList<UserTraceEntity> getUserTraces(UserTraceEntity trace, int status, int maxCount) {
        // Returns null when no rows match; otherwise up to maxCount entities in cursor order, with
        // addTime left unread and table and url left at their defaults.
        ArrayList<UserTraceEntity> list = null;
        if (trace != null) {
            Cursor cursor = getCursor(trace, status);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    list = new ArrayList<>(maxCount);
                    int count_id = cursor.getColumnIndex(UserTraceEntity._ID);
                    int column_userTrace = cursor.getColumnIndex(UserTraceEntity.COLUMN_USRETRACE);
                    int column_report = cursor.getColumnIndex(UserTraceEntity.COLUMN_REPORT);
                    int fetched = 0;

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        UserTraceEntity item = new UserTraceEntity();
                        item.id = cursor.getLong(count_id);
                        item.userTrace = cursor.getString(column_userTrace);
                        item.reportStatus = cursor.getInt(column_report);
                        list.add(item);

                        fetched++;
                        // The limit is checked after each row is added, so maxCount 3 over 5 rows
                        // yields rows 1 to 3.
                        if (fetched >= maxCount) {
                            break;
                        }

                        cursor.moveToNext();
                    }
                }

                // The cursor is closed whenever it was opened, including when it held no rows.
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 删除已上报的数据
     */
    public void detele(UserTraceEntity trace) {
        // Deletes every REPORTED row in the entity's table; trace must be non-null whenever the
        // database is open, because its table is read there.
        StringBuilder selection = new StringBuilder();
        selection.append(UserTraceEntity.COLUMN_REPORT);
        selection.append(MARK_EQUAL).append(UserTraceEntity.REPORTED);
        if (database != null) {
            database.delete(trace.table, selection.toString(), null);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the database opened in the constructor, whenever the collector gets to this
        // object.
        close();
        super.finalize();
    }

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS";
    public static final String DEFAULT = "DEFAULT";

    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_INTEGER = "INTEGER";
    public static final String TYPE_LONG = "LONG";
    public static final String TYPE_DATE = "DATE";

    public static final String TYPE_BLOB = "BLOB";

    public static final String PRIMARY_KEY = "PRIMARY KEY";
    public static final String NOT_NULL = "NOT NULL";

    public static final String TABLE_NAME = "userTraces";
    public static final String ACTION_TABLE_NAME = "actionUserTraces";

    public static final String ORDER_BY = "ORDER BY";
    public static final String ORDER_ASC = "ASC";
    public static final String ORDER_DESC = "DESC";

    public static final String AND = " AND ";
    public static final String MARK_L_BRACKETS = " (";
    /**
     * The closing bracket carries the statement's semicolon.
     */
    public static final String MARK_R_BRACKETS = " );";

    public static final String MARK_SINGLE_QUOTE = "'";
    public static final String MARK_COMMA = ", ";
    public static final String MARK_BLANK = " ";
    /**
     * Padded with spaces, so a selection reads like "report = 2".
     */
    public static final String MARK_EQUAL = " = ";
}
