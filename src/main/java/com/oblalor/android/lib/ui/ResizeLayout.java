/*
 * LinearLayout that guesses soft keyboard visibility from its own height changes and reports them
 * through OnInputSoftListener.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {
	private OnInputSoftListener onInputSoftListener;
	/**
	 * Height change threshold in pixels; smaller changes are not treated as the keyboard.
	 */
	private static final int SOFTKEYPAD_MIN_HEIGHT = 80;
	private Handler uiHandler = new Handler();

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInputSoftListener(OnInputSoftListener onInputSoftListener) {
		this.onInputSoftListener = onInputSoftListener;
	}

	/**
	 * 当view大小改变时，需要调用此方法监听
	 * @param w 改变大小后的宽度
	 * @param h 改变大小后的高度
	 * @param oldw 改变大小前的宽度
	 * @param oldh 改变大小前的高度
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the listener runs after the current layout pass instead of inside
		// onSizeChanged.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// For example, shrinking from 1200 to 700 pixels (500 > 80) calls onShow, growing
				// by more than 80 calls onHide, and changes of 80 or less do nothing.
				if (oldh - h > SOFTKEYPAD_MIN_HEIGHT) {
					if (onInputSoftListener != null) {
						onInputSoftListener.onShow();
					}
				} else if (h - oldh > SOFTKEYPAD_MIN_HEIGHT) {
					if (onInputSoftListener != null) {
						onInputSoftListener.onHide();
					}
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
