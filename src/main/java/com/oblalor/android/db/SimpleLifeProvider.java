/*
 * Exposes the single call-log table through a content provider, turning content URIs into SQLite
 * calls on the shared MyHelper database. The matcher knows two URIs: the table URI, which
 * addresses all rows, and the table URI followed by a numeric id, which addresses one row. query,
 * update and delete accept both forms, while insert accepts only the table URI. Each query
 * registers its request URI for change notification, and insert, update and delete notify the
 * resolver so that those cursors can requery.
 */
package com.oblalor.android.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * this content provider is a wrapper of MyHelper
 * */
public class SimpleLifeProvider extends ContentProvider {
	private static final String TAG = "SimpleLifeProvider";
	MyHelper dbHelper;
	/**
	 * With NO_MATCH as the root code, any URI outside the two patterns matches -1, and every
	 * switch below rejects that with IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(SimpleLifeTable.AUTHORITY,
				SimpleLifeTable.DialLogTbl.TBNAME, SimpleLifeTable.DialLogTbl.ITEM);
		uriMatcher.addURI(SimpleLifeTable.AUTHORITY,
				SimpleLifeTable.DialLogTbl.TBNAME + "/#",
				SimpleLifeTable.DialLogTbl.ITEM_ID);
	}

	@Override
	public boolean onCreate() {
		// Returning true marks the provider as loaded. The database file is not opened until the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = MyHelper.getMyHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		// The all-rows URI maps to the directory MIME type and the id URI maps to the single-item
		// type.
		switch (uriMatcher.match(uri)) {
		case SimpleLifeTable.DialLogTbl.ITEM:
			type = SimpleLifeTable.DialLogTbl.DIR_TYPE;
			break;
		case SimpleLifeTable.DialLogTbl.ITEM_ID:
			type = SimpleLifeTable.DialLogTbl.ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknow uri:" + uri);
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
		String sortBy = sortOrder;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (uriMatcher.match(uri)) {
		case SimpleLifeTable.DialLogTbl.ITEM:
			c = db.query(SimpleLifeTable.DialLogTbl.TBNAME, projection,
					selection, selectionArgs, null, null, sortBy);
			break;
		case SimpleLifeTable.DialLogTbl.ITEM_ID:
			String idStr = uri.getPathSegments().get(1);
			String where = SimpleLifeTable.DialLogTbl._ID + "=" + idStr
					+ (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : "");
			c = db.query(SimpleLifeTable.DialLogTbl.TBNAME, projection, where,
					selectionArgs, null, null, sortBy);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri insertUri;
		long insertId;
		switch (uriMatcher.match(uri)) {
		case SimpleLifeTable.DialLogTbl.ITEM:
			// _ID is passed as the null-column hack. SQLiteDatabase.insert returns -1 on failure,
			// and that result ends in SQLException below.
			insertId = db.insert(SimpleLifeTable.DialLogTbl.TBNAME, SimpleLifeTable.DialLogTbl._ID,
					values);
			if (insertId > 0) {
				insertUri = ContentUris.withAppendedId(
						SimpleLifeTable.DialLogTbl.CONTENT_URI, insertId);
				// Observers are told the new row's URI, not the table URI.
				getContext().getContentResolver().notifyChange(insertUri, null);
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int affected;
		switch (uriMatcher.match(uri)) {
		case SimpleLifeTable.DialLogTbl.ITEM:
			affected = db.delete(SimpleLifeTable.DialLogTbl.TBNAME, selection,
					selectionArgs);
			break;
		case SimpleLifeTable.DialLogTbl.ITEM_ID:
			// The id extraction and selection merge work the same way as in query.
			String idStr = uri.getPathSegments().get(1);
			String where = SimpleLifeTable.DialLogTbl._ID + "=" + idStr
					+ (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : "");
			affected = db.delete(SimpleLifeTable.DialLogTbl.TBNAME, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown uri" + uri);
		}
		// The notification is sent even when no row was affected.
		getContext().getContentResolver().notifyChange(uri, null);
		return affected;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int affected;
		switch (uriMatcher.match(uri)) {
		case SimpleLifeTable.DialLogTbl.ITEM:
			affected = db.update(SimpleLifeTable.DialLogTbl.TBNAME, values, selection,
					selectionArgs);
			break;
		case SimpleLifeTable.DialLogTbl.ITEM_ID:
			String idStr = uri.getPathSegments().get(1);
			String where = SimpleLifeTable.DialLogTbl._ID + "=" + idStr
					+ (!TextUtils.isEmpty(selection) ? " and (" + selection + ')' : "");
			affected = db
					.update(SimpleLifeTable.DialLogTbl.TBNAME, values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return affected;
	}

	/**
	 * Closes the database held by the shared MyHelper, which every other holder of getMyHelper
	 * also uses.
	 */
	public void closeDB() {
		dbHelper.close();
	}
}
