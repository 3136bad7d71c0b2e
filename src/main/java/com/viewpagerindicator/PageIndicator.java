package com.viewpagerindicator;

import android.support.v4.view.LazyViewPager;

/**
 * A view that shows which page of a LazyViewPager is current. It listens to the pager itself, so
 * callers register their own page listener on the indicator, which forwards every callback.
 */
public interface PageIndicator extends LazyViewPager.OnPageChangeListener {

	/**
	 * Binds the indicator to the pager, whose adapter must already be set.
	 */
	void setViewPager(LazyViewPager view);

	/**
	 * Moves the bound pager to the item and marks it in the indicator.
	 */
	void setCurrentItem(int item);

	/**
	 * Register page listeners here, not on the pager: the indicator takes the pager's listener
	 * slot and passes each callback on.
	 */
	void setOnPageChangeListener(LazyViewPager.OnPageChangeListener listener);

	/**
	 * Rebuilds the indicator from the pager's adapter.
	 */
	void notifyDataSetChanged();
}
