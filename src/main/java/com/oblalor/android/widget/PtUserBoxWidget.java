/*
 * Displays a user summary as either a shop card or a personal card, both inside one inflated
 * layout. init looks up every child view once. fill later picks which card to show from the
 * profile and writes the profile fields into that card's views, loading images through PtActivity.
 * The public fields expose those views to other code.
 */
package com.oblalor.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.control.PtActivity;
import com.oblalor.android.fragment.PtProfileFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.model.PtBasicProfile;

public class PtUserBoxWidget extends LinearLayout {

	public static final String TAG = "PtServiceListWidget";

	public ImageView mPortrait;
	public TextView mName;
	public TextView mAge;
	public TextView mSex;
	public TextView mShopName;
	public TextView mShopAddress;
	public TextView mShopPhone;
	public TextView mServiceAmount;
	public TextView mCommentAmount;
	public TextView mMarried;
	public TextView mAcademic;
	public TextView mCity;
	public LinearLayout mLicenseBox;
	public ImageView mLicenseIcon;
	public TextView mLicenseStatus;
	public ImageView mShopAvatar;
	public LinearLayout mShopBox;
	public LinearLayout mPersonBox;
	public RatingBar mRatingBar;

	public PtUserBoxWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PtUserBoxWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public PtUserBoxWidget(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.pt_user_box, this);
		// In the layout editor these lookups are skipped, so every view field stays null there and
		// fill cannot run.
		if (!isInEditMode()) {
			// 各数据项目
			this.mShopName = (TextView) this.findViewById(R.id.pt_shop_name);

            // 营业资质信息
            this.mLicenseBox = (LinearLayout) this.findViewById(R.id.pt_license_status_box); // 营业资质父布局
            this.mLicenseIcon = (ImageView) this.findViewById(R.id.pt_license_icon); // 营业资质图标
            this.mLicenseStatus = (TextView) this.findViewById(R.id.pt_license_status); // 营业资质状态文本
			
			this.mShopAvatar = (ImageView) this.findViewById(R.id.pt_shop_avatar);

			this.mName = (TextView) this.findViewById(R.id.pt_profile_view_name);
			this.mAge = (TextView) this.findViewById(R.id.pt_profile_view_age);
			this.mSex = (TextView) this.findViewById(R.id.pt_profile_view_gender);
			this.mServiceAmount = (TextView) this.findViewById(R.id.pt_services_amount);
			this.mCommentAmount = (TextView) this.findViewById(R.id.pt_comments_amount);
			this.mMarried = (TextView) this.findViewById(R.id.pt_married);
			this.mAcademic = (TextView) this.findViewById(R.id.pt_academic);
			this.mCity = (TextView) this.findViewById(R.id.pt_city);

			this.mPortrait = (ImageView) this.findViewById(R.id.pt_portrait);
			this.mRatingBar = (RatingBar) this.findViewById(R.id.pt_profile_ratingBar);

			this.mShopAddress = (TextView) this.findViewById(R.id.pt_shop_address);
			this.mShopPhone = (TextView) this.findViewById(R.id.pt_shop_phone);

			this.mShopBox = (LinearLayout) this.findViewById(R.id.pt_shop_box);
			this.mPersonBox = (LinearLayout) this.findViewById(R.id.pt_personal_box);
		}
	}

	public void fill(PtActivity activity, PtBasicProfile profile) {
		// userType 2: shop account
		if (profile.userType == 2 && !profile.isBossEmployee) {
			// The shop card is used only when userType is 2 and the profile is not a boss
			// employee; every other profile, including a type-2 boss employee, gets the personal
			// card.
			this.mShopBox.setVisibility(View.VISIBLE);
			this.mPersonBox.setVisibility(View.GONE);
			this.mShopName.setText(profile.storeName);
			this.mShopPhone.setText(profile.phoneNumber);
			this.mShopAddress.setText(profile.address);
			// The licence status icon and text are set by PtProfileFragment.setShopLicense, which
			// receives the status together with both views.
			PtProfileFragment.setShopLicense(profile.licenseStatus, this.mLicenseIcon, this.mLicenseStatus);
			// The shop image is requested at 110 by 110, while the personal portrait below is
			// requested at 90 by 90.
			PtActivity.loadImage(activity, this.mShopAvatar, profile.storeImageUrl, 110, 110);
		} else {
			this.mShopBox.setVisibility(View.GONE);
			this.mPersonBox.setVisibility(View.VISIBLE);
			PtActivity.loadImage(activity, this.mPortrait, profile.avatarUrl, 90, 90);
			this.mName.setText(profile.name);
			// Numbers become display text here: an age of 30 shows as "30岁", and a service count
			// of 12 shows as "(12)".
			this.mAge.setText(profile.age + "岁");
			this.mSex.setText(profile.sexName);
			this.mServiceAmount.setText("(" + profile.serviceAmount + ")");
			this.mCommentAmount.setText("(" + profile.commentAount + ")");
			this.mMarried.setText(profile.married);
			this.mAcademic.setText(profile.academic);
			this.mCity.setText(profile.cityName);
			// The star rating is taken directly from startNum.
			this.mRatingBar.setRating(profile.startNum);
		}
	}
}
