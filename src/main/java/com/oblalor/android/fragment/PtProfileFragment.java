/*
 * Shows the signed-in user's profile page. User types 1, -1 and 3 get a personal panel and type 2
 * gets a shop panel; the page also shows counts of comments, priced services, pictures and unread
 * messages. onCreateView finds the views and binds the click handlers. onSelected then either
 * fetches a fresh profile from the server, when PtUtil.updateProfile is set, or paints the cached
 * one through fill. Every edit screen, whether an activity started for result or a fragment opened
 * with a PtNaviBag finish listener, ends in update or fill, which repaint the page from the PtUtil
 * static profile. PtUtil statics (currentUser, profile, updateProfile, finishing) are the state
 * this page shares with the rest of the app.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.oblalor.android.activities.PtAboutActivity;
import com.oblalor.android.activities.PtProfileEditActivity;
import com.oblalor.android.activities.PtValidateActivity;
import com.oblalor.android.adapter.PtSelectItemAdapter;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtBasicProfile;
import com.oblalor.android.model.PtItem;
import com.oblalor.android.model.SLData;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtFragListenser;
import com.oblalor.android.utils.PtNaviBag;
import com.oblalor.android.utils.PtNavigation;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtEmptyWidget;

import java.util.ArrayList;

/**
 * Almost all data comes from PtUtil.profile rather than from fields, so every repaint reflects
 * whatever the last server fetch stored there.
 */
public class PtProfileFragment extends PtBaseFragment {
    public static final String TAG = "PtProfileFragment";
    PtActionBar mActionBar;
    Button mEditButton;
    TextView mName;
    TextView mGender;
    TextView mAge;
    RatingBar mStarNum;
    Button mSetNewService;
    LinearLayout mMsgBox;
    TextView mMsgCount;
    ImageView mPortrait;
    ImageView mProfileWarning;
    ImageView mShopWarning;
    /**
     * Retry button found by id pt_btn_new_profile; clicking it runs initialClick again to reopen
     * login or first-time editing.
     */
    private Button mNewBtn;
    /**
     * hide and showForProfile toggle this widget against the data container that initView hands
     * it, so fill decides between the empty state and real data.
     */
    public PtEmptyWidget mPtEmptyWidget;
    protected LinearLayout mNoServicesBox;
    protected LinearLayout mServicesBox;
    protected LinearLayout mNotificationBox;
    protected LinearLayout mEmployeesBox;
    protected LinearLayout mServicesMngBox;
    protected LinearLayout mPicturesBox;
    protected LinearLayout mCommentsBox;
    protected TextView mNotificationsAmount;
    protected TextView mEmployeesAmount;
    protected TextView mServicesAmount;
    protected TextView mCommentGoodAmount;
    protected TextView mCommentMidAmount;
    protected TextView mCommentBadAmount;
    protected TextView mPicturesAmount;
    protected LinearLayout mContainer;
    protected LinearLayout mShopBox;
    protected LinearLayout mPersonelBox;
    protected LinearLayout mLicenseBox;
    protected ImageView mLicenseIcon;
    protected TextView mLicenseText;
    //店铺信息
    protected ImageView mShopAvatar;
    protected Button mShopEdit;
    protected TextView mShopName;
    private Button mUpgradeBtn;
    /** 身份证审核状态或不通过原因*/
    protected TextView mAuditReason;
    protected TextView mLicenseAuditReason;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on RE_EDIT,
     * RE_VALIDATION, RE_EDIT_NEW, RE_REG_SERVICE and RE_PICTURES, and checks RE_ABOUT before
     * looking at the result code.
     */
    public static final int RE_EDIT = 1;
    public static final int RE_VALIDATION = 2;
    public static final int RE_EDIT_NEW = 3;
    public static final int RE_REG_SERVICE = 4;
    public static final int RE_ABOUT = 5;

    public static final int RE_MAIN_CATE = 6;
    public static final int RE_SUB_CATE = 7;

    public static final int RE_MSG = 8;
    public static final int RE_ALBUM = 9;
    public static final int RE_PICTURES = 10;

    public static final int MSG_REG_SHOP_FINISHED = 0x101;

