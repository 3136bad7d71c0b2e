/*
 * Lists the service categories in PtUtil.profile as widget rows. Tapping a row records that
 * category as the current sub category, with the profile's main category, and opens
 * PtRegisterServiceActivity. "切换类目" asks for confirmation and then opens PtSelectActivity with the
 * main categories. The adapter goes through PtUtil.globalData and the choice comes back under
 * "PtSelectActivity.SelectedItem". Results with RESULT_OK refresh the profile through reload,
 * which redraws the rows with fill. Choosing a new main category first sends it to the server.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblalor.android.activities.PtRegisterServiceActivity;
import com.oblalor.android.activities.PtSelectActivity;
import com.oblalor.android.adapter.PtSelectItemAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtCategory;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtServiceListWidget;

import java.util.ArrayList;
import java.util.List;

public class PtServiceListFragment extends PtBaseFragment {
	public static final String TAG = "PtServiceListFragment";

	public static final int RE_REG_SERVICE = 1;
	public static final int RE_MAIN_CATE = 2;

	protected PtActionBar mPtActionBar;
	protected LinearLayout mServicesContainer;
	/**
	 * Raw type; it is used here only to finish the screen.
	 */
	private PtNaviBag mBag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pt_service_list, container,
				false);

		// findView's back listener reads mBag only when clicked, so assigning mBag after findView
		// is fine.
		findView(view);
		
		mBag = PtNavigation.getArgBag(this);

		fill();
		
		// 初始化UI组件
		mPtActionBar.setConfirmText("切换类目", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPtActivity.showConfirmDialog("切换类目？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The adapter is built from cached main categories, with the
								// profile's current category id, and stored in globalData under
								// "PtSelectActivity.Items" rather than in the Intent.
								ArrayList<PtCategory> cList = SLDataCore
										.getGJCategoriesFromCacheOrFile(0).mDataList;
								Intent intent = PtSelectActivity.getIntent(
										mPtActivity, "选择类目", "请选择您的服务类目", true);
								PtSelectItemAdapter adapter = new PtSelectItemAdapter(
										mPtActivity, PtUtil.getPtItemList(
												cList, PtUtil.profile.categoryId),
										R.layout.pt_select_item);
								PtUtil.globalData.put(
										"PtSelectActivity.Items", adapter);
								startActivityForResult(intent, RE_MAIN_CATE);
							}
						});

			}
		});

		return view;
	}
	
	/**
	 * Shared by every row; each row's tag, set in fill, is its PtCategory. The event name has the
	 * form "B_<main>_<sub>", built from the two category ids.
	 */
	View.OnClickListener mServiceItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PtCategory c = (PtCategory) v.getTag();
			PtUtil.globalData.put("GD_INPUT_CATEGORY", c);
			PtItem sub = new PtItem(c.id, c.name);
			PtItem main = PtUtil.mainCate = new PtItem(PtUtil.profile.categoryId,
					PtUtil.profile.categoryName);
			PtUtil.subCate = sub;
			PtUtil.addUmengEventForJiehuo("B_" + PtUtil.getUmengName(main.id) + "_" + PtUtil.getUmengName(sub.id));
			Intent intent = new Intent(mPtActivity,
					PtRegisterServiceActivity.class);
			startActivityForResult(intent, RE_REG_SERVICE);
		}
	};

	/**
	 * Rebuilds all rows from profile.categories, which must not be null. The first row hides its
	 * divider.
	 */
	private void fill() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mServicesContainer.removeAllViews();

		List<PtCategory> services = PtUtil.profile.categories;
		for (int i = 0; i < services.size(); i++) {
			PtCategory c = services.get(i);

			PtServiceListWidget s = new PtServiceListWidget(mPtActivity);
			s.setTag(c);
			if (i == 0) {
				s.hideDivider();
			}
			s.setValue(c.name, c.status, c.statusName, mServiceItemClickListener);
			mServicesContainer.addView(s, lp);
		}
	}

	private void findView(View v) {
		mPtActionBar = (PtActionBar) v.findViewById(R.id.pt_actionbar);
		
		mPtActionBar.setBackImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBag.finish();
			}
		});
		mPtActionBar.setTitle("");

		mServicesContainer = (LinearLayout) v
				.findViewById(R.id.pt_services_container);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLog.d(TAG, "activity result: " + requestCode + " " + resultCode);
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RE_REG_SERVICE:
				reload();
				break;
			case RE_MAIN_CATE:
				mServicesContainer.removeAllViews();
				
				PtItem mainCate = (PtItem) PtUtil.globalData
						.get("PtSelectActivity.SelectedItem");
				// Only a main category that has sub items is sent to the server; anything else is
				// just logged.
				if (mainCate != null && mainCate.subItems != null
						&& mainCate.subItems.size() > 0) {
					PtUtil.mainCate = mainCate;
					DLog.d(TAG, "main cate: " + mainCate.name);
					PtServiceClient.getInstance().issueSimpleLivesChooseBigCategory(
							mPtActivity, PtUtil.userId(), mainCate.id,
							new PtDataListener() {
								@Override
								public void onDataArrived(Object data) {
									if (isFinishing()) {
										DLog.d(TAG, "fragment finished.");
									} else {
										// Reloads whether or not the server accepted the choice;
										// isOK runs afterwards to report the response.
										reload();
										PtUtil.isOK(mPtActivity, data);
									}
								}
							});
				} else {
					DLog.d(TAG, "main catagory result is null");
				}
				break;
			}
		}
	}

	/**
	 * Refreshes the profile from the server, then redraws the rows on the UI thread unless the
	 * fragment is finishing.
	 */
	private void reload() {
		DLog.d(TAG, "reload profile");
		PtServiceClient.getInstance().uiUpdateProfile(mPtActivity,
				new PtDataListener() {
					@Override
					public void onDataArrived(Object data) {
						if (!isFinishing()) {
							DLog.d(TAG, "profile reloaded");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									fill();
								}
							});
						}
					}
				});
	}
}
