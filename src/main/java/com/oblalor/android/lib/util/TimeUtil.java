package com.oblalor.android.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimeStamp() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Formats milliseconds since the epoch in local time, e.g. pattern "yyyy-MM".
     */
    public static String formatTime(Long millis, String pattern) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. millis
        // is unboxed, so it must not be null.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
