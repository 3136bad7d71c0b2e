/*
 * Builds a form that edits an existing employee profile, or creates a new one, and saves it
 * through PtServiceClient. onCreateView takes the profile from the navigation bag, fills the
 * views, wires the click handlers and starts PtHoldingService. That service is stopped again on
 * the back key or after a successful save. Every handler writes straight into the shared mProfile.
 * The uploading and saving flags keep a save or a new upload from overlapping one already running.
 * Picker and camera results come back through onActivityResult, carried by request codes, the
 * static temp files and PtUtil.globalData.
 */
package com.oblalor.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.PtSelectActivity;
import com.oblalor.android.adapter.PtSelectItemAdapter;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.service.SLServiceClient;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.utils.PtHoldingService;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.utils.UpLoadSound;
import com.oblalor.android.widget.PtActionBar;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The navigation bag carries a PtBasicProfile in and a Boolean result out, and the result is set
 * only after the server accepts the save.
 */
public class PtEmployeeEditFragment extends PtBaseFragment {

	public static final String TAG = "PtEmployeeEditFragment";
	/**
	 * Request codes for the avatar camera and gallery; onActivityResult tells them apart from the
	 * ID-card codes below.
	 */
	private static final int CHOOSE_AVATAR_PICTURE = 5;
	private static final int TAKE_AVATAR_PICTURE = 1;
	/**
	 * Holds the file the camera was told to write to, so the TAKE_AVATAR_PICTURE result can find
	 * it; it is static, so every instance shares it.
	 */
	private static File mAvatarFile;
	private static final int CHOOSE_ID_PICTURE = 6;
	private static final int TAKE_ID_PICTURE = 2;
	/**
	 * Same role as mAvatarFile, for the TAKE_ID_PICTURE result.
	 */
	private static File mIDFile;

	/**
	 * Request codes for the PtSelectActivity pickers; the choice comes back in PtUtil.globalData,
	 * not in the result intent.
	 */
	private static final int JG_RESULT = 10;
	private static final int CITY_RESULT = 11;
	private static final int XL_RESULT = 12;

	public ImageView mAvatar;
	public EditText mName;
	public TextView mBirthday;
	public TextView mXueli;
	public TextView mFemale;
	public TextView mMale;
	public TextView mMarried;
	public TextView mUnmarried;
	public TextView mJiguan;
	public TextView mIdCardStatus;
	public Button mUploadAvatar;
	public Button mUploadIDCard;
	public Button mNext;

	private TextView mJiaLing;
	private EditText mZiWoJieShao;

	/**
	 * Set true when an avatar or ID upload starts and cleared in its callbacks; while it is true,
	 * saving and starting another upload are refused.
	 */
	public boolean uploading = false;
	/**
	 * Set just before setEmployeeProfile and cleared only on failure, so repeat taps on the save
	 * button are ignored while a request is in flight.
	 */
	public boolean saving = false;
	private PtNaviBag<PtBasicProfile, Boolean> mBag;
	public PtBasicProfile mProfile;
	protected PtActionBar mPtActionBar;
	protected EditText mPhoneNumber;
	protected Button mCancelPhone;
	protected TextView mVerificationCode;
	protected Button mModifyPhone;
	protected Button mGetVerificationCode;
	protected LinearLayout mOtherBlock;
	protected LinearLayout mVerificationBox;
	protected boolean mShowOther = false;
	protected TextView mExpandTxt;
	protected LinearLayout mExpand;
	protected ImageView mArrow;
	/**
	 * The phone number shown when the form opened; the cancel button puts it back.
	 */
	public String oldPhoneNumber;

	private static final int RE_REG_SERVICE = 16;

