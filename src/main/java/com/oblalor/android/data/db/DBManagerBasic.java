/*
 * Reads and updates city rows in a SQLite file copied from the app's assets. saveDB copies the
 * bundled file again when the stored version number differs, then reopens the shared handle from
 * DatabaseHelper that every query uses. The query methods map rows to Cityinfor objects and derive
 * provinceScriptIndex from the part of id before the first "-". getHotCity combines the city table
 * with hot_city by id and orders the result with sort. The query methods swallow exceptions, so a
 * failure shows up as an empty or partial result or null.
 */
package com.oblalor.android.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class DBManagerBasic {
	private static final int DB_VERSION = 9;

	private static final String KEY_ID = "id";

	public static final String TABLE_CITY = "city";
	public static final String TABLE_HOT_CITY = "hot_city";

	// Copies the bundled database again whenever DB_VERSION differs from the stored one
	public static void saveDB(Context context) {
		SharedPreferences dbInfo = context.getSharedPreferences("dbInfor", Context.MODE_PRIVATE);
		// -1 marks a first run, which differs from DB_VERSION, so the first call always copies.
		int version = dbInfo.getInt("DBVersion", -1);

		if (version != DB_VERSION) {
			try {
				InputStream in = context.getAssets().open(
						DatabaseHelper.DB_NAME);
				File dir = context.getDir(DatabaseHelper.DB_DIR_NAME,
						Context.MODE_PRIVATE);
				String strFileName = dir.getAbsolutePath() + File.separator
						+ DatabaseHelper.DB_NAME;
				StreamUtil.saveStreamToFile(in, strFileName);
				// The version is stored only after the copy returns without throwing, so a failed
				// copy is tried again on the next call.
				dbInfo.edit().putInt("DBVersion", DB_VERSION).commit();
			} catch (Exception e) {
			}
		}

		// Reopening replaces any handle that was opened on the file before it was overwritten.
		new DatabaseHelper().openOrCreateDatabase();
	}

	public static Vector<Cityinfor> getCity(ContentResolver provider,
			int provinceId) {
		Vector<Cityinfor> cities = new Vector<Cityinfor>();

		do {
			try {
				String[] projection = { "name", "id",
						"script_index", "display_order", "version" };
				String selection = null;

				if (provinceId != -1) {
					// provinceId -1 selects every city; otherwise ids starting with the number and
					// "-" match, so 3 matches "3-12" but not "31-2".
					selection = "id like '" + provinceId + "-%'";
				}

				SQLiteDatabase db = DatabaseHelper.getDatabase();
				Cursor cursor = db.query(TABLE_CITY, projection, selection,
						null, null, null, null);

				Cityinfor city = null;

				// The cursor starts before the first row: the first pass only advances it, and the
				// loop ends after the last row.
				while (!cursor.isAfterLast()) {
					if (cursor.isBeforeFirst()) {
						cursor.moveToNext();
						continue;
					}
					city = new Cityinfor();

					city.id = cursor.getString(1);
					city.cityName = cursor.getString(0);
					city.scriptIndex = cursor.getInt(2);
					// id needs a number before a "-". Otherwise parsing throws, and the catch
					// returns the cities read so far.
					city.provinceScriptIndex = Integer.parseInt(city.id
							.substring(0, city.id.indexOf("-")));
					city.displayOrder = cursor.getInt(3);
					city.verison = cursor.getString(4);

					cities.add(city);
					cursor.moveToNext();
				}
				cursor.close();
				break;
			} catch (Exception e) {
			}
		} while (false);
		return cities;
	}

	public static Vector<DistrictInfor> getCurrentCityDistrict(Context context) {
		Cityinfor city = GJDataHelper.getCurrentCityInfo(context);
		if (city.districtList == null) {
			// The district list is read from file only when the current city has none loaded yet.
			GJDataHelper.readCityInfoFromFile(context, city);
		}
		return city.districtList;
	}

	public static Vector<Cityinfor> getHotCity(ContentResolver provider) {
		Hashtable<String, Cityinfor> hot = getSampleHotCity(provider);
		Vector<Cityinfor> cities = new Vector<Cityinfor>();

		try {
			String[] projection = { "name", "id",
					"script_index", "display_order", "version" };
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			Cursor cursor = db.query(TABLE_CITY, projection, null, null, null,
					null, "display_order ASC");
			Cityinfor city = null;

			while (!cursor.isAfterLast()) {
				if (cursor.isBeforeFirst()) {
					cursor.moveToNext();
					continue;
				}

				city = new Cityinfor();

				city.id = cursor.getString(1);
				city.cityName = cursor.getString(0);
				city.scriptIndex = cursor.getInt(2);
				city.provinceScriptIndex = Integer.parseInt(city.id.substring(
						0, city.id.indexOf("-")));
				city.displayOrder = cursor.getInt(3);
				city.verison = cursor.getString(4);

				// Only cities listed in hot_city are kept, and they take hot_city's display_order
				// in place of their own.
				if (hot.containsKey("" + city.id)) {
					city.displayOrder = (hot.get("" + city.id)).displayOrder;
					cities.add(city);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}
		// sort also runs on a partial list when the query threw partway.
		return sort(cities);
	}

	public static Hashtable<String, Cityinfor> getSampleHotCity(
			ContentResolver provider) {
		// Keyed by the id text, so a duplicate id keeps the last row read.
		Hashtable<String, Cityinfor> cities = new Hashtable<String, Cityinfor>();
		try {
			String[] projection = { "name", "id",
					"display_order" };
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			Cursor cursor = db.query(TABLE_HOT_CITY, projection, null, null,
					null, null, "display_order ASC");

			Cityinfor city = null;

			while (!cursor.isAfterLast()) {
				if (cursor.isBeforeFirst()) {
					cursor.moveToNext();
					continue;
				}
				city = new Cityinfor();
				city.id = cursor.getString(1);
				city.cityName = cursor.getString(0);
				city.displayOrder = cursor.getInt(2);
				cities.put("" + city.id, city);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cities;
	}

	/**
	 * A null or empty cityId drops the filter, so the first row by display_order is returned. The
	 * result is null when there is no row or an error.
	 */
	public static Cityinfor getCityInforById(ContentResolver provider,
			String cityId) {
		Vector<Cityinfor> cities = new Vector<Cityinfor>();
		Cityinfor city = null;

		try {
			String[] projection = { "name", "id",
					"script_index", "display_order", "version" };
			String selection = null;
			String[] selectionArgs = null;
			if (cityId != null && cityId.length() > 0) {
				selection = KEY_ID + " = ?";
				selectionArgs = new String[] { cityId };
			}

			SQLiteDatabase db = DatabaseHelper.getDatabase();
			Cursor cursor = db.query(TABLE_CITY, projection, selection, selectionArgs,
					null, null, "display_order ASC");

			while (!cursor.isAfterLast()) {
				if (cursor.isBeforeFirst()) {
					cursor.moveToNext();
					continue;
				}
				city = new Cityinfor();

				city.id = cursor.getString(1);
				city.cityName = cursor.getString(0);
				city.scriptIndex = cursor.getInt(2);
				city.provinceScriptIndex = Integer.parseInt(city.id.substring(
						0, city.id.indexOf("-")));
				city.displayOrder = cursor.getInt(3);
				city.verison = cursor.getString(4);

				cities.add(city);
				cursor.moveToNext();
				// Stops after the first row.
				break;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return city;
	}

	public static Cityinfor getCityInfoByCityId(ContentResolver provider,
			String cityId) {
		Cityinfor city = null;

		try {
			String selection = null;
			String[] selectionArgs = null;

			if (cityId != null && cityId.length() > 0) {
				selection = "city_id = ?";
				selectionArgs = new String[] { cityId };
			}

			SQLiteDatabase db = DatabaseHelper.getDatabase();
			// All columns are read by position, so this assumes the table order is city_id, id,
			// name, script_index, version, display_order.
			Cursor cursor = db.query(TABLE_CITY, null, selection, selectionArgs, null,
					null, "display_order ASC");

			if (cursor.moveToNext()) {
				city = new Cityinfor();

				city.cityId = cursor.getString(0);
				city.id = cursor.getString(1);
				city.cityName = cursor.getString(2);
				city.scriptIndex = cursor.getInt(3);
				city.provinceScriptIndex = Integer.parseInt(city.id.substring(
						0, city.id.indexOf("-")));
				city.verison = cursor.getString(4);
				city.displayOrder = cursor.getInt(5);
			}
			cursor.close();
		} catch (Exception e) {
		}
		return city;
	}

	/**
	 * Stable insertion sort by displayOrder: each city goes before the first entry with a larger
	 * value. Orders 2a, 1, 2b become 1, 2a, 2b.
	 */
	private static Vector<Cityinfor> sort(Vector<Cityinfor> list) {
		Vector<Cityinfor> nqList = new Vector<Cityinfor>(0);
		Iterator<Cityinfor> iter = list.iterator();

		Cityinfor oldInfo = null;
		Cityinfor tmpInfo = null;
		Iterator<Cityinfor> newIter = null;

		int index = 0;
		while (iter.hasNext()) {
			oldInfo = iter.next();
			newIter = nqList.iterator();
			boolean isNeedInsert = false;

			index = 0;
			while (newIter.hasNext()) {
				tmpInfo = newIter.next();
				if (oldInfo.displayOrder < tmpInfo.displayOrder) {
					// The loop breaks right after this insert, so the iterator is not used once
					// the list has changed.
					nqList.add(index, oldInfo);
					isNeedInsert = true;
					break;
				}
				index++;
			}

			if (!isNeedInsert) {
				nqList.add(oldInfo);
			}
		}
		return nqList;
	}

	/**
	 * With a null or empty id no row is updated; a null info throws, and the throw is caught and
	 * logged.
	 */
	public static void updateCityInfor(ContentResolver provider, Cityinfor info) {
		try {
			String selection = null;
			String[] selectionArgs = null;

			if (info != null && info.id != null && info.id.length() > 0) {
				selection = KEY_ID + " = ?";
				selectionArgs = new String[] { info.id };
			}

			ContentValues values = new ContentValues();
			values.put("id", info.id);
			values.put("name", info.cityName);
			values.put("script_index", info.scriptIndex);
			values.put("display_order", info.displayOrder);
			values.put("version", info.verison);

			// Without a selection nothing is written, so an empty id never updates every row.
			if (selection != null) {
				SQLiteDatabase db = DatabaseHelper.getDatabase();
				db.update(TABLE_CITY, values, selection, selectionArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
