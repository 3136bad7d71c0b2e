/*
 * A ViewPager that swallows any IllegalArgumentException from the base class's touch interception
 * and passes its message to DLog instead of crashing.
 */
package com.oblalor.android.album;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.oblalor.android.lib.util.DLog;

/**
 * [功能]:拦截触摸事件时吞掉IllegalArgumentException，避免崩溃
 */
public class AlbumViewPager extends ViewPager {

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            DLog.e("ganji", e.getMessage());
        }
        // Reached only after the exception; returning false leaves the gesture with the child
        // views, so that event starts no page drag.
        return false;
    }
}
