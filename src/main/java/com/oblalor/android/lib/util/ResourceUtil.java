package com.oblalor.android.lib.util;

public class ResourceUtil {

    /**
     * Kind of a saved resource; its name starts the names of temp files made for it.
     */
    public enum ResourceType {
        /**
         * The lower-case constant makes temp file names start with "image_".
         */
        image
    }
}
