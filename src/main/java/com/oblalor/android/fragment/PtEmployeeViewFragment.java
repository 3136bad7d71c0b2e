/*
 * Shows one shop employee's profile and lets the viewer edit it, manage its services and pictures,
 * open its comments or remove it from the shop. onCreateView binds the views, reads the employee
 * id from the navigation bag, wires the click handlers and calls loadEmployee, which fetches the
 * profile and hands it to fill on the UI thread. Child screens report back either through a bag
 * finish listener or through onActivityResult, and those paths end in another loadEmployee or
 * fill. mBag is shared by every path that closes this screen: setOK marks a change for the opener
 * before finish closes it.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.activities.PtProfileEditActivity;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtFragListenser;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;

public class PtEmployeeViewFragment extends PtBaseFragment {
	public static final String TAG = "PtEmployeeViewFragment";
	PtActionBar mActionBar;
	TextView mName;
	TextView mAge;
	TextView mGender;
	ImageView mPortrait;
	Button mEditButton;
	protected PtBasicProfile mProfile;
	protected LinearLayout mServicesMngBox;
	protected LinearLayout mPicturesBox;
	protected LinearLayout mCommentsBox;
	protected Button mDelete;
	protected TextView mServicesAmount;
	protected TextView mCommentMidAmount;
	protected TextView mCommentGoodAmount;
	protected TextView mCommentBadAmount;
	protected TextView mPicturesAmount;
	protected LinearLayout mContainer;
	protected RatingBar mStar;
	/**
	 * Navigation bag passed in by the opener; its input is the employee id as a string and its
	 * Boolean result tells the opener whether the employee changed.
	 */
	PtNaviBag<String, Boolean> mBag;
	public String mEmployeeId;
	protected LinearLayout mDeleteBox;
	protected TextView mAuditReason;
	/**
	 * Request codes checked in onActivityResult; RE_PICTURES equals the literal 2 passed to
	 * startPictures, so a successful picture edit leads to a reload.
	 */
	public static final int RE_EDIT = 1;
	public static final int RE_PICTURES = 2;
	ImageView mProfileWarning;

	/**
	 * Looks up every widget from the inflated layout; must run before bindClick and fill, which
	 * dereference these fields.
	 */
	private void initView(View v) {
		mName = (TextView) v.findViewById(R.id.pt_profile_view_name);
		mAge = (TextView) v.findViewById(R.id.pt_profile_view_age);
		mGender = (TextView) v.findViewById(R.id.pt_profile_view_gender);
		mProfileWarning = (ImageView) v.findViewById(R.id.pt_profile_warning);
		mServicesMngBox = (LinearLayout) v
				.findViewById(R.id.pt_services_manage_box);
		mPicturesBox = (LinearLayout) v.findViewById(R.id.pt_pictures_box);
		mCommentsBox = (LinearLayout) v.findViewById(R.id.pt_comments_box);
		mDelete = (Button) v.findViewById(R.id.pt_delete_employee);
		mServicesAmount = (TextView) v.findViewById(R.id.pt_services_amount);
		mCommentGoodAmount = (TextView) v
				.findViewById(R.id.pt_comments_good_amount);
		mCommentMidAmount = (TextView) v
				.findViewById(R.id.pt_comments_mid_amount);
		mCommentBadAmount = (TextView) v
				.findViewById(R.id.pt_comments_bad_amount);
		mPicturesAmount = (TextView) v.findViewById(R.id.pt_pictures_amount);
		mPortrait = (ImageView) v.findViewById(R.id.pt_protrait);
		mActionBar = (PtActionBar) v.findViewById(R.id.pt_actionbar);
		mContainer = (LinearLayout) v.findViewById(R.id.container);
		mEditButton = (Button) v.findViewById(R.id.pt_profile_edit);
		mStar = (RatingBar) v.findViewById(R.id.pt_profile_ratingBar);
		mDeleteBox = (LinearLayout) v.findViewById(R.id.pt_delete_box);
		mAuditReason = (TextView) v.findViewById(R.id.pt_audit_reason);
		mView = v;
	}

	private void bindClick() {

		mEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The editor receives the current profile object; its finish listener reloads only
				// when the editor reports OK, and also marks this screen's own bag so the change
				// reaches whoever opened it.
				PtNaviBag<PtBasicProfile, Boolean> bag = new PtNaviBag<PtBasicProfile, Boolean>(
						mProfile);
				bag.setFinishListenser(new PtFragListenser<PtNaviBag<PtBasicProfile, Boolean>>() {

					@Override
					public void onFinished(
							PtNaviBag<PtBasicProfile, Boolean> bag, Fragment f) {
						if (bag.isOK()) {
							mBag.setOK();
							loadEmployee();
						}
					}
				});
				PtNavigation.startFragment(mPtActivity,
						PtEmployeeEditFragment.class, bag);

			}
		});

		mServicesMngBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The check reads the signed-in shop's profile in PtUtil, not this employee's:
				// with a priceAmount of 0 an alert is shown instead of opening the service editor.
				if (PtUtil.profile.priceAmount < 1) {
					showAlertDialog("请先开通店铺的服务项目");
				} else {
					PtNaviBag<PtBasicProfile, Boolean> bag = new PtNaviBag<PtBasicProfile, Boolean>(
							mProfile);
					bag.setFinishListenser(new PtFragListenser<PtNaviBag<PtBasicProfile, Boolean>>() {

						@Override
						public void onFinished(
								final PtNaviBag<PtBasicProfile, Boolean> bag,
								Fragment f) {
							// The service editor's finish listener reloads whatever its result,
							// posting to the UI thread because loadEmployee and fill touch views.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadEmployee();
								}
							});

						}
					});
					PtNavigation.startFragment(mPtActivity,
							PtShopServiceEditFragment.class, bag);
				}
			}

		});

		mPicturesBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mEmployeeId must be a decimal integer string here, since parseInt throws
				// NumberFormatException otherwise.
				PtNavigation.startPictures(mPtActivity,
						PtEmployeeViewFragment.this, PtPicturesFragment.class,
						Integer.parseInt(mEmployeeId), 2);
			}

		});

		mDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Removal is sent only after the confirm dialog; on an OK response the bag is
				// marked OK and finished, closing this screen and telling the opener the employee
				// changed.
				mPtActivity.showConfirmDialog("删除" + mProfile.name + "?",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PtServiceClient.getInstance()
										.removeShopEmployee(
												mPtActivity,
												PtUtil.userId(),
												Integer.parseInt(mEmployeeId),
												new PtDataListener() {

													@Override
													public void onDataArrived(
															Object object) {
														if (PtUtil.isOK(
																mPtActivity,
																object)) {
															mBag.setOK();
															mBag.finish();
														}
													}
												});

							}

						});
			}

		});

		mCommentsBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the employee id goes to the comments screen and no finish listener is set,
				// so returning from it does not reload this profile.
				PtNaviBag<String, Boolean> bag = new PtNaviBag<String, Boolean>(mEmployeeId);
				PtNavigation.startFragment(mPtActivity,
						PtCommentFragment.class, bag);

			}

		});

		mActionBar.setBackImage(0, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DLog.d(TAG, "back clicked");
				// Finishing here reports no change unless an earlier edit or removal already
				// called setOK.
				mBag.finish();
			}

		});
		mActionBar.setTitle("员工资料");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: views are found first, then the argument bag supplies mEmployeeId, which
		// the click handlers and loadEmployee both read.
		View v = inflater.inflate(R.layout.pt_employee_view, container, false);
		initView(v);
		mBag = PtNavigation.getArgBag(this);
		mEmployeeId = mBag.inP;
		bindClick();

		loadEmployee();

		return v;
	}

	/**
	 * Shows the loading indicator, requests this employee's profile for the signed-in user, and
	 * hides it again on the UI thread; a response that is not a PtBasicProfile leaves the previous
	 * profile and views untouched.
	 */
	private void loadEmployee() {
		showLoading();
		PtServiceClient.getInstance().getEmployeeProfile(mPtActivity,
				PtUtil.userId(), mEmployeeId, new PtDataListener() {

					@Override
					public void onDataArrived(final Object object) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoading();
								if (object instanceof PtBasicProfile) {
									mProfile = (PtBasicProfile) object;
									// userType 2 is recorded as isBossEmployee, which fill uses to
									// hide the service management box.
									if (mProfile.userType == 2) {
										mProfile.isBossEmployee = true;
									}
									fill();
								}
							}

						});
					}
				});
	}

	private void fill() {
		// Guarded so a response arriving after the host has started finishing does not touch the
		// views.
		if (!isFinishing()) {

			DLog.d(TAG, "employee id:" + mProfile.employeeId
					+ "employee user type: " + mProfile.userType);
			mPtActivity.hideLoading();

			if (mProfile.isBossEmployee) {
				mServicesMngBox.setVisibility(View.GONE);
			} else {
				mServicesMngBox.setVisibility(View.VISIBLE);
			}

			DLog.d(TAG, "avatar img :" + mProfile.avatarUrl);
			PtActivity.loadImage(mPtActivity, mPortrait, mProfile.avatarUrl, 110, 110);

			mName.setText(mProfile.name);
			mAge.setText(mProfile.age + "岁");
			mGender.setText(mProfile.sexName);

			mStar.setRating(mProfile.startNum);

			DLog.d(TAG, "employee star num: " + mProfile.startNum);

			// id card state 2: audit rejected, show the reason
			if (mProfile.idCardState == 2) {
				mAuditReason.setText(mProfile.auditReason);
				mAuditReason.setTextColor(getResources().getColor(
						R.color.pt_text_red));
			} else {
				// Other states take their text from PtProfileEditActivity.getIdCardState and are
				// shown in gray instead of red.
				mAuditReason.setText(PtProfileEditActivity
						.getIdCardState(mProfile.idCardState));
				mAuditReason.setTextColor(getResources().getColor(
						R.color.pt_text_gray));
			}
			DLog.d(TAG, "audit status: " + mProfile.idCardState);
			// The counts are formatted with their units, for example goodAmount 5 shows "(5)",
			// priceAmount 3 shows "3项" and pictureAmount 4 shows "4张".
			mCommentGoodAmount.setText("(" + mProfile.goodAmount + ")");
			mCommentMidAmount.setText("(" + mProfile.midAmount + ")");
			mCommentBadAmount.setText("(" + mProfile.badAmount + ")");
			mServicesAmount.setText(mProfile.priceAmount + "项");
			mPicturesAmount.setText(mProfile.pictureAmount + "张");

			// only user type 3 can be removed from the shop
			if (mProfile.userType == 3) {
				mDeleteBox.setVisibility(View.VISIBLE);
			} else {
				mDeleteBox.setVisibility(View.GONE);
			}

			// listing status 2 or 4: profile is hidden from listings
			if (mProfile.listingStatus == 4 || mProfile.listingStatus == 2) {
				// The name and the warning icon both open the same alert, and the name turns red.
				mProfileWarning.setVisibility(View.VISIBLE);
				mName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						PtUtil.showAlert(
								mPtActivity,
								"您的个人资料里可能有涉及敏感词，客户在列表中看不到您提供的服务，请尽快修改吧。",
								null);
					}
				});
				mName.setTextColor(getResources().getColor(R.color.pt_text_red));
				mProfileWarning.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						PtUtil.showAlert(
								mPtActivity,
								"您的个人资料里可能有涉及敏感词，客户在列表中看不到您提供的服务，请尽快修改吧。",
								null);
					}
				});
			} else {
				// fill runs again after every reload, so this branch clears the name's listener
				// and red color and hides the icon, resetting a profile that has left status 2 or
				// 4.
				mName.setOnClickListener(null);
				mName.setTextColor(getResources().getColor(R.color.pt_text_black));
				mProfileWarning.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DLog.d(TAG, "in activity result: " + requestCode + "-" + resultCode);
		// With RESULT_OK, RE_EDIT only redraws from the profile already in memory, while
		// RE_PICTURES refetches so the picture count is current.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RE_EDIT:
				fill();
				break;
			case RE_PICTURES:
				loadEmployee();
				break;
			default:
				break;
			}
		} else {
			// Any other result redraws at once; for RE_EDIT it also calls uiUpdateProfile and
			// redraws again when that answers.
			fill();
			switch (requestCode) {
			case RE_EDIT:
				PtServiceClient.getInstance().uiUpdateProfile(mPtActivity,new PtDataListener() {

					@Override
					public void onDataArrived(Object o) {
						fill();
					}
				});
				break;
			default:
				break;
			}
		}
	}

}