    /**
     * Logs an analytics event, then runs initialClick so a missing login or a new profile opens
     * the right screen over this page. The flag is cleared before the request, so a second
     * selection while the fetch is pending paints the cache instead of fetching again. fill hides
     * the loading view on both paths.
     */
    @Override
    public void onSelected() {
        PtUtil.addUmengEventForJiehuo("B_center");
        initialClick();
        if (PtUtil.updateProfile) {
            PtUtil.updateProfile = false;
            showLoading();
            PtServiceClient.getInstance().uiUpdateProfile(mPtActivity, new PtDataListener() {
                @Override
                public void onDataArrived(Object data) {
                    fill();
                }
            });
        } else {
            fill();
        }
    }

    /**
     * Three outcomes. With no user or no profile it opens validation (RE_VALIDATION). With a
     * profile still marked isNew it opens the profile editor (RE_EDIT_NEW). Otherwise it does
     * nothing. Both screens report back through onActivityResult.
     */
    private void initialClick() {
        if (PtUtil.currentUser == null || PtUtil.profile == null) {
            startActivityForResult(new Intent(mPtActivity, PtValidateActivity.class), RE_VALIDATION);
        } else {
            if (PtUtil.profile.isNew) {
                startActivityForResult(new Intent(mPtActivity, PtProfileEditActivity.class), RE_EDIT_NEW);
            }
        }
    }

    /**
     * Caches every child view in fields. It must run before bindClick and fill, which dereference
     * these fields without null checks.
     */
    private void initView(View view) {
        this.mName = (TextView) view.findViewById(R.id.pt_profile_view_name);
        this.mAge = (TextView) view.findViewById(R.id.pt_profile_view_age);
        this.mGender = (TextView) view.findViewById(R.id.pt_profile_view_gender);

        this.mServicesBox = (LinearLayout) view.findViewById(R.id.pt_services_box);
        this.mNoServicesBox = (LinearLayout) view.findViewById(R.id.pt_no_services_box);

        this.mProfileWarning = (ImageView) view.findViewById(R.id.pt_profile_warning);
        this.mShopWarning = (ImageView) view.findViewById(R.id.pt_shop_warning);


        this.mNotificationBox = (LinearLayout) view.findViewById(R.id.pt_notification_box);
        this.mEmployeesBox = (LinearLayout) view.findViewById(R.id.pt_employees_box);
        this.mServicesMngBox = (LinearLayout) view.findViewById(R.id.pt_services_manage_box);
        this.mPicturesBox = (LinearLayout) view.findViewById(R.id.pt_pictures_box);
        this.mCommentsBox = (LinearLayout) view.findViewById(R.id.pt_comments_box);

        this.mNotificationsAmount = (TextView) view.findViewById(R.id.pt_notifications_amount);
        this.mEmployeesAmount = (TextView) view.findViewById(R.id.pt_employees_amount);
        this.mServicesAmount = (TextView) view.findViewById(R.id.pt_services_amount);
        this.mCommentGoodAmount = (TextView) view.findViewById(R.id.pt_comments_good_amount);
        this.mCommentMidAmount = (TextView) view.findViewById(R.id.pt_comments_mid_amount);
        this.mCommentBadAmount = (TextView) view.findViewById(R.id.pt_comments_bad_amount);
        this.mPicturesAmount = (TextView) view.findViewById(R.id.pt_pictures_amount);


        this.mPortrait = (ImageView) view.findViewById(R.id.pt_protrait);
        this.mStarNum = (RatingBar) view.findViewById(R.id.pt_profile_ratingBar);
        this.mSetNewService = (Button) view.findViewById(R.id.pt_set_new_service);
        this.mActionBar = (PtActionBar) view.findViewById(R.id.pt_actionbar);
        // Also stores the bar in the base-class field, because fill sets page titles through
        // mPtActionBar.
        this.mPtActionBar = this.mActionBar;
        this.mMsgBox = (LinearLayout) view.findViewById(R.id.pt_msg_box);
        this.mNewBtn = (Button) view.findViewById(R.id.pt_btn_new_profile);

        this.mPtEmptyWidget = (PtEmptyWidget) view.findViewById(R.id.pt_empty_widget);

        this.mContainer = (LinearLayout) view.findViewById(R.id.container);

        // Gives the empty widget the view it hides or shows when switching between the empty state
        // and profile data.
        this.mPtEmptyWidget.mDataContainer = view.findViewById(R.id.pt_data_container);
        this.mEditButton = (Button) view.findViewById(R.id.pt_profile_edit);
        this.mUpgradeBtn = (Button) view.findViewById(R.id.pt_upgrade_btn);
        this.mShopBox = (LinearLayout) view.findViewById(R.id.pt_shop_box);
        this.mPersonelBox = (LinearLayout) view.findViewById(R.id.pt_personal_box);
        this.mLicenseBox = (LinearLayout) view.findViewById(R.id.pt_license_status_box);
        this.mLicenseIcon = (ImageView) view.findViewById(R.id.pt_license_icon);
        this.mLicenseText = (TextView) view.findViewById(R.id.pt_license_status);

        this.mShopName = (TextView) view.findViewById(R.id.pt_shop_name);
        this.mShopAvatar = (ImageView) view.findViewById(R.id.pt_shop_avatar);
        this.mShopEdit = (Button) view.findViewById(R.id.pt_shop_edit);
        this.mAuditReason = (TextView) view.findViewById(R.id.pt_audit_reason);
        this.mLicenseAuditReason = (TextView) view.findViewById(R.id.pt_license_audit_reason);

    }


