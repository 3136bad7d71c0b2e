/*
 * Lays out its children side by side, one screen wide each, and pages between them with horizontal
 * swipes. onInterceptTouchEvent takes over the gesture once horizontal movement passes the touch
 * slop, or at once if a snap is still animating. onTouchEvent then drags the content with
 * scrollBy, and on release it uses the fling velocity to pick the previous, next or nearest
 * screen. snapToScreen starts a Scroller animation that computeScroll advances frame by frame, and
 * each frame is reported to the optional OnScrollListener. mCurScreen and mLastMotionX are shared
 * by both touch methods, and onMeasure reapplies the scroll offset for mCurScreen.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.oblalor.android.lib.util.DLog;

public class ScrollLayout extends ViewGroup {
	private static final String TAG = "ScrollLayout";
	/**
	 * Obtained on the first touch event that reaches onTouchEvent and recycled on up or cancel, so
	 * each gesture gets a fresh tracker.
	 */
	private VelocityTracker mVelocityTracker; 	
	/**
	 * Fling threshold in pixels per second, because the velocity is computed with units of 1000
	 * milliseconds.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;					
	private int mCurScreen;						
	private int mDefaultScreen = 0;				
	private float mLastMotionX;
	/**
	 * Smallest horizontal travel, in pixels, that the intercept logic treats as a drag.
	 */
	private int mTouchSlop;						
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * REST leaves touches to the children. SCROLLING makes this layout take the move events.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	private OnScrollListener mOnScrollListener;



	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DLog.i(TAG, "ScrollLayout2");
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}



	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		DLog.i(TAG, "ScrollLayout1");
	}



	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		DLog.i(TAG, "onLayout");
		// Visible children are placed one after another at their measured widths, and GONE
		// children take no space. For example, three children 480 wide get lefts 0, 480 and 960,
		// so screen n sits at scrollX n*480, which the snap methods rely on.
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, childView
						.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DLog.i(TAG, "onMeasure,widthMeasureSpec=" + widthMeasureSpec
				+ ",heightMeasureSpec=" + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getMode(widthMeasureSpec);
		DLog.i(TAG, "onMeasure,width=" + width + ",height=" + height);
		// Paging needs a fixed screen width, so any other width mode throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		// When the height is not fixed, the measured height becomes the first child's measured
		// height, because the flag is cleared after that child. Otherwise the size set by
		// super.onMeasure stands.
		boolean autoFillHeight = (heightMode != MeasureSpec.EXACTLY);

		final int count = getChildCount();
		int childHeight = 0;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			// Every child gets this layout's own specs, so each one is exactly one screen wide.
			view.measure(widthMeasureSpec, heightMeasureSpec);
			if (autoFillHeight) {
				childHeight += view.getMeasuredHeight();
				setMeasuredDimension(width, childHeight);
				autoFillHeight = false;
			}
		}

		// Reapplies the offset of the current screen so that a new width keeps the same screen in
		// view.
		scrollTo(mCurScreen * width, 0);
	}


	public void snapToDestination() {
		DLog.i(TAG, "snapToDestination");
		final int screenWidth = getWidth();
		// Rounds to the nearest screen. With width 480 and scrollX 700, (700+240)/480 = 1. At
		// scrollX 730, 970/480 = 2.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}


	public void snapToScreen(int whichScreen) {
		DLog.i(TAG, "snapToScreen,whichScreen=" + whichScreen);
		// Clamps the index to 0..childCount-1. With no children it becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			// The duration is twice the pixel distance in milliseconds, so a 240 px move takes 480
			// ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0,
					Math.abs(delta) * 2);
			// mCurScreen changes when the animation starts, so listener callbacks during the
			// animation already see the target screen.
			mCurScreen = whichScreen;
			// The redraw leads to computeScroll, which runs the animation.
			invalidate();	
		}
	}


	public void setToScreen(int whichScreen) {
		DLog.i(TAG, "setToScreen,whichScreen=" + whichScreen);
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		// Jumps straight to the screen with no animation and no listener callback.
		scrollTo(whichScreen * getWidth(), 0);
	}



	public int getCurScreen() {
		return mCurScreen;
	}



	@Override
	public void computeScroll() {
		// Returns true while the animation runs. Each frame scrolls and then posts another
		// invalidate, which keeps the loop going until the Scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());	
			if (mOnScrollListener != null) {
				// maxWidth is this view's width, not the total width of the content. Finger drags
				// through scrollBy do not reach the listener.
				mOnScrollListener.onScroll(getWidth(), mScroller.getCurrX(),
						mCurScreen);
			}
			postInvalidate();
		}
	}



	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DLog.i(TAG, "onTouchEvent");
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a snap in flight, so the finger picks the content up at its
			// current offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive deltaX means the finger moved left, so the content scrolls toward the next
			// screen.
			final int deltaX = (int) (mLastMotionX - x);

			// no dragging past the first or the last screen
			boolean leftEdge = (deltaX < 0 && mCurScreen <= 0);
			boolean rightEdge = (deltaX > 0 && mCurScreen >= getChildCount() - 1);

			// Edges are judged by mCurScreen, not by the scroll offset. A blocked move leaves
			// mLastMotionX where it was.
			if (!leftEdge && !rightEdge) {
				mLastMotionX = x;
				scrollBy(deltaX, 0);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			// Positive velocity means the finger moved right, which goes back one screen. Negative
			// velocity goes forward one screen, and anything slower settles on the nearest screen.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		DLog.i(TAG, "onInterceptTouchEvent");
		final int action = ev.getAction();
		// Once a drag has been recognised, later moves are claimed without checking the slop
		// again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch during an unfinished snap is intercepted at once, so the moving page can be
			// caught.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true gives the rest of the gesture to onTouchEvent, and the children receive a
		// cancel.
		return mTouchState != TOUCH_STATE_REST;
	}


	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}



	/**
	 * Called on each snap animation frame with the view width, the current scroll x and the target
	 * screen.
	 */
	public interface OnScrollListener {
		public void onScroll(int maxWidth, int scrollX, int curScreen);
	}



}
