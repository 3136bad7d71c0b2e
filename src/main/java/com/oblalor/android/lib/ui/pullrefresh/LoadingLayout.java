package com.oblalor.android.lib.ui.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalor.android.R;

/**
 * The header or footer shown while the refreshable view is pulled: an arrow and a label that
 * follow the pull, replaced by a progress bar while refreshing.
 */
class LoadingLayout extends FrameLayout {
    private final ImageView mArrowImage;
    private final ProgressBar mProgress;
    private final TextView mLabel;
    private final String mPullLabel;
    private final String mReleaseLabel;
    private final String mRefreshingLabel;

    /**
     * @param atStart true for the header before the refreshable view, false for the footer after it
     * @param vertical true when the view is pulled up or down, false when pulled sideways
     */
    LoadingLayout(Context context, boolean atStart, boolean vertical) {
        super(context);
        // Inflated into this frame. Both layouts must contain the image, progress and text ids
        // looked up below.
        LayoutInflater.from(context).inflate(
                vertical ? R.layout.pull_to_refresh_header_vertical : R.layout.pull_to_refresh_header_horizontal,
                this);
        mArrowImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
        mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
        mLabel = (TextView) findViewById(R.id.pull_to_refresh_text);

        if (atStart) {
            mArrowImage.setImageResource(vertical ? R.drawable.default_ptr_flip_top : R.drawable.default_ptr_flip_left);
            mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        } else {
            mArrowImage.setImageResource(vertical ? R.drawable.default_ptr_flip_bottom : R.drawable.default_ptr_flip_right);
            mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
        }
        // A new layout starts at rest: pull label, arrow shown and upright, progress hidden.
        reset();
    }

    /**
     * Pulled, but not yet far enough for a release to refresh.
     */
    void pullToRefresh() {
        mLabel.setText(mPullLabel);
        // Also turns the arrow back when the pull falls back under the refresh distance after
        // releaseToRefresh().
        mArrowImage.setRotation(0);
    }

    /**
     * Pulled far enough: releasing now refreshes. The arrow turns round.
     */
    void releaseToRefresh() {
        mLabel.setText(mReleaseLabel);
        mArrowImage.setRotation(180);
    }

    void refreshing() {
        mLabel.setText(mRefreshingLabel);
        // INVISIBLE keeps the arrow's space in the layout; only reset() shows the arrow again.
        mArrowImage.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Back to the resting look, as before any pull.
     */
    void reset() {
        mLabel.setText(mPullLabel);
        mArrowImage.setRotation(0);
        mArrowImage.setVisibility(View.VISIBLE);
        // GONE, so at rest the progress bar takes no space.
        mProgress.setVisibility(View.GONE);
    }
}
