/*
 * Converts between dip and pixels using the application context's display density, rounding by
 * adding 0.5 before truncating; for example 10 dip at density 1.5 gives 15.
 */
package com.oblalor.android.lib.util;

import com.oblalor.android.GJApplication;

public class DisplayUtil {

	/**
	 * dip转换成px
	 */
	public static int dipToPixel(float dip) {
		return (int) (dip * GJApplication.getContext().getResources()
				.getDisplayMetrics().density + 0.5f);

	}

	public static int pixelToDip(float px) {
		return (int) (px
				/ GJApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);

	}
}
