/*
 * Defines the provider authority, the database file name and its version. The nested DialLogTbl
 * holds the call-log table's column names, creation SQL, content URI, MIME types and URI match
 * codes, which MyHelper and SimpleLifeProvider read.
 */
package com.oblalor.android.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * this class was our database scheme
 * describes all information in our db
 * */
 public class SimpleLifeTable {
	public static final String AUTHORITY = "com.oblalor.android.sl";
	/**
	 * MyHelper.onUpgrade throws on any version change, so raising this value makes opening an
	 * existing database fail.
	 */
	public static final int VERSION = 1;
	public static final String DB_NAME = "sl_dialer.db";
	
	public static class DialLogTbl implements BaseColumns{
		public static final String TBNAME = "calllog";
		public static final String USERNAME = "username";
		public static final String USERID= "userid";
		public static final String CREATE_AT = "create_at";
		public static final String RECEIVER = "receiver";
		public static final String PRICE_LABEL = "price_label";
		public static final String EVALUATION ="evaluation";
		public static final String LABEL = "label";
		public static final String REQUIRED_AT = "required_at";
		public static final String MOBILE = "mobile";
		/**
		 * The caller and data columns are created without constants. receiver is the only not-null
		 * text column, so a provider insert that lacks it ends in SQLException.
		 */
		public static final String CREATE_TABLE = "create table " + TBNAME
				+ " (" + _ID + " integer primary key autoincrement, "
				+ USERNAME + " text  ,"
				+ USERID + " text  ,"
				+ "caller text  ,"
				+ RECEIVER + " text not null ,"
				+ LABEL + " text  ,"
				+ PRICE_LABEL + " text,"
				+ EVALUATION + " integer, "
				+ MOBILE + " text ,"
				+ CREATE_AT + " integer ,"
				+ REQUIRED_AT + " integer ,"
				+ "data text" + " );";
		
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TBNAME);
		// Mime types
		public static final String DIR_TYPE = "vnd.android.cursor.dir/" + TBNAME;
		public static final String ITEM_TYPE = "vnd.android.cursor.item/"
				+ TBNAME;
		// UriMatcher used to get the type of uri
		public static final int ITEM = 1;
		/**
		 * These two codes are what SimpleLifeProvider's UriMatcher returns for the table URI and
		 * the table URI followed by an id.
		 */
		public static final int ITEM_ID = 2;
		}
	}
