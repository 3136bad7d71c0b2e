/*
 * Declares list-view operations (adapter, selection, visible range, header and footer views, touch
 * events) under W-suffixed names, so different adapter views can be driven through one type.
 */
package com.oblalor.android.lib.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

public interface AdapterViewWrapper {
	<T extends Adapter> T getAdapterW();

	<T extends Adapter> void setAdapterW(T adapter);

	void setSelectionW(int position);

	int getFirstVisiblePositionW();

	int getLastVisiblePositionW();

	int getHeaderViewsCountW();

	int getBottomW();

	void addHeaderViewW(View v);

	void addFooterViewW(View v);

	boolean removeHeaderViewW(View v);

	boolean removeFooterViewW(View v);

	boolean onTouchEventW(MotionEvent ev);
}
