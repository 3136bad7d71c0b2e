package com.oblalor.android.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through images with three recycled children: child 0 shows the previous page, child 1 the
 * current one and child 2 the next one, each as large as this layout. A horizontal drag slides
 * towards a neighbour; after a flip the children are reordered so that child 1 is again the
 * current page, and the child that went out on the far side comes back as the new neighbour,
 * whose content the listener refills in onFlipCompleted.
 */
public class GJFlipImageLayout extends ViewGroup {
    private static final int SNAP_DURATION_MS = 300;
    /**
     * About one frame at 60 frames per second.
     */
    private static final int FRAME_DELAY_MS = 16;
    /**
     * Fling speed in pixels per second that flips a page before half of it has been dragged in.
     */
    private static final int FLIP_VELOCITY = 600;

    private final List<IFlipListener> mListeners = new ArrayList<IFlipListener>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * The listeners' answers to onMove for the current drag; null until that direction is asked.
     */
    private Boolean mPrevAllowed;
    private Boolean mNextAllowed;
    private boolean mSnapping;
    /**
     * Direction of the running slide: -1 previous, 1 next, 0 back to the current page.
     */
    private int mSnapDirection;

    /**
     * Runs one animation frame per post. When the scroller is done, it ends the slide through
     * finishSnap, which reorders the children.
     */
    private final Runnable mSnapStep = new Runnable() {
        @Override
        public void run() {
            // This is false once the scroller has finished, as after abortAnimation; the slide
            // still ends below.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                if (!mScroller.isFinished()) {
                    postDelayed(this, FRAME_DELAY_MS);
                    return;
                }
            }
            finishSnap();
        }
    };

    public GJFlipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Listeners are never removed, and one added twice is called twice.
     */
    public void addListener(IFlipListener listener) {
        mListeners.add(listener);
    }

    /**
     * Slides to the next page, without asking onMove, and reports the flip like a drag would.
     */
    public void snapToNext() {
        snapTo(1);
    }

    /**
     * Slides to the previous page, without asking onMove, and reports the flip like a drag would.
     */
    public void snapToPrev() {
        snapTo(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child 1 sits at scroll offset 0, its neighbours one width to either side.
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // With a width of 1080, child 0 spans -1080 to 0, child 1 spans 0 to 1080 and child 2
            // spans 1080 to 2160.
            int left = (i - 1) * width;
            getChildAt(i).layout(left, 0, left + width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragStart(event);
                }
                break;
            default:
                break;
        }
        // Once a horizontal drag starts this returns true. The child under the finger then gets
        // ACTION_CANCEL, and later events come to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker only sees events that reach this method, so a drag taken over from a child
        // starts from the first move after the takeover.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has already started the gesture for this down event.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDragStart(event);
                }
                if (mDragging) {
                    drag(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    release();
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag slides back to the current page and flips nothing.
                    snapTo(0);
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent event) {
        // A running slide ends at once, so the finger always starts from a settled page.
        completeSnap();
        mDownX = event.getX();
        mDownY = event.getY();
        mDragging = false;
        mPrevAllowed = null;
        mNextAllowed = null;
        for (IFlipListener listener : mListeners) {
            listener.onDown();
        }
    }

    private void checkDragStart(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        // The move must pass the slop and be more horizontal than vertical; a vertical drag stays
        // with the children and the parents.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            // The drag is measured from here, so the page does not jump by the slop distance.
            mDownX = event.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps scrolling parents from taking the gesture once the drag has started.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void drag(MotionEvent event) {
        // Positive offsets move towards the next page, negative ones towards the previous page.
        int offset = Math.round(mDownX - event.getX());
        // A direction the listeners refuse holds the page at offset 0. Each direction is asked
        // only once per drag.
        if (offset != 0 && !isMoveAllowed(offset > 0 ? 1 : -1)) {
            offset = 0;
        }
        int width = getWidth();
        // The offset is at most one page width either way: with width 1080, a 1500-pixel drag to
        // the left gives offset 1080.
        offset = Math.max(-width, Math.min(offset, width));
        scrollTo(offset, 0);
    }

    private boolean isMoveAllowed(int direction) {
        Boolean allowed = direction > 0 ? mNextAllowed : mPrevAllowed;
        if (allowed == null) {
            boolean result = true;
            for (IFlipListener listener : mListeners) {
                // Every listener is asked, even after one refuses; a single refusal forbids the
                // direction.
                if (!listener.onMove(direction)) {
                    result = false;
                }
            }
            allowed = result;
            if (direction > 0) {
                mNextAllowed = allowed;
            } else {
                mPrevAllowed = allowed;
            }
        }
        return allowed;
    }

    /**
     * Flips when more than half of a neighbour is in view or the finger flung towards it;
     * otherwise slides back to the current page.
     */
    private void release() {
        // Velocity is in pixels per second, the unit of FLIP_VELOCITY. A finger moving left has
        // negative velocity and drags towards the next page.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocity = mVelocityTracker.getXVelocity();
        int offset = getScrollX();
        int half = getWidth() / 2;
        int direction = 0;
        // With width 1080, half is 540. An offset of 300 flips to the next page only if the finger
        // moves left faster than 600 px/s.
        if (offset > 0 && (offset > half || velocity < -FLIP_VELOCITY)) {
            direction = 1;
        } else if (offset < 0 && (offset < -half || velocity > FLIP_VELOCITY)) {
            direction = -1;
        }
        snapTo(direction);
    }

    private void endGesture() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            // A recycled tracker must not be used again; onTouchEvent obtains a new one.
            mVelocityTracker = null;
        }
    }

    private void snapTo(int direction) {
        // A slide that is still running is finished and reported first, so one flip is never
        // merged into the next.
        completeSnap();
        mSnapping = true;
        mSnapDirection = direction;
        if (direction != 0) {
            for (IFlipListener listener : mListeners) {
                listener.onFlipStarted();
            }
        }
        int start = getScrollX();
        // From scrollX 300 towards a next page of width 1080, the scroll moves by 780 and ends at
        // 1080. Direction 0 ends at 0.
        mScroller.startScroll(start, 0, direction * getWidth() - start, 0, SNAP_DURATION_MS);
        post(mSnapStep);
    }

    /**
     * Ends a running slide at its target, as if its animation had finished.
     */
    private void completeSnap() {
        if (mSnapping) {
            removeCallbacks(mSnapStep);
            mScroller.abortAnimation();
            finishSnap();
        }
    }

    private void finishSnap() {
        mSnapping = false;
        int direction = mSnapDirection;
        mSnapDirection = 0;
        if (direction > 0) {
            // The old previous page goes round to the end and becomes the new next page.
            moveChild(0, getChildCount() - 1);
        } else if (direction < 0) {
            // The old next page goes round to the front and becomes the new previous page.
            moveChild(getChildCount() - 1, 0);
        }
        // The scroll goes back to 0 because the reordered child 1 now holds the page that was slid
        // in.
        scrollTo(0, 0);
        if (direction != 0) {
            for (IFlipListener listener : mListeners) {
                listener.onFlipCompleted(direction);
            }
        }
    }

    private void moveChild(int from, int to) {
        View child = getChildAt(from);
        // Detaching and attaching moves the child without the window detach and attach callbacks
        // that removeView and addView would cause.
        detachViewFromParent(from);
        attachViewToParent(child, to, child.getLayoutParams());
        // Only the child order changed; layout places the children again by their new index.
        requestLayout();
        invalidate();
    }
}
