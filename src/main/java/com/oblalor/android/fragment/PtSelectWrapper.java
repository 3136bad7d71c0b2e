/*
 * Immutable holder of the title, tips, category-tip flag and adapter that PtSelectFragment reads
 * from its bag.
 */
package com.oblalor.android.fragment;

import com.oblalor.android.adapter.PtSelectItemAdapter;

class PtSelectWrapper {
	public final String title;
	public final String tips;
	public final boolean showCateTips;
	public final PtSelectItemAdapter adapter;
	
	public PtSelectWrapper(String title, String tips, boolean showCateTips, PtSelectItemAdapter adapter) {
		super();
		this.adapter = adapter;
		this.showCateTips = showCateTips;
		this.tips = tips;
		this.title = title;
	}
}
