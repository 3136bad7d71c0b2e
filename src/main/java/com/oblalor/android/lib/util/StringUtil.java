package com.oblalor.android.lib.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * A size part already in an image file name, e.g. "_100-80" in "a_100-80.jpg".
     */
    private static final Pattern IMAGE_SIZE_PATTERN = Pattern.compile("_\\d+-\\d+$");

    private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * Returns defaultValue for null or text that is not a decimal int.
     */
    public static int parseInt(String str, int defaultValue) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so null gives the
            // default. So do surrounding spaces, a "+" on very old platforms, and values past the
            // int range.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The URL of the same image at the given size: "_width-height" goes at the end of the file
     * name, before its extension, replacing a size that is already there. For example
     * "http://host/p/a.jpg" at 480x800 gives "http://host/p/a_480-800.jpg", and
     * "http://host/p/a_100-80.jpg" gives the same.
     */
    public static String getNewImageUrl(String url, int width, int height) {
        int nameStart = url.lastIndexOf('/') + 1;
        int dot = url.lastIndexOf('.');
        int end = dot > nameStart ? dot : url.length();
        String base = url.substring(0, end);
        // Only the file name is matched, so a size-like part in a folder name stays.
        Matcher matcher = IMAGE_SIZE_PATTERN.matcher(base.substring(nameStart));
        if (matcher.find()) {
            // For ".../p/a_100-80", start() is 1 within "a_100-80", so base becomes ".../p/a".
            base = base.substring(0, nameStart + matcher.start());
        }
        return base + "_" + width + "-" + height + url.substring(end);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String MD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The masks drop the sign extension of negative bytes, e.g. byte -1 gives "ff".
                // forDigit gives lower-case letters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so neither exception is expected.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces each \\uXXXX escape with its character, e.g. "\\u4f60" becomes the character
     * U+4F60; other text is kept. Null stays null.
     */
    public static String ascii2Native(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = UNICODE_ESCAPE_PATTERN.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Four hex digits always fit in one char. A character beyond U+FFFF arrives as two
            // escapes, and their two surrogates rejoin in the output.
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement keeps a decoded "$" or backslash from being read as a group
            // reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
