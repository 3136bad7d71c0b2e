package com.oblalor.android.lib.util;

import android.util.Log;

/**
 * Wraps android.util.Log. Nothing is logged while isLog is false.
 */
public class DLog {

    /**
     * Set for debuggable builds; callers use it to fail loudly on programming errors.
     */
    public static boolean debuggable = false;

    /**
     * Whether logging is on; callers also check it before building costly log text.
     */
    public static boolean isLog = true;

    public static void d(String tag, String msg) {
        if (isLog) {
            // String.valueOf passes a null message on as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (isLog) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (isLog) {
            // The throwable's toString becomes the message, and its stack trace is logged with it.
            Log.e(tag, String.valueOf(tr), tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLog) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
