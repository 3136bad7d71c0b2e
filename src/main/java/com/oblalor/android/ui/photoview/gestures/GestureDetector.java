/*
 * Declares a detector that consumes touch events, notifies a gesture listener and reports scaling.
 */
package com.oblalor.android.ui.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);

	boolean isScaling();
}
