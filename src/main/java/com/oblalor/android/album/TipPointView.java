/*
 * Draws a row of dot indicators. setCount rebuilds one ImageView per item and highlights the pos
 * dot, and hides the row when there is at most one item; setArea then moves the highlight by
 * swapping drawables on the existing children.
 */
package com.oblalor.android.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblalor.android.jiehuo.R;

public class TipPointView extends LinearLayout{

	/**
	 * Kept so that setCount can create dot views.
	 */
	private Context mContext; 
	
	public TipPointView(Context context) {
		this (context, null);
		mContext = context;
	}
	public TipPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Casts every child to ImageView; an index outside the child range leaves every dot in the
	 * normal state.
	 */
	public void setArea(int index) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (index != i) {
				((ImageView) getChildAt(i)).setImageResource(R.drawable.ic_point_normal);
			} else {
				((ImageView) getChildAt(i)).setImageResource(R.drawable.ic_point_pressed);
			}
		}
	}
	
	public void setCount (int count, int pos) {
		removeAllViews();
		// A count of 0 or 1 leaves no children and hides the row.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				ImageView view = new ImageView(mContext);
				view.setPadding(5, 0, 0, 0);
				LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);
				if(i==pos) {
					view.setImageResource(R.drawable.ic_point_pressed);
				} else {
					view.setImageResource(R.drawable.ic_point_normal);
				}
				addView(view);
			}
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

}
