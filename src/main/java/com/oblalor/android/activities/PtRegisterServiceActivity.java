/*
 * Activity screen where a user sets up or edits one service category. onCreate reads the chosen
 * category from PtUtil.globalData and requests the form fields for PtUtil.subCate. From that reply
 * it builds the price widgets and three-per-row skill rows, then fetches the user's saved detail
 * and calls fill to show it. The finish button copies the description into mPtService, runs
 * isValidate and submits only on 1. The status button calls switchStatus. Both submit and status
 * changes refresh the profile, then close with RESULT_OK.
 */
package com.oblalor.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblalor.android.adapter.PtSelectItemAdapter;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtCategory;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.model.PtService;
import com.oblalor.android.model.PtServicePrice;
import com.oblalor.android.model.PtServiceSkill;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtServiceItemWidget;
import com.oblalor.android.widget.PtServiceSkillRowWidget;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 技能注册页
 * 
 */
public class PtRegisterServiceActivity extends PtActivity {
	public static final String TAG = "PtRegisterServiceActivity";
	/**
	 * Key into PtUtil.globalData under which the caller must store a PtCategory before starting
	 * this activity; onCreate casts it at once and setStatusText reads its status straight away.
	 */
	public static final String GD_INPUT_CATEGORY = "GD_INPUT_CATEGORY";
	/**
	 * Starts empty so click handlers have an object to touch, but the form-field reply replaces it
	 * wholesale, and later calls read the replacement.
	 */
	private PtService mPtService = new PtService();
	private Button mFinish;
	private Button mPauseService;
	private PtCategory mCategory;

	private RelativeLayout mServiceStatusBox;
	private LinearLayout mSkillsContainer;
	private LinearLayout mPricesContainer;

	private EditText mZiWoJieShao;
	private TextView mCheXingXinXi;
	public TextView mCateSubTitle;
	public TextView mCateStatue;

	public TextView mErrLine;
	private ScrollView mScrollView;

