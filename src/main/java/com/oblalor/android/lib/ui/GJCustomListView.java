/*
 * A ListView that adds a load-more footer, kept by a LoadMorerImpl helper built in init. The list
 * registers itself as its own scroll listener. On each scroll it tells the helper whether the last
 * row is visible, then passes the event on to any listener the caller set. Touch events go to the
 * helper instead of straight to ListView. The methods ending in W call ListView's own versions, so
 * code that holds this view through the wrapper interface reaches the base behaviour.
 */
package com.oblalor.android.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class GJCustomListView extends ListView implements AbsListView.OnScrollListener,
		LoadMoreable, AdapterViewWrapper {
	/**
	 * The caller's listener. Only this view is registered with ListView, so this field receives
	 * the callbacks second-hand.
	 */
	private OnScrollListener mOnScrollListener;
	// 添加加载更多
	private LoadMorerImpl mLoadMoreFooterImpl;

	public GJCustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GJCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GJCustomListView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void init(Context context) {
		mLoadMoreFooterImpl = new LoadMorerImpl(this);
		// The super call is needed because the overridden setOnScrollListener only stores the
		// listener and would never register anything.
		super.setOnScrollListener(this);
	}

	/**
	 * Storing without registering means a caller's listener cannot replace this view's bottom
	 * detection.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.mOnScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Rebuilds the helper if the field is still null, so the next line cannot dereference
		// null.
		if (mLoadMoreFooterImpl == null) {
			mLoadMoreFooterImpl = new LoadMorerImpl(this);
		}
		// For example, first 10, visible 5 and total 15 give 15 == 15, so the list is at the
		// bottom. First 9 gives 14, so it is not. An empty list gives 0 + 0 == 0 and counts as at
		// the bottom.
		boolean isScrollToBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
		mLoadMoreFooterImpl.setIsScrollToBottom(isScrollToBottom);
		if (null != mOnScrollListener) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != mOnScrollListener) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Whether ListView scrolls or handles clicks depends entirely on what the helper does with the
	 * event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mLoadMoreFooterImpl.onTouchEvent(event);
	}

	@Override
	public <T extends Adapter> void setAdapterW(T adapter) {
		// Throws ClassCastException if the adapter is not a ListAdapter.
		super.setAdapter((ListAdapter) adapter);
	}

	@Override
	public void setSelectionW(int position) {
		super.setSelection(position);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Adapter> T getAdapterW() {
		return (T) super.getAdapter();
	}

	@Override
	public void addHeaderViewW(View v) {
		super.addHeaderView(v);
	}

	@Override
	public boolean removeHeaderViewW(View v) {
		return super.removeHeaderView(v);
	}

	@Override
	public void addFooterViewW(View v) {
		super.addFooterView(v);
	}

	@Override
	public boolean removeFooterViewW(View v) {
		return super.removeFooterView(v);
	}

	@Override
	public int getBottomW() {
		return super.getBottom();
	}

	@Override
	public boolean onTouchEventW(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public int getHeaderViewsCountW() {
		return super.getHeaderViewsCount();
	}

	@Override
	public int getFirstVisiblePositionW() {
		return super.getFirstVisiblePosition();
	}

	@Override
	public int getLastVisiblePositionW() {
		return super.getLastVisiblePosition();
	}

	/**
	 * This and the more-view methods below hand their work to the helper created in init.
	 */
	public void setMoreViewDividerVisibility(int visibility) {
		mLoadMoreFooterImpl.setMoreViewDividerVisibility(visibility);
	}

	public void setOnMoreViewClickListener(
			OnMoreViewClickListener onMoreViewClickListener) {
		mLoadMoreFooterImpl
				.setOnMoreViewClickListener(onMoreViewClickListener);
	}

	public void setAddBlankView(boolean b) {
		mLoadMoreFooterImpl.setAddBlankView(b);
	}

	public boolean addMoreView() {
		return mLoadMoreFooterImpl.addMoreView();
	}

	public void removeMoreView() {
		mLoadMoreFooterImpl.removeMoreView();
	}

	public void addBlankView() {
		mLoadMoreFooterImpl.addBlankView();
	}

	public void removeBlankView() {
		mLoadMoreFooterImpl.removeBlankView();
	}

	public void setMoreViewDisplayType(int type) {
		mLoadMoreFooterImpl.setMoreViewDisplayType(type);
	}

	public int getMoreViewDisplayType() {
		return mLoadMoreFooterImpl.getMoreViewDisplayType();
	}

	public void setMoreViewStrings(String pMoreMsg, String pLoadMsg,
			String pFailMsg) {
		mLoadMoreFooterImpl.setMoreViewStrings(pMoreMsg, pLoadMsg, pFailMsg);
	}

	public void setMoreViewStrings(String pMoreMsg, String pLoadMsg,
			String pFailMsg, String pNoMoreMsg) {
		mLoadMoreFooterImpl.setMoreViewStrings(pMoreMsg, pLoadMsg, pFailMsg,
				pNoMoreMsg);
	}

	public void setMoreViewStrings(int pMoreMsg, int pLoadMsg, int pFailMsg) {
		mLoadMoreFooterImpl.setMoreViewStrings(pMoreMsg, pLoadMsg, pFailMsg);
	}

	public void setMoreViewStyle(int pStyle) {
		mLoadMoreFooterImpl.setMoreViewStyle(pStyle);
	}

	/**
	 * Gets the clicked footer view and the loading status from before the click.
	 */
	public interface OnMoreViewClickListener {
		void onClick(View pNoMoreView, boolean pOldLoadingStatus);
	}

	public interface HeaderFooterSupport {
		void addHeaderView(View pView);

		boolean removeHeaderView(View pView);

		void addFooterView(View pView);

		boolean removeFooterView(View pView);
	}

}
