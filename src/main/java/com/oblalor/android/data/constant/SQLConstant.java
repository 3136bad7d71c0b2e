/*
 * Pieces of SQL text joined by string concatenation to build statements. Most keywords carry no
 * spaces, so MARK_BLANK goes between them; for example CREATE_TABLE + MARK_BLANK + "t" +
 * MARK_L_BRACKETS + "id" + MARK_BLANK + TYPE_INTEGER + MARK_R_BRACKETS gives "CREATE TABLE IF NOT
 * EXISTS t (id INTEGER );".
 */
package com.oblalor.android.data.constant;

/**
 * SQL语句里使用的常量定义
 * 
 *
 */
public interface SQLConstant {

	public static final String MARK_L_BRACKETS = " (";
	public static final String MARK_R_BRACKETS = " );";
	public static final String MARK_BLANK = " ";
	public static final String MARK_COMMA = ", ";
	public static final String MARK_EQUAL = " = ";
	public static final String MARK_SINGLE_QUOTE = "'";
	
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS";
	public static final String PRIMARY_KEY = "PRIMARY KEY";
	public static final String NOT_NULL = "NOT NULL";
	public static final String ORDER_BY = "ORDER BY";
	public static final String DEFAULT = "DEFAULT";
	/**
	 * AND is padded with a space on both sides, so it joins two conditions without extra blanks.
	 */
	public static final String AND = " AND ";
	public static final String ORDER_ASC = "ASC";
	public static final String ORDER_DESC = "DESC";

	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_DATE = "DATE";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_LONG = "LONG";
	public static final String TYPE_BLOB = "BLOB";

}