	public static final int RE_ADDRESS = 2;
	public static final int RE_CAR = 3;
	public static final int RE_SCOPE_CITY = 4;

	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pt_pause_service:
				DLog.d(TAG, "pause service :" + mCategory.status);
				PtUtil.addUmengEventForJiehuo("B_Table_state");
				// Only categories in status 1 or 5 react: 1 sends status 1 and 5 sends status 0 to
				// the server; other statuses do nothing here.
				switch (mCategory.status) {
				case 1:
					switchStatus(1);
					break;
				case 5:
					switchStatus(0);
					break;
				default:
					break;
				}
				break;
			case R.id.pt_cxxx_box:
				// Two-step chooser: picking a brand opens a second chooser over that brand's
				// subItems, and only the second pick writes the ids and names of both into
				// mPtService and the text field.
				PtUtil.showChooser(PtRegisterServiceActivity.this, "请先选择品牌",
						new PtSelectItemAdapter(PtRegisterServiceActivity.this, mPtService.brands, R.layout.pt_select_item), new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								final PtItem car_brand = (PtItem) parent
										.getItemAtPosition(position);
								PtUtil.showChooser(PtRegisterServiceActivity.this, "请选择车系",
										new PtSelectItemAdapter(PtRegisterServiceActivity.this, car_brand.subItems
												, R.layout.pt_select_item_last), new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												final PtItem car_series = (PtItem) parent
														.getItemAtPosition(position);
												mCheXingXinXi.setText(new StringBuilder(String.valueOf(car_brand.name)).append(
														'-').append(car_series.name).toString());
												mPtService.carBrand = car_brand.id;
												mPtService.carBrandName = car_brand.name;
												mPtService.carSeries = car_series.id;
												mPtService.carSeriesName = car_series.name;
											}
										});
							}
						});
				break;
			case R.id.pt_service_finish:
				// The description is copied before validation because isValidate reads it from
				// mPtService, not from the EditText.
				mPtService.description = mZiWoJieShao.getText().toString();
				switch (isValidate()) {
				case 1:
					showLoading();
					// loginId goes through Integer.parseInt, so a non-numeric id throws
					// NumberFormatException here before any request is sent.
					PtServiceClient.getInstance().issueSetServiceCate120(
							PtRegisterServiceActivity.this,
							Integer.parseInt(PtUtil.currentUser.loginId),
							mPtService, new PtDataListener() {

								public void onDataArrived(final Object object) {
									if (!isFinishing()) {
										if (PtUtil
												.isOK(
														PtRegisterServiceActivity.this,
														object)) {
											// On success the profile is refreshed first, and the
											// screen closes with RESULT_OK only when that refresh
											// reports back; on failure the loading indicator is
											// hidden so the user can retry.
											PtServiceClient.getInstance()
													.uiUpdateProfile(
															PtRegisterServiceActivity.this,
															new PtDataListener() {
																@Override
																public void onDataArrived(
																		Object object) {
																	PtUtil.addUmengEventForJiehuo("B_Table_success");
																	setResult(RESULT_OK);
																	finish();
																}
															});
										} else {
											uiHideLoading();
										}
									}
								}
							});

					break;
				case 0:
					errMsg("请填写完整信息");
					break;
				case -2:
					errMsg("请填写您设置的服务的价格");
					break;
				case -3:
					toast(mPtService.priceMsg);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// Returns before super.onCreate when PtUtil.beforeStarting is set, so no view or field set
		// up below happens in that case.
		if (PtUtil.beforeStarting) {
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pt_register_service);
		showLoading();
		PtUtil.addUmengEventForJiehuo("B_Table");
		mCategory = (PtCategory) PtUtil.globalData.get(GD_INPUT_CATEGORY);

		mCheXingXinXi = (TextView) findViewById(R.id.pt_cxxx);
		mZiWoJieShao = (EditText) findViewById(R.id.pt_zwjs);
		mCateSubTitle = (TextView) findViewById(R.id.pt_cate_sub_title);
		mCateStatue = (TextView) findViewById(R.id.pt_cate_status);
		mPauseService = (Button) findViewById(R.id.pt_pause_service);
		mServiceStatusBox = (RelativeLayout) findViewById(R.id.pt_service_status_container);
		mScrollView = (ScrollView) findViewById(R.id.pt_scroll);
		PtActionBar actionbar = (PtActionBar) findViewById(R.id.pt_actionbar);
		actionbar.setBackImage(0, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mSkillsContainer = (LinearLayout) findViewById(R.id.pt_service_point_box);

		mPricesContainer = (LinearLayout) findViewById(R.id.pt_si_container1);

		mErrLine = (TextView) findViewById(R.id.pt_err_line);
		mErrLine.setVisibility(View.GONE);
		mFinish = (Button) findViewById(R.id.pt_service_finish);
		// Called before the isNew check below, so the status box visibility chosen here is
		// overridden by isNew until fill runs setStatusText again with the loaded data.
		setStatusText();
		mCateSubTitle.setText(new StringBuilder(String.valueOf(mCategory.name)).append(":")
				.toString());
		if (mCategory.isNew) {
			mServiceStatusBox.setVisibility(View.GONE);
		} else {
			mServiceStatusBox.setVisibility(View.VISIBLE);
		}
		final LinearLayout.LayoutParams lp_si = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.pt_si_height));
		lp_si.topMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_si_margin);
		lp_si.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_si_margin);
		lp_si.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_si_margin);
		lp_si.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_si_margin);

		// Zero-margin layout shared by every price widget and skill row added to the containers.
		final LinearLayout.LayoutParams lp_si1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.pt_si_height));
		lp_si1.topMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_nospace);
		lp_si1.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_nospace);
		lp_si1.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_nospace);
		lp_si1.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.pt_nospace);

		// Both the main and sub category must be set; without them the screen closes immediately.
		if (PtUtil.subCate != null && PtUtil.mainCate != null) {
			actionbar.setTitle(new StringBuilder(String.valueOf(PtUtil.mainCate.name)).append(
					':').append(PtUtil.subCate.name).toString());
			DLog.d(TAG, "selected category: " + PtUtil.mainCate.toString()
					+ PtUtil.subCate.toString());
			PtServiceClient.getInstance().issueGetCateFormField(this,
					PtUtil.subCate.id, new PtDataListener() {
						public void onDataArrived(final Object object) {
							if (!isFinishing()) {
								if (PtUtil
										.isOK(PtRegisterServiceActivity.this,
												object)) {
									// Parsing runs in the callback, while all view changes are
									// wrapped in runOnUiThread so they happen on the main thread
									// whatever thread delivers the reply.
									mPtService = PtService
											.parseJSON((JSONObject) object);
									// A haveChe of -1 means the car line is hidden and no brand
									// list is loaded; any other value loads brands from the raw
									// pt_cars resource for the chooser.
									if (mPtService.haveChe != -1) {
										mPtService.brands = PtUtil.parseCars(
												PtRegisterServiceActivity.this,
												R.raw.pt_cars);
										DLog.d(TAG, "have cars: "
												+ mPtService.brands.size());
									}
									DLog.d(TAG, "got service item config:"
											+ mPtService.cateName);
									runOnUiThread(new Runnable() {
										public void run() {
											if (!isFinishing()) {
												if (mPtService.haveChe == -1) {
													hide(mScrollView,
															R.id.pt_che_line);
												} else {
													show(mScrollView,
															R.id.pt_che_line);
												}
												mZiWoJieShao
														.setHint(mPtService.docket);
												DLog.d(TAG, "hidePrices: "
														+ mPtService.hidePrices);
												if (mPtService.hidePrices == 0) {
													for (PtServicePrice price : mPtService.prices) {
														PtServiceItemWidget psiw = new PtServiceItemWidget(
																PtRegisterServiceActivity.this,
																price.cantDelete);
														psiw.mName
																.setText(price.name);
														psiw.mUnit
																.setText(price.unitName);
														// A bound of -1 means no range, so tips and a
														// default are set only when both bounds exist, and
														// the default is the low price; for 50..200 the
														// field starts at 50.
														if (price.highPrice != -1
																&& price.lowPrice != -1) {
															psiw.setTips(price.tips);
															psiw.setDefaltValue(String
																	.valueOf(price.lowPrice));
														}
														// The widget is kept on the price so isValidate can
														// sync values, read checked state and highlight
														// out-of-range entries later.
														price.widget = psiw;
														mPricesContainer
																.addView(psiw,
																		lp_si1);
													}
												} else {
													mPricesContainer.setVisibility(View.GONE);
												}
												PtServiceSkillRowWidget line = null;
												if (mPtService.skills.size() < 1) {
													hide(mScrollView,
															R.id.pt_service_point_box);
												}
												// three skills per row
												for (int i = 0; i < mPtService.skills
														.size(); i++) {
													PtServiceSkill skill = mPtService.skills
															.get(i);
													// Column index within a row: for five skills j runs
													// 0,1,2,0,1, so rows are created at i=0 and i=3,
													// giving two rows; line is always set before use
													// because i=0 gives j=0.
													int j = i % 3;
													if (j == 0) {
														line = new PtServiceSkillRowWidget(
																PtRegisterServiceActivity.this);
														mSkillsContainer
																.addView(line,
																		lp_si1);
													}
													line.show(j, skill.name,
															skill);
													// Each skill keeps its row and column so later code
													// can reach the cell that shows it.
													skill.row = line;
													skill.idxInRow = j;
												}

												// Requested only after the widgets exist, because
												// parseMyJSON fills the saved values into this same
												// mPtService and fill then shows them; a failed
												// reply closes the screen.
												PtServiceClient
														.getInstance()
														.getServiceDetail(
																PtRegisterServiceActivity.this,
																PtUtil.userId(),
																PtUtil.subCate.id,
																new PtDataListener() {
																	public void onDataArrived(
																			final Object object) {
																		if (!isFinishing()) {
																			runOnUiThread(new Runnable() {
																				@Override
																				public void run() {
																					DLog.d(TAG,
																							"service detail"
																									+ object.toString());
																					if (PtUtil
																							.isOK(
																									PtRegisterServiceActivity.this,
																									object)) {
																						PtService.parseMyJSON(
																								(JSONObject) object,
																								mPtService);
																						fill();
																					} else {
																						finish();
																					}
																				}
																			});
																		}
																	}
																});
											}
										}
									});
								} else {
									// A failed form-field reply closes the screen; the loading
									// indicator shown above is only hidden by fill.
									finish();
								}
							}

						}
					});
		} else {
			finish();
		}

		PtUtil.bindClick(this, clickListener, R.id.pt_cxxx_box,
				R.id.pt_pause_service, R.id.pt_service_finish);
	}

	/**
	 * Looks the id up inside the given view and throws NullPointerException if no child has that
	 * id.
	 */
	private void hide(View view, int id) {
		view.findViewById(id).setVisibility(View.GONE);
	}

	private void show(View view, int id) {
		view.findViewById(id).setVisibility(View.VISIBLE);
	}

	/**
	 * Ends the loading started in onCreate, then focuses the pt_top_blank field after setting its
	 * text and scrolls to 0,0 so the page opens at its start.
	 */
	private void fill() {
		setStatusText();
		mZiWoJieShao.setText(mPtService.description);
		mCheXingXinXi.setText(mPtService.carFullName);
		hideLoading();
		EditText topBlank = (EditText) findViewById(R.id.pt_top_blank);
		topBlank.setText("top");
		topBlank.requestFocus();
		mScrollView.scrollTo(0, 0);
	}

	/**
	 * @return 1 if valid, 0 if incomplete, -2 if a checked price is empty,
	 *         -3 if a price is out of its allowed range
	 */
	private int isValidate() {
		if (mPtService.description == null
				|| (mPtService.description.length() <= 0)
				|| (mPtService.hidePrices == 0 && mPtService.prices.size() <= 0)) {
			return 0;
		}
		// All prices are synced from their widgets first, so the checks below read current input.
		if (mPtService.hidePrices == 0) {
			boolean good = false;
			for (PtServicePrice price : mPtService.prices) {
				price.syncFromWidget();
			}
			for (PtServicePrice price : mPtService.prices) {
				DLog.d(TAG, "checked:" + price.widget.checked + " "
						+ price.widget.mValue.getText());
				// Any checked widget with an empty value stops validation with -2 before range
				// checks run.
				if (price.widget.checked && price.widget.mValue.getText()
						.length() < 1) {
					return -2;
				}
			}
			// Unlike the empty check, this loop does not stop at the first offender: every checked
			// price outside its bounds is highlighted. With bounds 50..200, a value of 300 or 20
			// is flagged and the result is -3.
			for (PtServicePrice price : mPtService.prices) {
				if (price.checked && price.highPrice != -1
						&& price.lowPrice != -1) {
					if (price.value > price.highPrice
							|| price.value < price.lowPrice) {
						DLog.d(TAG, "price scope: " + price.lowPrice + "->"
								+ price.highPrice + " : " + price.value);
						good = true;
						price.widget.highLight();
					}
				}
			}
			// Despite its name, the flag is true when at least one price was out of range.
			if (good) {
				return -3;
			}
		}
		return 1;
	}

	/**
	 * Shows the message in the error line, which stays hidden until first used, and scrolls the
	 * page to the top where that line sits.
	 */
	private void errMsg(String string) {
		mErrLine.setText(string);
		mErrLine.setVisibility(View.VISIBLE);
		((ScrollView) findViewById(R.id.pt_scroll)).scrollTo(0, 0);
	}

	private void switchStatus(int status) {
		showLoading();
		// Uses the same numeric-login parse as the submit path. On success the profile is
		// refreshed before closing with RESULT_OK; on failure only the loading indicator is
		// hidden.
		PtServiceClient.getInstance().changeServiceStatus(this,
				Integer.parseInt(PtUtil.currentUser.loginId), PtUtil.subCate.id,
				status, new PtDataListener() {

					@Override
					public void onDataArrived(Object object) {
						DLog.d(TAG, "change status:" + object.toString());
						if (!isFinishing()) {
							if (PtUtil.isOK(PtRegisterServiceActivity.this,
									object)) {
								PtServiceClient.getInstance().uiUpdateProfile(
										PtRegisterServiceActivity.this,
										new PtDataListener() {
											@Override
											public void onDataArrived(
													Object object) {
												setResult(RESULT_OK);
												finish();
											}
										});
							} else {
								uiHideLoading();
							}
						}
					}
				});
	}

	/**
	 * Statuses 1 and 5 show the status box, toggle button and statusName; -1 hides the box; 2 and
	 * 4 hide it and relabel the finish button; any other value leaves every view unchanged.
	 */
	private void setStatusText() {
		DLog.d(TAG, "category status:" + mCategory.status + ":"
				+ mCategory.statusName);
		switch (mCategory.status) {
		case -1:
			mServiceStatusBox.setVisibility(View.GONE);
			mFinish.setText("确定");
			break;
		case 1:
			mServiceStatusBox.setVisibility(View.VISIBLE);
			mPauseService.setVisibility(View.VISIBLE);
			mPauseService.setText("开始营业");
			mCateStatue.setText(mCategory.statusName);
			mFinish.setText("确定");
			break;
		case 5:
			mServiceStatusBox.setVisibility(View.VISIBLE);
			mPauseService.setVisibility(View.VISIBLE);
			mPauseService.setText("暂停营业");
			mCateStatue.setText(mCategory.statusName);
			mFinish.setText("确定");
			break;
		case 2:
		case 4:
			mServiceStatusBox.setVisibility(View.GONE);
			mFinish.setText("重新提交");
			break;
		}
	}

	/**
	 * Only forwards to the superclass; nothing here reacts to the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
