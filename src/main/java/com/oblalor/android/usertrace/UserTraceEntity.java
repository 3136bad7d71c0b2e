/*
 * Holds one trace row and its routing: the report-status codes, the column names, the target table
 * and upload URL, and the values read from or written to a row.
 */
package com.oblalor.android.usertrace;

public class UserTraceEntity {

    public static final int UN_REPORT = 0;
    public static final int REPORTING = 1;
    public static final int REPORTED = 2;

    public static final String _ID = "_id";
    public static final String COLUMN_USRETRACE = "userTrace";
    public static final String COLUMN_ADD_TIME = "addTime";
    public static final String COLUMN_REPORT = "report";

    public String table = "";
    public String url = "";

    public long id;
    public String userTrace;
    public long addTime;
    public int reportStatus;
}
