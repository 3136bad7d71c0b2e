package com.oblalor.android.lib.ui.pullrefresh;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblalor.android.R;
import com.oblalor.android.lib.ui.GJCustomListView;

/**
 * Pull-to-refresh around a GJCustomListView, pulled up and down. Small arrow indicators over the
 * list's top and bottom corners show that the list is at an end which the mode lets the user pull.
 *
 * The XML attributes of this view are also passed to the list, so list attributes such as
 * android:divider apply to it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private boolean mShowIndicator;
    private ImageView mStartIndicator;
    private ImageView mEndIndicator;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mShowIndicator = a.getBoolean(R.styleable.PullToRefresh_ptrShowIndicator, true);
        a.recycle();
        // Both arrows go into the wrapper around the list, at the top and bottom right corners.
        // updateIndicators does nothing until both exist, so the call below sets their first
        // visibility.
        mStartIndicator = addIndicator(R.drawable.ptr_indicator_bg_top, R.drawable.ptr_arrow_down, Gravity.TOP);
        mEndIndicator = addIndicator(R.drawable.ptr_indicator_bg_bottom, R.drawable.ptr_arrow_up, Gravity.BOTTOM);
        updateIndicators();
    }

    @Override
    protected int getPullToRefreshScrollDirection() {
        return VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new GJCustomListView(context, attrs) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Runs again on every scroll, so an arrow hides as soon as the list leaves its
                // end.
                updateIndicators();
            }
        };
        // The attributes carry this view's id; the list gets its own so the two don't clash.
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * An empty list is at its start; otherwise the first item must be fully in view.
     */
    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getCount() == 0) {
            return true;
        }
        // A positive first position means rows above are scrolled out of view.
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View firstChild = listView.getChildAt(0);
        // A first row partly behind the top padding is not at the start yet. A list with items but
        // no laid-out children gives null here and counts as not ready.
        return firstChild != null && firstChild.getTop() >= listView.getPaddingTop();
    }

    /**
     * An empty list is at its end; otherwise the last item must be fully in view.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count == 0) {
            return true;
        }
        // count - 1 is the last adapter position, e.g. 20 items need last visible position 19.
        if (listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        // The last row must end above the bottom padding, not just above the view's bottom edge.
        return lastChild != null && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    public void setMode(Mode mode) {
        super.setMode(mode);
        // The mode decides which ends may show an arrow, so a mode change recomputes both.
        updateIndicators();
    }

    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
        updateIndicators();
    }

    private ImageView addIndicator(int backgroundId, int arrowId, int verticalGravity) {
        Resources res = getResources();
        ImageView indicator = new ImageView(getContext());
        indicator.setBackgroundResource(backgroundId);
        indicator.setImageResource(arrowId);
        int padding = res.getDimensionPixelSize(R.dimen.indicator_internal_padding);
        indicator.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, verticalGravity | Gravity.RIGHT);
        // Keeps the arrow off the right edge by the dimension's size.
        params.rightMargin = res.getDimensionPixelSize(R.dimen.indicator_right_padding);
        getRefreshableViewWrapper().addView(indicator, params);
        return indicator;
    }

    /**
     * Runs on every list scroll, also while the base constructor creates the list, before the
     * indicators exist.
     */
    private void updateIndicators() {
        if (mStartIndicator == null || mEndIndicator == null) {
            return;
        }
        // Both arrows are hidden when they are turned off or the mode permits no pull. Otherwise
        // an end shows its arrow only when the mode shows that end's loading layout and the list
        // is at that end.
        boolean pullable = mShowIndicator && mMode.permitsPull();
        boolean showStart = pullable && mMode.showHeaderLoadingLayout() && isReadyForPullStart();
        boolean showEnd = pullable && mMode.showFooterLoadingLayout() && isReadyForPullEnd();
        mStartIndicator.setVisibility(showStart ? View.VISIBLE : View.GONE);
        mEndIndicator.setVisibility(showEnd ? View.VISIBLE : View.GONE);
    }
}