	/**
	 * elapsedRealtime when a verification code was last requested; DELTA is the 300000 ms (5
	 * minute) cooldown counted from it.
	 */
	long elapsedtime = 0;
	private static final long DELTA = 300000;
	/**
	 * handleMessage ignores every message; the handler exists to post the countdown runnable.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {

			default:
				break;
			}
		}

	};
	/**
	 * Ticks once a second while the code button is disabled, rescheduling itself until the
	 * cooldown ends. Example: 12,500 ms after the request, delta/1000 is 12, so the label shows
	 * 300-12 = 288s. Once delta reaches 300000 it stops and re-enables the button. If the host is
	 * finishing, it neither updates nor reposts.
	 */
	Runnable mRefreshRunnable = new Runnable() {
		public void run() {
			if (!isFinishing()) {
				long delta = SystemClock.elapsedRealtime() - elapsedtime;
				if (delta < DELTA) {
					long toGo = 300 - delta / 1000;
					mGetVerificationCode.setText(getString(R.string.validate_re_request_code) + "(" + toGo + "s" + ")");
					mHandler.postDelayed(this, 1000);
				} else {
					mHandler.removeCallbacks(this);
					mGetVerificationCode.setEnabled(true);
					mGetVerificationCode.setText(R.string.validate_re_request_code);

				}
			}
		}
	};

	/**
	 * Removes any pending tick first so two countdown chains never run at once, then starts a new
	 * one a second from now.
	 */
	private void updateButtonState() {
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}

