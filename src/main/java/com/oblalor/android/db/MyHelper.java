/*
 * Opens the SQLite database named by SimpleLifeTable and builds its call-log table when the file
 * is first created. getMyHelper hands out one shared instance, which SimpleLifeProvider uses for
 * all reads and writes.
 */
package com.oblalor.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalor.android.lib.util.DLog;

public class MyHelper extends SQLiteOpenHelper {
	private static final String TAG = "MyHelper";

	public static MyHelper myHelper;

	/**
	 * Creates the instance on the first call. Later calls return that same object and ignore their
	 * context argument.
	 */
	public static MyHelper getMyHelper(Context context) {
		if (myHelper == null)
			myHelper = new MyHelper(context);
		return myHelper;
	}

	MyHelper(Context context) {
		super(context, SimpleLifeTable.DB_NAME, null, SimpleLifeTable.VERSION);
		DLog.d(TAG, "MyHelper.databaseName:");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DLog.d(TAG, "MyHelper.onCreate:");
		createTables(db);
		createIndex(db);
		createTrigger(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DLog.d(TAG, "MyHelper onUpgrade.oldVersion:" + oldVersion
				+ " newVersion:" + newVersion);
		// onUpgrade only runs when the versions differ, so any version change throws instead of
		// migrating.
		if (oldVersion != newVersion) {
			throw new IllegalStateException("error upgrading the database to version " + newVersion);
		}
	}

	private void createTables(SQLiteDatabase db) {
		DLog.d(TAG, "createTables");
		db.execSQL(SimpleLifeTable.DialLogTbl.CREATE_TABLE);
	}

	private void createIndex(SQLiteDatabase db) {
		DLog.d(TAG, "createIndex");
	}

	private void createTrigger(SQLiteDatabase db) {
		DLog.d(TAG, "createTrigger");
		return;
	}

	/**
	 * Drops the table without recreating it. onCreate is not run again while the stored version
	 * stays the same.
	 */
	public void clearTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + SimpleLifeTable.DialLogTbl.TBNAME);
	}
	
	private void deleteDataBase(SQLiteDatabase db) throws SQLException {
		db.execSQL("DROP TABLE IF EXISTS " + SimpleLifeTable.DialLogTbl.TBNAME);
	}
}
