/*
 * Computes a shared child width, a quarter of the app-reported screen width after 20dp and 8dp of
 * spacing, and adds or removes child views only when they are non-null.
 */
package com.oblalor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.oblalor.android.GJApplication;

public class GalleryLayout extends LinearLayout {

	public int itemWidth = 0;

	public GalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemWidth = GJApplication.getWidth();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dp8 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
		float dp20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
		// Example: a width of 1080 px at density 3 gives 20dp = 60 and 8dp = 24, so (1080 - 60 -
		// 24) / 4 = 249 px, with the cast dropping any fraction.
		itemWidth =(int) (( itemWidth - dp20 - dp8 ) / 4.f);
	}
	
	public void addView( View view ){
		if ( view != null ){
			super.addView(view);
		}
	}
	
	public void remove ( View view ){
		if ( view != null ){
			super.removeView(view);
		}
	}
	
}
