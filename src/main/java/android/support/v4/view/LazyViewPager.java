package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A horizontal pager for a PagerAdapter. Unlike ViewPager it accepts an offscreen page limit of 0:
 * then only the current page is instantiated, and a page is created when it becomes current.
 * Swiping by touch can be switched off with setTouchEnable(false).
 * <p/>
 * It sits in the support package to reach PagerAdapter's package-private observer registration.
 * Pages are instantiated once the pager has been laid out, so a FragmentStatePagerAdapter adds its
 * fragments from the layout pass and not from inside another fragment transaction.
 */
public class LazyViewPager extends ViewGroup {

    /**
     * Values passed to onPageScrollStateChanged. setScrollState reports only real changes, so the
     * same state is never reported twice in a row.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * This caps a settle animation; see the duration formula in scrollToCurrent.
     */
    private static final int MAX_SETTLE_DURATION = 600; // ms

    public interface OnPageChangeListener {

        /**
         * position is the page at the left edge of the view, and positionOffset (0..1) and
         * positionOffsetPixels tell how far the next page has moved in.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * Called when a different page becomes current, after that page has been instantiated.
         */
        void onPageSelected(int position);

        /**
         * state is one of SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SETTLING.
         */
        void onPageScrollStateChanged(int state);
    }

    /**
     * Pairs an adapter position with the object instantiateItem returned. The position never
     * changes, and onLayout places the page's view at position times the content width.
     */
    private static class Page {
        final int position;
        final Object object;

        Page(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    /**
     * Instantiated pages, in no fixed order. There is at most one per position, because populate
     * adds a page only when findPage finds none.
     */
    private final ArrayList<Page> mPages = new ArrayList<Page>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;

    private PagerAdapter mAdapter;
    private OnPageChangeListener mOnPageChangeListener;
    private int mCurItem;
    /**
     * Pages kept on each side of the current one. The default of 1 keeps up to three pages.
     */
    private int mOffscreenPageLimit = 1;
    /** The page that was on screen when a settle began; it is kept until the settle ends. */
    private int mRetainedItem = -1;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mTouchEnable = true;
    /**
     * Set by the first onLayout and cleared on detach. Until it is set, setters and the observer
     * do not populate, and pages are first created from onMeasure.
     */
    private boolean mLaidOut;
    /**
     * True only while onMeasure runs populate, so addView can skip requesting another layout.
     */
    private boolean mInLayout;

    private VelocityTracker mVelocityTracker;
    /**
     * mIsDragging: the pager owns the gesture. mIsUnableToDrag: the gesture went vertical and
     * stays with the children until it ends.
     */
    private boolean mIsDragging;
    private boolean mIsUnableToDrag;
    private float mInitialX;
    private float mInitialY;
    private float mLastX;
    /**
     * -1 while no pointer is tracked.
     */
    private int mActivePointerId = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Before the first layout this only requests layout, and onMeasure then populates.
            // Afterwards populate may pull mCurItem back when the count shrank; the pager then
            // jumps without animation and reports the new page unless the adapter is empty.
            if (mLaidOut) {
                final int oldItem = mCurItem;
                populate();
                if (mCurItem != oldItem) {
                    scrollToCurrent(false);
                    if (mOnPageChangeListener != null && mAdapter.getCount() > 0) {
                        mOnPageChangeListener.onPageSelected(mCurItem);
                    }
                }
            }
            requestLayout();
        }
    };

    /**
     * Posted when a settle finishes or is cut short by a resize. It is removed before a new settle
     * starts or a touch catches the page.
     */
    private final Runnable mEndScrollRunnable = new Runnable() {
        @Override
        public void run() {
            endScroll();
        }
    };

