/*
 * Grid view that reports the full height of its content instead of a scrolling window, for placing
 * inside another scrolling container.
 */
package com.oblalor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class UnScrollGridView extends GridView {

    public UnScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnScrollGridView(Context context) {
        super(context);
    }

    public UnScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so that every row is laid out
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The size is Integer.MAX_VALUE shifted right by two because MeasureSpec keeps the mode in
        // the top two bits; with AT_MOST the grid takes as much height as its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
