package com.oblalor.android.ui.photoview.gestures;

/**
 * The listener interface for receiving onGesture events. The class that is
 * interested in processing a onGesture event implements this interface.
 */
public interface OnGestureListener {

	/**
	 * dx and dy are the movement since the previous drag event, not since the gesture began.
	 */
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	/**
	 * scaleFactor is relative to the previous scale event, applied around the focus point.
	 */
	void onScale(float scaleFactor, float focusX, float focusY);
}