    public LazyViewPager(Context context) {
        this(context, null);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Destroys the pages of the previous adapter and starts again at page 0.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            // The observer is unregistered first, so later changes of the old adapter no longer
            // repopulate this pager.
            mAdapter.unregisterDataSetObserver(mObserver);
            // All old pages are destroyed inside one startUpdate/finishUpdate pair.
            mAdapter.startUpdate(this);
            for (Page page : mPages) {
                mAdapter.destroyItem(this, page.position, page.object);
            }
            mAdapter.finishUpdate(this);
            mPages.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        // No page is retained from a settle of the old adapter.
        mRetainedItem = -1;
        mScroller.abortAnimation();
        scrollTo(0, 0);
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            // Before the first layout, pages are created by onMeasure instead.
            if (mLaidOut) {
                populate();
            }
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * Moves to the page with a scroll animation.
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * The item is clamped to the adapter's range; without pages the call is ignored. When the
     * item changes, the page is instantiated before onPageSelected is dispatched.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With no pages the call does nothing, not even a scroll.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // Example: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item != mCurItem) {
            // Only the page shown when a settle begins is retained. During a chain of smooth moves
            // it stays retained until the settle ends.
            if (smoothScroll && mLaidOut && mRetainedItem < 0) {
                mRetainedItem = mCurItem;
            }
            mCurItem = item;
            // Populating before the listener runs means the page already exists in onPageSelected.
            if (mLaidOut) {
                populate();
            }
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(item);
            }
        }
        // A listener may have moved to another page meanwhile, so this scrolls to mCurItem.
        scrollToCurrent(smoothScroll);
    }

    /**
     * Number of pages kept on each side of the current one; 0 keeps only the current page.
     */
    public void setOffscreenPageLimit(int limit) {
        // Before the first layout, the new limit takes effect at the next measure.
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            if (mLaidOut) {
                populate();
            }
        }
    }

    public void setTouchEnable(boolean touchEnable) {
        mTouchEnable = touchEnable;
    }

    /**
     * Brings the instantiated pages in line with the current item: pages outside the offscreen
     * limit (except a page that a running settle still shows) are destroyed, missing ones are
     * instantiated, and the current page is made the primary item.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        final int count = mAdapter.getCount();
        // Clamps after the count shrank. With 0 pages mCurItem becomes 0 and the range 0..-1 is
        // empty, so every page is destroyed and none is created.
        if (mCurItem >= count) {
            mCurItem = Math.max(0, count - 1);
        }
        // Example: current 3, limit 1, 5 pages gives 2..4. Limit 0 gives 3..3.
        final int first = Math.max(0, mCurItem - mOffscreenPageLimit);
        final int last = Math.min(count - 1, mCurItem + mOffscreenPageLimit);

        mAdapter.startUpdate(this);
        // Walks backwards so that remove(i) does not skip the next page.
        for (int i = mPages.size() - 1; i >= 0; i--) {
            final Page page = mPages.get(i);
            // A position at or past the count is destroyed even when it is the retained page.
            final boolean keep = page.position < count
                    && (page.position >= first && page.position <= last || page.position == mRetainedItem);
            if (!keep) {
                mAdapter.destroyItem(this, page.position, page.object);
                mPages.remove(i);
            }
        }
        for (int position = first; position <= last; position++) {
            if (findPage(position) == null) {
                mPages.add(new Page(position, mAdapter.instantiateItem(this, position)));
            }
        }
        // Null when no page was created, for example with an empty adapter.
        final Page current = findPage(mCurItem);
        if (current != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current.object);
        }
        // Called once after all destroys and instantiations, so the adapter can apply them
        // together.
        mAdapter.finishUpdate(this);
    }

    private Page findPage(int position) {
        for (Page page : mPages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    /**
     * A child that belongs to no page returns null and is not placed by onLayout.
     */
    private Page pageForChild(View child) {
        for (Page page : mPages) {
            if (mAdapter.isViewFromObject(child, page.object)) {
                return page;
            }
        }
        return null;
    }

    private int getClientWidth() {
        // Content width; 0 before the pager has a size.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToCurrent(boolean smoothScroll) {
        final int width = getClientWidth();
        // Example: item 2 at width 1080 gives destX 2160.
        final int destX = mCurItem * width;
        final int dx = destX - getScrollX();
        // Animates only when there is a width and a distance. Otherwise it jumps, reports the
        // position and goes idle at once.
        if (smoothScroll && width > 0 && dx != 0) {
            // A pending end from an earlier settle would otherwise clear the retained page in the
            // middle of this one.
            removeCallbacks(mEndScrollRunnable);
            // Example: at width 1000, dx 1000 gives 100 + 300 = 400 ms. dx 3000 gives 1000 ms,
            // capped at 600.
            final int duration = Math.min(MAX_SETTLE_DURATION, 100 + Math.abs(dx) * MAX_SETTLE_DURATION / width / 2);
            mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
            setScrollState(SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        } else {
            mScroller.abortAnimation();
            scrollTo(destX, 0);
            dispatchScrolled();
            endScroll();
        }
    }

    private void endScroll() {
        // The retained page is cleared before populate, so the page the settle left behind is
        // destroyed.
        mRetainedItem = -1;
        setScrollState(SCROLL_STATE_IDLE);
        if (mLaidOut) {
            populate();
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void dispatchScrolled() {
        final int width = getClientWidth();
        if (mOnPageChangeListener == null || width <= 0) {
            return;
        }
        // Example: at width 1000, scrollX 2350 gives position 2, 350 pixels and 0.35.
        final int position = getScrollX() / width;
        final int offsetPixels = getScrollX() - position * width;
        mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
    }

    @Override
    public void computeScroll() {
        // The frame on which the scroll finishes still returns true, and later calls return false,
        // so the end runnable is posted once per settle.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            dispatchScrolled();
            if (mScroller.isFinished()) {
                // Pages are destroyed after the draw pass, not from inside it.
                post(mEndScrollRunnable);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Views that the adapter adds while the pager measures itself are added without a new layout
     * request; they are measured in the same pass.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Adding with addView here would request another layout during the current one.
        if (mInLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes its size from the specs alone; children never affect it.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // Pages are created before the children are measured, so new page views get measured in
        // this pass.
        mInLayout = true;
        populate();
        mInLayout = false;

        final int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Every child gets exactly the content size. A negative size from padding larger than the
        // view is clamped to 0.
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change moves pages. A running settle is dropped and the view jumps, keeping
        // the current page aligned; the end is posted so the retained page is released afterwards.
        if (w != oldw) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
                post(mEndScrollRunnable);
            }
            scrollTo(mCurItem * getClientWidth(), 0);
        }
    }

    /**
     * Each page fills the pager's content area and sits one content width to the right of the
     * page before it; scrolling moves between them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l - getPaddingLeft() - getPaddingRight();
        final int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final Page page = pageForChild(child);
            if (child.getVisibility() != GONE && page != null) {
                // Example: with no padding and width 1080, page 2 starts at 2160.
                final int left = getPaddingLeft() + page.position * width;
                child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
            }
        }
        // From now on setters and the observer populate directly.
        mLaidOut = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending end and the animation are dropped, and the pager reports idle. Pages are
        // created again only after the next layout.
        removeCallbacks(mEndScrollRunnable);
        mScroller.abortAnimation();
        mRetainedItem = -1;
        setScrollState(SCROLL_STATE_IDLE);
        mLaidOut = false;
        super.onDetachedFromWindow();
    }

    private boolean canSwipe() {
        // A width above 0 also keeps determineTargetPage from dividing by zero.
        return mTouchEnable && mAdapter != null && mAdapter.getCount() > 0 && getClientWidth() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, the children receive every event.
        if (!canSwipe()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && !mIsUnableToDrag) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Intercepts only once a drag has started; the rest of the gesture then goes to
        // onTouchEvent.
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mIsDragging) {
                    onDown(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging) {
                    checkStartDrag(ev);
                }
                if (mIsDragging) {
                    final int index = ev.findPointerIndex(mActivePointerId);
                    if (index >= 0) {
                        // Positive when the finger moves left, which scrolls toward later pages.
                        // Example: mLastX 100.7 and x 90.2 give delta 10, and mLastX becomes 90.7.
                        final int delta = (int) (mLastX - ev.getX(index));
                        // The fraction left over stays in mLastX for the next move.
                        mLastX -= delta;
                        // The scroll stays between the first and the last page.
                        final int maxX = (mAdapter.getCount() - 1) * getClientWidth();
                        scrollTo(Math.max(0, Math.min(getScrollX() + delta, maxX)), 0);
                        dispatchScrolled();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    float velocity = 0;
                    // A cancel counts as no fling, so the nearer page wins.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        velocity = mVelocityTracker.getXVelocity(mActivePointerId);
                    }
                    // The velocity is read before endDrag recycles the tracker.
                    final int target = determineTargetPage(velocity);
                    endDrag();
                    // A target one past the last page is clamped by setCurrentItem.
                    setCurrentItem(target, true);
                } else {
                    endDrag();
                }
                break;
        }
        // Consumes every event while swiping is possible, so the rest of the gesture keeps
        // arriving here.
        return true;
    }

    private void onDown(MotionEvent ev) {
        mInitialX = mLastX = ev.getX();
        mInitialY = ev.getY();
        mActivePointerId = ev.getPointerId(0);
        mIsUnableToDrag = false;
        mIsDragging = false;
        // Removing the pending end keeps the retained page while the finger holds a page that is
        // still settling.
        if (mScrollState == SCROLL_STATE_SETTLING) {
            // Catches the page that is still settling.
            mScroller.abortAnimation();
            removeCallbacks(mEndScrollRunnable);
            startDrag();
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        final int index = ev.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        final float x = ev.getX(index);
        final float dx = Math.abs(x - mInitialX);
        final float dy = Math.abs(ev.getY(index) - mInitialY);
        // Horizontal movement must pass the slop and outweigh the vertical movement.
        if (dx > mTouchSlop && dx > dy) {
            mLastX = x;
            startDrag();
        } else if (dy > mTouchSlop) {
            // A vertical gesture belongs to the page's content.
            mIsUnableToDrag = true;
        }
    }

    private void startDrag() {
        mIsDragging = true;
        if (getParent() != null) {
            // Stops parents from taking over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void onPointerUp(MotionEvent ev) {
        final int index = ev.getActionIndex();
        if (ev.getPointerId(index) == mActivePointerId) {
            // The remaining finger takes over.
            final int newIndex = index == 0 ? 1 : 0;
            // ACTION_POINTER_UP implies at least two pointers, so the other index exists.
            mActivePointerId = ev.getPointerId(newIndex);
            mLastX = ev.getX(newIndex);
        }
    }

    /**
     * A fling goes to the page in its direction; otherwise the page that shows more than half
     * wins.
     */
    private int determineTargetPage(float velocity) {
        final int width = getClientWidth();
        // Example: at width 1000, scrollX 1400 stays on page 1 without a fling, goes to 2 on a
        // leftward (negative) fling, and to 1 on a rightward fling.
        final int position = getScrollX() / width;
        final float offset = (getScrollX() - position * width) / (float) width;
        if (Math.abs(velocity) > mMinimumVelocity) {
            return velocity < 0 ? position + 1 : position;
        }
        return offset >= 0.5f ? position + 1 : position;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // Obtained at the first event of a gesture and recycled by endDrag.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        mIsDragging = false;
        mIsUnableToDrag = false;
        mActivePointerId = -1;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
