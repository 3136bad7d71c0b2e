/*
 * Full-screen pager for viewing photos and toggling which ones are selected, returning the
 * selection to the caller. Selected paths travel in and out through GJDataHelper under a generated
 * key passed as the "selected_img_data" extra; myActivityForResult does the sending side and
 * myOnBack the returning side. In preview mode the pager shows only the selected photos, otherwise
 * every image GJImageDao lists for "dirPath", opening at "img_position". mSelectedDataList is the
 * single selection state, changed by the checkbox and read by the page listener.
 */
package com.oblalor.android.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.common.GJActivity;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.ui.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class GJPhotoBrowseActivity extends PtActivity {
    private List<String> mSelectedDataList = new ArrayList<String>();
    /**
     * Paths shown by the pager; the adapter holds this same list object, so it is filled before
     * initView and never replaced.
     */
    private List<String> mDataList = new ArrayList<String>();
    private ViewPager mViewPager;
    private int currentIndex = 0;
    private boolean isPreview = false;
    private String mDirPath;

    private TextView mTitle;
    private ImageView backBtn;
    private ImageView mCheckBox;
    private Button mOkBtn;
    private TextView mCountInfo;
    /**
     * mRemainCount minus mCurrentCount is the most photos that may be selected here; both default
     * to 0 when the extras are missing, which then allows none.
     */
    private int mRemainCount = 0;
    private int mCurrentCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        setContentView(R.layout.activity_photo_browse);

        mRemainCount = getIntent().getIntExtra("photoRemain",0);
        mCurrentCount = getIntent().getIntExtra("photoCount", 0);

        isPreview = getIntent().getBooleanExtra("isPreview", false);

        // Preview shows exactly the selected photos, so a missing key or an empty selection leaves
        // nothing to show and the screen closes.
        if (isPreview) {
            String key = getIntent().getStringExtra("selected_img_data");
            List<String> selectData;
            if (key == null) {
                finish();
                return;
            } else {
                selectData = (List<String>) GJDataHelper.get(key, true);
            }

            mSelectedDataList.clear();
            mSelectedDataList.addAll(selectData);
            mDataList.clear();
            mDataList.addAll(mSelectedDataList);
            if (mDataList.size() == 0) {
                finish();
                return;
            }
        } else {
            // Outside preview the incoming selection is optional; without a key the selection
            // starts empty.
            String key = getIntent().getStringExtra("selected_img_data");
            List<String> selectData = null;
            if (key != null) {
                selectData = (List<String>) GJDataHelper.get(key, true);
            }

            mSelectedDataList.clear();
            if (selectData != null) {
                mSelectedDataList.addAll(selectData);
            }

            mDirPath = getIntent().getStringExtra("dirPath");
            if (TextUtils.isEmpty(mDirPath)) {
                finish();
                return;
            }

            // The pager lists every image of the directory, and an unknown directory closes the
            // screen.
            GJImageDao.GJImgDir imgDir = GJImageDao.instance(this).getImgListByDir(mDirPath);
            if (imgDir == null) {
                finish();
                return;
            }
            mDataList.clear();
            mDataList.addAll(imgDir.dataList);

            // Only this mode reads the start position; preview always starts at the first photo.
            currentIndex = getIntent().getIntExtra("img_position", 0);
        }

        initView();
    }

    protected void initView() {
        mTitle = (TextView) findViewById(R.id.center_text);

        backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myOnBack("update");
            }
        });

        mViewPager = (AlbumViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new AlbumPagerAdapter(mDataList,this));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Ints are added before string concatenation, so position 2 of 10 photos shows
                // "3/10".
                mTitle.setText(position + 1 + "/" + mDataList.size());
                // The check mark follows whether the newly shown path is in the selection, because
                // one checkbox view serves every page.
                if (mSelectedDataList.contains(mDataList.get(position))) {
                    GJAlbumUtils.setChecked(mCheckBox,"true");
                } else {
                    GJAlbumUtils.setChecked(mCheckBox,"false");
                }
                setCountInfo(mSelectedDataList.size());
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mCheckBox = (ImageView) findViewById(R.id.checkbox);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an index outside the pager list, in which case the mark is just
                // cleared.
                if (currentIndex >= 0 && currentIndex < mDataList.size()) {

                    String str = mDataList.get(currentIndex);
                    // The checkbox's own state decides between removing and adding, so it must
                    // stay in step with mSelectedDataList.
                    if (GJAlbumUtils.isChecked(mCheckBox)) {
                        if (removePath(str)) {
                            GJAlbumUtils.setChecked(mCheckBox,"false");
                            setCountInfo(mSelectedDataList.size());
                        }
                    } else {
                        // Limit check before adding: with 9 remaining and 3 current, up to 6 can
                        // be selected and a seventh tap only shows the toast.
                        if (mSelectedDataList.size() >= mRemainCount - mCurrentCount) {
                            toast("只能选择" + (mRemainCount - mCurrentCount) + "张图片");
                            return;
                        }
                        if (!mSelectedDataList.contains(str)) {
                            mSelectedDataList.add(str);
                            setCountInfo(mSelectedDataList.size());
                            GJAlbumUtils.setChecked(mCheckBox,"true");
                        }
                    }
                } else {
                    GJAlbumUtils.setChecked(mCheckBox,"false");
                }

            }
        });

        mOkBtn = (Button) findViewById(R.id.ok_button);
        mCountInfo = (TextView) findViewById(R.id.count_info);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSelectedDataList.size() > 0) {
                    myOnBack("ok");
                } else {
                    toast("请先选择图片！");
                }
            }
        });

        // Setting the pager to item 0, where it already is, would not fire onPageSelected, so the
        // first page's title, mark and count are set here directly; any other index goes through
        // setCurrentItem, which fires the listener. This runs last because that work needs
        // mCheckBox and mCountInfo, found above.
        if (currentIndex == 0) {
            mTitle.setText(currentIndex + 1 + "/" + mDataList.size());
            // 判断图片是否已经选择
            if (mSelectedDataList.contains(mDataList.get(currentIndex))) {
                GJAlbumUtils.setChecked(mCheckBox,"true");
            } else {
                GJAlbumUtils.setChecked(mCheckBox,"false");
            }
            setCountInfo(mSelectedDataList.size());
        } else {
            mViewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Creates one PhotoView per page and reads paths from the list it was given, which is the
     * activity's mDataList.
     */
    static class AlbumPagerAdapter extends PagerAdapter {
        private GJActivity mActivity;
        private List<String> dataList = new ArrayList<String>();
        public AlbumPagerAdapter(List<String> aDataList,GJActivity aActivity) {
            dataList = aDataList;
            mActivity = aActivity;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setPadding(2,0,2,0);

            GJImageManager.instance().displayImage(photoView, dataList.get(position), -1);

            // The view is added to the container and returned as the page key, which is why
            // isViewFromObject compares by identity and destroyItem removes that same view.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Starts this screen for a result. The selection is stored in GJDataHelper and only its key
     * goes into the Intent; aResultCode is passed as the request code, and dirPath and position
     * matter only when aIsPreview is false.
     */
    public static void myActivityForResult(GJActivity aActivity, int aResultCode, boolean aIsPreview, List<String> aSelectData
                                                                                            ,String dirPath, int position
                                                                                            ,int aRemainCount,int aCurrentCount) {
        Intent intent = new Intent(aActivity, GJPhotoBrowseActivity.class);
        String key = GJDataHelper.creatKey();
        GJDataHelper.put(key, aSelectData);
        intent.putExtra("selected_img_data", key);
        intent.putExtra("isPreview", aIsPreview);
        intent.putExtra("img_position", position);
        intent.putExtra("dirPath", dirPath);
        intent.putExtra("photoRemain", aRemainCount);
        intent.putExtra("photoCount", aCurrentCount);
        aActivity.startActivityForResult(intent, aResultCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the current selection with "update" rather than discarding it; any other
        // key is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myOnBack("update");
            return true;
        }
        return false;
    }

    private void setCountInfo(int num) {
        mCountInfo.setText(String.valueOf(num));
    }

    /**
     * Every exit of this screen returns RESULT_OK with the visible index, the given func ("update"
     * for back, "ok" for confirm) and a fresh GJDataHelper key holding mSelectedDataList.
     */
    public void myOnBack(String func) {
        cancelToast();

        Intent intent = new Intent();
        intent.putExtra("img_position", currentIndex);
        intent.putExtra("func", func);
        String key = GJDataHelper.creatKey();
        GJDataHelper.put(key, mSelectedDataList);
        intent.putExtra("selected_img_data", key);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false for an empty path or one not selected, so the caller leaves the check mark as
     * it is.
     */
    private boolean removePath(String path) {
        if (!TextUtils.isEmpty(path) && mSelectedDataList.contains(path)) {
            removeOneData(mSelectedDataList, path);
            setCountInfo(mSelectedDataList.size());
            return true;
        }
        return false;
    }

    private void removeOneData(List<String> list,String path) {
        // Removes only the first entry equal to path, comparing with equals, then stops.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(path)) {
                list.remove(i);
                break;
            }
        }
    }
}
