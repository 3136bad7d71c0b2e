package com.oblalor.android.utils;

import com.oblalor.android.lib.util.DLog;

/**
 * Debug output of request results and cached data.
 */
public class TestData {
    public static final String TAG = "TestData";

    public static void printResult(String result) {
        // Written at debug level under the tag TestData.
        DLog.d(TAG, result);
    }
}
