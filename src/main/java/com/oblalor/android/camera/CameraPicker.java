/*
 * Runs a camera screen where the user takes photos or imports them from an album activity, keeps
 * their Uris in uriList with square thumbnails in a bottom sliding strip, and returns the list to
 * the caller as the "photoUrisList" extra. Shutter touches go to a CameraHandler, whose
 * onFlashStart calls CameraPreviewer.takePicture. The previewer calls back addPhoto and
 * onTakePictureOver. mClickBlock stops repeat shots until a delayed MSG_RESET_BLOCK clears it.
 * Every thumbnail is built by getView, which also appends to uriList, may bump mCurrentCount and
 * refreshes the buttons. A camera service is started in onCreate and stopped in onDestroy.
 */
package com.oblalor.android.camera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.album.FullImageActivity;
import com.oblalor.android.album.GJAlbumActivity;
import com.oblalor.android.album.GalleryEntity;
import com.oblalor.android.album.GridViewAdapter;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.data.constant.ITransKey;
import com.oblalor.android.data.constant.RequestCodeKey;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.camera.CameraHandler;
import com.oblalor.android.lib.camera.CameraPreviewer;
import com.oblalor.android.lib.camera.IPhotoPicker;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.ui.GalleryLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 拍照界面
 */
public final class CameraPicker extends PtActivity implements IPhotoPicker, CameraHandler.OnFlashListener,
        View.OnClickListener, View.OnTouchListener, ITransKey, RequestCodeKey {
    public static final String TAG = "CameraPicker";

    private CameraPreviewer mCameraPreviewer;// 预览view
    private Button mAlbumButton;// 从相册选择
    private ImageButton mCameraButton;// 拍照
    private Button mCompleteButton;// 完成按钮
    private ImageView mBackImageView;// 返回按钮

    /**
     * The handler's "what" code that clears mClickBlock. It is sent by onStartPreview and
     * onAutoFocusFailed.
     */
    private static final int MSG_RESET_BLOCK = 555;// 重置点击状态
    /**
     * Delay in milliseconds, as sendEmptyMessageDelayed takes it, so the click block lasts 500 ms
     * after the previewer reports a restart or a focus failure.
     */
    private static final int TIME_RESET_BOLCK = 500;

    /**
     * Dialog id that preShowDialog and preDismissDialog pass through onCreateDialog for the
     * progress dialog shown while a shot is saved.
     */
    private static final int DLG_ID_OPERATING = 0;// 操作

    /**
     * Read from the "photoRemain" extra. It is the cap on mCurrentCount when mFromType is not 1,
     * and it is shown in the limit toast in every mode.
     */
    private int mRemainCount = 0;// 可拍摄的数量
    /**
     * Set by addPhoto and read by cameraSuccessCallBack and the import loop to build the next
     * thumbnail. It is cleared after a failed shot.
     */
    private Uri mCurrentPhotoUri;// 当前拍摄的照片的Uri
    /**
     * One entry per thumbnail in the strip. Entries are added only in getView, removed by
     * removePhoto or cleared on rebuild, and handed back by pickPhotos.
     */
    private ArrayList<Uri> uriList;// 已添加的照片
    private GalleryLayout mGalleryLayout;// 底部滑动相册

    private SlidingDrawer mDrawer;
    // 抽屉视图
    private LinearLayout mDrawerLayout;
    private ImageView mHandleImageView;

    private HorizontalScrollView mHorizontalScrollView;

    private Dialog mOperateDialog;
    /**
     * Starts from the "photoCount" extra, so photos the caller already holds count toward the cap.
     * It rises only when getView runs with taking true, falls on delete or on a failed reload, and
     * is compared against the cap.
     */
    private int mCurrentCount = 0;
    /** 图片来源类型 */
    private int mFromType = 0;
    /**
     * Set once a shot is triggered in onFlashStart, so further flash callbacks do nothing until
     * MSG_RESET_BLOCK arrives.
     */
    private boolean mClickBlock = false;// 标记为点击阻塞状态
    /**
     * Set in onDestroy so that a delayed reset message still queued after destruction is dropped
     * by mHandler.
     */
    private boolean mIsDestory = false;// 是否消亡标记

    public static final int RE_ALBUM = 9;

    public static Toast toast;

    /**
     * Receives raw touches on the shutter button and calls back onFlashStart through the
     * OnFlashListener set in initView.
     */
    private CameraHandler mFlashHandler = new CameraHandler();
    /**
     * full image view
     */
    public static final int REQUEST_GALLERY_FULL_IMAGE = 99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GJApplication.processGuarder = new Object();
        super.onCreate(savedInstanceState);
        // If the base activity flagged an unexpected stop, onCreate returns before the layout, the
        // views and the camera service are set up.
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        setContentView(R.layout.camera_page_picker);
        // Created before initView, because initView reads uriList.isEmpty() to set the complete
        // button.
        uriList = new ArrayList<Uri>();

        Intent intent = getIntent();
        // Missing extras default to 0. For example, "photoRemain" 9 and "photoCount" 3 allow 6
        // more photos in the default mode.
        mRemainCount = intent.getIntExtra("photoRemain", 0);// 获取可拍摄的数量
        mCurrentCount = intent.getIntExtra("photoCount", 0);// 获取已存在的图片数量
        mFromType = intent.getIntExtra("photoType", 0);
        initView();

        // The camera service is started here and stopped in onDestroy with the same action string,
        // so the two must match. Android 5 and later refuse a service intent that names no package.
        Intent startIntent = new Intent(AppSettings.PACKAGE_NAME + ".camera.action.CameraService").setPackage(getPackageName());
        startService(startIntent);
    }

    private void initView() {
        mCameraPreviewer = (CameraPreviewer) findViewById(R.id.id_cameralib_surfaceview);
        // Registers this activity as the IPhotoPicker, so the previewer reports shots back through
        // addPhoto, onTakePictureOver, onStartPreview and the other callbacks.
        mCameraPreviewer.setPhotoPicker(this);

        mBackImageView = (ImageView) findViewById(R.id.back);
        mBackImageView.setOnClickListener(this);

        mAlbumButton = (Button) findViewById(R.id.id_album_button);
        mAlbumButton.setOnClickListener(this);

        mCameraButton = (ImageButton) findViewById(R.id.id_camera_imagebutton);
        // A touch listener is used instead of a click listener, so every MotionEvent can be
        // forwarded to mFlashHandler.onTouch.
        mCameraButton.setOnTouchListener(this);

        mCompleteButton = (Button) findViewById(R.id.id_complete_button);
        // uriList has just been created empty in onCreate, so the complete button starts disabled.
        if (!uriList.isEmpty()) {
            mCompleteButton.setEnabled(true);
        } else {
            mCompleteButton.setEnabled(false);
        }

        mCompleteButton.setOnClickListener(this);

        mGalleryLayout = (GalleryLayout) findViewById(R.id.gallery_layout);

        mHandleImageView = (ImageView) findViewById(R.id.handle);
        mDrawerLayout = (LinearLayout) findViewById(R.id.drawer_layout);
        // The drawer is sized to one thumbnail width plus 10 px so a square tile fits. For
        // example, an itemWidth of 120 gives a height of 130.
        ViewGroup.LayoutParams layoutParams = mDrawerLayout.getLayoutParams();
        layoutParams.height = mGalleryLayout.itemWidth + 10;
        mDrawerLayout.setLayoutParams(layoutParams);

        mDrawer = (SlidingDrawer) findViewById(R.id.drawer);
        mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                mHandleImageView.setBackgroundResource(R.drawable.ic_handle_open);// 更变手柄

            }
        });
        mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                mHandleImageView.setBackgroundResource(R.drawable.ic_handle_close);// 更变手柄

            }
        });

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_Scroll_View);

        /** 设置拍照 闪光 */
        mFlashHandler.setShowDuration(800);
        mFlashHandler.setOnFlashListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();
        // Arms the previewer each time the screen returns. onPause undoes this with closeCamera.
        mCameraPreviewer.userBeSure(true);
    }

    protected void onPause() {
        super.onPause();
        System.gc();
        /** 结束预览 */
        mCameraPreviewer.closeCamera();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DLG_ID_OPERATING:
                ProgressDialog opprog = new ProgressDialog(this);
                dialog = opprog;
                opprog.setMessage(getString(R.string.str_cameralib_operating));
                opprog.setCancelable(true);
                mOperateDialog = dialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void setSavePath(String savePath) {
    }

    @Override
    public int getPhotoCount() {
        // Returns 0 if uriList does not exist yet, such as when onCreate returned early.
        return uriList != null ? uriList.size() : 0;
    }

    @Override
    public int getRemainCount() {
        return mRemainCount;
    }

    @Override
    public void addPhoto(Uri uri) {
        // Only records the Uri. It reaches uriList and the strip later, when cameraSuccessCallBack
        // or the import loop passes mCurrentPhotoUri to getView.
        this.mCurrentPhotoUri = uri;
    }

    /**
     * 获取默认的文件路径：本地存储或者SD卡
     */
    @Override
    public String getDefaultSavePath() {
        // Uses the SD card path when external storage is mounted, and the app cache path
        // otherwise.
        FileUtil.PathType pathType = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? FileUtil.PathType.SDCARD : FileUtil.PathType.CACHE;
        return FileUtil.createSavePath(getApplicationContext(), pathType);
    }

    /**
     * Reuses the launching intent, so the result carries the caller's original extras plus
     * "photoUrisList". ArrayList is Serializable, so it fits in the Bundle.
     */
    public void pickPhotos() {
        if (uriList != null) {
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("photoUrisList", uriList);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void onStartTakePhoto() {
        // The shutter stays disabled until cameraSuccessCallBack or updateFunBtnState turns it
        // back on.
        mCameraButton.setEnabled(false);
        preShowDialog(DLG_ID_OPERATING);
    }

    @Override
    public void onTakePictureOver(final boolean success) {
        try {
            if (mOperateDialog != null && mOperateDialog.isShowing()) {
                preDismissDialog(DLG_ID_OPERATING);
            }
        } catch (Exception ex) {
            onTakePictureError("CameraPicker::onTakePictureOver", ex);
        } finally {
            mCameraPreviewer.userBeSure(true);
            if (success) {
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    preDismissDialog(DLG_ID_OPERATING);
                }
                cameraSuccessCallBack();
            } else {
                Toast.makeText(getApplicationContext(), R.string.takephoto_failed, Toast.LENGTH_LONG).show();
                if (mOperateDialog != null && mOperateDialog.isShowing()) {
                    preDismissDialog(DLG_ID_OPERATING);
                }
                // The failed shot never reached the gallery, so there is nothing to remove.
                mCurrentPhotoUri = null;
                updateFunBtnState();
            }
        }
    }

    /**
     * getView has already appended the new Uri, so uriList.size() counts the new photo. Past 4
     * photos, the trailing invisible placeholder is removed, the tile is added, and a new
     * placeholder pads the strip to 8 slots. For example, at 6 photos the placeholder is 2 item
     * widths wide; at 8 or more no placeholder is added. If getView returns null, nothing changes
     * and the drawer stays as it is.
     */
    private void cameraSuccessCallBack() {
        mCameraPreviewer.userBeSure(true);
        mCameraButton.setEnabled(true);
        View view = getView(mCurrentPhotoUri, true);
        if (view != null) {
            if (uriList.size() > 4) {
                View lastView = mGalleryLayout.getChildAt(mGalleryLayout.getChildCount() - 1);
                if (lastView.getTag() != null && lastView.getTag().equals("placeView")) {
                    mGalleryLayout.remove(lastView);
                }
            }
            mGalleryLayout.addView(view);
            mCompleteButton.setEnabled(true);
            if (uriList.size() > 4) {
                if (uriList.size() < 8) {
                    View view1 = new View(CameraPicker.this);
                    view1.setTag("placeView");
                    view1.setLayoutParams(new LinearLayout.LayoutParams(mGalleryLayout.itemWidth
                            * (8 - uriList.size()), LinearLayout.LayoutParams.WRAP_CONTENT));
                    mGalleryLayout.addView(view1);
                    view1.setVisibility(View.INVISIBLE);
                }

                // Posted so the scroll runs after the new children are laid out, and fullScroll
                // sees the widened strip.
                mHorizontalScrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                });
            }
            if (!mDrawer.isOpened()) {
                mDrawer.open();
            }
        }
    }

    public synchronized void onTakePicture(View view) {
        // Called from onFlashStart with a null view.
        mCameraPreviewer.takePicture();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the confirmation and consumes the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                quit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void removeAllPhoto() {
        if (uriList != null) {
            uriList.clear();
        }
        if (mGalleryLayout != null) {
            mGalleryLayout.removeAllViews();
        }
        System.gc();
    }

    @Override
    public void removePhoto(Uri uri) {
        if (uri != null) {
            uriList.remove(uri);
            mCurrentCount--;
            // With no photos left there is nothing to return, so the complete button is turned
            // off.
            if (uriList.size() == 0) {
                mCompleteButton.setEnabled(false);
            }
            // Only the last child is checked, so a placeholder is removed only when it is the
            // final view in the strip.
            if (uriList.size() >= 4) {
                View lastView = mGalleryLayout.getChildAt(mGalleryLayout.getChildCount() - 1);
                // Calling equals on the literal keeps a null tag from throwing.
                if ("placeView".equals(lastView.getTag())) {
                    mGalleryLayout.remove(lastView);
                }
            }
        }
        System.gc();
    }

    /**
     * Matches by Uri path. It returns 0 when the Uri is null or not found, so the full-image
     * viewer then opens at the first photo.
     */
    private int getIndexOfUriListByUri(Uri uri) {
        int id = 0;
        if (uri != null) {
            for (int i = 0; i < uriList.size(); i++) {
                if (uri.getPath().equals(uriList.get(i).getPath())) {
                    return i;
                }
            }
        }
        return id;
    }

    @Override
    public void onTakePictureError(String methodName, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.id_camera_imagebutton) {

            if (mFromType == 1) {
                if (8 - mCurrentCount <= 0) {
                    toast("照片数量已达上限，最多" + mRemainCount + "张");
                    mAlbumButton.setEnabled(false);
                    mCameraButton.setEnabled(false);
                    return true;
                }
            } else {
                if (mRemainCount - mCurrentCount <= 0) {
                    toast("照片数量已达上限，最多" + mRemainCount + "张");

                    mAlbumButton.setEnabled(false);
                    mCameraButton.setEnabled(false);
                    return true;
                }
            }
            // The flash handler is started lazily on the first allowed touch.
            if (!mFlashHandler.isStarted()) {
                mFlashHandler.startHandle();// 开始闪光
            }
            mFlashHandler.onTouch(v, event);
        }

        return false;
    }

    @Override
    public void onFlashStart(int flashMode, boolean complete, int flashCount) {
        if (complete) {
            return;
        }

        // 如果不是处于阻塞状态,则允许进入
        if (!mClickBlock) {
            onTakePicture(null);
            mClickBlock = true;// 设置为阻塞状态
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, but before any pending MSG_RESET_BLOCK can run on this
        // thread, so mHandler ignores it.
        mIsDestory = true;
        mFlashHandler.removeAll();
        if (mCameraPreviewer != null) {
            mCameraPreviewer.onDestroy();
        }
        mOperateDialog = null;
        mCameraPreviewer = null;
        mCameraButton = null;
        mAlbumButton = null;
        mCompleteButton = null;
        mCurrentPhotoUri = null;

        // Uses the same action string and package as the intent in onCreate, so stopService
        // targets the service that was started there.
        Intent startIntent = new Intent(AppSettings.PACKAGE_NAME + ".camera.action.CameraService").setPackage(getPackageName());
        stopService(startIntent);
        System.gc();
    }

    @Override
    public void onStartPreview() {
        // 重置点击阻塞状态
        mHandler.sendEmptyMessageDelayed(MSG_RESET_BLOCK, TIME_RESET_BOLCK);
    }

    @Override
    public int getScreenWidth() {
        // Current display width in pixels, read through the Display size getters.
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    @Override
    public int getScreenHeight() {
        return getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    public void onAutoFocusFailed(Exception ex) {
        mHandler.sendEmptyMessageDelayed(MSG_RESET_BLOCK, TIME_RESET_BOLCK);
    }

    /**
     * Built during activity construction on the main thread, so the no-argument Handler posts to
     * the main looper and mClickBlock is only written on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mIsDestory) {
                return;// 已消亡,不处理消息
            }

            switch (msg.what) {

                case MSG_RESET_BLOCK:// 重置为非阻塞状态
                    mClickBlock = false;
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_album_button) {

            if (mFromType == 1) {
                if (8 - mCurrentCount <= 0) {
                    toast("照片数量已达上限，最多" + mRemainCount + "张");
                    mAlbumButton.setEnabled(false);
                    mCameraButton.setEnabled(false);
                    return;
                }
            } else {
                if (mRemainCount - mCurrentCount <= 0) {
                    mAlbumButton.setEnabled(false);
                    mCameraButton.setEnabled(false);
                    toast("照片数量已达上限，最多" + mRemainCount + "张");
                    return;
                }
            }
            Intent mIntent = new Intent(CameraPicker.this, GJAlbumActivity.class);
            mIntent.putExtra("photoRemain", mFromType == 1 ? 8 : mRemainCount);
            mIntent.putExtra("photoCount", mCurrentCount);
            mIntent.putExtra("extra_open_anim_in", R.anim.activity_push_up_in);
            try {
                startActivityForResult(mIntent, 2);
            } catch (Exception e) {
                DLog.d(TAG, e.getMessage());
                toast("未找到系统相册");
            }
        } else if (v.getId() == R.id.id_complete_button) {
            pickPhotos();
        } else if (v.getId() == R.id.back) {
            quit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(TAG, "CameraPicker onActivityResult: " + requestCode + " " + resultCode + " " + data);
        super.onActivityResult(requestCode, resultCode, data);
        mCameraPreviewer.userBeSure(true);
        if (REQUEST_GALLERY_FULL_IMAGE == requestCode) {
            if (data != null) {
                String dataKey = data.getStringExtra("image_data");
                if (dataKey == null)
                    return;
                // The viewer returns the edited list under the same key that the tile click
                // stored. For example, 5 entries in uriList and 3 returned lowers mCurrentCount by
                // 2.
                Vector<GalleryEntity> list = (Vector<GalleryEntity>) GJDataHelper.get(dataKey, true);
                if (list != null) {
                    mCurrentCount -= (uriList.size() - list.size());
                    // The strip is rebuilt from scratch. getView with taking false re-adds each
                    // Uri without counting it again, a tile that fails to load lowers the count,
                    // and no placeholder is added in this path.
                    uriList.clear();
                    mGalleryLayout.removeAllViews();
                    for (GalleryEntity entity : list) {
                        View view = getView(entity.uri, false);
                        if (view != null) {
                            mGalleryLayout.addView(view);
                        } else {
                            mCurrentCount--;
                        }
                    }
                    mDrawer.open();

                }
                updateFunBtnState();
            }

        } else {
            if (data != null) {
                List<Uri> urilist = new ArrayList<Uri>();
                // Code 2 carries a list of album paths in a Bundle keyed by GJAlbumActivity's
                // simple name. Any other request code reads a single Uri from data.getData().
                if (2 == requestCode) {
                    Bundle bundle = data.getBundleExtra(GJAlbumActivity.class.getSimpleName());// 获取系统相册
                    ArrayList<String> pathlist = (ArrayList<String>)bundle.getSerializable(GJAlbumActivity.class.getSimpleName());
                    if (pathlist == null) {
                        return;
                    }

                    if (pathlist != null) {
                        for (int i = 0; i < pathlist.size(); i++) {
                            String path = pathlist.get(i);

                            if (path != null) {

                                DLog.d(TAG, "got image: " + path + " uri size:" + urilist.size());

                                try {
                                    if (path.startsWith("file://")) {
                                        urilist.add(Uri.parse(Uri.encode(path)));
                                    } else {
                                        urilist.add(Uri.parse(Uri.encode("file://" + path)));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }  else  {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    urilist.add(uri);
                }
               
                
                if (urilist.size() == 0) {
                    return;
                }
                // Imports go through addPhoto and getView with taking true, so they count toward
                // mCurrentCount like camera shots. The first null view returns at once, so later
                // Uris are not added and the placeholder and drawer steps are skipped.
                for (Uri uri : urilist) {
                	DLog.d(TAG, "addPhoto: " + uri.getPath());
                    addPhoto(uri);
                    View view = getView(mCurrentPhotoUri, true);
                    DLog.d(TAG, "addPhoto view: " + view);
                    if (view == null)
                      return;
                    
                        // Before each tile is appended, a trailing placeholder left by an earlier
                        // add is removed.
                        if (uriList.size() > 4) {
                            View lastView = mGalleryLayout.getChildAt(mGalleryLayout.getChildCount() - 1);
                            if (lastView.getTag() != null && lastView.getTag().equals("placeView")) {
                                mGalleryLayout.remove(lastView);
                            }
                        }
                        mGalleryLayout.addView(view);
                    
                }
              
                    // After the loop, one placeholder pads the strip to 8 slots and the strip
                    // scrolls right, the same layout rule as in cameraSuccessCallBack.
                    if (uriList.size() > 4) {
                        if (uriList.size() < 8) {
                            View view = new View(CameraPicker.this);
                            view.setTag("placeView");
                            view.setLayoutParams(new LinearLayout.LayoutParams(mGalleryLayout.itemWidth
                                    * (8 - uriList.size()), LinearLayout.LayoutParams.WRAP_CONTENT));
                            mGalleryLayout.addView(view);
                            view.setVisibility(View.INVISIBLE);
                        }

                        mHorizontalScrollView.post(new Runnable() {

                            @Override
                            public void run() {
                                mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            }
                        });
                    }
                    if (!mDrawer.isOpened()) {
                        mDrawer.open();
                    }
                
            }
        }
    }

    class ViewHolder {
        ImageView photoImageView;
        ImageView deleteView;
    }

    /**
     * Inflates a tile and loads a bitmap sized itemWidth square, from the cache or from the file.
     * A recycled cached bitmap is reloaded from the file. It returns null on no bitmap or
     * OutOfMemoryError, before any state changes. On success it registers the Uri, wires delete
     * and preview clicks, and refreshes the buttons; the caller must add the view to the strip.
     */
    public View getView(final Uri uri, boolean taking) {
        final View convertView = LayoutInflater.from(CameraPicker.this).inflate(R.layout.item_gallery_photo, null,
                false);
        ImageView photoView = (ImageView) convertView.findViewById(R.id.page_gallery_photo);
        ImageView deleteView = (ImageView) convertView.findViewById(R.id.delete);
        ImageLoadTask loadTask = new ImageLoadTask();
        String filePath = uriToFilePath(uri);
        DLog.d(TAG, "path: " + filePath + " uri.getPath(): " + uri.getPath());
        if (filePath.startsWith("file://")) {
            filePath = filePath.substring(7, filePath.length());
            DLog.d(TAG, "new path: " + filePath);
        }

        loadTask.setFilePath(filePath);
        loadTask.requestWidth = mGalleryLayout.itemWidth;
        loadTask.requestHeight = mGalleryLayout.itemWidth;
        try {
            Bitmap bm = ImageManager.getInstance().loadFromCacheOrFile(loadTask);
            if (bm != null && bm.isRecycled()) {
                bm = ImageManager.getInstance().loadFromFile(loadTask);
            }
            if (bm == null) {
                return null;
            } else {
                bm = GridViewAdapter.toRoundCorner(bm, 5);
                photoView.setImageBitmap(bm);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        // The check is case-insensitive. Uris under a "/cache/" path are not announced to the
        // media scanner, so cache files stay out of the MediaStore.
        if (!uri.toString().toLowerCase().contains("/cache/")) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri); // Uri 是你的文件源
            sendBroadcast(mediaScanIntent);
        }
        if (uriList == null) {
            uriList = new ArrayList<Uri>();
        }
        uriList.add(uri);
        // Only new shots and imports increment the count. Rebuilds after the viewer pass false,
        // because those photos were counted earlier.
        if (taking) {
            mCurrentCount++;// 新增照片时自增
        }
        // Removes the tile first, then the list entry and the count, then recomputes the button
        // states.
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mGalleryLayout.remove(convertView);
                removePhoto(uri);
                updateFunBtnState();
                // Has the previewer restart its preview, which also resets the click block.
                mCameraPreviewer.userBeSure(true);
            }
        });
        convertView.setLayoutParams(new ViewGroup.LayoutParams(mGalleryLayout.itemWidth, mGalleryLayout.itemWidth));

        // Snapshots the whole current list into GalleryEntity items, stores it in GJDataHelper
        // under a new key, and passes the key and the tapped photo's index. onActivityResult reads
        // the edited list back with that key.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vector<GalleryEntity> list = new Vector<GalleryEntity>();
                for (Uri uri : uriList) {
                    GalleryEntity entity = new GalleryEntity();
                    entity.uri = uri;
                    entity.path = uriToFilePath(uri);
                    list.add(entity);
                }
                Intent intent = new Intent(CameraPicker.this, FullImageActivity.class);
                String imageDataKey = GJDataHelper.creatKey();
                GJDataHelper.put(imageDataKey, list);
                intent.putExtra("image_data", imageDataKey);
                intent.putExtra("image_position", getIndexOfUriListByUri(uri));
                startActivityForResult(intent, REQUEST_GALLERY_FULL_IMAGE);
            }
        });

        updateFunBtnState();
        return convertView;
    }

    /**
     * The cap is 8 in mode 1 and mRemainCount otherwise. Album and camera are enabled only while
     * mCurrentCount is below the cap. For example, a cap of 3 and a count of 3 disables both. In
     * every branch, complete is enabled exactly when uriList has entries.
     */
    private void updateFunBtnState() {
        if (mFromType == 1) {
            if (8 - mCurrentCount <= 0) {
                mAlbumButton.setEnabled(false);
                mCameraButton.setEnabled(false);
                if (uriList.size() > 0) {
                    mCompleteButton.setEnabled(true);
                } else {
                    mCompleteButton.setEnabled(false);
                }
            } else {
                mAlbumButton.setEnabled(true);
                mCameraButton.setEnabled(true);
                if (uriList.size() > 0) {
                    mCompleteButton.setEnabled(true);
                } else {
                    mCompleteButton.setEnabled(false);
                }
            }
        } else {
            if (mRemainCount - mCurrentCount <= 0) {
                mAlbumButton.setEnabled(false);
                mCameraButton.setEnabled(false);
                if (uriList.size() > 0) {
                    mCompleteButton.setEnabled(true);
                } else {
                    mCompleteButton.setEnabled(false);
                }
            } else {
                mAlbumButton.setEnabled(true);
                mCameraButton.setEnabled(true);
                if (uriList.size() > 0) {
                    mCompleteButton.setEnabled(true);
                } else {
                    mCompleteButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * to convert the image uri to file path;
     * 
     * @param uri
     *        picture uri
     * @return picture file path;
     */
    private String uriToFilePath(Uri uri) {
        Cursor cursor = null;
        String filePath;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } else {
                filePath = uri.getPath();
            }
        } catch (Exception e) {
            filePath = uri.getPath();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Both the back key and the back image route here. The confirm dialog finishes the activity on
     * the positive button, and the negative button has no listener.
     */
    private void quit() {
        showConfirmDialog("提示", mFromType == 1 ? "提示" : "确定放弃上传图片并返回吗?", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mFromType == 1) {
                    finish();
                }
                finish();
            }
        }, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }
}
