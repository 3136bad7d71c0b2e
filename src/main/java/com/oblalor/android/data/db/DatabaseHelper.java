/*
 * Holds one shared SQLiteDatabase opened directly on a file in the app's private "sql" directory.
 * The SQLiteOpenHelper create and upgrade hooks do nothing here. openOrCreateDatabase closes and
 * reopens that handle, and getDatabase opens it on first use.
 */
package com.oblalor.android.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalor.android.GJApplication;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "ganji.db";

	public static final String DB_DIR_NAME = "sql";

	/**
	 * Shared by every caller and guarded by the class lock.
	 */
	private static SQLiteDatabase database;

	public DatabaseHelper() {
		super(GJApplication.getContext(), DB_NAME, null, 2);
	}

	public void openOrCreateDatabase() {
		synchronized (DatabaseHelper.class) {
			// Closing first means callers holding the old handle must fetch the new one through
			// getDatabase.
			if (database != null) {
				database.close();
			}
			
			database = SQLiteDatabase.openOrCreateDatabase(GJApplication
					.getContext().getDir(DatabaseHelper.DB_DIR_NAME,
							Context.MODE_PRIVATE).getAbsolutePath()
					+ File.separator + DatabaseHelper.DB_NAME, null);
		}
	}

	/**
	 * Lazily opens the shared handle; synchronized on the class, the same lock
	 * openOrCreateDatabase takes.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			database = SQLiteDatabase.openOrCreateDatabase(GJApplication
					.getContext().getDir(DatabaseHelper.DB_DIR_NAME,
							Context.MODE_PRIVATE).getAbsolutePath()
					+ File.separator + DatabaseHelper.DB_NAME, null);
		}
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
