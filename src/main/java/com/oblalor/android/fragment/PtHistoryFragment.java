/*
 * Lists the signed-in user's bid history in pages of 20, with a refresh button, pull-up paging,
 * and per-row call and complaint actions. refresh loads page 0 and replaces the list, while append
 * requests the next page and adds to it. Both check and set mPulling, so neither starts a request
 * while one is pending, and mPage records the last page merged. Rows call back into
 * mDialClickLister and mCommentReportClickListener, which read the PtBid stored as the clicked
 * view's tag.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.LazyViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.oblalor.android.adapter.PtHisBidAdapter;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtBid;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtEmptyWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PtHistoryFragment extends PtBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = "PtBidFragment";
	LinearLayout mHisItemContainer;
	PtHisBidAdapter adapter;
	LinearLayout mNoDataContainer;

	public ListView mServicesContainer;
	private PullToRefreshListView mRefreshListView;
	private List<PtBid> mOrders;
	public PtActionBar mPtActionBar;

	public PtEmptyWidget mPtEmptyWidget;

	/**
	 * Page size sent with every history request, for both refresh and append.
	 */
	private final static int pageSize = 20;
	/**
	 * Set before each request and cleared inside its UI-thread callback.
	 */
	private boolean mPulling = false;
	/**
	 * Index of the last page merged into mOrders; refresh resets it to 0.
	 */
	private int mPage = 0;
	private LazyViewPager mViewPager;

	@Override
	public void onSelected() {
		super.onSelected();
		PtUtil.addUmengEventForJiehuo("B_history");
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pt_history, container, false);
		mPtActionBar = (PtActionBar) v.findViewById(R.id.pt_actionbar);
		mPtActionBar.setTitle("抢应记录");
		mPtActionBar.hideBack();
		mPtActionBar.setConfirmImage(R.drawable.pt_refresh,
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						refresh();
					}

				});

		mRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pt_refresh_container);
		mServicesContainer = mRefreshListView.getRefreshableView();

		mOrders = new ArrayList<PtBid>();
		adapter = new PtHisBidAdapter(mPtActivity, mOrders, mDialClickLister, mCommentReportClickListener);
		mServicesContainer.setAdapter(adapter);
		
		mRefreshListView.setShowIndicator(false);
		// Only pulling from the end is enabled, so the pull-down callback merely ends the refresh
		// state while pull-up appends the next page.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DLog.d(TAG, "pull down");
						mRefreshListView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DLog.d(TAG, "pull up");
						append();
					}

				});
		
		mPtEmptyWidget = (PtEmptyWidget) v.findViewById(R.id.pt_empty_widget);
		mPtEmptyWidget.mDataContainer = mRefreshListView;
		
        // The pager is found in the activity's view tree rather than this fragment's layout,
        // because refresh switches the activity's pages.
        mViewPager = (LazyViewPager) mPtActivity.findViewById(R.id.pager);
		
		return v;
	}

	/**
	 * Example: after refresh mPage is 0, so the first pull asks for page 1; if rows come back
	 * mPage becomes 1 and the next pull asks for page 2, but an empty or failed page leaves mPage
	 * unchanged and only shows a toast, so the same page is asked for next time.
	 */
	private void append() {
		if (!mPulling) {
			mPulling = true;
			PtServiceClient.getInstance().issueHistoryBidOrder(mPtActivity,
					PtUtil.userId(), (mPage + 1), pageSize,
					new PtDataListener() {

						@Override
						public void onDataArrived(final Object object) {
							if (!isFinishing()) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// Ends the pull animation whatever the response holds.
										mRefreshListView.onRefreshComplete();
										if (PtUtil.isOK(mPtActivity, object)) {
											List<PtBid> orders = PtBid
													.parseOrders((JSONObject) object);
											DLog.d(TAG,
													"next page orders :"
															+ orders.size());
											if (orders.size() > 0) {
												mOrders.addAll(orders);
												mPage++;
												adapter.setBids(mOrders);
												adapter.notifyDataSetChanged();
											} else {
												mPtActivity
														.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																mPtActivity
																		.toast("没有更多记录了");
															}
														});
											}
										} else {
											mPtActivity
													.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															mPtActivity
																	.toast("没有更多记录了");
														}
													});
										}
										mPulling = false;
									}
								});
							}
						}
					});
		} else {
			// A pull made while a request is pending only ends the pull animation.
			mRefreshListView.onRefreshComplete();
		}
	}

	private void refresh() {
		// Without a current user or profile, or with a profile marked new, the activity's pager
		// moves to item 2 and nothing is loaded.
		if (PtUtil.currentUser == null || PtUtil.profile == null || PtUtil.profile.isNew) {
			mViewPager.setCurrentItem(2);
			return;
		}
		if (!mPulling) {
			mPtActivity.showLoading();
			// Scrolls back to the top and restarts paging from page 0.
			mRefreshListView.scrollTo(0, 0);
			mPage = 0;
			mPulling = true;
			PtServiceClient.getInstance().issueHistoryBidOrder(mPtActivity,
					PtUtil.userId(), mPage, pageSize, new PtDataListener() {

						@Override
						public void onDataArrived(final Object object) {
							DLog.d(TAG, object.toString());
							if (!isFinishing()) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (PtUtil.isOK(mPtActivity, object)) {
											// The parsed list replaces mOrders and goes to the
											// adapter; an empty or failed result shows the empty
											// widget instead and does not update the adapter.
											mOrders = PtBid
													.parseOrders((JSONObject) object);
											if (mOrders.size() < 1) {
												mPtEmptyWidget.showForHistory();
											} else {
												mPtEmptyWidget.hide();
												adapter.setBids(mOrders);
												adapter.notifyDataSetChanged();
											}
										} else {
											mPtEmptyWidget.showForHistory();
										}
										mPtActivity.hideLoading();
										mPulling = false;
									}
								});
							}
						}
					});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * These loader callbacks are empty and create no loader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Static so it needs only an activity; the call starts only after the confirm dialog answers,
	 * and ACTION_CALL dials directly, which requires the CALL_PHONE permission.
	 */
	public static void dial(final Activity activity, final String number) {
		PtUtil.showConfirm(activity, "拨号", number, new PtDataListener() {
			
			@Override
			public void onDataArrived(Object o) {
				Intent dial = new Intent();
				dial.setAction(Intent.ACTION_CALL);
				dial.setData(Uri.parse("tel:" + number));
				activity.startActivity(dial);
			}
		});
	}

	View.OnClickListener mDialClickLister = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The clicked view's tag must be the row's PtBid; its phone number is the one dialed.
			PtBid bid = (PtBid) view.getTag();
			dial(mPtActivity, bid.phone);
		}
	};

	View.OnClickListener mCommentReportClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			PtUtil.addUmengEventForJiehuo("B_history_report");
			final PtBid bid = (PtBid) view.getTag();
			final Button btn = (Button) view;
			PtUtil.showReportDialog(mPtActivity, "投诉理由",
					new PtDataListener() {

						@Override
						public void onDataArrived(Object reason) {
							// An empty reason sends nothing; otherwise the button is hidden before
							// the request so it cannot be pressed again, and the bid's reportTxt
							// is shown only when the server reports OK.
							if (reason.toString().length() > 0) {
								btn.setVisibility(View.INVISIBLE);
								PtServiceClient.getInstance().reportComment(
										mPtActivity, PtUtil.userId(),
										bid.needsId, reason.toString(),
										new PtDataListener() {
											@Override
											public void onDataArrived(
													final Object object) {
												if (!mPtActivity.isFinishing()) {
													DLog.d(TAG,
															"submit report:"
																	+ object
																			.toString());
													mPtActivity
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if (PtUtil
																			.isOK(mPtActivity,object)) {
																		bid.reportTxt
																				.setVisibility(View.VISIBLE);
																		bid.reportTxt
																				.setText("已举报");
																	}
																}
															});
												}
											}
										});
								DLog.d(TAG, reason.toString());
							}
						}

					});
		}
	};

}
