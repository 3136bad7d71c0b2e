package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * A horizontal LinearLayout that draws dividers between its children. Only the divider settings
 * (android:divider, android:showDividers, android:dividerPadding) are read from the style that
 * the theme attribute names, so the row does not take the style's background or padding, which
 * are meant for the tabs inside it.
 */
public class IcsLinearLayout extends LinearLayout {

	// Sorted by attribute id, as obtainStyledAttributes requires.
	private static final int[] DIVIDER_ATTRS = new int[] {
			android.R.attr.divider,
			android.R.attr.showDividers,
			android.R.attr.dividerPadding
	};

	public IcsLinearLayout(Context context, int themeAttr) {
		super(context);
		// No AttributeSet is passed, so values come only from the style the theme attribute names.
		final TypedArray a = context.obtainStyledAttributes(null, DIVIDER_ATTRS, themeAttr, 0);
		setDividerDrawable(a.getDrawable(0));
		// A style that leaves these unset gives no divider, no dividers shown and no padding.
		setShowDividers(a.getInt(1, SHOW_DIVIDER_NONE));
		setDividerPadding(a.getDimensionPixelSize(2, 0));
		// recycle hands the TypedArray back for reuse, so it must not be read after this.
		a.recycle();
	}
}
