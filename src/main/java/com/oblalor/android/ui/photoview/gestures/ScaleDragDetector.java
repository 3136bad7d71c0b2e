/*
 * Every event goes to the platform ScaleGestureDetector first, then through one active pointer
 * that is tracked for dragging. Pinch, drag and fling callbacks all reach the single listener from
 * setOnGestureListener, so it must be set before touches arrive. A VelocityTracker lives from
 * ACTION_DOWN until endGesture on up or cancel, and isScaling lets the listener ignore drags
 * during a pinch.
 */
package com.oblalor.android.ui.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.oblalor.android.ui.photoview.Compat;

/**
 * Turns touch events into drag, fling and pinch-scale callbacks. A drag starts once the finger has
 * moved the touch slop; a drag that ends faster than the minimum fling velocity is a fling.
 */
public class ScaleDragDetector implements GestureDetector {

	/**
	 * After endGesture, findPointerIndex with this id returns a negative index, so moves are
	 * skipped until the next down.
	 */
	private static final int INVALID_POINTER_ID = -1;

	private final ScaleGestureDetector mScaleDetector;
	private final float mTouchSlop;
	private final float mMinimumVelocity;

	private OnGestureListener mListener;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	private int mActivePointerId = INVALID_POINTER_ID;
	private float mLastTouchX;
	private float mLastTouchY;

	public ScaleDragDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The factor is relative to the previous scale event, e.g. fingers
						// spreading from 100 to 110 pixels apart give 1.1.
						mListener.onScale(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mIsDragging = false;
			break;

		case MotionEvent.ACTION_MOVE: {
			final int index = ev.findPointerIndex(mActivePointerId);
			// A null tracker means no down was seen since the last endGesture.
			if (index < 0 || mVelocityTracker == null) {
				break;
			}
			final float x = ev.getX(index);
			final float y = ev.getY(index);
			// Until a drag starts the last position stays at the down point, so the slop counts
			// from there; with slop 8, moves of 6 then 10 pixels start the drag at 10, and the
			// first onDrag gets all 10.
			final float dx = x - mLastTouchX;
			final float dy = y - mLastTouchY;
			if (!mIsDragging) {
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				mListener.onDrag(dx, dy);
				mLastTouchX = x;
				mLastTouchY = y;
			}
			mVelocityTracker.addMovement(ev);
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// When the tracked finger lifts, the drag follows one of the others.
			final int pointerIndex = Compat.getPointerIndex(ev.getAction());
			if (ev.getPointerId(pointerIndex) == mActivePointerId) {
				// ACTION_POINTER_UP always has at least two pointers, so index 1 or 0 is one that
				// stays down; resetting the last position keeps the image from jumping.
				final int newIndex = pointerIndex == 0 ? 1 : 0;
				mActivePointerId = ev.getPointerId(newIndex);
				mLastTouchX = ev.getX(newIndex);
				mLastTouchY = ev.getY(newIndex);
			}
			break;
		}

		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
				// 1000 makes the velocities pixels per second, the unit of the minimum fling
				// velocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				final float velocityX = mVelocityTracker.getXVelocity();
				final float velocityY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= mMinimumVelocity) {
					mListener.onFling(mLastTouchX, mLastTouchY, velocityX, velocityY);
				}
			}
			endGesture();
			break;

		case MotionEvent.ACTION_CANCEL:
			endGesture();
			break;
		}
		return true;
	}

	private void endGesture() {
		mActivePointerId = INVALID_POINTER_ID;
		mIsDragging = false;
		if (mVelocityTracker != null) {
			// Nulling the tracker makes a later move or up without a new down do nothing.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
