package com.oblalor.android.model;

/**
 * Application-wide cache of the notice list: the number of unread notices.
 */
public class SLNoticeCacheBean {
	/**
	 * This stays 0 until setCount is called.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
