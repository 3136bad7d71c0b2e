/*
 * Holds the external-storage root path and turns relative media paths into absolute URLs on the
 * test or production image host, chosen by GJApplication.IS_TEST.
 */
package com.oblalor.lib;

import android.os.Environment;

import com.oblalor.android.GJApplication;

/**
 * file tools.
 */
public class FileUtil {

    /**
     * Evaluated once when the class loads, and always ends with "/".
     */
    public static String sdcard = Environment.getExternalStorageDirectory() + "/";

    public static final String GARIELD_POSTIMAGE_PIC_DIR = "garield_postimage";

    public static String compositeHttpForMediaUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) { // 图片不是绝对路径
            if (GJApplication.IS_TEST) {
                url = "http://image-test.media.example/" + url;
            } else {
                url = "http://image.media.example/" + url;
            }
        }
        return url;
    }
}