	/**
	 * On back, stops the holding service started in onCreateView. It returns true for every key,
	 * so any key reaching this method counts as consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent service_it = new Intent(mPtActivity, PtHoldingService.class);
			mPtActivity.stopService(service_it);
			DLog.d(TAG, "stop service");
		}
		return true;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pt_employee_edit, container, false);

        // A null inP means create mode: a blank profile is made, seeded with the signed-in user's
        // phone, and the labels switch to the create text.
        mBag = PtNavigation.getArgBag(PtEmployeeEditFragment.this);
        mProfile = mBag.inP;

        findView(view);
        mPtActionBar.setTitle("修改员工资料");
        if (mProfile == null) {
            mProfile = new PtBasicProfile();
            mProfile.phoneNumber = PtUtil.currentUser.isPhone;
            mNext.setText("创建员工");
            mPtActionBar.setTitle("创建员工");
        }
        // Captured after the create-mode default is applied, so cancel restores whichever number
        // the form opened with.
        oldPhoneNumber = mProfile.phoneNumber;

        // fill runs before the listeners are bound, so filling the views fires no handlers.
        fill();

        PtUtil.bindClick(view, new View.OnClickListener() {
                public void onClick(View v) {
                    showBirthdayDialog(mBirthday);
                }
        }, R.id.pt_birthday, R.id.pt_birthday_btn);

        boolean isBossEmployee = mProfile.isBossEmployee;
        // Ids bound here that have no case in clickListener, such as pt_birthday_box, fall to its
        // default branch and do nothing; the birthday dialog is bound separately above.
        PtUtil.bindClick(
            view,
            clickListener,
            R.id.pt_male,
            R.id.pt_female,
            R.id.pt_married,
            R.id.pt_unmarried,
            R.id.pt_upload_avatar,
            R.id.pt_upload_idcard,
            R.id.pt_next,
            R.id.pt_jg_box,
            R.id.pt_birthday_box,
            R.id.pt_xl_box,
            R.id.pt_jl_box
        );

        // Runs for the whole life of the form; it is stopped by the back key or after a successful
        // save, not by the action-bar back button.
        Intent service_it = new Intent(mPtActivity, PtHoldingService.class);
        mPtActivity.startService(service_it);
		
		return view;
	}

    private void findView(View view) {

        // The action-bar back finishes the bag without setOK, so the caller sees no success
        // result.
        mPtActionBar = (PtActionBar)view.findViewById(R.id.pt_actionbar);
        mPtActionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBag.finish();
            }
        });

        mNext = (Button) view.findViewById(R.id.pt_next);
        mOtherBlock = (LinearLayout) view.findViewById(R.id.pt_other_block);

        mBirthday = (TextView) view.findViewById(R.id.pt_birthday);
        mXueli = (TextView) view.findViewById(R.id.pt_xl);
        mJiguan = (TextView) view.findViewById(R.id.pt_jg);
        mJiaLing = (TextView) view.findViewById(R.id.pt_jl);
        mZiWoJieShao = (EditText) view.findViewById(R.id.pt_zwjs);

        mName = (EditText) view.findViewById(R.id.pt_name);

        mMale = (TextView) view.findViewById(R.id.pt_male);
        mFemale = (TextView) view.findViewById(R.id.pt_female);

        mMarried = (TextView) view.findViewById(R.id.pt_married);
        mUnmarried = (TextView) view.findViewById(R.id.pt_unmarried);

        mUploadAvatar = (Button) view.findViewById(R.id.pt_upload_avatar);
        mUploadIDCard = (Button) view.findViewById(R.id.pt_upload_idcard);
        mAvatar = (ImageView) view.findViewById(R.id.pt_protrait);

        mVerificationBox = (LinearLayout) view.findViewById(R.id.pt_verification_box);
        mVerificationCode = (EditText) view.findViewById(R.id.pt_verification_code);
        mGetVerificationCode = (Button) view.findViewById(R.id.pt_get_verification_code);
        mModifyPhone = (Button) view.findViewById(R.id.pt_modify_phone);
        mCancelPhone = (Button) view.findViewById(R.id.pt_cancel_phone);

        mIdCardStatus = (TextView) view.findViewById(R.id.pt_id_status);

        mPhoneNumber = (EditText) view.findViewById(R.id.pt_phone_number);
        // TYPE_NULL keeps the keyboard from editing the number until the modify button switches
        // the field to TYPE_CLASS_NUMBER.
        mPhoneNumber.setInputType(InputType.TYPE_NULL);

        mModifyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d(TAG, mProfile.phoneNumber + " " + PtUtil.profile.phoneNumber);
                // Changing the number is allowed only for a profile that is neither a boss
                // employee nor the signed-in user. When its number equals the signed-in user's, a
                // confirm dialog comes first; either way the field is cleared and opened for
                // digits.
                if (!mProfile.isBossEmployee && !PtUtil.profile.userId.equals(mProfile.userId)) {
                    if (!mProfile.phoneNumber.equals(PtUtil.profile.phoneNumber)) {
                        mVerificationBox.setVisibility(View.VISIBLE);
                        mCancelPhone.setVisibility(View.VISIBLE);
                        mModifyPhone.setVisibility(View.GONE);
                        mPhoneNumber.setText("");
                        mPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        mPtActivity.showConfirmDialog(
                                "店长可以为员工绑定单独的手机号，需要使用被定指的手机获取验证码才能完成绑定操作。",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mVerificationBox.setVisibility(View.VISIBLE);
                                        mCancelPhone.setVisibility(View.VISIBLE);
                                        mModifyPhone.setVisibility(View.GONE);
                                        mPhoneNumber.setText("");
                                        mPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    }
                                }
                        );
                    }
                } else {
                    toast("店铺手机号不能修改");
                }

            }
        });
        mCancelPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restores the read-only state the form opened with and hides the verification
                // box.
                mVerificationBox.setVisibility(View.GONE);
                mModifyPhone.setVisibility(View.VISIBLE);
                mCancelPhone.setVisibility(View.GONE);
                mPhoneNumber.setText(oldPhoneNumber);
                mPhoneNumber.setInputType(InputType.TYPE_NULL);
            }
        });
        mGetVerificationCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number must be 11 digits, starting with 1 followed by 3, 4, 5, 7 or 8. For
                // example 13812345678 passes and 12812345678 fails.
                String phonenum = mPhoneNumber.getEditableText().toString();
                if (!TextUtils.isEmpty(phonenum)) {
                    if (phonenum.matches("^1[34578]\\d{9}$")) {
                        mVerificationCode.requestFocus();
                        // The cooldown starts when the request is sent, not when it succeeds, so a
                        // failed request still disables the button for the full 5 minutes.
                        elapsedtime = SystemClock.elapsedRealtime();
                        mGetVerificationCode.setEnabled(false);
                        SLServiceClient.getInstance().issueGetAuthCodeOrBind(GJApplication.getContext(),
                                getCodeListener, "GetCode", "2",
                                "", phonenum, null);
                        updateButtonState();
                    } else {
                        GUtil.showToast("请输入正确的手机号");
                    }
                } else {
                    GUtil.showToast("请输入正确的手机号");
                }

            }
        });
    }

	private void fill() {
		DLog.d(TAG, "id state : " + mProfile.idCardState);
		// State 1 and state 5 disable the ID button; state 2 shows the status line and leaves the
		// button usable. Any other value leaves the button as the layout set it.
		switch (mProfile.idCardState) {
		case 1:
			mUploadIDCard.setText("身份信息已经审核通过");
			mUploadIDCard.setEnabled(false);
			mUploadIDCard.setClickable(false);
			break;
		case 2:
			mUploadIDCard.setText("身份信息审核未通过");
			mIdCardStatus.setVisibility(View.VISIBLE);
			mIdCardStatus.setText("您的身份信息未审核通过，请重新上传！");
			break;
		case 5:
			mUploadIDCard.setText("身份信息审核中");
			mUploadIDCard.setTextColor(getResources().getColor(R.color.pt_text_gray));
			mUploadIDCard.setEnabled(false);
			mUploadIDCard.setClickable(false);
			break;
		}

		// The modify button stays visible only for a profile that is not a boss employee, has the
		// signed-in user's phone number, and belongs to another user.
		if (mProfile.isBossEmployee || !mProfile.phoneNumber.equals(PtUtil.profile.phoneNumber)
				|| PtUtil.profile.userId.equals(mProfile.userId)) {
			mModifyPhone.setVisibility(View.GONE);
		}

		mName.setText(mProfile.name);
		mBirthday.setText(mProfile.birthday);
		mXueli.setText(mProfile.academic);
		mJiguan.setText(mProfile.nativeProvince);
		mJiaLing.setText(mProfile.work_year_name);
		mZiWoJieShao.setText(mProfile.employeeDescription);

		mPhoneNumber.setText(mProfile.phoneNumber);

		// The avatar is loaded at 70x70 only when a URL is present; otherwise the layout's
		// placeholder stays.
		if (mProfile.avatarUrl != null && mProfile.avatarUrl.length() > 0) {
			PtActivity.loadImage(mPtActivity, mAvatar, mProfile.avatarUrl, 70, 70);
		}

		// Sex 1 and 2 and isMarried 0 and 1 mark a box. Any other value, such as -1, leaves both
		// boxes in their layout state, and isValidate then rejects the form.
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

	}

	/**
	 * The checked look is only a background swap; the real selection lives in mProfile.
	 */
	private void checkBox(View v) {
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_check_button));
	}

	private void unCheckBox(View v) {
		v.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt_check_box));
	}

	/**
	 * Handles the index picked in the photo chooser. Index 0 opens the camera and any other index
	 * opens the gallery, and mSourceResId decides whether the result is treated as an avatar or as
	 * an ID card.
	 */
	class SelectListener implements PtDataListener {
		public final int mSourceResId;

		public SelectListener(int sourceResId) {
			mSourceResId = sourceResId;
		}

		@Override
		public void onDataArrived(Object data) {
			Integer which = (Integer) data;
			DLog.d(TAG, "selected");
			switch (mSourceResId) {
			case R.id.pt_upload_avatar:
				DLog.d(TAG, "upload avatar");
				if (which == 0) {
					PtUtil.addUmengEventForJiehuo("B_capture_avatar");
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The output file is named with the current millisecond. When no temp dir is
					// available, no EXTRA_OUTPUT is set, mAvatarFile keeps its previous value, and
					// PtUtil.getImage also receives the result intent.
					String sdcarddir = PtUtil.getTempDir();
					if (sdcarddir != null && sdcarddir.length() > 0) {
						mAvatarFile = new File(
								sdcarddir
										+ "/"
										+ "temp."
										+ Calendar.getInstance().getTimeInMillis()
										+ ".portrait.jpeg");
						it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mAvatarFile));
					}
					startActivityForResult(it, TAKE_AVATAR_PICTURE);
				} else {
					PtUtil.addUmengEventForJiehuo("B_choose_avatar");
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, CHOOSE_AVATAR_PICTURE);
					DLog.d(TAG, "before get picture");
				}
				break;
			case R.id.pt_upload_idcard:
				DLog.d(TAG, "upload ID card");
				if (which == 0) {
					PtUtil.addUmengEventForJiehuo("B_capture_id");
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String sdcarddir = PtUtil.getTempDir();
					if (sdcarddir != null && sdcarddir.length() > 0) {
						mIDFile = new File(sdcarddir + "/" + "temp."
								+ Calendar.getInstance().getTimeInMillis() + ".id.jpeg");
						// A file with the same timestamped name is removed first, and a failed
						// delete is ignored.
						if (mIDFile.exists()) {
							try {
								mIDFile.delete();
							} catch (Exception er) {
							}
						}

						DLog.d(TAG, "set extra for id: " + mIDFile.getAbsolutePath());
						it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mIDFile));
					}
					startActivityForResult(it, TAKE_ID_PICTURE);
				} else {
					PtUtil.addUmengEventForJiehuo("B_capture_id");
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, CHOOSE_ID_PICTURE);
				}
				break;
			}
		}
	}

	/**
	 * Needs a file that exists on disk. The toast shows its size in whole KB; for example 250,000
	 * bytes shows 244K. Both callbacks delete the uploaded file and touch the UI only through
	 * runOnUiThread when the host is not finishing. In that case uploading is left true.
	 */
	private void uploadAvatar(Uri portraitImage) {
		DLog.d(TAG, "update avatar: " + portraitImage.getPath());
		final File file = new File(portraitImage.getPath());

		if (!file.exists()) {
			toast("未能获取图片");
			return;
		}

		toast("开始上传头像" + file.length() / 1024 + "K");
		uploading = true;
		UpLoadSound.uploadFile(portraitImage.getPath(), new UpLoadSound.UpLoadListener() {
			
			@Override
			public void uploadProgress(int percent) {
			}
			
			@Override
			public void onFailed() {
				mPtActivity.removeFile(file.getAbsolutePath());
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						public void run() {
							toast("头像上传失败！请重新上传。");
							uploading = false;
						}
					});
				}
			}
			
			@Override
			public void onComplete(final String url) {
				mPtActivity.removeFile(file.getAbsolutePath());
				DLog.d(TAG, "upload portrait complete: " + url);
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						public void run() {
							// mProfile.avatarImg is the value sent by setEmployeeProfile, so the
							// save must come after this callback; the uploading flag enforces
							// that.
							mProfile.avatarImg = url;
							toast("头像上传成功！");
							uploading = false;
						}
					});
				}
			}
		}, "image/jpeg");
	}

	/**
	 * A null Uri or a missing file shows an alert and uploads nothing. During the upload the
	 * button is disabled and relabelled. Unlike the avatar path, uploading is cleared before the
	 * host check.
	 */
	private void uploadIDCard(Uri idImg) {
		if (idImg != null) {
			final File file = new File(idImg.getPath());
			if (!file.exists()) {
				showAlertDialog("未能获取图片，请拍照上传");
				return;
			}

			toast("开始上传身份证信息" + file.length() / 1024 + "K");
			uploading = true;
			mUploadIDCard.setText("身份证照片上传中");
			mUploadIDCard.setEnabled(false);
			mUploadIDCard.setClickable(false);
			
			UpLoadSound.uploadFile(idImg.getPath(), new UpLoadSound.UpLoadListener() {
				
				@Override
				public void uploadProgress(int percent) {
				}
				
				@Override
				public void onFailed() {
					mPtActivity.removeFile(file.getAbsolutePath());
					uploading = false;
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								toast("身份证照片上传失败！请重新上传。");
								mUploadIDCard.setText("上传身份证验证");
								// On failure the button is re-enabled so the user can pick another
								// picture.
								mUploadIDCard.setEnabled(true);
								mUploadIDCard.setClickable(true);
							}
						});
					}
				}
				
				@Override
				public void onComplete(final String url) {
					DLog.d(TAG, "upload id complete: " + url);
					mPtActivity.removeFile(file.getAbsolutePath());
					uploading = false;
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							public void run() {
								// On success the button stays disabled, so the ID card can't be
								// uploaded again from this form; the label depends on
								// mProfile.isNew.
								mProfile.IdCardImg = url;
								toast("身份证照片上传成功！");
								if (mProfile.isNew) {
									mUploadIDCard.setText("上传完成");
								} else {
									mUploadIDCard.setText("上传完成，请完成基本信息提交审核");
								}
								mUploadIDCard.setTextColor(getResources().getColor(
										R.color.pt_text_gray));
								mUploadIDCard.setEnabled(false);
								mUploadIDCard.setClickable(false);
							}
						});
					}
				}
			}, "image/jpeg");
			
			DLog.d(TAG, "start UPLOAD_ID_PICTURE :" + idImg.getPath());
		} else {
			showAlertDialog("未能获取图片，请拍照上传");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e(TAG, "requestCode = " + requestCode +
				   ", resultCode = " + resultCode +
				   ", data = " + data);
		// A cancelled picker or camera returns early, so no field or upload changes.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case JG_RESULT:
			// PtSelectActivity leaves its choice under this globalData key; only a PtItem is
			// accepted, and its id goes to nativeId.
			Object obj = PtUtil.globalData.get("PtSelectActivity.SelectedItem");
			DLog.d(TAG, "result obj:" + obj);
			if (obj == null) {
				return;
			}

			if (obj instanceof PtItem) {
				PtItem item = (PtItem) obj;
				mJiguan.setText(item.name);
				mProfile.nativeId = item.id;
			}
			break;
		case XL_RESULT:
			// Same hand-off as JG_RESULT, writing the id to academicId.
			Object xl = PtUtil.globalData.get("PtSelectActivity.SelectedItem");
			if (xl == null) {
				return;
			}
			if (xl instanceof PtItem) {
				PtItem item2 = (PtItem) xl;
				mXueli.setText(item2.name);
				mProfile.academicId = item2.id;
			}
			break;
		case RE_REG_SERVICE:
			DLog.d(TAG, "reg_service return");
			break;
		case CHOOSE_AVATAR_PICTURE: {
			// The picked image is shrunk to at most 800x800 at quality 90 into the activity's temp
			// file, which is removed first. The shrunk copy is previewed and uploaded, and
			// uploadAvatar deletes it afterwards.
			String portraitImage = PtUtil.getImgPath(mPtActivity, data);

			DLog.d(TAG, "choose avatar: " + portraitImage);
			if (portraitImage == null || portraitImage.length() == 0) {
				toast("未能获取图片，请拍照上传");
				return;
			}
			mAvatarFile = new File(portraitImage);

			{
				DLog.d(TAG, "no writable dir");
				String sdcarddir = mPtActivity.getTempJFile();

				mPtActivity.removeFile(sdcarddir);
				sdcarddir = PtUtil.shrinkImage(mPtActivity, portraitImage, sdcarddir, 800, 800, 90);

				Bitmap bm = PtUtil.getBitmapByUri(mPtActivity, Uri.parse("file://" + sdcarddir),
						800, 800);
				if (bm != null) {
					mAvatar.setImageBitmap(bm);
				}

				uploadAvatar(Uri.parse("file://" + sdcarddir));
			}
		}
			break;
		case TAKE_AVATAR_PICTURE: {
			// PtUtil.getImage resolves the camera result from mAvatarFile or the intent and
			// previews it in mAvatar; a null result uploads nothing.
			Uri portraitImage = PtUtil.getImage(mPtActivity, mAvatarFile, mAvatar, data);
			if (portraitImage != null) {
				uploadAvatar(portraitImage);
			}
		}
			break;
		case TAKE_ID_PICTURE: {
			// No preview view is passed, since ID photos are not shown on this form.
			Uri idImg = PtUtil.getImage(mPtActivity, mIDFile, null, data);
			if (idImg != null) {
				uploadIDCard(idImg);
			}
		}
			break;
		case CHOOSE_ID_PICTURE: {
			// Same shrink-and-upload path as the avatar gallery case, but at quality 70.
			String picturePath = PtUtil.getImgPath(mPtActivity, data);
			if (picturePath == null || picturePath.length() == 0) {
				toast("未能获取图片，请拍照上传");
				return;
			}
			DLog.d(TAG, "got id picture: " + picturePath);
			Uri.parse("file://" + picturePath);

			String sdcarddir = mPtActivity.getTempJFile();
			mPtActivity.removeFile(sdcarddir);

			sdcarddir = PtUtil.shrinkImage(mPtActivity, picturePath, sdcarddir, 800, 800, 70);
			Uri idImg = Uri.parse("file://" + sdcarddir);
			uploadIDCard(idImg);
		}
			break;
		}
	}

	/**
	 * Requires sex, birthday, self-description, work_year, academicId and isMarried to be set,
	 * with -1 or empty counting as unset. The name is checked separately in the click handler;
	 * nativeId, avatar and phone are not checked here.
	 */
	private boolean isValidate() {
		return mProfile.sex != -1
				&& mProfile.birthday != null && mProfile.birthday.length() > 0
				&& mProfile.employeeDescription != null && mProfile.employeeDescription.length() > 0
				&& mProfile.work_year != -1 && mProfile.academicId != -1 && mProfile.isMarried != -1;
	}

	private void errMsg(String msg) {
		toast(msg);
	}

	@TargetApi(11)
	private void showBirthdayDialog(final TextView birthday) {
		// The dialog opens at 1 January 1980, since DatePickerDialog months are 0-based. The date
		// is stored without zero padding: year 1990, month index 2, day 5 becomes 1990-3-5. On API
		// 11 and up, dates after today are blocked, and any exception there is swallowed.
		Calendar now = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(mPtActivity, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				birthday.setText(date);
				mProfile.birthday = date;
			}
		}, 1980, 0, 1);
		// getDatePicker() exists only from API 11 on
		if (PtUtil.apiLevel() > 10) {
			try {
				dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
			} catch (Exception e) {
			}
		}
		dialog.show();
	}

	/**
	 * Shared handler for the form's buttons; the intent and mAdapter fields are reused by the
	 * picker cases.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		PtSelectItemAdapter mAdapter;
		Intent intent;

		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.pt_next: {
				if (saving) {
					break;
				}

				if (uploading) {
					toast("请等待图片上传完成。");
					break;
				}

				// Phone, description and name are copied into mProfile before validation, so a
				// rejected attempt still leaves them updated.
				mProfile.phoneNumber = mPhoneNumber.getText().toString();
				mProfile.employeeDescription = mZiWoJieShao.getText().toString();
				String nameText = mName.getText().toString();

				// The code is copied only when typed, so an empty box keeps any phoneVCode already
				// on the profile.
				if (mVerificationCode.getText().length() > 0) {
					mProfile.phoneVCode = mVerificationCode.getText().toString();
				}

				mProfile.name = nameText;

				// The name must be 2 to 5 characters long; for example a 6-character name is
				// rejected, focused and the soft keyboard toggled.
				if (nameText.length() < 2 || nameText.length() > 5) {
					errMsg("请填写姓名(2~5个字)");
					mName.requestFocus();
					InputMethodManager imm = (InputMethodManager) mPtActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}

				if (isValidate()) {
					showLoading();
				} else {
					errMsg("全部内容要填");
					break;
				}

				// userId is replaced with the signed-in user's id before sending.
				mProfile.userId = PtUtil.profile.userId;
				saving = true;
				PtServiceClient.getInstance().setEmployeeProfile(mPtActivity, mProfile, new PtDataListener() {

					@Override
					public void onDataArrived(Object data) {
						DLog.d(TAG, data.toString());
						// On success the holding service is stopped and the bag returns OK and
						// closes. On failure the loading view is hidden and saving is cleared, so
						// the user can retry.
						if (PtUtil.isOK(mPtActivity, data)) {
							Intent intent = new Intent(mPtActivity, PtHoldingService.class);
							mPtActivity.stopService(intent);
							mBag.setOK();
							mBag.finish();
						} else {
							uiHideLoading();
							saving = false;
						}
					}
				});
			}
				break;
			case R.id.pt_jg_box:
				{
					// The adapter is built from a raw resource and handed to PtSelectActivity
					// through globalData; onActivityResult reads the choice back.
					intent = PtSelectActivity.getIntent(mPtActivity, "籍贯", "请选择您的籍贯");
					mAdapter = new PtSelectItemAdapter(mPtActivity,
							R.raw.pt_jiguan, R.layout.pt_select_item_last);
					PtUtil.globalData.put("PtSelectActivity.Items", mAdapter);
					startActivityForResult(intent, JG_RESULT);
				}
				break;
			case R.id.pt_xl_box:
				{
					intent = PtSelectActivity.getIntent(mPtActivity, "学历", "请选择您的学历");
					mAdapter = new PtSelectItemAdapter(mPtActivity,
							R.raw.pt_xueli, R.layout.pt_select_item_last);
					PtUtil.globalData.put("PtSelectActivity.Items", mAdapter);
					startActivityForResult(intent, XL_RESULT);
				}
				break;
			case R.id.pt_jl_box:
				// This chooser is shown inline, with no activity round trip, and sets both
				// work_year and work_year_name.
				PtUtil.showChooser(mPtActivity, "工作年限",
						new PtSelectItemAdapter(mPtActivity, R.raw.pt_jialing, R.layout.pt_select_item_last),
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								PtItem item = (PtItem) parent.getItemAtPosition(position);
								mJiaLing.setText(item.name);
								mProfile.work_year = item.id;
								mProfile.work_year_name = item.name;
							}
						});
				break;
			case R.id.pt_upload_avatar:
				// A new photo upload can't start while another is running.
				if (uploading) {
					toast("请等待图片上传完成。");
					break;
				}
				PtUtil.showChooser(mPtActivity, "提示", new String[] { "现在拍张上传", "从图片库选择" },
						new SelectListener(R.id.pt_upload_avatar));
				break;
			case R.id.pt_upload_idcard:
				if (uploading) {
					toast("请等待图片上传完成。");
					break;
				}
				PtUtil.showChooser(mPtActivity, "提示", new String[] { "现在拍张上传", "从图片库选择" },
						new SelectListener(R.id.pt_upload_idcard));
				break;
			// Each pair of options is exclusive: checking one unchecks the other and writes the
			// matching code into mProfile.
			case R.id.pt_male:
				checkBox(mMale);
				unCheckBox(mFemale);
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
				mProfile.isMarried = 1;
				break;
			case R.id.pt_unmarried:
				checkBox(mUnmarried);
				unCheckBox(mMarried);
				mProfile.isMarried = 0;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Result of the verification-code request. A null entry shows a failure toast. With statusCode
	 * 0 and a stream, the body is read once for the log and then reset so it can be read again.
	 * Any exception during that second read or the JSON parse is only printed.
	 */
	RequestListener getCodeListener = new RequestHandler(){

		@Override
		public void onComplete(RequestEntry requestEntry) {
			if (requestEntry == null) {
				GUtil.showToast("请求失败.");
				return;
			}
			
			InputStream stream = (InputStream)requestEntry.userData;
			DLog.d(TAG, "onComplete."+requestEntry.statusCode + " stream:" +stream);
			if(stream != null&&requestEntry.statusCode == 0){
				
				try {	
					DLog.d(TAG, "result:" + StreamUtil.getStringFromInputStream(stream));
					stream.reset();
					JSONObject json = new JSONObject(StreamUtil.getStringFromInputStream(stream));
					// A status other than 0 shows the server's errMessage and errDetail; status 0
					// shows nothing.
					if (!"0".equals(json.optString("status"))) {	
						GUtil.showToast("出错了:" + json.optString("errMessage") + json.optString("errDetail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(requestEntry.statusCode==-2||requestEntry.statusCode==-3){
				DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
					
		}else{
			DLog.d(TAG, "requestEntry.else");
				
		}

	}};

}
