/*
 * Shows the current user's shop employees in a list that loads more on pull-up, fetching pages of
 * 20 from the service client and appending them to the adapter. mPage holds the last page received
 * and starts at -1, so the first request asks for page 0. mPulling keeps a second pull-up from
 * starting another request while one is pending. The action bar's add button opens the employee
 * edit screen, and tapping a row opens the employee view screen. When either screen reports
 * success through its navigation bag, paging restarts from -1 and the list is cleared and
 * reloaded.
 */
package com.oblalor.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblalor.android.adapter.PtEmployeeAdapter;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshBase;
import com.oblalor.android.lib.ui.pullrefresh.PullToRefreshListView;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtEmployee;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtFragListenser;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtEmptyWidget;

import java.util.ArrayList;
import java.util.List;

public class PtShopEmployeesFragment extends PtBaseFragment {

	public static final String TAG = "PtShopEmployeesFragment";

	private PtNaviBag mBag;

	protected PtActionBar mPtActionBar;
	
	public PtEmptyWidget mPtEmptyWidget;

	private PullToRefreshListView mRefreshListView;
	public ListView mServicesContainer;
	private PtEmployeeAdapter adapter;
	private ArrayList<PtEmployee> mEmployees;
	/**
	 * True while a pull-up load is in flight; the response handler clears it.
	 */
	private boolean mPulling = false;
	/**
	 * Index of the last page received; -1 means nothing is loaded, and setting it back to -1 makes
	 * the next response replace the list instead of appending to it.
	 */
	private int mPage = -1;
	private static final int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pt_shop_employess, container, false);
		findView(mView);
		mBag = PtNavigation.getArgBag(this);
		mServicesContainer = mRefreshListView.getRefreshableView();
		mEmployees = new ArrayList<PtEmployee>();
		adapter = new PtEmployeeAdapter(mPtActivity, mEmployees, manageClick);
		mServicesContainer.setAdapter(adapter);
		mRefreshListView.setShowIndicator(false);
		
		// Only pulling up from the end of the list starts a load; the pull-down handler below just
		// ends the refresh animation.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPtActionBar.setConfirmText("添加员工", addClick);
		loadEmployees(true);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
				// Repeated pulls are ignored until the pending response resets mPulling, so the
				// same page is not requested twice.
				if (!mPulling) {
					mPulling = true;
					loadEmployees(false);
				}
			}

		});
		return mView;
	}

	private void findView(View view) {
		mPtActionBar = (PtActionBar) view.findViewById(R.id.pt_actionbar);
		mPtActionBar.setBackImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBag.finish();
			}
		});
		mPtActionBar.setTitle("员工管理");
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pt_refresh_container);
		
	}

	/**
	 * Requests page mPage + 1; the full-screen loader appears only for the first load or a reload,
	 * not for pull-up paging.
	 */
	private void loadEmployees(boolean first) {
		if (first) {
			showLoading();
		}
		PtServiceClient.getInstance().getShopEmployees(mPtActivity,
				PtUtil.userId(), mPage + 1, pageSize, new PtDataListener() {

					@Override
					public void onDataArrived(final Object object) {
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									boolean hasMore = false;
									hideLoading();
									mRefreshListView.onRefreshComplete();
									mPulling = false;
									if (object instanceof List) {
										// A reset page index means this response is page 0 of a
										// fresh load, so the old rows are dropped before the new
										// ones are added.
										if (mPage == -1) {
											adapter.setmEmployees(new ArrayList<PtEmployee>());
											adapter.notifyDataSetChanged();
										}
										List<PtEmployee> data = (List<PtEmployee>) object;
										// mPage only advances on a non-empty page: after pages 0
										// and 1 it is 1, and an empty reply for page 2 leaves it
										// at 1 and shows the no-more toast, so the next pull asks
										// for page 2 again.
										if (data.size() > 0) {
											hasMore = true;
											mPage++;
											adapter.addEmployees(data);
											adapter.notifyDataSetChanged();
										}
									}
									if (!hasMore) {
										toast("没有更多员工了");
									}
									hideLoading();
								}
							});
						}
					}
				});
	}

	/**
	 * Each row's view carries its PtEmployee as the tag; the employee id goes into the bag handed
	 * to the view screen.
	 */
	protected View.OnClickListener manageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PtEmployee employee = (PtEmployee) v.getTag();
			final PtNaviBag bag = new PtNaviBag(employee.mEmployeeId);
			bag.setFinishListenser(new PtFragListenser<PtNaviBag<String, Boolean>>() {

				@Override
				public void onFinished(PtNaviBag<String, Boolean> resultBag,
						Fragment frag) {
					// Reloads only when the bag reports success; the reload is posted to the UI
					// thread because it touches views.
					if (bag.isOK()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mPage = -1;
								loadEmployees(true);
							}
						});
						
					}
				}
			});
			PtNavigation.startFragment(mPtActivity,
					PtEmployeeViewFragment.class, bag);
		}
	};
	
	protected View.OnClickListener addClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PtNaviBag bag = new PtNaviBag();
			bag.setFinishListenser(new PtFragListenser<PtNaviBag>() {

				@Override
				public void onFinished(PtNaviBag bag, Fragment frag) {
					// A successful add restarts paging so the new employee appears in a freshly
					// loaded list.
					if (bag.isOK()) {
						mPage = -1;
						loadEmployees(true);
					}
				}
			});
			PtNavigation.startFragment(mPtActivity,
					PtEmployeeEditFragment.class, bag);
		}
	};
}
