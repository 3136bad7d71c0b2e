/*
 * Extends a drop-down list view so a header view stays drawn over the top of the list, showing the
 * name of the section the first visible row belongs to. The caller supplies the header view, its
 * text view and a MySectionIndexer. onMeasure sizes the header, and onLayout places it and calls
 * configureHeaderView with the first visible position, which picks a state from the indexer and
 * fills in the text. dispatchDraw then draws the header over the children whenever the last state
 * made it visible.
 */
package com.oblalor.android.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblalor.android.lib.ui.ListPopupWindow;

public class PinnedHeaderListView extends ListPopupWindow.DropDownListView {

    /**
     * States from getPinnedHeaderState: no header, header pinned at the top, or header shifted up
     * because the first visible row is the last one of its section.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private View mPinnedHeaderView;
    private TextView mLeftTextView;
    /**
     * Written only by configureHeaderView and read by dispatchDraw; it keeps its last value until
     * the next configure call.
     */
    private boolean mPinnedHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private MySectionIndexer mMySectionIndexer;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setSectionIndexer(MySectionIndexer mySectionIndexer) {
        mMySectionIndexer = mySectionIndexer;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setPinnedHeaderView(View view, TextView textView) {
        mPinnedHeaderView = view;
        mLeftTextView = textView;
        if (mPinnedHeaderView != null) {
            // Turns off the list's fading edge and requests a layout so onMeasure and onLayout
            // size and place the new header.
            setFadingEdgeLength(0);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPinnedHeaderView != null) {
            // The header is measured with the list's own specs, and the measured size is reused by
            // every later layout call on it.
            measureChild(mPinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mPinnedHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mPinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPinnedHeaderView != null) {
            mPinnedHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Runs after the list's children are laid out, so the first visible position and
            // getChildAt(0) reflect the new layout.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (mPinnedHeaderView == null) {
            return;
        }

        int state = getPinnedHeaderState(position);
        switch (state) {
            case PINNED_HEADER_GONE: {
                mPinnedHeaderViewVisible = false;
                break;
            }
            case PINNED_HEADER_VISIBLE: {
                configurePinnedHeader(position);
                // Re-lays out only when an earlier push-up left the header offset, so a plain
                // visible state costs no layout call.
                if (mPinnedHeaderView.getTop() != 0) {
                    mPinnedHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mPinnedHeaderViewVisible = true;
                break;
            }
            case PINNED_HEADER_PUSHED_UP: {
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    int headerHeight = mPinnedHeaderView.getHeight();
                    int y = 0;
                    // Example: a header 40 px tall and a first row whose bottom is at 25 px give y
                    // = -15, so the header's bottom meets the row's bottom; once that bottom
                    // reaches 40 or more the header stays at 0.
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    }
                    configurePinnedHeader(position);
                    if (mPinnedHeaderView.getTop() != y) {
                        mPinnedHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                    }
                    mPinnedHeaderViewVisible = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns PUSHED_UP only for the last row of a section, the row just before the next section's
     * start. Example: with offsets 0 and 3, position 2 is in section 0, the next start is 3, so
     * the header is pushed. For the last section getPositionForSection returns -1, so the state
     * stays VISIBLE.
     */
    public int getPinnedHeaderState(int position) {
        if (null == mMySectionIndexer || position < 0) {
            return PINNED_HEADER_GONE;
        }
        int section = mMySectionIndexer.getSectionForPosition(position);
        int nextSectionPosition = mMySectionIndexer.getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && (position == nextSectionPosition - 1)) {
            return PINNED_HEADER_PUSHED_UP;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    /**
     * Looks up the position's section and writes its name into the header text. An empty string is
     * written when the names array is null or the entry isn't a String. Nothing happens when no
     * text view was set.
     */
    public void configurePinnedHeader(int position) {
        if (mLeftTextView != null) {
            int section = mMySectionIndexer.getSectionForPosition(position);
            Object[] sections = mMySectionIndexer.getSections();
            if (sections != null) {
                Object leftName = sections[section];
                if (null != leftName && leftName instanceof String) {
                    mLeftTextView.setText((String) leftName);
                } else {
                    mLeftTextView.setText("");
                }
            } else {
                mLeftTextView.setText("");
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedHeaderViewVisible) {
            // Drawn after the children so it covers the top rows, at whatever position the header
            // was last laid out.
            drawChild(canvas, mPinnedHeaderView, getDrawingTime());
        }
    }
}
