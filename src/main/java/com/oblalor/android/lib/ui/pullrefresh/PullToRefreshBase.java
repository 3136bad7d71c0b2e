package com.oblalor.android.lib.ui.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.oblalor.android.R;

/**
 * Wraps a scrollable view between a header and a footer loading layout that sit just outside the
 * visible area. When the refreshable view is at its start (or end) and the user pulls further,
 * this view scrolls itself to bring the header (or footer) in; releasing once the whole loading
 * layout is in view starts a refresh, reported to the OnRefreshListener2, and the loading layout
 * stays in view until onRefreshComplete().
 *
 * Subclasses create the refreshable view and tell whether it is at its start or end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Pulled distance divided by this gives the scroll distance.
     */
    private static final float DEFAULT_FRICTION = 2.0f;
    /**
     * Duration of the scroll back to rest, or to a refreshing loading layout.
     */
    private static final int SMOOTH_SCROLL_DURATION_MS = 200;
    private static final int FRAME_DELAY_MS = 16;

    /**
     * Which ends of the refreshable view can be pulled. The order matches the values of the
     * ptrMode attribute: disabled 0, pullFromStart 1, pullFromEnd 2, both 3, manualOnly 4.
     */
    public enum Mode {
        /**
         * No pulling.
         */
        DISABLED,
        /**
         * Pulling down (or right) at the start reveals the header.
         */
        PULL_FROM_START,
        /**
         * Pulling up (or left) at the end reveals the footer.
         */
        PULL_FROM_END,
        BOTH,
        /**
         * The user cannot pull. Of the loading layouts only the footer belongs to this mode.
         */
        MANUAL_REFRESH_ONLY;

        static Mode fromAttrValue(int value) {
            Mode[] modes = values();
            // Values outside 0 to 4 fall back to PULL_FROM_START. Reordering the constants changes
            // what each attribute value means.
            return value >= 0 && value < modes.length ? modes[value] : PULL_FROM_START;
        }

        boolean permitsPull() {
            // MANUAL_REFRESH_ONLY shows a footer, but no touch ever pulls it.
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    /**
     * Told which end the user pulled to refresh. Call onRefreshComplete() when the refresh is done.
     */
    public interface OnRefreshListener2<V extends View> {
        /**
         * The header was pulled, at the start of the refreshable view.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * The footer was pulled, at the end of the refreshable view.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        /**
         * At rest; only from here can a new pull start.
         */
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    // Package-private so that subclasses in this package can run their own reset and refreshing
    // steps.
    boolean mIsBeingDragged = false;
    LoadingLayout mHeaderLayout;
    LoadingLayout mFooterLayout;
    Mode mMode;
    /**
     * The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END once a pull has started.
     */
    Mode mCurrentMode;
    /**
     * Keeps the loading layout in view while refreshing.
     */
    boolean mShowViewWhileRefreshing = true;
    /**
     * Sizes of the loading layouts along the pull direction, set on measuring.
     */
    int mHeaderDimension;
    int mFooterDimension;

    /**
     * Goes from RESET to PULL_TO_REFRESH, to RELEASE_TO_REFRESH and back as the pull changes, then
     * to REFRESHING or RESET.
     */
    private State mState = State.RESET;
    private float mFriction = DEFAULT_FRICTION;
    private final int mTouchSlop;
    /**
     * Position along the pull direction where the pull started. mLastMotion is the latest
     * position, and mLastOtherMotion is the down position across the pull direction.
     */
    private float mInitialMotion;
    private float mLastMotion;
    private float mLastOtherMotion;
    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private OnRefreshListener2<T> mOnRefreshListener;
    private final Scroller mScroller;

    private final Runnable mSmoothScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                // Only the scroll changes here; the end of the animation changes no state.
                setPullScroll(mScroller.getCurrY());
                if (!mScroller.isFinished()) {
                    postDelayed(this, FRAME_DELAY_MS);
                }
            }
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is called in the constructor, before subclass fields are set, so the direction must
        // not depend on them.
        setOrientation(getPullToRefreshScrollDirection());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context, new DecelerateInterpolator());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // A missing attribute gives PULL_FROM_START.
        mMode = Mode.fromAttrValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal()));
        a.recycle();
        // BOTH names no single end, so the start end counts as current until a pull picks one.
        mCurrentMode = mMode == Mode.BOTH ? Mode.PULL_FROM_START : mMode;

        boolean vertical = isVertical();
        mHeaderLayout = new LoadingLayout(context, true, vertical);
        mFooterLayout = new LoadingLayout(context, false, vertical);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Child order is header, refreshable view, footer; onLayout places each one by its field,
        // not by its index.
        addView(mHeaderLayout);
        addView(mRefreshableViewWrapper);
        addView(mFooterLayout);
    }

    /**
     * @return LinearLayout.VERTICAL when pulled up and down, LinearLayout.HORIZONTAL when pulled
     *         sideways
     */
    protected abstract int getPullToRefreshScrollDirection();

    /**
     * Called from the base constructor, before the subclass's own fields are initialised.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return whether the refreshable view shows its very start, so a pull reveals the header
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * @return whether the refreshable view shows its very end, so a pull reveals the footer
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    final FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * A higher friction needs a longer pull for the same scroll distance.
     */
    public final void setFriction(float friction) {
        mFriction = friction;
    }

    /**
     * Ends a refresh: the loading layouts go back to rest and scroll out of view. Does nothing
     * when no refresh is running.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            // onReset() sets RESET at once while the scroll back is still animating. A new pull
            // may start meanwhile, and it stops that animation.
            onReset();
        }
    }

    private boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Brings the view back to rest; ends with resetHeader().
     */
    void onReset() {
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0);
        resetHeader();
    }

    /**
     * Shows the refreshing loading layouts and, when doScroll, scrolls the pulled one fully into
     * view; ends with setRefreshingInternal(doScroll).
     */
    void onRefreshing(boolean doScroll) {
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }
        if (doScroll) {
            // When mShowViewWhileRefreshing is false, the view scrolls back to 0 even though a
            // refresh is running.
            if (mShowViewWhileRefreshing) {
                // Scrolling to minus the header size shows the whole header; with a 120 px header
                // the scroll is -120.
                smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mFooterDimension : -mHeaderDimension);
            } else {
                smoothScrollTo(0);
            }
        }
        setRefreshingInternal(doScroll);
    }

    /**
     * Marks the reset as done: the view is at rest and a new pull can start.
     */
    final void resetHeader() {
        mState = State.RESET;
    }

    /**
     * Enters the refreshing state. A refresh whose loading layout was scrolled into view
     * (doScroll), as after a pull, is reported to the listener for the end that was pulled.
     */
    final void setRefreshingInternal(boolean doScroll) {
        mState = State.REFRESHING;
        // A refresh entered without scrolling is not reported to the listener.
        if (doScroll && mOnRefreshListener != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * Animates this view's own scroll along the pull direction; negative values bring the header
     * in, positive values the footer, 0 shows only the refreshable view.
     */
    final void smoothScrollTo(int scrollValue) {
        stopSmoothScroll();
        int current = getPullScroll();
        // The view is already there, so there is nothing to animate; the previous animation was
        // stopped above.
        if (current != scrollValue) {
            mScroller.startScroll(0, current, 0, scrollValue - current, SMOOTH_SCROLL_DURATION_MS);
            post(mSmoothScrollStep);
        }
    }

    private void stopSmoothScroll() {
        removeCallbacks(mSmoothScrollStep);
        // The view stays where the last animation step left it.
        mScroller.forceFinished(true);
    }

    private boolean isVertical() {
        return getPullToRefreshScrollDirection() == VERTICAL;
    }

    private int getPullScroll() {
        return isVertical() ? getScrollY() : getScrollX();
    }

    private void setPullScroll(int value) {
        if (isVertical()) {
            scrollTo(0, value);
        } else {
            scrollTo(value, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The refreshable view fills this view; the loading layouts keep their own size along
        // the pull direction and are placed outside the visible area by onLayout.
        measureChild(mRefreshableViewWrapper, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mRefreshableViewWrapper.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize(mRefreshableViewWrapper.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Never negative, even when the padding exceeds the size.
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int exactWidth = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        // Along the pull direction the loading layouts take their own size; across it they match
        // the content.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRefreshableViewWrapper.measure(exactWidth, exactHeight);
        if (isVertical()) {
            mHeaderLayout.measure(exactWidth, unspecified);
            mFooterLayout.measure(exactWidth, unspecified);
            mHeaderDimension = mHeaderLayout.getMeasuredHeight();
            mFooterDimension = mFooterLayout.getMeasuredHeight();
        } else {
            mHeaderLayout.measure(unspecified, exactHeight);
            mFooterLayout.measure(unspecified, exactHeight);
            mHeaderDimension = mHeaderLayout.getMeasuredWidth();
            mFooterDimension = mFooterLayout.getMeasuredWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = left + mRefreshableViewWrapper.getMeasuredWidth();
        int bottom = top + mRefreshableViewWrapper.getMeasuredHeight();
        mRefreshableViewWrapper.layout(left, top, right, bottom);
        if (isVertical()) {
            // The header sits above the content, so only a negative scroll brings it in. With top
            // padding 0 and a 120 px header, it spans -120 to 0.
            mHeaderLayout.layout(left, top - mHeaderDimension, right, top);
            mFooterLayout.layout(left, bottom, right, bottom + mFooterDimension);
        } else {
            mHeaderLayout.layout(left - mHeaderDimension, top, left, bottom);
            mFooterLayout.layout(right, top, right + mFooterDimension, bottom);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Without a pullable mode, every touch goes to the children.
        if (!mMode.permitsPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkDragStart(event);
                }
                break;
            default:
                break;
        }
        // Once a pull starts, the child under the finger gets ACTION_CANCEL and the rest of the
        // gesture comes here.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch; the gesture was started by
                // onInterceptTouchEvent. Keep the touch only if a pull can follow.
                return mState == State.RESET
                        && (mMode.showHeaderLoadingLayout() && isReadyForPullStart()
                                || mMode.showFooterLoadingLayout() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkDragStart(event);
                }
                if (mIsBeingDragged) {
                    mLastMotion = getMotion(event);
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    endDrag();
                    return true;
                }
                return false;
            default:
                return mIsBeingDragged;
        }
    }

    private float getMotion(MotionEvent event) {
        return isVertical() ? event.getY() : event.getX();
    }

    private float getOtherMotion(MotionEvent event) {
        return isVertical() ? event.getX() : event.getY();
    }

    private void startGesture(MotionEvent event) {
        mInitialMotion = getMotion(event);
        mLastMotion = mInitialMotion;
        mLastOtherMotion = getOtherMotion(event);
    }

    /**
     * Starts a pull once the finger moved past the touch slop, mostly along the pull direction,
     * towards an end that the mode allows and the refreshable view currently shows.
     */
    private void checkDragStart(MotionEvent event) {
        // A pull starts only from rest, never during a refresh.
        if (mState != State.RESET) {
            return;
        }
        float motion = getMotion(event);
        // mLastMotion is not updated before a drag starts, so this is the distance from the down
        // position.
        float diff = motion - mLastMotion;
        float otherDiff = Math.abs(getOtherMotion(event) - mLastOtherMotion);
        // The move must pass the slop and be longer along the pull direction than across it; equal
        // lengths start nothing.
        if (Math.abs(diff) <= mTouchSlop || Math.abs(diff) <= otherDiff) {
            return;
        }
        // A positive difference means the finger moved down (or right), towards the header.
        if (diff > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
            startDrag(Mode.PULL_FROM_START, motion);
        } else if (diff < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
            startDrag(Mode.PULL_FROM_END, motion);
        }
    }

    private void startDrag(Mode end, float motion) {
        // Stops a running scroll back to rest, so it does not fight the pull.
        stopSmoothScroll();
        mIsBeingDragged = true;
        mCurrentMode = end;
        // The pull is measured from here, so the view does not jump by the slop distance.
        mInitialMotion = motion;
        mLastMotion = motion;
        mState = State.PULL_TO_REFRESH;
        (end == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).pullToRefresh();
    }

    private void pullEvent() {
        final int scroll;
        final int dimension;
        final LoadingLayout layout;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // With friction 2, a finger moved 300 px up scrolls 150 px towards the footer. Moving
            // back past the start clamps to 0, so the other end is never revealed.
            scroll = Math.round(Math.max(mInitialMotion - mLastMotion, 0) / mFriction);
            dimension = mFooterDimension;
            layout = mFooterLayout;
        } else {
            // On the header side the scroll is 0 or negative.
            scroll = Math.round(Math.min(mInitialMotion - mLastMotion, 0) / mFriction);
            dimension = mHeaderDimension;
            layout = mHeaderLayout;
        }
        setPullScroll(scroll);

        // The scroll must be strictly past the size. With a 120 px header and friction 2, the
        // finger must move more than 241 px, since Math.round(-120.5) is -120.
        boolean fullyShown = Math.abs(scroll) > dimension;
        if (fullyShown && mState == State.PULL_TO_REFRESH) {
            mState = State.RELEASE_TO_REFRESH;
            layout.releaseToRefresh();
        } else if (!fullyShown && mState == State.RELEASE_TO_REFRESH) {
            mState = State.PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        // Without a listener no refresh starts, and the release just resets.
        if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
            // Scrolls the pulled loading layout fully into view and tells the listener which end
            // was pulled.
            onRefreshing(true);
        } else {
            onReset();
        }
    }
}
