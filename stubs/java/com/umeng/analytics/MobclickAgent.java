// Stand-in for the UMeng analytics SDK (com.umeng.analytics), which cannot be had here.
// MobclickAgent: a plain stand-in that reports nothing anywhere; each call is written to the
// Android log under the tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Asks for crash reports of the app; here crashes are left to the system log. */
    public static void onError(Context context) {
        Log.d(TAG, "onError: " + context.getClass().getName());
    }

    /** A screen comes to the front. */
    public static void onResume(Context context) {
        Log.d(TAG, "onResume: " + context.getClass().getName());
    }

    /** A screen leaves the front. */
    public static void onPause(Context context) {
        Log.d(TAG, "onPause: " + context.getClass().getName());
    }

    /** Asks for the online parameters; no analytics service exists here to give any. */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig: " + context.getClass().getName());
    }

    /** Counts one event of the given id. */
    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent: " + eventId);
    }
}
