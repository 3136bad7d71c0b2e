package com.viewpagerindicator;

/**
 * A pager adapter that also gives each page an icon for its tab.
 */
public interface IconPagerAdapter {

	/**
	 * Drawable resource id of the page's icon; 0 means no icon.
	 */
	int getIconResId(int index);

	/**
	 * Number of pages, expected to match the pager adapter's count.
	 */
	int getCount();
}