    /**
     * Wires every tappable area. Most fragment launches pass a PtNaviBag whose finish listener
     * calls update, so returning from a sub-screen refetches and repaints the profile.
     */
    private void bindClick() {
        this.mSetNewService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setServices();
            }
        });

        // Opened for result so that onActivityResult can close the app when the about screen
        // leaves PtUtil.finishing set.
        this.mActionBar.setConfirmImage(R.drawable.pt_ic_about, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mPtActivity, PtAboutActivity.class);
                startActivityForResult(intent, RE_ABOUT);
            }
        });

        this.mEditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PtUtil.addUmengEventForJiehuo("B_center_modify");
                // Type 3 edits through PtEmployeeEditFragment and refreshes only when the bag
                // reports OK. Types 1 and -1 use the edit activity with RE_EDIT. Any other type, 2
                // included, gets no action from this button.
                if (PtUtil.profile.userType == 3) { // 公司人员
                    PtNaviBag naviBag = new PtNaviBag<PtBasicProfile, Boolean>(PtUtil.profile)
                            .setFinishListenser(new PtFragListenser<PtNaviBag<PtBasicProfile, Boolean>>() {

                                @Override
                                public void onFinished(PtNaviBag<PtBasicProfile, Boolean> bag, Fragment fragment) {
                                    if (bag.isOK()) {
                                        update();
                                    }
                                }
                            });
                    PtNavigation.startFragment(mPtActivity, PtEmployeeEditFragment.class, naviBag);
                } else if (PtUtil.profile.userType == 1 || PtUtil.profile.userType == -1) { // 自由职业者或者未知人员
                    Intent intent = new Intent(mPtActivity, PtProfileEditActivity.class);
                    startActivityForResult(intent, RE_EDIT);
                }
            }

        });

        this.mNewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initialClick();
            }

        });

        this.mMsgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice screen is told not to refresh on open.
                Bundle args = new Bundle();
                args.putBoolean("refresh", false);
                PtNavigation.startNotice(mPtActivity, args);
            }
        });

        this.mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog warns that upgrading to a shop cannot be undone and fixes the
                // service category. Only the positive button opens shop editing, and its listener
                // calls update on finish whatever the result.
                mPtActivity.showConfirmDialog("提示",
                        "开通店铺适合有固定店铺位置的商铺，开通员工等功能，需要填写所需资料和验证营业执照。开通后不可恢复为“个人版本”。开通店铺后不能切换服务类目，请先选择好类目再升级为店铺。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PtNaviBag bag = new PtNaviBag()
                                        .setFinishListenser(new PtFragListenser<PtNaviBag>() {
                                            @Override
                                            public void onFinished(PtNaviBag bag, Fragment fragment) {
                                                update();
                                            }
                                        });
                                PtNavigation.startFragment(mPtActivity, PtShopEditFragment.class, bag);
                            }
                        }, null);
            }
        });
        // Service management opens only when improveData is 0. Any other value shows a prompt
        // whose button opens the profile editor with RE_EDIT. Shops (type 2) get
        // PtShopServiceEditFragment; every other type gets PtServiceListFragment.
        this.mServicesMngBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PtUtil.profile.improveData == 0) {
                    if (PtUtil.profile.userType == 2) { // 店铺的服务类目管理跟其他不同
                        PtNaviBag naviBag = new PtNaviBag()
                                .setFinishListenser(new PtFragListenser<PtNaviBag>() {
                                    @Override
                                    public void onFinished(PtNaviBag bag, Fragment fragment) {
                                        update();
                                    }
                                });
                        PtNavigation.startFragment(mPtActivity, PtShopServiceEditFragment.class, naviBag);
                    } else {
                        PtNaviBag naviBag = new PtNaviBag()
                                .setFinishListenser(new PtFragListenser<PtNaviBag>() {
                                    @Override
                                    public void onFinished(PtNaviBag bag, Fragment fragment) {
                                        update();
                                    }
                                });
                        PtNavigation.startFragment(mPtActivity, PtServiceListFragment.class, naviBag);
                    }
                } else {
                    mPtActivity.showConfirmDialog("请您先完善个人资料\n再进入服务价格管理",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PtUtil.addUmengEventForJiehuo("B_center_modify");
                                    Intent intent = new Intent(mPtActivity, PtProfileEditActivity.class);
                                    startActivityForResult(intent, RE_EDIT);
                                }
                            });
                }
            }
        });
        this.mPicturesBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the device UUID from GJDataHelper before opening the pictures screen.
                DLog.d(TAG, "uuid: " + GJDataHelper.getUUID(mPtActivity));
                // This fragment and RE_PICTURES are passed so the result returns to
                // onActivityResult, which calls update to refresh the picture count.
                PtNavigation.startPictures(mPtActivity, PtProfileFragment.this, PtPicturesFragment.class, 0, RE_PICTURES);
            }
        });
        // Shop editing always refreshes on finish, whether or not anything was saved.
        this.mShopEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PtNaviBag bag = new PtNaviBag()
                        .setFinishListenser(new PtFragListenser<PtNaviBag>() {
                            @Override
                            public void onFinished(PtNaviBag bag, Fragment fragment) {
                                update();
                            }
                        });
                PtNavigation.startFragment(mPtActivity, PtShopEditFragment.class, bag);
            }
        });
        // The employee screen also refreshes on finish, which keeps the employee count in the shop
        // panel current.
        this.mEmployeesBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PtNaviBag bag = new PtNaviBag()
                        .setFinishListenser(new PtFragListenser<PtNaviBag>() {
                            @Override
                            public void onFinished(PtNaviBag bag, Fragment fragment) {
                                update();
                            }
                        });
                PtNavigation.startFragment(mPtActivity, PtShopEmployeesFragment.class, bag);
            }
        });
        this.mCommentsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comments screen gets an empty bag with no finish listener, so returning from
                // it does not refetch the comment counts.
                PtNaviBag<PtBasicProfile, Boolean> naviBag = new PtNaviBag<PtBasicProfile, Boolean>();
                PtNavigation.startFragment(mPtActivity, PtCommentFragment.class, naviBag);
            }
        });
    }

    /**
     * Each resume recomputes the unread badge and broadcasts the count; the profile itself is not
     * reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();
        DLog.d(TAG, "profile on resume, need update profile");
        setMsgCount();
    }

    /**
     * Argument bag this fragment was started with, read from navigation arguments in onCreateView.
     */
    private PtNaviBag mBag;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pt_profile, container, false);
        initView(view);
        bindClick();
        // Reads the bag only after the views and handlers are set up.
        mBag = PtNavigation.getArgBag(this);
        // Looked up separately from initView; setMsgCount checks it for null, so calls made before
        // the view exists do nothing.
        mMsgCount = (TextView) view.findViewById(R.id.pt_msg_count);
        // Cleared so the next onSelected paints the cached profile instead of fetching, until
        // other code sets the flag again.
        PtUtil.updateProfile = false;
        return view;
    }

    /**
     * Reads the unread count from PtUtil. A count of 3 shows the badge with "3"; 0 or less hides
     * it with GONE. When broadcast is true the same number is sent in a broadcast under the
     * "count" extra. Nothing happens before onCreateView has set mMsgCount.
     */
    public void setMsgCount(boolean broadcast) {
        if (mMsgCount != null) {
            int unreadMsgCount = PtUtil.getUnreadMsgCount();
            DLog.d(TAG, "msg count: " + unreadMsgCount);
            if (unreadMsgCount > 0) {
                mMsgCount.setVisibility(View.VISIBLE);
                mMsgCount.setText(String.valueOf(unreadMsgCount));
            } else {
                mMsgCount.setVisibility(View.GONE);
            }
            if (broadcast) {
                Intent broadIntent = new Intent("");
                broadIntent.putExtra("count", unreadMsgCount);
                mPtActivity.sendBroadcast(broadIntent);
            }
        }

    }

    /**
     * The no-argument form always broadcasts; onResume and fill use it.
     */
    public void setMsgCount() {
        setMsgCount(true);
    }

    /**
     * Hides the loading view first, so every path that ends in fill clears a spinner started by
     * onSelected, update or the category flow. Real data is shown only when there is a user and a
     * profile that is not new; otherwise the empty widget takes over.
     */
    private void fill() {
        mPtActivity.hideLoading();
        DLog.d(TAG, "fill:" + PtUtil.currentUser + ":" + PtUtil.profile);
        setMsgCount();
        if ((PtUtil.currentUser != null) && (PtUtil.profile != null) && !PtUtil.profile.isNew) {
            this.mPtEmptyWidget.hide();
            DLog.d(TAG, "idCardState: " + PtUtil.profile.idCardState + "," + PtUtil.profile.auditReason + " " + PtProfileEditActivity.getIdCardState(PtUtil.profile.idCardState));
            // State 2 shows the server's audit reason in red. Every other state shows the label
            // from PtProfileEditActivity.getIdCardState in gray.
            if (PtUtil.profile.idCardState == 2) {
                mAuditReason.setText(PtUtil.profile.auditReason);
                mAuditReason.setTextColor(getResources().getColor(R.color.pt_text_red));
            } else {
                mAuditReason.setText(PtProfileEditActivity.getIdCardState(PtUtil.profile.idCardState));
                mAuditReason.setTextColor(getResources().getColor(R.color.pt_text_gray));
            }
            // The "no services" box shows for type 1 with an empty category list, and for every
            // type -1 profile. For example, type 1 with two categories gets the services box, and
            // types 2 and 3 always do.
            if ((PtUtil.profile.categories.size() < 1 && PtUtil.profile.userType == 1)|| PtUtil.profile.userType == -1) {
                this.mNoServicesBox.setVisibility(View.VISIBLE);
                this.mServicesBox.setVisibility(View.GONE);
            } else {
                this.mNoServicesBox.setVisibility(View.GONE);
                this.mServicesBox.setVisibility(View.VISIBLE);
            }
            // Types 1 and -1 get the personal panel with the upgrade button. Type 3 gets the
            // personal panel without upgrade or service management. Type 2 gets the shop panel
            // with employees. Any other value leaves the panels as they were.
            switch (PtUtil.profile.userType) {
                case 1:
                case -1: {
                    this.mShopBox.setVisibility(View.GONE);
                    this.mPersonelBox.setVisibility(View.VISIBLE);
                    this.mUpgradeBtn.setVisibility(View.VISIBLE);
                    this.mEmployeesBox.setVisibility(View.GONE);
                    DLog.d(TAG, "avatar img :" + PtUtil.profile.avatarUrl);
                    // Loads the avatar scaled to 110 by 110.
                    PtActivity.loadImage(mPtActivity, mPortrait, PtUtil.profile.avatarUrl, 110, 110);
                    this.mName.setText(PtUtil.profile.name);
                    // Shows the numeric age followed by a fixed unit suffix.
                    this.mAge.setText(new StringBuilder(String.valueOf(PtUtil.profile.age)).append("\u5c81").toString());
                    this.mGender.setText(PtUtil.profile.sexName);
                    this.mPtActionBar.setTitle("\u4e2a\u4eba\u8d44\u6599");
                    // The rating bar always has five stars, and the profile's startNum is cast to
                    // float for the rating.
                    this.mStarNum.setNumStars(5);
                    mStarNum.setRating((float) PtUtil.profile.startNum);
                    setWarning(mName, mProfileWarning);
                    break;
                }

                case 3: // 公司人员
                    this.mShopBox.setVisibility(View.GONE);
                    this.mPersonelBox.setVisibility(View.VISIBLE);
                    this.mUpgradeBtn.setVisibility(View.GONE);
                    this.mEmployeesBox.setVisibility(View.GONE);
                    // Company staff cannot manage services, so the management box is hidden for
                    // this type.
                    this.mServicesMngBox.setVisibility(View.GONE);
                    DLog.d(TAG, "avatar img :" + PtUtil.profile.avatarUrl);
                    PtActivity.loadImage(mPtActivity, mPortrait, PtUtil.profile.avatarUrl, 110, 110);
                    this.mName.setText(PtUtil.profile.name);
                    this.mAge.setText(new StringBuilder(String.valueOf(PtUtil.profile.age)).append("\u5c81").toString());
                    this.mGender.setText(PtUtil.profile.sexName);
                    this.mPtActionBar.setTitle("\u4e2a\u4eba\u8d44\u6599");
                    this.mStarNum.setNumStars(5);
                    mStarNum.setRating((float) PtUtil.profile.startNum);
                    setWarning(mName, mProfileWarning);
                    break;
                case 2: {
                    this.mShopBox.setVisibility(View.VISIBLE);
                    this.mPersonelBox.setVisibility(View.GONE);
                    this.mUpgradeBtn.setVisibility(View.GONE);
                    this.mEmployeesBox.setVisibility(View.VISIBLE);
                    // Shows the employee count with a unit suffix, for example 4 becomes "4人".
                    this.mEmployeesAmount.setText(new StringBuilder(String.valueOf(PtUtil.profile.employeeAmount)).append("人").toString());
                    PtActivity.loadImage(mPtActivity, mShopAvatar, PtUtil.profile.storeImageUrl, 110, 110);
                    this.mShopName.setText(PtUtil.profile.storeName);
                    // Sets the license status text for the shop; the audit reason below it depends
                    // on the same status.
                    setShopLicense(PtUtil.profile.licenseStatus, this.mLicenseIcon, this.mLicenseText);
                    // A rejected license (status 2) shows the reviewer's reason in red; any other
                    // status hides the reason view.
                    if (PtUtil.profile.licenseStatus == 2) {
                        this.mLicenseAuditReason.setTextColor(getResources().getColor(R.color.pt_text_red));
                        this.mLicenseAuditReason.setText(PtUtil.profile.licenseAuditReason);
                    } else {
                        this.mLicenseAuditReason.setVisibility(View.GONE);
                    }
                    setWarning(mShopName, mShopWarning);
                    this.mPtActionBar.setTitle("\u5e97\u94fa\u7ba1\u7406");
                    break;
                }
            }
            // Comment counts are wrapped in parentheses, so goodAmount 12 renders as "(12)".
            mCommentGoodAmount.setText("(" + PtUtil.profile.goodAmount + ")");
            mCommentMidAmount.setText("(" + PtUtil.profile.midAmount + ")");
            mCommentBadAmount.setText("(" + PtUtil.profile.badAmount + ")");
            // The priced-service and picture counts get unit suffixes, for example 7 becomes "7项".
            mServicesAmount.setText(new StringBuilder(String.valueOf(PtUtil.profile.priceAmount)).append("项").toString());
            mPicturesAmount.setText(new StringBuilder(String.valueOf(PtUtil.profile.pictureAmount)).append("张").toString());
        } else {
            this.mPtEmptyWidget.showForProfile();
        }
    }

    /**
     * listingStatus 4 or 2 turns the name red, shows the warning icon and makes both tappable to
     * explain that sensitive words hide the listing. Any other status removes the text click
     * handler, restores black text and hides the icon, which stops its own handler from being
     * reached.
     */
    private void setWarning(TextView textView, final ImageView imageView) {
        // 资料中有敏感词时标红并提示
        if (PtUtil.profile.listingStatus == 4 ||
                PtUtil.profile.listingStatus == 2) {
            imageView.setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColor(R.color.pt_text_red));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PtUtil.showAlert(mPtActivity,  "您的个人资料里可能有涉及敏感词，客户在列表中看不到您提供的服务，请尽快修改吧。", null);
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PtUtil.showAlert(mPtActivity,  "您的个人资料里可能有涉及敏感词，客户在列表中看不到您提供的服务，请尽快修改吧。", null);
                }
            });
        } else {
            textView.setOnClickListener(null);
            textView.setTextColor(getResources().getColor(R.color.pt_text_black));
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles returns from the activities started with the request codes above.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(TAG, "in activity result: " + requestCode + "-" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the result code: when the about screen leaves PtUtil.finishing set, the
        // activity finishes and the process is killed, so nothing after this runs.
        if (requestCode == RE_ABOUT && PtUtil.finishing) {
            mPtActivity.finish();
            Process.killProcess(Process.myPid());
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RE_EDIT: {
                    update();
                    break;
                }
                // After login, initialClick runs again so a new profile goes straight to the
                // editor (RE_EDIT_NEW), then the page is painted.
                case RE_VALIDATION: {
                    initialClick();
                    fill();
                    break;
                }
                // Once a first-time profile is saved, the category and user-type selection flow
                // starts.
                case RE_EDIT_NEW: {
                    setServices();
                    break;
                }
                // Paints the cached profile at once and again when the refreshed profile arrives.
                case RE_REG_SERVICE: {
                    mPtActivity.showLoading();
                    PtServiceClient.getInstance().uiUpdateProfile(mPtActivity, new PtDataListener() {
                        @Override
                        public void onDataArrived(Object data) {
                            fill();
                        }
                    });
                    fill();
                    break;
                }
                // 照片上传
                case RE_PICTURES:
                    update();
                    break;
            }
        } else {
            // Any non-OK result repaints from the cache. A cancelled RE_EDIT also refetches the
            // profile and paints it again when the data arrives.
            fill();
            switch (requestCode) {
                case RE_EDIT: {
                    PtServiceClient.getInstance().uiUpdateProfile(mPtActivity, new PtDataListener() {
                        @Override
                        public void onDataArrived(Object data) {
                            fill();
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Category data under key 0 comes from cache or file. When it is missing or has no list,
     * PtUtil.loadCategory runs first; showSetServices reads the same source again, so it needs
     * that load to have filled it.
     */
    private void setServices() {
        SLData cateData = SLDataCore.getGJCategoriesFromCacheOrFile(0);
        if (cateData == null || cateData.mDataList == null) {
            // data not available
            PtUtil.loadCategory(new PtDataListener() {
                @Override
                public void onDataArrived(Object data) {
                    showSetServices();
                }
            });
        } else {
            showSetServices();
        }
    }

    /**
     * Shows loading, refetches the profile from the server, and leaves it to fill to hide the
     * loading view and repaint.
     */
    private void update() {
        uiShowLoading();
        PtServiceClient.getInstance().uiUpdateProfile(mPtActivity, new PtDataListener() {
            @Override
            public void onDataArrived(Object data) {
                fill();
            }
        });
    }

    /**
     * Chains three screens. The main category picker comes first; on OK the user-type chooser
     * follows; for a shop, shop editing follows that. Each branch ends in update or in
     * uiHideLoading, so the loading view shown at the end is always cleared.
     */
    private void showSetServices() {
        // Assumes the category data is present, which setServices checks before calling.
        SLData rootExtra = SLDataCore.getGJCategoriesFromCacheOrFile(0);
        ArrayList datas = rootExtra.mDataList;
        PtUtil.addUmengEventForJiehuo("B_class");
        ArrayList items = PtUtil.getPtItemList(datas);
        // The picker gets a title, a prompt, a true flag and an adapter built from the category
        // items with the pt_select_item row layout.
        final PtNaviBag<PtSelectWrapper, PtItem> mainCateBag = PtSelectFragment.getParam("选择类目", "请选择您的服务类目", true, new PtSelectItemAdapter(mPtActivity, items, R.layout.pt_select_item));
        mainCateBag.closeByMe().setFinishListenser(new PtFragListenser<PtNaviBag<PtSelectWrapper, PtItem>>() {

            @Override
            public void onFinished(PtNaviBag<PtSelectWrapper, PtItem> bag, Fragment fragment) {
                if (bag.isOK()) {
                    // The chosen category id is kept on the profile as pendingBigCategory and
                    // captured for the server call below.
                    final int bigCate = bag.getResult().id;
                    PtUtil.profile.pendingBigCategory = bigCate;
                    DLog.d(TAG, "start user type chooser");
                    // The chooser bag steps back two screens and is closed from here through
                    // close().
                    final PtNaviBag userTypeBag = new PtNaviBag().closeByMe().backStep(2);
                    userTypeBag.setFinishListenser(new PtFragListenser<PtNaviBag>() {
                        @Override
                        public void onFinished(PtNaviBag userBag, Fragment fragment) {
                            DLog.d(TAG, "choose user type, result code: " + userBag.getResultCode());
                            // Result 1 (freelancer) closes the chooser, sends the chosen category
                            // to the server and refreshes when it answers. Result 2 (shop) opens
                            // shop editing. Any other code hides the loading view and closes the
                            // chooser.
                            switch (userBag.getResultCode()) {
                                case 1: // 自由职业者
                                    userTypeBag.close();
                                    PtServiceClient.getInstance().issueSimpleLivesChooseBigCategory(mPtActivity, PtUtil.userId(), bigCate, new PtDataListener() {
                                        @Override
                                        public void onDataArrived(Object data) {
                                            update();
                                        }
                                    });
                                    break;
                                case 2: { // 店铺
                                    // Shop editing steps back three screens, and the listener
                                    // refreshes only when the bag is OK.
                                    final PtNaviBag bag = new PtNaviBag().backStep(3);
                                    bag.setFinishListenser(new PtFragListenser<PtNaviBag<PtBasicProfile, Boolean>>() {

                                        @Override
                                        public void onFinished(PtNaviBag<PtBasicProfile, Boolean> micBag, Fragment fragment) {
                                            if (bag.isOK()) {
                                                update();
                                            }
                                        }
                                    });
                                    PtNavigation.startFragment(mPtActivity, PtShopEditFragment.class, bag);
                                    break;
                                }
                                default:
                                    uiHideLoading();
                                    userTypeBag.close();
                                    break;
                            }
                        }
                    });
                    PtNavigation.startFragment(mPtActivity, PtUserTypeFragment.class, userTypeBag);
                } else {
                    // A cancelled category choice clears the loading view and closes the picker
                    // itself.
                    uiHideLoading();
                    mainCateBag.close();
                }
            }
        });
        PtNavigation.startFragment(mPtActivity, PtSelectFragment.class, mainCateBag);
        // Loading is shown after the picker starts and stays until one of the branches above
        // clears it.
        showLoading();
    }

    /**
     * Static so other screens can reuse it. The icon is always hidden. Statuses -1 and 0, 1, 2 and
     * 5 each set their own text; any other status leaves the text unchanged, and only status 1
     * forces the text visible.
     */
    public static void setShopLicense(int status, ImageView icon, TextView text) {
        icon.setVisibility(View.GONE);
        switch (status) {
            case -1:
            case 0:
                text.setText("营业执照未上传");
                break;
            case 1:
                text.setText("营业执照已经验证");
                text.setVisibility(View.VISIBLE);
                break;
            case 2:
                text.setText("营业执照审核未通过");
                break;
            case 5:
                text.setText("营业执照审核中");
                break;
        }
    }
}
