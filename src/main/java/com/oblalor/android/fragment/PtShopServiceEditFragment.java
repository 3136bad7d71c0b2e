/*
 * Lets the user set which services and prices apply either to the shop itself or to one employee,
 * chosen by whether the navigation bag carries an employee profile. Both modes load the category
 * form for the shop's category and build one PtServiceBlockWidget per shown service into a
 * vertical container. Each price is filled from the shop profile's priceItems map, keyed by price
 * id. The next button sends the mServices list, whose price objects were handed to the widgets, to
 * the store or employee endpoint. On a success reply it marks the bag OK and closes the screen so
 * the caller can refresh.
 */
package com.oblalor.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.model.PtService;
import com.oblalor.android.model.PtServicePrice;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtServiceBlockWidget;
import com.oblalor.android.widget.PtUserBoxWidget;

import java.util.List;

public class PtShopServiceEditFragment extends PtBaseFragment {
	public static final String TAG = "PtShopServiceEditFragment";

	/**
	 * The input is the employee profile, or null for the shop; the output flag tells the caller
	 * the save succeeded.
	 */
	private PtNaviBag<PtBasicProfile, Boolean> mBag;
	protected PtBasicProfile mProfile;
	protected List<PtService> mServices;
	protected PtActionBar mPtActionBar;
	protected PtUserBoxWidget mUserBox;
	protected LinearLayout mServicesContainer;
	protected Button mNext;
	/**
	 * True only in shop mode; it selects the store save endpoint and is passed to employee blocks
	 * as their widget flag.
	 */
	protected boolean canPrice = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pt_shop_service_edit, container,
				false);
		findView(mView);
		mBag = PtNavigation.getArgBag(this);
		mProfile = mBag.inP;
		// No profile in the bag means shop mode, which edits the signed-in user's own profile.
		if (mProfile == null) {
			mProfile = PtUtil.profile;
			mPtActionBar.setTitle("店铺服务内容");
			canPrice = true;
			initShopServices();
		} else {
			mPtActionBar.setTitle("员工服务内容");
			initEmployeeServices();
		}
		
		
		mUserBox.fill(mPtActivity, mProfile);
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shop mode saves by user id alone; employee mode also sends the employee id from
				// the passed profile.
				if (canPrice) {
					PtServiceClient.getInstance().setStoreService(mPtActivity, PtUtil.userId(), mServices, new PtDataListener() {
						
						@Override
						public void onDataArrived(Object object) {
							// When the reply is not judged OK, the bag stays open and is not
							// marked OK.
							if (PtUtil.isOK(mPtActivity, object)) {
								mBag.setOK();
								mBag.finish();	
							}
						}
					});
				} else {
					PtServiceClient.getInstance().setEmployeeService(mPtActivity, PtUtil.userId(), mProfile.employeeId, mServices, new PtDataListener() {
						
						@Override
						public void onDataArrived(Object object) {
							if (PtUtil.isOK(mPtActivity, object)) {
								mBag.setOK();
								mBag.finish();	
							}
						}
					});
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
		mUserBox = (PtUserBoxWidget) view.findViewById(R.id.pt_user_box);
		mServicesContainer = (LinearLayout) view
				.findViewById(R.id.pt_services_container);
		mNext = (Button) view
				.findViewById(R.id.pt_next);
	}

	/**
	 * Shop mode shows every service from the form; the container and next button are made visible
	 * only after the reply is handled.
	 */
	private void initShopServices() {
		showLoading();
		android.widget.LinearLayout.LayoutParams params 
		          = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mServicesContainer.removeAllViews();
		PtServiceClient.getInstance().getCategoryForm(mPtActivity,
				PtUtil.profile.categoryId, new PtDataListener() {

					@Override
					public void onDataArrived(final Object object) {
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (object instanceof List) {
										// Any List reply is taken as the service list; anything
										// else is treated as a network error and closes the
										// screen.
										mServices = (List) object;
										int size = mServices.size();
										PtService service;
										PtServicePrice myPrice;
										for (int i = 0; i < size; i++) {
											service = mServices.get(i);
											PtServiceBlockWidget widget = new PtServiceBlockWidget(
													mPtActivity, true);
											DLog.d(TAG, "ptserviceblockwidget: " + mPtActivity);
											for (PtServicePrice price : service.prices) {
												// Prices the shop already set overwrite the form
												// defaults with the shop's value, unit and
												// cantDelete flag; prices it lacks keep the form's
												// values.
												myPrice = PtUtil.profile.priceItems
														.get(price.id);
												if (myPrice != null) {
													price.value = myPrice.value;
													price.cantDelete = myPrice.cantDelete;
													price.unitId = myPrice.unitId;
												}
												widget.addPrice(price);
											}
											widget.setmCateName(service.cateName);
											// The final block drops its trailing divider.
											if (i == size - 1) {
												widget.hideAfterLine();
											}
											mServicesContainer.addView(widget, params);
										}
									} else {
										toast(getResources().getString(R.string.pt_net_error));
										mBag.finish();
									}
									mServicesContainer.setVisibility(View.VISIBLE);
									mNext.setVisibility(View.VISIBLE);
									hideLoading();
								}
							});
						}
					}

				});

	}

	/**
	 * Employee mode shows only prices the shop itself offers, each checked when the employee's own
	 * priceItems holds the same id.
	 */
	private void initEmployeeServices() {
		android.widget.LinearLayout.LayoutParams params 
                  = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mServicesContainer.removeAllViews();
		showLoading();
		PtServiceClient.getInstance().getCategoryForm(mPtActivity,
				PtUtil.profile.categoryId, new PtDataListener() {

					@Override
					public void onDataArrived(final Object object) {
						if (!isFinishing()) {
							DLog.d(TAG, "getCateforyForm returned."
									+ object.getClass().getName());
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									boolean hasOne = false;
									if (object instanceof List) {
										mServices = (List) object;
										PtService service;
										PtServicePrice myPrice;
										PtServicePrice itemPrice;
										// last block actually added to the container
										PtServiceBlockWidget blockWidget = null;
										for (int i = 0, size = mServices.size(); i < size; i++) {
											service = mServices.get(i);
											PtServiceBlockWidget widget = new PtServiceBlockWidget(
													mPtActivity, canPrice);
											boolean needHide = false;
											for (PtServicePrice price : service.prices) {
												itemPrice = PtUtil.profile.priceItems
														.get(price.id);
												// Prices missing from the shop profile are skipped,
												// so an employee can only be given services the shop
												// prices.
												if (itemPrice != null) {
													myPrice = mProfile.priceItems
															.get(price.id);
													// Value and unit always come from the shop; the
													// employee profile only decides the checked state.
													price.value = itemPrice.value;
													price.unitId = itemPrice.unitId;
													if (myPrice != null) {
														DLog.d(TAG, "my price: " + myPrice.id + " " + myPrice.checked);
														price.checked = true;
													} else {
														price.checked = false;
													}
													widget.addPrice(price);
													needHide = true;
												}
											}
											widget.setmCateName(service.cateName);
											// Services with no shop price are left out, and
											// blockWidget tracks the last block actually added.
											if (needHide) {
												mServicesContainer.addView(widget, params);
												hasOne = true;
												blockWidget = widget;
											}	
										}
										
										// With no block added there is nothing to assign, so the
										// screen closes.
										if (!hasOne) {
											mBag.finish();
										}
										// The divider is hidden on the last block added rather
										// than on the last service: for services A, B and C where
										// C has no shop price, B loses its divider.
										if (blockWidget != null) {
											blockWidget.hideAfterLine();
										}
									} else {
										toast(getResources().getString(R.string.pt_net_error));
										mBag.finish();
									}
									mServicesContainer.setVisibility(View.VISIBLE);
									mNext.setVisibility(View.VISIBLE);
									hideLoading();
								}
							});
						}
					}

				});

	}
}
