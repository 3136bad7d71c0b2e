package com.oblalor.android.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position to an OnScrollListener.
 */
public class ObservableScrollView extends ScrollView {
    private OnScrollListener mOnScrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the reports.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so getScrollX() and getScrollY() already return x and y when the
        // listener runs.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mOnScrollListener != null) {
            // Reported for every scroll change, including smooth scrolls and flings, not only
            // touch drags.
            mOnScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface OnScrollListener {
        /**
         * Called after the scroll offset changed from (oldx, oldy) to (x, y).
         */
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
