/*
 * Extends DevConfig with the directory and file prefix used for cached categories.
 */
package com.oblalor.android.cache;

import com.oblalor.android.DevConfig;

public class SLDevConfig extends DevConfig {
    public static final String DIR_SL_CATEGORIES_NAME = "sl_categories";
}
