/*
 * Horizontal bar of equal-width text tabs, each a TabView that holds its own index. Tabs are added
 * into an inner IcsLinearLayout. Clicking a tab other than the selected one notifies the listener
 * and then marks that tab selected through setCurrentItem. onMeasure computes a shared maximum tab
 * width, and each TabView reads it while measuring itself.
 */
package com.oblalor.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.jiehuo.R;
import com.viewpagerindicator.IcsLinearLayout;

public class TabBar extends LinearLayout {

	private static final CharSequence EMPTY_TITLE = "";

	private final IcsLinearLayout mTabLayout;

	/**
	 * Called only when the clicked tab differs from the selected one; a click on the current tab
	 * does nothing.
	 */
	private OnTabReselectedListener mTabReselectedListener;

	/**
	 * Width cap per tab in pixels, or -1 for no cap; onMeasure sets it before the children are
	 * measured.
	 */
	private int mMaxTabWidth;
	private int mSelectedTabIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			final int oldSelected = mSelectedTabIndex;
			final int newSelected = tabView.getIndex();
			if (oldSelected != newSelected) {
				if (null != mTabReselectedListener) {
					// The listener sees the new index before the selection changes, so
					// mSelectedTabIndex still holds the old index during the callback.
					mTabReselectedListener.onTabReselected(newSelected);
				}
				setCurrentItem(newSelected);
			}
		}
	};

	public TabBar(Context context) {
		this(context, null);
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHorizontalScrollBarEnabled(false);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabBarStyle);
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int count = mTabLayout.getChildCount();

		if (count > 1
				&& (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			// Example: with an exact or at-most width of 1000, three or more tabs are capped at
			// 400 each and two tabs at 500; a single tab or an UNSPECIFIED width gets no cap.
			if (count > 2) {
				mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			} else {
				mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
			}
		} else {
			mMaxTabWidth = -1;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void reset() {
		// mSelectedTabIndex is left as it was, but the next appended tab gets index 0 and is
		// selected again.
		mTabLayout.removeAllViews();
	}

	public void addTab(CharSequence text, int iconId) {
		final TabView tabView = new TabView(getContext());
		// The index is the tab's position when it is appended, so it matches the child order as
		// long as tabs are only appended.
		final int index = mTabLayout.getChildCount();
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		if (0 != iconId) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		}

		// Zero width with weight 1 splits the bar equally among the tabs.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1));

		// The first tab added becomes selected automatically.
		if (index == 0) {
			setCurrentItem(0);
		}
	}

	public void addTab(int textId, int iconId) {
		final TabView tabView = new TabView(getContext());
		final int index = mTabLayout.getChildCount();
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(textId);
		if (0 != iconId) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		}

		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1));

		if (index == 0) {
			setCurrentItem(0);
		}
	}

	/**
	 * Here the caller chooses the index and no tab is selected automatically; clicks report this
	 * given index, while setCurrentItem and setItemTitle go by child position.
	 */
	public void addTab(int index, CharSequence text, int iconId) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		if (0 != iconId) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		}

		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Selection is set by child position, so an index outside the range leaves every tab
	 * unselected.
	 */
	public void setCurrentItem(int index) {
		mSelectedTabIndex = index;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			child.setSelected(i == index);
		}
	}

	public void setItemTitle(String title, int index) {
		// An out-of-range index only logs a message and leaves every title unchanged.
		if (index >= mTabLayout.getChildCount()) {
			Log.d("setItemTitle", "index>=tabCount");
		} else {
			((TabView) mTabLayout.getChildAt(index)).setText(title);
		}
	}

	public interface OnTabReselectedListener {
		/**
		 * Callback when the user chooses a tab other than the currently
		 * selected one.
		 * 
		 * @param position
		 *            Index of the newly chosen tab.
		 */
		void onTabReselected(int position);
	}

	private class TabView extends TextView {
		private int mIndex;

		public TabView(Context context) {
			super(context, null, R.attr.vpiTabBarStyle);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// If the natural width exceeds the cap, the tab is measured again at exactly the cap
			// width.
			if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
				super.onMeasure(
						MeasureSpec.makeMeasureSpec(mMaxTabWidth,
								MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		}

		public int getIndex() {
			return mIndex;
		}

	}

}
