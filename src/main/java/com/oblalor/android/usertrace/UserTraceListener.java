/*
 * Callbacks from the database helper after a successful insert and a successful upload.
 */
package com.oblalor.android.usertrace;

public interface UserTraceListener {

    void onAddComplete(UserTraceEntity trace);

    void onReportComplete(UserTraceEntity trace);
}
