/*
 * Static helpers for touch and animation code: one posts work after a fixed frame delay, and the
 * other pulls the pointer index out of a packed MotionEvent action value.
 */
package com.oblalor.android.ui.photoview;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

/**
 * Posts a runnable on a view with a delay of one frame at 60 fps.
 */
public class Compat {

	/**
	 * Integer division gives 16 ms, slightly shorter than a true 60 fps frame.
	 */
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
	}

	public static int getPointerIndex(int action) {
		return getPointerIndexEclair(action);
	}

	@TargetApi(5)
	private static int getPointerIndexEclair(int action) {
		// Example: ACTION_POINTER_DOWN for the second pointer is 0x0105; masking with 0xff00
		// leaves 0x0100, and shifting right by 8 gives index 1.
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	@TargetApi(11)
	private static int getPointerIndexHoneyComb(int action) {
		return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
}
