package com.oblalor.android.album;

import com.oblalor.android.lib.util.StringUtil;

/**
 * The same text always gives the same result as StringUtil.MD5.
 */
public class MD5 {

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String Md5(String str) {
        return StringUtil.MD5(str);
    }
}
