/*
 * Edits the signed-in user's basic profile, which is held in PtUtil.profile and aliased as
 * mProfile. onCreate binds the views, starts PtHoldingService and calls fill() to copy the profile
 * into the widgets. Taps on fields either update mProfile directly or open a chooser, picker or
 * camera through startActivityForResult. onActivityResult writes those results back into mProfile,
 * some of them read from PtUtil.globalData keys, and sends images through UpLoadSound. The
 * uploading flag blocks new image picks and submission while an upload runs. Submission checks the
 * name and isValidate, sends the profile with PtServiceClient.setProfile, refreshes it, stops the
 * holding service and finishes with RESULT_OK.
 */
package com.oblalor.android.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.oblalor.android.adapter.PtSelectItemAdapter;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtHoldingService;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.utils.UpLoadSound;
import com.oblalor.android.utils.UpLoadSound.UpLoadListener;
import com.oblalor.android.widget.PtActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class PtProfileEditActivity extends PtActivity {
	public static final String TAG = "PtProfileEditActivity";
	/**
	 * Request codes that onActivityResult switches on; together with the codes below they must
	 * stay distinct, or one result would be routed to another field's handler.
	 */
	private static final int CROP_AVATAR_PICTURE = 3;
	private static final int CROP_ID_PICTURE = 4;
	private static final int CHOOSE_AVATAR_PICTURE = 5;
	private static final int CHOOSE_ID_PICTURE = 6;
	private static final int TAKE_AVATAR_PICTURE = 1;
	private static final int TAKE_ID_PICTURE = 2;

	private static final int JG_RESULT = 10;

	private static final int CITY_RESULT = 11;

	private static final int XL_RESULT = 12;
	private static final int RE_REG_SERVICE = 16;

	public static final int RE_ADDRESS = 17;
	public static final int RE_SCOPE_CITY = 18;

	/**
	 * PtUtil.globalData key under which the profile is stored just before it is submitted.
	 */
	private static final String GD_PROFILE = "GD_PROFILE";
	public static final String GD_INPUT_CATEGORY = "GD_INPUT_CATEGORY";
	public ImageView mAvatar;

	public TextView mMale;
	public TextView mFemale;
	public TextView mMarried;
	public TextView mUnmarried;
	public EditText mName;
	private TextView mJiaLing;

	public Button mUploadAvatar;
	public Button mUploadIDCard;

	/**
	 * Set true when an avatar or ID upload starts and cleared by its callback; while true, the two
	 * upload buttons and the submit button only show a wait toast.
	 */
	public boolean uploading = false;

	public Button mNext;

	public TextView mBirthday;
	public TextView mCity;
	public TextView mJiguan;
	public TextView mXueli;

	public TextView mErrLine;

	public TextView mIdCardStatus;

	public PtBasicProfile mProfile;

	private TextView mServiceScope;
	private TextView mMapAddr;

	private EditText mShopAddress;

	/**
	 * Used as both the width and the height bound for shrinkImage and getBitmapByUri.
	 */
	public static final int UPLOAD_MAX_WIDTH = 800;

	/**
	 * Camera output files are static, so they outlive this activity instance while the process
	 * lives; onActivityResult reads them back after the camera returns.
	 */
	private static File mAvatarFile;

	private static File mIDFile;

	private static File mAvatarFileCrop;

	/**
	 * Snapshot of PtUtil.getCity() taken before the city picker opens.
	 */
	private PtItem mOldCity;

	public PtActionBar mPtActionBar;

	/**
	 * One listener for all the boxes and buttons bound in onCreate, dispatched on the view id; its
	 * intent and mAdapter fields are reused from one click to the next.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		PtSelectItemAdapter mAdapter;
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pt_male:
				checkBox(mMale);
				unCheckBox(mFemale);

				// Sex is coded 1 for male and 2 for female; isValidate only needs a value above
				// -1.
				mProfile.sex = 1;
				break;

			case R.id.pt_female:
				checkBox(mFemale);
				unCheckBox(mMale);
				mProfile.sex = 2;
				break;

			case R.id.pt_married:
				checkBox(mMarried);
				unCheckBox(mUnmarried);
				// Marital status is coded 1 for married and 0 for unmarried.
				mProfile.isMarried = 1;
				break;

			case R.id.pt_unmarried:
				checkBox(mUnmarried);
				unCheckBox(mMarried);
				mProfile.isMarried = 0;
				break;

			case R.id.pt_upload_avatar:
				if (uploading) {
					toast("请等待图片上传完成。");
					break;
				}
				// The chooser reports the tapped index to SelectListener: 0 is the first option
				// (take a photo), and any other index opens the gallery.
				PtUtil.showChooser(PtProfileEditActivity.this, "提示",
						new String[] { "现在拍张上传", "从图片库选择" }, new SelectListener(
								R.id.pt_upload_avatar));

				break;

			case R.id.pt_upload_idcard:
				if (uploading) {
					toast("请等待图片上传完成。");
					break;
				}
				PtUtil.showChooser(PtProfileEditActivity.this, "提示",
						new String[] { "现在拍张上传", "从图片库选择" }, new SelectListener(
								R.id.pt_upload_idcard));
				break;

			case R.id.pt_city_box:
				mOldCity = PtUtil.getCity();
				intent = new Intent(PtProfileEditActivity.this,
						PtCityActivity.class);
				// Extra read by the city activity, passing in its entry animation resource.
				intent.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);
				startActivityForResult(intent, CITY_RESULT);
				break;

			case R.id.pt_jg_box:
				// The option list reaches PtSelectActivity through the "PtSelectActivity.Items"
				// globalData key, and the choice comes back under "PtSelectActivity.SelectedItem",
				// which JG_RESULT reads.
				intent = PtSelectActivity.getIntent(
						PtProfileEditActivity.this, "籍贯", "请选择您的籍贯");
				mAdapter = new PtSelectItemAdapter(PtProfileEditActivity.this,
						R.raw.pt_jiguan, R.layout.pt_select_item_last);
				PtUtil.globalData.put("PtSelectActivity.Items", mAdapter);
				startActivityForResult(intent, JG_RESULT);
				break;

			case R.id.pt_xl_box:
				// Same hand-off as the native-place box, but with the education list and
				// XL_RESULT.
				intent = PtSelectActivity.getIntent(
						PtProfileEditActivity.this, "学历", "请选择您的学历");
				mAdapter = new PtSelectItemAdapter(PtProfileEditActivity.this,
						R.raw.pt_xueli, R.layout.pt_select_item_last);
				PtUtil.globalData.put("PtSelectActivity.Items", mAdapter);
				startActivityForResult(intent, XL_RESULT);
				break;

			case R.id.pt_scope_box:
				// The city is checked before the loading indicator shows; returns without a toast
				// when the indicator could not be shown.
				if (mProfile.cityId < 1) {
					toast("请先选择城市");
					break;
				}
				if (!showLoading()) {
					return;
				}

				// Fetches the areas of the chosen city; the reply is ignored if the activity is
				// finishing, and any non-list reply only hides the loading indicator.
				PtServiceClient.getInstance().getServiceArea(
						PtProfileEditActivity.this, mProfile.cityId,
						new PtDataListener() {
							@Override
							public void onDataArrived(Object obj) {
								if (isFinishing()) {
									return;
								}
								uiHideLoading();
								if (obj instanceof ArrayList<?>) {
									DLog.d(TAG, obj.toString());
									PtUtil.areas = (ArrayList<PtItem>) obj;
								} else {
									return;
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The chooser is built on the UI thread, because the reply
										// may arrive on another thread; it lists the districts
										// that PtUtil.getScope derives from PtUtil.areas.
										PtUtil.showChooser(
												PtProfileEditActivity.this,
												"请选择服务范围",
												new PtSelectItemAdapter(
														PtProfileEditActivity.this,
														PtUtil.getScope(PtUtil.areas),
														R.layout.pt_select_item),
												new OnItemClickListener() {

													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														if (isFinishing()) {
															return;
														}
														final PtItem mainItem = (PtItem) parent
																.getItemAtPosition(position);
														// Picking a district sets streetId to -1, so
														// isValidate fails until a street is picked in the
														// second chooser, unless the district has no
														// streets.
														mProfile.districtId = mainItem.id;
														mProfile.districtName = mainItem.name;
														mProfile.streetId = -1;
														mProfile.streetName = "";

														DLog.d(TAG,
																"scope: "
																		+ mProfile.districtName
																		+ " "
																		+ mProfile.streetName);

														if (mainItem.subItems != null
																&& mainItem.subItems
																		.size() > 0) {
															PtUtil.showChooser(
																	PtProfileEditActivity.this,
																	"请选择街道",
																	new PtSelectItemAdapter(
																			PtProfileEditActivity.this,
																			mainItem.subItems,
																			R.layout.pt_select_item_last),
																	new OnItemClickListener() {

																		@Override
																		public void onItemClick(
																				AdapterView<?> parent,
																				View view,
																				int position,
																				long id) {
																			if (isFinishing()) {
																				return;
																			}
																			PtItem item = (PtItem) parent
																					.getItemAtPosition(position);
																			// The label shows "district street"; for a district
																			// without streets it shows only the district name.
																			mServiceScope
																					.setText(mainItem.name
																							+ " "
																							+ item.name);
																			mProfile.streetId = item.id;
																			mProfile.streetName = item.name;

																			DLog.d(TAG,
																					"scope: "
																							+ mProfile.districtName
																							+ " "
																							+ mProfile.streetName);

																		}
																	});
														} else {
															mServiceScope
																	.setText(mainItem.name);
															// 0 marks a district that has no streets; it passes
															// isValidate's streetId != -1 test, while -1 means
															// the street is still unpicked.
															mProfile.streetId = 0;
														}
													}
												});

									}
								});

							}

						});
				break;

			case R.id.pt_jl_box:
				// Work years come from a raw-resource list; the item id goes to work_year and its
				// name is kept for display.
				PtUtil.showChooser(PtProfileEditActivity.this, "工作年限或驾龄",
						new PtSelectItemAdapter(PtProfileEditActivity.this,
								R.raw.pt_jialing, R.layout.pt_select_item_last),
						new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								PtItem item = (PtItem) parent
										.getItemAtPosition(position);
								mJiaLing.setText(item.name);
								mProfile.work_year = item.id;
								mProfile.work_year_name = item.name;
							}
						});
				break;

			case R.id.pt_map_address_box:
				// LatLng is stored as "lat,lng" in decimal degrees and turned into microdegrees
				// for GeoPoint; for example "39.5,116.25" becomes 39500000 and 116250000. The
				// point goes to PtMapActivity under "MapLocation".
				if (mProfile.LatLng != null && mProfile.LatLng.length() > 0) {
					String[] parts = mProfile.LatLng.split(",");
					int latE6 = (int) (Double.valueOf(parts[0]) * 1E6);
					int longE6 = (int) (Double.valueOf(parts[1]) * 1E6);
					GeoPoint point = new GeoPoint(latE6, longE6);
					PtUtil.globalData.put("MapLocation", point);
				}
				intent = new Intent(PtProfileEditActivity.this,
						PtMapActivity.class);
				startActivityForResult(intent, RE_ADDRESS);
				break;

			case R.id.pt_profile_next:
				if (uploading) {
					toast("请等待图片上传完成。");
					break;
				}
				// The shop address and name are read from their fields only at submit time, so
				// they are current even if the text watcher missed a change.
				mProfile.address = mShopAddress.getText().toString();
				String name = mName.getText().toString();
				mProfile.name = name;

				mProfile.phoneNumber = PtUtil.currentUser.isPhone;
				// The name must be 2 to 5 characters long, counted as String length: a 1-character
				// or a 6-character name is rejected, the field gets focus and the soft keyboard is
				// toggled.
				if (name.length() < 2 || name.length() > 5) {
					errMsg("请填写姓名(2~5个字)");
					mName.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
				// isValidate covers every field except the name and the images; the images are not
				// checked here.
				if (!isValidate()) {
					errMsg("全部内容要填");
					break;
				}
				DLog.d(TAG, mProfile.name);
				PtUtil.globalData.put(GD_PROFILE, mProfile);
				showLoading();

				// On an OK reply, uiUpdateProfile refreshes the profile and its callback stops
				// PtHoldingService and finishes with RESULT_OK. On any other reply only the
				// loading indicator is hidden, so the user can retry.
				PtServiceClient.getInstance().setProfile(
						PtProfileEditActivity.this, mProfile,
						new PtDataListener() {
							@Override
							public void onDataArrived(Object obj) {
								DLog.d(TAG, obj.toString());
								if (PtUtil
										.isOK(PtProfileEditActivity.this, obj)) {
									PtServiceClient.getInstance()
											.uiUpdateProfile(
													PtProfileEditActivity.this,
													new PtDataListener() {

														@Override
														public void onDataArrived(
																Object o) {
															Intent i = new Intent(
																	PtProfileEditActivity.this,
																	PtHoldingService.class);
															stopService(i);

															setResult(Activity.RESULT_OK);
															finish();
														}

													});
								} else {
									uiHideLoading();
								}
							}
						});
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops PtHoldingService, as a successful submit does; the key is still passed to the
		// superclass for normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, PtHoldingService.class);
			stopService(i);
			DLog.d(TAG, "stop service");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity closes at once while PtUtil.beforeStarting is set, and again after
		// inflating the layout if there is no profile or no current user.
		if (PtUtil.beforeStarting) {
			finish();
			return;
		}
		setContentView(R.layout.pt_profile_edit);
		if (PtUtil.profile == null || PtUtil.currentUser == null) {
			finish();
			return;
		}
		PtUtil.addUmengEventForJiehuo("B_data");
		// mProfile is a reference to PtUtil.profile, not a copy, so every edit here changes the
		// shared profile even before it is submitted.
		mProfile = PtUtil.profile;

		mPtActionBar = (PtActionBar) findViewById(R.id.pt_actionbar);
		mPtActionBar.setBackImage(0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.center_text)).setText("基本信息");
		mBirthday = (TextView) findViewById(R.id.pt_birthday);
		mXueli = (TextView) findViewById(R.id.pt_xl);
		mJiguan = (TextView) findViewById(R.id.pt_jg);
		mCity = (TextView) findViewById(R.id.pt_city);

		// Both the birthday label and its button open the date dialog.
		PtUtil.bindClick(PtProfileEditActivity.this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBirthdayDialog(mBirthday);
			}
		}, R.id.pt_birthday, R.id.pt_birthday_btn);

		PtUtil.bindClick(PtProfileEditActivity.this, clickListener, R.id.pt_city_box, R.id.pt_jg_box, R.id.pt_xl_box, R.id.pt_scope_box,
				R.id.pt_map_address_box, R.id.pt_jl_box);

		mName = (EditText) findViewById(R.id.pt_name);
		mMale = (TextView) findViewById(R.id.pt_male);
		mFemale = (TextView) findViewById(R.id.pt_female);

		mMarried = (TextView) findViewById(R.id.pt_married);
		mUnmarried = (TextView) findViewById(R.id.pt_unmarried);

		mUploadAvatar = (Button) findViewById(R.id.pt_upload_avatar);
		mUploadIDCard = (Button) findViewById(R.id.pt_upload_idcard);
		mAvatar = (ImageView) findViewById(R.id.pt_protrait);
		mNext = (Button) findViewById(R.id.pt_profile_next);
		mErrLine = (TextView) findViewById(R.id.pt_err_line);
		mErrLine.setVisibility(View.GONE);

		mServiceScope = (TextView) findViewById(R.id.pt_scope);
		mMapAddr = (TextView) findViewById(R.id.pt_map_address);
		mShopAddress = (EditText) findViewById(R.id.pt_shop_address);

		mJiaLing = (TextView) findViewById(R.id.pt_jl);

		mIdCardStatus = (TextView) findViewById(R.id.pt_id_status);

		// The phone flag and user id always come from the current user, overriding whatever the
		// profile held.
		mProfile.phoneNumber = PtUtil.currentUser.isPhone;
		mProfile.userId = PtUtil.currentUser.loginId;

		PtUtil.bindClick(PtProfileEditActivity.this, clickListener, R.id.pt_male, R.id.pt_female, R.id.pt_married, R.id.pt_unmarried,
				R.id.pt_upload_avatar, R.id.pt_upload_idcard, R.id.pt_profile_next);

		// Keeps mProfile.name in step with typing, and hides the error line once the name has at
		// least 2 characters.
		mName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				mProfile.name = name;
				if (name.length() > 1) {
					mErrLine.setVisibility(View.GONE);
				}
			}
		});

		// PtHoldingService runs while this screen is open; it is stopped on back or on a
		// successful submit.
		Intent i = new Intent(PtProfileEditActivity.this, PtHoldingService.class);
		startService(i);

		// Runs last, because it writes into the views bound above.
		fill();
	}

	/**
	 * Maps the ID-card state code to its label: 5, -1/0, 1 and 2 each have a text, and any other
	 * code gives an empty string.
	 */
	public static String getIdCardState(int i) {
		String res = "";
		switch (i) {
		case 5:
			res = "身份信息审核中";
			break;
		case -1:
		case 0:
			res = "身份证未上传";
			break;
		case 1:
			res = "身份信息已经审核通过";
			break;
		case 2:
			res = "身份信息未审核通过";
			break;
		}
		return res;
	}

	private void fill() {
		hideLoading();
		DLog.d(TAG, "id state : " + mProfile.idCardState);
		// The button label starts from getIdCardState. State 1 (approved) and state 5 (pending)
		// disable the button, while state 2 (rejected) relabels it for a re-upload and shows the
		// status line.
		mUploadIDCard.setText(getIdCardState(mProfile.idCardState));
		switch (mProfile.idCardState) {
		case 1:// 审核通过
			mUploadIDCard.setClickable(false);
			mUploadIDCard.setEnabled(false);
			break;
		case 2:// 不通过
			mIdCardStatus.setText("身份信息未审核通过");
			mUploadIDCard.setText("重新上传");
			mIdCardStatus.setVisibility(View.VISIBLE);
			break;

		case 5:// 审核中
			mUploadIDCard.setTextColor(getResources().getColor(R.color.pt_text_gray));
			mUploadIDCard.setClickable(false);
			mUploadIDCard.setEnabled(false);
			break;

		default:
			break;
		}

		// Copies the stored values into the widgets; sex and marital status are only marked as
		// checked, so an unset value (-1) leaves both options as the layout drew them.
		mName.setText(mProfile.name);
		mBirthday.setText(mProfile.birthday);
		mXueli.setText(mProfile.academic);
		mCity.setText(mProfile.cityName);
		mJiguan.setText(mProfile.nativeProvince);
		mServiceScope.setText(mProfile.wholeName);
		mJiaLing.setText(mProfile.work_year_name);
		mShopAddress.setText(mProfile.address);
		if (mProfile.LatLng != null && mProfile.LatLng.length() > 0) {
			mMapAddr.setText("已标记");
		}

		if (mProfile.avatarUrl != null && mProfile.avatarUrl.length() > 0) {
			loadImage(this, mAvatar, mProfile.avatarUrl, 70, 70);
		}

		if (mProfile.sex == 1) {
			checkBox(mMale);
		}
		if (mProfile.sex == 2) {
			checkBox(mFemale);
		}

		if (mProfile.isMarried == 0) {
			checkBox(mUnmarried);
		}
		if (mProfile.isMarried == 1) {
			checkBox(mMarried);
		}
		// New profiles get a "next" label and existing ones a "done" label on the submit button.
		if (PtUtil.profile.isNew) {
			mNext.setText("下一步");
		} else {
			mNext.setText("完成");
		}
	}

	/**
	 * Selection is shown by swapping the view's background drawable; unCheckBox puts the
	 * unselected drawable back.
	 */
	private void checkBox(View v) {
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_check_button));
	}

	private void unCheckBox(View v) {
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_check_box));
	}

	/**
	 * Takes a file URI and uploads the file at its path if it exists. The size toast uses integer
	 * KB, so 1536 bytes shows as 1K. Both callbacks delete the uploaded file. On success,
	 * avatarImg is set and the flag cleared on the UI thread.
	 */
	private void uploadAvatar(Uri out) {
		DLog.d(TAG, "update avatar: " + out.getPath());
		final File pf = new File(out.getPath());
		if (pf.exists()) {
			toast("开始上传头像" + pf.length() / 1024 + "K");
			uploading = true;
			UpLoadSound.uploadFile(out.getPath(), new UpLoadListener() {
				@Override
				public void uploadProgress(int total) {
				}

				@Override
				public void onComplete(final String resource) {
					removeFile(pf.getAbsolutePath());
					DLog.d(TAG, "upload portrait complete: " + resource);
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProfile.avatarImg = resource;
							toast("头像上传成功！");
							uploading = false;
						}
					});
				}

				@Override
				public void onFailed() {
					removeFile(pf.getAbsolutePath());
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toast("头像上传失败！请重新上传。");
							uploading = false;
						}
					});
				}
			}, "image/jpeg");

		} else {
			toast("未能获取图片");
		}
	}

	/**
	 * A null URI or a missing file only shows a toast. During the upload the button is disabled
	 * with a progress label. Success greys it out, with a hint for existing profiles to submit for
	 * review, and failure enables it again for a retry; the uploading flag is cleared in both
	 * cases before the finishing check.
	 */
	private void uploadIDCard(Uri out) {
		if (out != null) {
			File pf = new File(out.getPath());
			final File ff = pf;
			if (pf.exists()) {
				toast("开始上传身份证信息" + pf.length() / 1024 + "K");
				uploading = true;
				mUploadIDCard.setText("身份证照片上传中");
				mUploadIDCard.setClickable(false);
				mUploadIDCard.setEnabled(false);
				UpLoadSound.uploadFile(out.getPath(), new UpLoadListener() {
					@Override
					public void uploadProgress(int total) {

					}

					@Override
					public void onComplete(final String resource) {
						DLog.d(TAG, "upload id complete: " + resource);
						removeFile(ff.getAbsolutePath());
						uploading = false;
						if (isFinishing()) {
							return;
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProfile.IdCardImg = resource;
								toast("身份证照片上传成功！");
								if (mProfile.isNew) {
									mUploadIDCard.setText("上传完成");
								} else {
									mUploadIDCard.setText("上传完成，请完成基本信息提交审核");
								}
								mUploadIDCard.setTextColor(getResources().getColor(R.color.pt_text_gray));
								mUploadIDCard.setEnabled(false);
								mUploadIDCard.setClickable(false);
							}
						});
					}

					@Override
					public void onFailed() {
						removeFile(ff.getAbsolutePath());
						uploading = false;
						if (isFinishing()) {
							return;
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast("身份证照片上传失败！请重新上传。");
								mUploadIDCard.setText("上传身份证验证");
								mUploadIDCard.setClickable(true);
								mUploadIDCard.setEnabled(true);

							}
						});
					}
				}, "image/jpeg");

				DLog.d(TAG, "start UPLOAD_ID_PICTURE :" + out.getPath());

			} else {
				toast("未能获取图片");
			}
		} else {
			toast("未能获取图片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
		// Any result other than RESULT_OK is ignored, so cancelling a picker or the camera leaves
		// the profile unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case TAKE_AVATAR_PICTURE:
				// PtUtil.getImage gets the camera's image for mAvatarFile and the intent data and
				// is also given the avatar view; a null result means nothing is uploaded.
				Uri avatar = PtUtil.getImage(this, mAvatarFile, this.mAvatar, data);
				if (avatar != null) {
					uploadAvatar(avatar);
				}

				break;

			case CHOOSE_AVATAR_PICTURE:
				// The gallery image is shrunk into a temp file bounded to 800x800 at quality 90,
				// shown as a preview, and the shrunk copy is uploaded; mAvatarFile keeps the
				// original, which the crop case falls back to.
				String p = PtUtil.getImgPath(this, data);
				DLog.d(TAG, "choose avatar: " + p);
				if (p != null && p.length() != 0) {
					mAvatarFile = new File(p);
					DLog.d(TAG, "no writable dir");
					final String pf2 = getTempJFile();
					// Clears any earlier temp file before shrinkImage writes to that path.
					removeFile(pf2);

					p = PtUtil.shrinkImage(PtProfileEditActivity.this, p, pf2,
							UPLOAD_MAX_WIDTH, UPLOAD_MAX_WIDTH, 90);
					Bitmap bm = PtUtil.getBitmapByUri(this, Uri.parse("file://" + p),
							UPLOAD_MAX_WIDTH, UPLOAD_MAX_WIDTH);
					if (bm != null) {
						this.mAvatar.setImageBitmap(bm);
					}
					p = "file://" + p;

					Uri avatarr = Uri.parse(p);
					uploadAvatar(avatarr);
				} else {
					toast("未能获取图片，请拍照上传");
				}
				break;

			case CHOOSE_ID_PICTURE:
				p = PtUtil.getImgPath(this, data);

				if (p != null && p.length() != 0) {
					DLog.d(TAG, "got id picture: " + p);
					Uri.parse("file://" + p);
					String pf2 = getTempJFile();
					removeFile(pf2);
					// ID photos from the gallery are shrunk the same way, but at quality 70.
					p = PtUtil.shrinkImage(PtProfileEditActivity.this, p, pf2,
							UPLOAD_MAX_WIDTH, UPLOAD_MAX_WIDTH, 70);
					p = "file://" + p;
					final Uri idcard = Uri.parse(p);
					uploadIDCard(idcard);
				} else {
					toast("未能获取图片，请拍照上传");
				}
				break;

			case TAKE_ID_PICTURE:
				// No preview view is passed, so the ID photo is uploaded without being shown.
				Uri id = PtUtil.getImage(this, mIDFile, null, data);
				if (id != null) {
					uploadIDCard(id);
				}
				break;

			case CROP_AVATAR_PICTURE:
				// If a cropped file exists it is uploaded as is; otherwise the original
				// mAvatarFile is shrunk like a gallery pick and uploaded.
				if (mAvatarFileCrop.exists()) {
					DLog.d(TAG, "crop avatar returned: " + mAvatarFileCrop.getPath());
					Uri avatarr = Uri.fromFile(mAvatarFileCrop);
					uploadAvatar(avatarr);
				} else {
					String pf2 = getTempJFile();
					removeFile(pf2);
					p = PtUtil.shrinkImage(PtProfileEditActivity.this, mAvatarFile.getAbsolutePath(),
							pf2, UPLOAD_MAX_WIDTH, UPLOAD_MAX_WIDTH, 90);
					p = "file://" + p;
					Uri avatarr = Uri.parse(p);
					uploadAvatar(avatarr);
				}
				break;

			case CITY_RESULT:
				DLog.d(TAG, "city result");
				// A change of city clears the service scope, so it must be chosen again; for
				// example, going from city 3 to 5 resets district and street to -1, while choosing
				// 3 again keeps them.
				if (mProfile.cityId != PtUtil.cityId()) {
					mServiceScope.setText("");
					mProfile.districtId = -1;
					mProfile.districtName = "";
					mProfile.streetId = -1;
					mProfile.streetName = "";
				}
				mProfile.cityId = PtUtil.cityId();
				mCity.setText(PtUtil.cityName());

				break;

			case XL_RESULT:

				// The picked item comes back through globalData rather than the result intent;
				// only its id is stored, with its name shown.
				Object xl = PtUtil.globalData
						.get("PtSelectActivity.SelectedItem");
				if (xl != null && xl instanceof PtItem) {
					PtItem obj = (PtItem) xl;
					mXueli.setText(obj.name);
					mProfile.academicId = obj.id;
				}
				break;
			case JG_RESULT:
				Object oo = PtUtil.globalData.get("PtSelectActivity.SelectedItem");
				DLog.d(TAG, "result obj:" + oo.toString());
				if (oo != null && oo instanceof PtItem) {
					PtItem jg = (PtItem) oo;
					mJiguan.setText(jg.name);
					mProfile.nativeId = jg.id;
				}
				break;
			case RE_REG_SERVICE:
				DLog.d(TAG, "reg_service return");
				setResult(RESULT_OK);
				finish();
				break;
			// The map screen returns the point and address through globalData; an address of 2
			// characters or fewer leaves LatLng unchanged. Otherwise the microdegrees are turned
			// back into degrees, for example 39500000 becomes 39.5.
			case RE_ADDRESS:
				GeoPoint locat = (GeoPoint) PtUtil.globalData.get("MapLocation");
				String addr = (String) PtUtil.globalData.get("MapLocationAddress");

				if (addr != null && addr.length() > 2) {
					mMapAddr.setText("已标记");
					double la = locat.getLatitudeE6() / 1e6;
					double lon = locat.getLongitudeE6() / 1e6;
					mProfile.LatLng = String.valueOf(la) + "," + String.valueOf(lon);

					DLog.d(TAG, "map:" + mProfile.LatLng);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * -1 serves as the "unset" value for most fields, and text fields must be non-null and
	 * non-empty. Note that cityId passes here at 0, while the scope box demands at least 1.
	 */
	private boolean isValidate() {
		if (mProfile.sex > -1
				&& mProfile.districtId != -1 && mProfile.streetId != -1
				&& mProfile.work_year > -1 && mProfile.address != null
				&& mProfile.address.length() > 0 && mProfile.LatLng != null
				&& mProfile.LatLng.length() > 0 && mProfile.isMarried > -1
				&& mProfile.nativeId > -1 && mProfile.academicId > -1
				&& mProfile.birthday != null && mProfile.birthday.length() > 0
				&& mProfile.cityId > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Remembers which button opened the chooser; the chooser delivers the tapped index as an
	 * Integer in obj.
	 */
	class SelectListener implements PtDataListener {
		public final int mSourceResId;

		public SelectListener(int resId) {
			mSourceResId = resId;
		}

		@Override
		public void onDataArrived(Object obj) {
			int index;
			Intent intent;
			String filePath;
			index = (Integer) obj;
			DLog.d(TAG, "selected");
			switch (mSourceResId) {
			case R.id.pt_upload_avatar:
				DLog.d(TAG, "upload avatar");

				if (index == 0) {
					PtUtil.addUmengEventForJiehuo("B_capture_avatar");
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera is given an output file named with the current time in
					// milliseconds under the temp directory. Without a temp directory no output
					// file is set, and mAvatarFile keeps its previous value.
					filePath = PtUtil.getTempDir();

					if (filePath != null && filePath.length() > 0) {
						mAvatarFile = new File(filePath + "/temp." + Calendar.getInstance().getTimeInMillis() + ".portrait.jpeg");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mAvatarFile));
					}

					startActivityForResult(intent, TAKE_AVATAR_PICTURE);
				} else {
					PtUtil.addUmengEventForJiehuo("B_choose_avatar");
					intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, CHOOSE_AVATAR_PICTURE);
					DLog.d(TAG, "before get picture");
				}

				break;
			case R.id.pt_upload_idcard:
				DLog.d(TAG, "upload ID card");

				if (index == 0) {
					PtUtil.addUmengEventForJiehuo("B_capture_id");
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					filePath = PtUtil.getTempDir();
					if (filePath != null && filePath.length() > 0) {
						mIDFile = new File(filePath + "/temp."
								+ Calendar.getInstance().getTimeInMillis() + ".id.jpeg");
						// Removes any file of the same name, so the camera writes into a fresh
						// file; a failure to delete is ignored.
						if (mIDFile.exists()) {
							try {
								mIDFile.delete();
							} catch (Exception e) {
							}
						}
						DLog.d(TAG,
								"set extra for id: "
										+ mIDFile.getAbsolutePath());
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mIDFile));
					}

					startActivityForResult(intent, TAKE_ID_PICTURE);
				} else {
					PtUtil.addUmengEventForJiehuo("B_capture_id");
					intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, CHOOSE_ID_PICTURE);

				}
				break;
			}
		}
	}

	/**
	 * The error line sits at the top of the form, so the scroll view is moved to the top to show
	 * it.
	 */
	private void errMsg(String msg) {
		mErrLine.setText(msg);
		mErrLine.setVisibility(View.VISIBLE);
		ScrollView sv = (ScrollView) findViewById(R.id.pt_scroll);
		sv.scrollTo(0, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showBirthdayDialog(final TextView birthday) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dpd = new DatePickerDialog(this,
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String time = String.valueOf(year) + "-"
								+ String.valueOf(monthOfYear + 1) + "-"
								+ String.valueOf(dayOfMonth);
						birthday.setText(time);
						mProfile.birthday = time;
					}
				}, 1980, 0, 1);
		if (PtUtil.apiLevel() > 10) {
			try {
				dpd.getDatePicker().setMaxDate(c.getTimeInMillis());
			} catch (Exception e) {
			}
		}
		dpd.show();
	}

}
