package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;

/**
 * The home screen's row of equal-width tabs for a LazyViewPager. Each tab shows the page title
 * under the adapter's icon (when the adapter is an IconPagerAdapter); tapping a tab moves the
 * pager there, and the current page's tab is selected. A tab can carry an unread-count badge,
 * see updateMsg.
 */
public class HomeTabPageIndicator extends LinearLayout implements PageIndicator {

	private final IcsLinearLayout mTabLayout;

	/** Badge counts by tab index; kept so a rebuild of the tabs keeps them. */
	private final SparseIntArray mMsgCounts = new SparseIntArray();

	private LazyViewPager mViewPager;
	private LazyViewPager.OnPageChangeListener mListener;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			setCurrentItem(((TabView) view).mIndex);
		}
	};

	public HomeTabPageIndicator(Context context) {
		this(context, null);
	}

	public HomeTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The indicator becomes the pager's page listener and builds its tabs from the adapter.
	 */
	@Override
	public void setViewPager(LazyViewPager view) {
		// The same pager again changes nothing, and the tabs are not rebuilt.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the old pager so it stops reporting to this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		// The tabs are built at once, so the pager must already have its adapter.
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The tabs are rebuilt from scratch on every call. Badges survive only through mMsgCounts.
		mTabLayout.removeAllViews();
		final PagerAdapter adapter = mViewPager.getAdapter();
		final IconPagerAdapter iconAdapter =
				adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				// A null title becomes empty text.
				title = "";
			}
			addTab(i, title, iconAdapter != null ? iconAdapter.getIconResId(i) : 0);
		}
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void addTab(int index, CharSequence text, int iconResId) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.mTitle.setText(text);
		if (iconResId != 0) {
			tabView.mTitle.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
		}
		// SparseIntArray.get returns 0 for an index never set, so a new tab starts without a
		// badge.
		tabView.setMsgCount(mMsgCounts.get(index));
		// Width 0 with weight 1 makes all tabs share the row equally.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	private void selectTab(int index) {
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			mTabLayout.getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The selection uses the page read back from the pager, not item.
		selectTab(mViewPager.getCurrentItem());
	}

	@Override
	public void setOnPageChangeListener(LazyViewPager.OnPageChangeListener listener) {
		// The pager reports to this indicator, so other listeners register here and get every
		// event passed on.
		mListener = listener;
	}

	/**
	 * Shows count as a badge on the tab at tabIndex; 0 hides the badge.
	 */
	public void updateMsg(int count, int tabIndex) {
		// The count is stored even for a tab not built yet, so a later rebuild shows it.
		mMsgCounts.put(tabIndex, count);
		// An index past the built tabs is only stored.
		if (tabIndex < mTabLayout.getChildCount()) {
			((TabView) mTabLayout.getChildAt(tabIndex)).setMsgCount(count);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * A tab: the title styled by vpiTabPageIndicatorStyle, which fills the tab, and a badge over
	 * the upper right of the icon. Selecting the tab selects both.
	 */
	private class TabView extends FrameLayout {
		private int mIndex;
		private final TextView mTitle;
		private final TextView mBadge;

		public TabView(Context context) {
			super(context);
			mTitle = new TextView(context, null, R.attr.vpiTabPageIndicatorStyle);
			addView(mTitle, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			mBadge = new TextView(context);
			mBadge.setBackgroundResource(R.drawable.bg_tab_msg);
			mBadge.setTextColor(Color.WHITE);
			mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			mBadge.setGravity(Gravity.CENTER);
			mBadge.setMinWidth(dip(16));
			mBadge.setPadding(dip(4), 0, dip(4), 0);
			mBadge.setVisibility(View.GONE);
			// Centred on the tab and shifted right, so its centre sits near the icon's right edge.
			final FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			badgeParams.leftMargin = dip(16);
			badgeParams.topMargin = dip(2);
			addView(mBadge, badgeParams);
		}

		void setMsgCount(int count) {
			if (count > 0) {
				mBadge.setText(String.valueOf(count));
				mBadge.setVisibility(View.VISIBLE);
			} else {
				mBadge.setVisibility(View.GONE);
			}
		}

		private int dip(int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					getResources().getDisplayMetrics());
		}
	}
}
