/*
 * A vertical pull-to-refresh container whose content is a layout inflated from attributes, with
 * one inner view deciding when a pull may start or end. Readiness checks branch on that inner
 * view's type. XListView and other AdapterViews are judged by item positions and child edges; any
 * other view is judged by its scroll offset. The reset and refreshing transitions run their scroll
 * work in a Runnable posted after mScrollDelayMillis, so the delay set before a transition is the
 * one it uses.
 */
package com.oblalor.android.lib.ui.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.oblalor.android.R;
import com.oblalor.android.lib.ui.waterfall.XListView;

/**
 * 自定义PullToRefreshView
 * 提供设置滚动Delay的方法
 */
public class PullToRefreshCustom extends PullToRefreshBase<View> {
    /**
     * Set from ptrRefreshableViewLayout and ptrScrollableId while the base constructor builds the
     * refreshable view; every readiness check dereferences it, so a scrollable id that is not
     * found in the content layout fails at the first check.
     */
    private ViewGroup mScrollableView;
    /**
     * Milliseconds before posted reset and refresh work runs; 0 still posts it, so it runs after
     * the current message finishes.
     */
    private int mScrollDelayMillis = 0;

    public PullToRefreshCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read after the base constructor returns, so header and footer already
        // exist here. INVISIBLE hides them but keeps their layout space.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        boolean hide = a.getBoolean(R.styleable.PullToRefresh_ptrHideHeaderAndFooter, false);
        if (hide) {
            getHeaderLayout().setVisibility(View.INVISIBLE);
            getFooterLayout().setVisibility(View.INVISIBLE);
        }
        // A friction of 0 keeps the default.
        float friction = a.getFloat(R.styleable.PullToRefresh_ptrFriction, 0);
        // For example, ptrFriction 2.5 is passed to setFriction, while a missing attribute reads
        // as 0 and leaves the friction untouched.
        if (friction != 0) {
            setFriction(friction);
        }
    }

    @Override
    public int getPullToRefreshScrollDirection() {
        return VERTICAL;
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // The content layout, and the id of the scrollable view inside it.
        int contentViewLayoutId = a.getResourceId(R.styleable.PullToRefresh_ptrRefreshableViewLayout, -1);
        int scrollableViewId = a.getResourceId(R.styleable.PullToRefresh_ptrScrollableId, -1);

        // -1 is the default for an absent attribute, so leaving out either attribute throws before
        // anything is inflated.
        if (contentViewLayoutId == -1 || scrollableViewId == -1) {
            throw new IllegalArgumentException("can't inflate refresh view");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the parent with attachToRoot false gives the content layout params for
        // this container without adding it here.
        View contentView = inflater.inflate(contentViewLayoutId, this, false);
        // The cast means a scrollable id that resolves to a non-ViewGroup throws
        // ClassCastException at construction.
        mScrollableView = (ViewGroup) contentView.findViewById(scrollableViewId);
        return contentView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // XListView is tested first, so its own overload handles it even if it is also an
        // AdapterView.
        if (mScrollableView instanceof XListView) {
            return isFirstItemVisible((XListView) mScrollableView);
        }
        if (mScrollableView instanceof AdapterView) {
            return isFirstItemVisible((AdapterView<?>) mScrollableView);
        }
        // A plain scrolling view may start a pull only when it is scrolled fully to the top.
        return mScrollableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        boolean result = false;
        if (mScrollableView instanceof XListView) {
            result = isLastItemVisible((XListView) mScrollableView);
        } else if (mScrollableView instanceof AdapterView) {
            result = isLastItemVisible((AdapterView<?>) mScrollableView);
        } else {
            // Without a child the view is never ready. Otherwise the bound is the child's
            // overflow: a child 1500 tall in a view 600 tall is ready at scrollY 900 or more. A
            // child shorter than the view gives a negative bound, so it is always ready.
            final View child = mScrollableView.getChildAt(0);
            if (child != null && mScrollableView.getScrollY() >= (child.getHeight() - mScrollableView.getHeight())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A missing or empty adapter counts as ready. Otherwise the first visible position must be 0
     * or 1, and child 0 must not be pushed above the list top.
     */
    private boolean isFirstItemVisible(AdapterView adapterView) {
        final Adapter adapter = adapterView.getAdapter();

        if (adapter != null && !adapter.isEmpty()) {
            if (adapterView.getFirstVisiblePosition() <= 1) {
                final View firstVisibleChild = adapterView.getChildAt(0);
                if (firstVisibleChild != null) {
                    // Child tops are in list coordinates, so the list's own top edge is at 0
                    // wherever the list sits in its parent.
                    return (firstVisibleChild.getTop() >= 0);
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * A missing or empty adapter counts as ready. Position 20 of 21 items (lastItemPosition 20)
     * passes, and so does 19, but 18 fails. The child index is the adapter position minus the
     * first visible position: 19 minus 12 gives child 7. That child's bottom must lie within the
     * list height.
     */
    private boolean isLastItemVisible(AdapterView adapterView) {
        final Adapter adapter = adapterView.getAdapter();
        if (adapter != null && !adapter.isEmpty()) {
            final int lastItemPosition = adapterView.getCount() - 1;
            final int lastVisiblePosition = adapterView.getLastVisiblePosition();

            if (lastVisiblePosition >= lastItemPosition - 1) {
                final int childIndex = lastVisiblePosition - adapterView.getFirstVisiblePosition();
                final View lastVisibleChild = adapterView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= adapterView.getHeight();
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Same rule as the AdapterView overload, applied through XListView's own adapter and position
     * calls.
     */
    private boolean isFirstItemVisible(XListView listView) {
        final Adapter adapter = listView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        }

        if (listView.getFirstVisiblePosition() <= 1) {
            final View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= 0;
            }
        }

        return false;
    }

    /**
     * Same position and bottom-edge rule as the AdapterView overload, applied through XListView's
     * methods.
     */
    private boolean isLastItemVisible(XListView listView) {
        final Adapter adapter = listView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        }

        final int lastItemPosition = listView.getCount() - 1;
        final int lastVisiblePosition = listView.getLastVisiblePosition();

        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
            final View lastVisibleChild = listView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= listView.getHeight();
            }
        }

        return false;
    }

    @Override
    void onReset() {
        // Drag state, layout resets and the scroll back to 0 all wait for the delay, so the header
        // keeps its last look until then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0);
                resetHeader();
            }
        }, mScrollDelayMillis);
    }

    @Override
    void onRefreshing(final boolean doScroll) {
        // The loading layouts switch to refreshing at once; only the scroll and
        // setRefreshingInternal wait for the delay.
        if (mMode.showHeaderLoadingLayout()) {
            mHeaderLayout.refreshing();
        }
        if (mMode.showFooterLoadingLayout()) {
            mFooterLayout.refreshing();
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (doScroll) {
                    if (mShowViewWhileRefreshing) {
                        // End-side modes scroll to the positive footer size; the others scroll to
                        // the negative header size, so a 120 px header scrolls to -120.
                        switch (mCurrentMode) {
                            case MANUAL_REFRESH_ONLY:
                            case PULL_FROM_END:
                                smoothScrollTo(mFooterDimension);
                                break;
                            case BOTH:
                            case PULL_FROM_START:
                            default:
                                smoothScrollTo(-mHeaderDimension);
                                break;
                        }
                    } else {
                        smoothScrollTo(0);
                    }
                }
                // Runs whether or not doScroll is true, after any scroll it asked for has started.
                setRefreshingInternal(doScroll);
            }
        }, mScrollDelayMillis);
    }

    /**
     * The value is read when a transition posts its work, so Runnables already posted keep the
     * delay they had.
     */
    public void setScrollDelayMillis(int millis) {
        mScrollDelayMillis = millis;
    }
}
