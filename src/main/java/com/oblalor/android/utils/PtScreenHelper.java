package com.oblalor.android.utils;

import android.content.Context;

/**
 * A context and the size and density of its screen.
 */
public class PtScreenHelper {
    private Context mContext;

    public PtScreenHelper(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The scale factor, for example 1.5 for a 240 dpi screen.
     */
    public float getDisplayDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /** Screen width in pixels. */
    public int getScreenWidth() {
        // Width and height follow the current orientation.
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }
}
