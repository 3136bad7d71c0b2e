/*
 * Runs the shop-editing form: it fills the views from the shared profile, edits that profile as
 * the user picks a city, service area, map point, cover image and business-license image, and
 * finally validates and saves it. onCreateView looks up the views, shows the profile through
 * fill() and then routes every button tap into clickListener, which switches on the view id. Image
 * picks go through SelectListener, which starts a camera or gallery activity, and onActivityResult
 * turns each request code into an upload or a profile change. mProfile is the same object as
 * PtUtil.profile, so every edit lands in that shared profile straight away. The uploading flag
 * stops a second image pick while an upload is still running.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.oblalor.android.activities.PtCityActivity;
import com.oblalor.android.activities.PtMapActivity;
import com.oblalor.android.adapter.PtSelectItemAdapter;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.utils.UpLoadSound;
import com.oblalor.android.widget.PtActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class PtShopEditFragment extends PtBaseFragment {
    public static final String TAG = "PtShopEditFragment";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the flows apart only by
     * these values, so each must stay distinct, CITY_RESULT included.
     */
    private static final int TAKE_AVATAR_PICTURE = 1;
    private static final int TAKE_ID_PICTURE = 2;

    private static final int CROP_AVATAR_PICTURE = 3;

    private static final int CHOOSE_AVATAR_PICTURE = 5;
    private static final int CHOOSE_ID_PICTURE = 6;
    private static final int RE_ADDRESS = 7;
    protected PtActionBar mPtActionBar;
    protected Button mShopNext;
    protected EditText mShopIntro;
    protected RelativeLayout mScopeBox;
    protected TextView mScope;
    protected RelativeLayout mMapAddressBox;
    protected TextView mMapAdress;
    protected TextView mServiceScope;
    protected TextView mMapAddr;
    protected EditText mShopName;
    protected TextView mPhone;
    protected EditText mShopAddress;
    protected Button mUploadShopAvatar;
    protected ImageView mAvatar;
    protected Button mUploadIDCard;
    protected TextView mIdCardStatus;

    /**
     * Static, so the camera output path chosen in SelectListener is still readable in
     * onActivityResult even if a different instance of this fragment receives the result.
     */
    private static File mAvatarFile;
    private static File mIDFile;
    private static final int CITY_RESULT = 11;

    public TextView mErrLine;
    public TextView mCity;

    /**
     * Navigation bag taken from the fragment arguments; finishing it closes this screen, and the
     * result code set on it tells the caller whether the save succeeded.
     */
    private PtNaviBag<PtBasicProfile, Boolean> mBag;

    private PtItem mOldCity;

    /**
     * Points to the shared PtUtil.profile rather than a copy, so edits made here are visible
     * elsewhere even if the user backs out without saving.
     */
    private PtBasicProfile mProfile;

    public View.OnClickListener clickListener = new OnClickListener() {

        // These two fields are shared by all clicks and reused by the nested street chooser
        // callback, so each tap overwrites the previous values.
        Intent intent;

        PtItem ptItem;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.pt_city_box:
                // The current city is kept before the city picker opens, while the reset of the
                // service area happens in onActivityResult under CITY_RESULT.
                mOldCity = PtUtil.getCity();
                intent = new Intent(
                        mPtActivity, PtCityActivity.class);
                intent.putExtra("extra_open_anim_in",
                        R.anim.activity_push_up_in);
                startActivityForResult(intent, CITY_RESULT);
                break;
            case R.id.pt_upload_shop_avatar:
                // Both image buttons refuse a new pick while an upload is in flight, because the
                // upload callbacks clear the shared uploading flag and write into the profile.
                if (uploading) {
                    toast("请等待图片上传完成。");
                } else {
                    PtUtil.showChooser(
                            mPtActivity,
                            "提示",
                            new String[] { "现在拍张上传", "从图片库选择" },
                            new SelectListener(v.getId()));
                }
                break;
            case R.id.pt_upload_idcard:
                if (uploading) {
                    toast("请等待图片上传完成。");
                } else {
                    PtUtil.showChooser(
                            mPtActivity,
                            "提示",
                            new String[] { "现在拍张上传", "从图片库选择" },
                            new SelectListener(v.getId()));
                }
                break;
            case R.id.pt_map_address_box:
                // Seeds the map screen with the stored point when there is one, by turning the
                // "lat,lng" text into the integer microdegree GeoPoint form; for example
                // "39.915,116.404" becomes 39915000 and 116404000.
                if (mProfile.LatLng != null
                        && mProfile.LatLng.length() > 0) {
                    String[] latlng = mProfile.LatLng.split(",");
                    int lat = (int) (Double.valueOf(latlng[0])
                            * 1E6);
                    int lng = (int) (Double.valueOf(latlng[1])
                            * 1E6);
                    GeoPoint point = new GeoPoint(lat, lng);
                    PtUtil.globalData.put("MapLocation",
                            point);
                }
                intent = new Intent(
                        mPtActivity,
                        PtMapActivity.class);
                startActivityForResult(intent, RE_ADDRESS);
                break;
            case R.id.pt_scope_box:
                // A tap is ignored while the activity is already loading, which keeps repeated
                // taps from firing overlapping service-area requests.
                if (!mPtActivity.loading) {
                    showLoading();
                    PtServiceClient.getInstance()
                            .getServiceArea(
                                    mPtActivity,
                                    mProfile.cityId,
                                    new PtDataListener() {
                                        @Override
                                        public void onDataArrived(
                                                Object data) {
                                            // The callback may arrive after the screen has closed,
                                            // so nothing is touched once the fragment is
                                            // finishing; the chooser itself is posted to the UI
                                            // thread.
                                            if (!isFinishing()) {
                                                uiHideLoading();
                                                if (data instanceof ArrayList<?>) {
                                                    DLog.d(TAG,
                                                            data.toString());
                                                    PtUtil.areas = (ArrayList<PtItem>) data;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PtUtil.showChooser(
                                                                    mPtActivity,
                                                                    "请选择服务范围",
                                                                    new PtSelectItemAdapter(
                                                                            mPtActivity,
                                                                            PtUtil.getScope(PtUtil.areas),
                                                                            R.layout.pt_select_item),
                                                                    new OnItemClickListener() {
                                                                        @Override
                                                                        public void onItemClick(
                                                                                AdapterView<?> parent,
                                                                                View view,
                                                                                int position,
                                                                                long id) {
                                                                            if (!isFinishing()) {
                                                                                final PtItem mainItem = (PtItem) parent
                                                                                        .getItemAtPosition(position);
                                                                                // Picking a district resets the street to 0 and an
                                                                                // empty name. Because isValidate only rejects -1, a
                                                                                // district with no streets still counts as complete.
                                                                                mProfile.districtId = mainItem.id;
                                                                                mProfile.districtName = mainItem.name;
                                                                                mProfile.wholeName = mainItem.name;
                                                                                mProfile.streetId = 0;
                                                                                mProfile.streetName = "";
                                                                                // Districts with sub-items open a second chooser for
                                                                                // the street; otherwise the district name alone is
                                                                                // shown as the scope.
                                                                                if (mainItem.subItems != null
                                                                                        && mainItem.subItems
                                                                                                .size() > 0) {
                                                                                    PtUtil.showChooser(
                                                                                            mPtActivity,
                                                                                            "请选择街道",
                                                                                            new PtSelectItemAdapter(
                                                                                                    mPtActivity,
                                                                                                    mainItem.subItems,
                                                                                                    R.layout.pt_select_item_last),
                                                                                            new OnItemClickListener() {
                                                                                                @Override
                                                                                                public void onItemClick(
                                                                                                        AdapterView<?> parent,
                                                                                                        View view,
                                                                                                        int position,
                                                                                                        long id) {
                                                                                                    if (!isFinishing()) {
                                                                                                        ptItem = (PtItem) parent
                                                                                                                .getItemAtPosition(position);
                                                                                                        // The combined label is the district and street
                                                                                                        // names joined by a space, for example "A" and "B"
                                                                                                        // give "A B", and it replaces the district-only
                                                                                                        // wholeName set earlier.
                                                                                                        mProfile.wholeName = mainItem.name
                                                                                                                + " "
                                                                                                                + ptItem.name;
                                                                                                        mScope.setText(mProfile.wholeName);
                                                                                                        mProfile.streetId = ptItem.id;
                                                                                                        mProfile.streetName = ptItem.name;
                                                                                                    }
                                                                                                }
                                                                                            });
                                                                                } else {
                                                                                    mScope.setText(mainItem.name);
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                }
                break;
            case R.id.pt_shop_next:
                DLog.d(TAG, "shop next.");
                // The text fields are copied into the profile before any check runs, so the shared
                // profile holds the typed values even when validation then fails.
                mProfile.storeName = mShopName.getText()
                        .toString();
                mProfile.storeDescription = mShopIntro
                        .getText().toString();
                mProfile.address = mShopAddress.getText()
                        .toString();
                // The name must be 4 to 20 characters long: a 3-character name shows the length
                // error, while a 21-character one is rejected here before isValidate is ever
                // reached.
                if (mProfile.storeName.length() >= 4
                        && mProfile.storeName.length() <= 20) {
                    if (isValidate()) {
                        showLoading();
						// A pending big category is sent to the server first, and the store is
						// saved only once that call succeeds; on failure the loading indicator is
						// just hidden and the form stays open.
						if (mProfile.pendingBigCategory > 0) {
							PtServiceClient.getInstance().issueSimpleLivesChooseBigCategory(mPtActivity, PtUtil.userId(), mProfile.pendingBigCategory, new PtDataListener() {
								@Override
								public void onDataArrived(Object data) {
									if (PtUtil.isOK(mPtActivity, data)) {
										saveStoreInfo();
									} else {
										uiHideLoading();
									}
								}
							});
						} else {
							saveStoreInfo();
						}
                    } else {
                        errMsg("请填写全部项目");
                    }
                } else {
                    errMsg("店铺名称应在4~20字之间");
                }
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pt_shop_edit, container, false);

        mBag = PtNavigation.getArgBag(this);
        findView(view);
        
        // The back button finishes the bag without setting a result code, so the caller can tell a
        // plain exit apart from the code 1 set after a successful save.
        mPtActionBar.setBackImage(0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBag.finish();
            }
        });
        mPtActionBar.setTitle("创建店铺");
        
        mProfile = PtUtil.profile;

        // fill() needs both the views from findView and mProfile, so it must run after both of
        // them have been set.
        fill();

        PtUtil.bindClick(view, clickListener, new int[] { R.id.pt_shop_next,
                R.id.pt_upload_shop_avatar, R.id.pt_scope_box, R.id.pt_map_address_box, R.id.pt_upload_idcard, R.id.pt_city_box });
        return view;
    }

    private void findView(View root) {
        mPtActionBar = (PtActionBar) root.findViewById(R.id.pt_actionbar);
        mCity = (TextView) root.findViewById(R.id.pt_city);
        mAvatar = (ImageView) root.findViewById(R.id.pt_shop_avatar);
        mUploadShopAvatar = (Button) root.findViewById(R.id.pt_upload_shop_avatar);
        mShopName = (EditText) root.findViewById(R.id.pt_shop_name);
        mPhone = (TextView) root.findViewById(R.id.pt_phone);
        mShopAddress = (EditText) root.findViewById(R.id.pt_shop_address);
        mScopeBox = (RelativeLayout) root.findViewById(R.id.pt_scope_box);
        mScope = (TextView) root.findViewById(R.id.pt_scope);
        mMapAddressBox = (RelativeLayout) root.findViewById(R.id.pt_map_address_box);
        mMapAdress = (TextView) root.findViewById(R.id.pt_map_address);
        mShopIntro = (EditText) root.findViewById(R.id.pt_shop_intro);
        mShopNext = (Button) root.findViewById(R.id.pt_shop_next);
        mUploadIDCard = (Button) root.findViewById(R.id.pt_upload_idcard);
        mIdCardStatus = (TextView) root.findViewById(R.id.pt_id_status);
        // mServiceScope and mScope are looked up from the same view id, as are mMapAddr and
        // mMapAdress, so setting text through either field of a pair changes the same widget.
        mServiceScope = (TextView) root.findViewById(R.id.pt_scope);
        mMapAddr = (TextView) root.findViewById(R.id.pt_map_address);
        mErrLine = (TextView) root.findViewById(R.id.pt_err_line);
        // The error line stays hidden until errMsg shows it.
        mErrLine.setVisibility(View.GONE);
    }
    
    /**
     * Maps a license status code to the button text: -1 and 0 share the not-uploaded text, 1, 2
     * and 5 each have their own text, and any other value gives an empty string.
     */
    public static String getLicenseText(int status) {
		String text = "";
		switch (status) {
		case -1:
		case 0:
			text = "营业执照未上传";
			break;
		case 1:
			text = "营业执照已经审核通过";
			break;
		case 2:
			text = "营业执照未审核通过，请重新上传";
			break;
		case 5:
			text = "营业执照审核中";
			break;
		default:
			break;
		}
		return text;
	}

    private void fill() {
        // The status switch only enables or disables the license button: 5 (under review) also
        // grays the text, 1 (approved) just disables it, and 2 (rejected) shows the extra status
        // line while leaving the button usable.
        mPtActivity.hideLoading();
        DLog.d(TAG, "license state : " + mProfile.licenseStatus);
        mUploadIDCard.setText(getLicenseText(mProfile.licenseStatus));
        switch (mProfile.licenseStatus) {
        case 5:
        	mUploadIDCard.setTextColor(getResources().getColor(R.color.pt_text_gray));
            mUploadIDCard.setEnabled(false);
            mUploadIDCard.setClickable(false);
            break;
        case 1:
            mUploadIDCard.setEnabled(false);
            mUploadIDCard.setClickable(false);
            break;
        case 2:
        	mIdCardStatus.setVisibility(View.VISIBLE);
       		mIdCardStatus.setText("您的营业执照未审核通过，请重新上传！");
            break;
        default:
            break;
        }
        mCity.setText(mProfile.cityName);
        mShopName.setText(mProfile.storeName);
        mServiceScope.setText(mProfile.wholeName);
        mShopAddress.setText(mProfile.address);
        DLog.d(TAG, "phoneNumber: " + mProfile.phoneNumber);
        mPhone.setText(mProfile.phoneNumber);
        // The phone number is shown read-only; tapping it only opens a dialog and never lets the
        // user edit the value.
        mPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog("默认为验证的手机不可修改，如需修改请重新注册");
            }
        });
        mShopIntro.setText(mProfile.storeDescription);

        // The coordinates themselves are never shown; the map row only changes its text once a
        // point has been set.
        if (mProfile.LatLng != null && mProfile.LatLng.length() > 0) {
            mMapAddr.setText("已标记");
        }
        if (mProfile.storeImageUrl != null
                && mProfile.storeImageUrl.length() > 0) {
            PtActivity.loadImage(mPtActivity, mAvatar,
            		mProfile.storeImageUrl, 110, 110);
        }
    }
    
    @Override
    public void uiHideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPtActivity.hideLoading();
            }
        });
    }

    /**
     * Every text field must be non-empty, the name must be longer than 3 characters, a map point
     * must be set, and district and street must not be -1. That -1 value is written when the city
     * changes, which forces the user to pick the service area again.
     */
    private boolean isValidate() {
        if (mProfile.storeDescription != null
                && mProfile.storeDescription.length() > 0
                && mProfile.storeName != null
                && mProfile.storeName.length() > 3
                && mProfile.districtId != -1
                && mProfile.streetId != -1
                && mProfile.address != null
                && mProfile.address.length() > 0
                && mProfile.LatLng != null
                && mProfile.LatLng.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a validation message in the inline error line instead of a toast, and leaves it
     * visible until the next message replaces it.
     */
    private void errMsg(String msg) {
        mErrLine.setText(msg);
        mErrLine.setVisibility(View.VISIBLE);
    }

    private void uploadAvatar(Uri uri) {
    	DLog.d(TAG, "update avatar: " + uri.getPath());
        final File file = new File(uri.getPath());
        if (file.exists()) {
            // The toast shows the size in whole kilobytes by integer division; for example
            // 2,048,000 bytes shows as 2000K.
            toast("开始上传店铺封面" + file.length() / 1024L + "K");
            uploading = true;
            UpLoadSound.uploadFile(uri.getPath(),
                    new UpLoadSound.UpLoadListener() {
                        @Override
                        public void onFailed() {
                        	// The local temp file is deleted whether the upload fails or succeeds,
                        	// so a retry always needs a new capture or pick.
                        	mPtActivity.removeFile(file.getAbsolutePath());
                            uploading = false;

                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast("店铺封面上传失败！请重新上传。");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onComplete(String url) {
                        	mPtActivity.removeFile(file.getAbsolutePath());
                            DLog.d(TAG, "upload portrait complete: " + url);
                            // Only the uploaded URL is stored in storeImage, and it is sent with
                            // the rest of the profile by saveStoreInfo; storeImageUrl, which
                            // fill() uses to show the image, is left unchanged.
                            mProfile.storeImage = url;
                            uploading = false;

                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast("店铺封面上传成功！");
                                    }
                                });
                            }
                        }

                        @Override
                        public void uploadProgress(int progress) {
                        }
                    }, "image/jpeg");
        } else {
            toast("未能获取图片");
        }

    }

    /**
     * Works like uploadAvatar, but it also handles a null URI and keeps the license button
     * disabled for the whole upload.
     */
    private void uploadIDCard(Uri uri) {
        if (uri != null) {
            final File file = new File(uri.getPath());
            if (file.exists()) {
                toast("开始上传营业执照信息" + file.length() / 1024L + "K");
                uploading = true;
                mUploadIDCard.setText("营业执照照片上传中");
                mUploadIDCard.setClickable(false);
                mUploadIDCard.setEnabled(false);
                UpLoadSound.uploadFile(uri.getPath(),
                        new UpLoadSound.UpLoadListener() {
                            @Override
                            public void onFailed() {
                            	mPtActivity.removeFile(file.getAbsolutePath());
                                uploading = false;
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast("营业执照照片上传失败！请重新上传。");
                                            // On failure the button becomes usable again with
                                            // retry text, so the user can start another license
                                            // upload.
                                            mUploadIDCard.setText("上传营业执照验证");
                                            mUploadIDCard.setClickable(true);
                                            mUploadIDCard.setEnabled(true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onComplete(String url) {
                                DLog.d(TAG, "upload id complete: " + url);
                                mPtActivity.removeFile(file.getAbsolutePath());
                                // On success the uploaded URL goes into IdCardImg and the button
                                // only gets grayed text; it stays disabled, so a second license
                                // upload is blocked for the rest of this screen.
                                mProfile.IdCardImg = url;
                                uploading = false;
                                if (!isFinishing()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast("营业执照照片上传成功！");
                                            mUploadIDCard.setText("上传完成");
                                            mUploadIDCard.setTextColor(getResources().getColor(R.color.pt_text_gray));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void uploadProgress(int progress) {
                            }
                        }, "image/jpeg");
                DLog.d(TAG, "start UPLOAD_ID_PICTURE :" + uri.getPath());
            } else {
                showAlertDialog("未能获取图片，请拍照上传");
            }
        } else {
            showAlertDialog("未能获取图片，请拍照上传");
        }
    }
    
    /**
     * Sends the whole profile to the server. Only a successful reply sets result code 1 and closes
     * the screen; any other reply just hides the loading indicator.
     */
    private void saveStoreInfo() {
    	PtServiceClient.getInstance().setStoreInfo(mPtActivity, mProfile, new PtDataListener() {
    		@Override
    		public void onDataArrived(Object data) {
    			DLog.d(TAG, "store info saved");
    			if (!isFinishing()) {
    				if (PtUtil.isOK(mPtActivity, data)) {
						mBag.setResultCode(1);
						mBag.finish();
					} else {
    					uiHideLoading();
    				}
    			}
    		}
    	});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Cancelled or failed results are dropped silently, so the earlier picture, map point or
        // city stays in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case TAKE_AVATAR_PICTURE:
            case TAKE_ID_PICTURE:
                // The camera cases share one path: the request code picks the file that was chosen
                // before launch, and only the avatar passes an ImageView for a preview.
                File file = TAKE_AVATAR_PICTURE == requestCode ? mAvatarFile : mIDFile;
                Uri uri = PtUtil.getImage(mPtActivity, file,
                        TAKE_AVATAR_PICTURE == requestCode ? mAvatar : null, data);
                if (uri != null) {
                    if (TAKE_AVATAR_PICTURE == requestCode) {
                        uploadAvatar(uri);
                    } else {
                        uploadIDCard(uri);
                    }
                }
                break;

            case CHOOSE_AVATAR_PICTURE:
                String path = PtUtil.getImgPath(mPtActivity, data);
                DLog.d(TAG, "choose avatar: " + path);
                if (path != null && path.length() != 0) {
                    // mAvatarFile is pointed at the original gallery file, but what gets uploaded
                    // is a shrunk copy in the activity's temp file. Any old temp file is removed
                    // first, and the image is scaled to at most 800 by 800 at quality 90.
                    mAvatarFile = new File(path);
                    String file2;
                    DLog.d(TAG, "no writable dir");
                    file2 = mPtActivity.getTempJFile();
                    mPtActivity.removeFile(file2);
                    file2 = PtUtil.shrinkImage(mPtActivity, path, file2, 800, 800, 90);

                    // The preview is decoded from the shrunk copy, and a null bitmap only skips
                    // the preview, so the upload still goes ahead.
                    Bitmap b = PtUtil.getBitmapByUri(mPtActivity, Uri.parse("file://" + file2), 800, 800);
                    if (b != null) {
                        mAvatar.setImageBitmap(b);
                    }
                    uploadAvatar(Uri.parse("file://" + file2));
                } else {
                    toast("未能获取图片，请拍照上传");
                }
                break;
            case CHOOSE_ID_PICTURE:
                String path1 = PtUtil.getImgPath(mPtActivity, data);
                if (path1 != null && path1.length() != 0) {
                    DLog.d(TAG, "got id picture: " + path1);
                    // The license image is shrunk like the cover image but at quality 70, and no
                    // preview is shown. The first uri2 value is replaced by the URI of the shrunk
                    // copy before uploading.
                    Uri uri2 = Uri.parse("file://" + path1);
                    String file3;
                    file3 = mPtActivity.getTempJFile();
                    mPtActivity.removeFile(file3);
                    file3 = PtUtil.shrinkImage(mPtActivity, path1, file3, 800, 800, 70);
                    uri2 = Uri.parse("file://" + file3);
                    uploadIDCard(uri2);
                } else {
                    toast("未能获取图片，请拍照上传");
                }
                break;
            case RE_ADDRESS:
                // The map screen returns its result through PtUtil.globalData instead of the
                // intent. The point is stored only when the returned address is longer than 2
                // characters, and it is turned back into degrees, for example 39915000 / 1E6 =
                // 39.915.
                GeoPoint point = (GeoPoint) PtUtil.globalData.get("MapLocation");
                String address = (String) PtUtil.globalData.get("MapLocationAddress");
                if (address != null && address.length() > 2) {
                    mMapAddr.setText("已标记");
                    double lat = point.getLatitudeE6() / 1E6;
                    double lng = point.getLongitudeE6() / 1E6;
                    mProfile.LatLng = lat + "," + lng;
                    DLog.d(TAG, "map:" + mProfile.LatLng);
                }
                break;
            case CITY_RESULT:
                DLog.d(TAG, "city result");
                // When the picked city differs from the profile's city, district and street are
                // reset to -1 and the scope text is cleared, so isValidate fails until a new
                // service area is chosen. Picking the same city again keeps the current area.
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
            }
        }
    }

    /**
     * Receives the option picked in the image chooser and starts the matching camera or gallery
     * activity, using the request codes that onActivityResult expects.
     */
    class SelectListener implements PtDataListener {
        public final int mSourceResId;

        public SelectListener(int resId) {
            this.mSourceResId = resId;
        }

        @Override
        public void onDataArrived(Object data) {
            // The chooser reports the position of the picked option as an Integer: 0 is the camera
            // option, and any other value opens the gallery.
            Integer index = (Integer) data;
            DLog.d(TAG, "selected");

            switch (mSourceResId) {
            case R.id.pt_upload_shop_avatar:
                DLog.d(TAG, "upload avatar");
                if (index == 0) {
                	PtUtil.addUmengEventForJiehuo("B_capture_avatar");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String dir = PtUtil.getTempDir();
                    // The camera is pointed at a timestamped file only when a temp directory is
                    // available; otherwise no EXTRA_OUTPUT is set, and PtUtil.getImage also
                    // receives the result intent to fall back on.
                    if (dir != null && dir.length() > 0) {
                        mAvatarFile = new File(dir + "/temp."
                                + Calendar.getInstance().getTimeInMillis()
                                + ".portrait.jpeg");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(mAvatarFile));
                    }
                    startActivityForResult(intent, TAKE_AVATAR_PICTURE);
                } else {
                	PtUtil.addUmengEventForJiehuo("B_choose_avatar");
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setType("image/*");

                    startActivityForResult(intent, CHOOSE_AVATAR_PICTURE);
                    DLog.d(TAG, "before get picture");
                }
                break;
            case R.id.pt_upload_idcard:
                DLog.d(TAG, "upload ID card");
                if (index == 0) {
                	PtUtil.addUmengEventForJiehuo("B_capture_id");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String dir = PtUtil.getTempDir();
                    if (dir != null && dir.length() > 0) {
                        mIDFile = new File(dir + "/temp."
                                + Calendar.getInstance().getTimeInMillis()
                                + ".id.jpeg");
                        // An existing file at the new license path is deleted first; a failed
                        // delete is ignored and the capture still starts.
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
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setType("image/*");
                    startActivityForResult(intent, CHOOSE_ID_PICTURE);
                }
                break;
            }
        }
    }
}
