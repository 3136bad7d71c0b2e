/*
 * Shows the images of one directory in a grid and lets the user tick up to a quota of them, then
 * returns the ticked paths to the caller. onCreate reads the directory and the two counts from the
 * launching intent, binds views, installs listeners and calls updateData, which clears state and
 * starts the background load in refreshData. dataList and selectedDataList are handed to
 * GJAlbumAdapter by reference, so the adapter draws whatever these lists hold after
 * notifyDataSetChanged. The directory list and GJPhotoBrowseActivity are started for a result, and
 * onActivityResult either switches directory, syncs the selection, or finishes through onOk.
 */
package com.oblalor.android.album;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.GJApplication;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtWaitingWidget;

import java.util.ArrayList;
import java.util.List;

public class GJAlbumActivity extends PtActivity {
	public static final String TAG = "GJAlbumActivity";

	private GridView gridView;

	private Button mOkButton;
	
	private Button mPreviewBtn;
	
	private ArrayList<String> dataList = new ArrayList<String>();
	private ArrayList<String> selectedDataList = new ArrayList<String>();

	private GJAlbumAdapter gridImageAdapter;
	
	private TextView mCountInfo;
	private PtActionBar mPtActionBar;
	private String currentDir = null;
	private String currentDirName = null;
	private PtWaitingWidget mWaitingWidget;
	private int mRemainCount = 0;
	private int mCurrentCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GJApplication.processGuarder = new Object();

		super.onCreate(savedInstanceState);
		DLog.d(TAG, "GJAlbumActivity onCreate");
		// When the base class flags an unexpected stop, return before the layout is set, so no
		// view fields are bound and no listener runs.
		if (mApplicationStopedUnexpectedly)
			return;
		setContentView(R.layout.activity_album_choose);
		

		currentDir = getIntent().getStringExtra(GJAlbumUtils.DIR_PATH);
		// Both counts default to 0, and the selectable quota is mRemainCount - mCurrentCount; with
		// both at 0 every tick attempt hits the limit toast.
		this.mRemainCount = getIntent().getIntExtra("photoRemain", 0);
		this.mCurrentCount = getIntent().getIntExtra("photoCount", 0);
		
		DLog.d(TAG, "GJAlbumActivity onCreate");
		
		init();
		initListener();

		updateData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == GJAlbumUtils.ALBUM_REQUEST_CODE) {
				if (null != data) {
					// Cancel from the directory list closes this screen too, without setting a
					// result of its own.
					if (GJAlbumUtils.FUNC_CANCEL.equals(data.getStringExtra(GJAlbumUtils.FUNC))) {
						finish();
					} else if (GJAlbumUtils.FUNC_UPDATE.equals(data.getStringExtra(GJAlbumUtils.FUNC))) {
						// updateData clears the current selection, so switching directory drops
						// any ticked images.
						currentDir = data.getStringExtra(GJAlbumUtils.DIR_PATH);
						updateData();
					}
				}
			} else if (requestCode == GJAlbumUtils.REQUEST_CODE_ALBUM_BEOWSE) {// 从图片浏览界面回来
				if (null != data) {
					// The selection comes back as a key resolved through GJDataHelper, not as a
					// list extra; the UPDATE branch guards against a null result.
					List<String> selectData = (List<String>) GJDataHelper.get(data.getStringExtra(GJAlbumUtils.KEY_SELECTED_IMG_DATA), true);
					// Cleared first so the browser's list replaces the local selection rather than
					// merging with it.
					selectedDataList.clear();
					if (GJAlbumUtils.FUNC_OK.equals(data.getStringExtra(GJAlbumUtils.FUNC))) {
						onOk(selectData);
					} else if (GJAlbumUtils.FUNC_UPDATE.equals(data.getStringExtra(GJAlbumUtils.FUNC))) {
						if (null != selectData) {
							selectedDataList.addAll(selectData);
						}
						// The adapter reads selectedDataList on every bind, so redrawing is what
						// refreshes the checkbox icons.
						gridImageAdapter.notifyDataSetChanged();
						int position = data.getIntExtra(GJAlbumUtils.KEY_IMG_POSITION, -1);
						if (position != -1) {
							try {
								// Any exception from scrolling is swallowed; the selection update
								// still completes below.
								gridView.smoothScrollToPosition(position);
							} catch (Exception e) {
							}
						}
						setCountInfo(selectedDataList.size());
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		gridView = (GridView) findViewById(R.id.myGrid);
		mOkButton = (Button) findViewById(R.id.ok_button);
		mCountInfo = (TextView) findViewById(R.id.count_info);
		mPreviewBtn = (Button) findViewById(R.id.preview_button);
		mPtActionBar = (PtActionBar) findViewById(R.id.pt_actionbar);
		mWaitingWidget = (PtWaitingWidget) findViewById(R.id.pt_waiting_widget);
	}

	/**
	 * Derives the title from the last path segment, e.g. "/sdcard/DCIM/Camera" gives "Camera";
	 * with no slash lastIndexOf is -1 and the whole string is kept. Both lists are cleared and the
	 * count reset before the asynchronous load refills dataList.
	 */
	private void updateData() {
		if (TextUtils.isEmpty(currentDir)) {
			DLog.d(TAG, "empty dir");
		} else {
			try {
				currentDirName = currentDir.substring(currentDir.lastIndexOf("/") + 1, currentDir.length());
			} catch (Exception e) {
				DLog.d("ganji", e.getMessage());
			}
		}
		dataList.clear();
		selectedDataList.clear();
		setCountInfo(0);

		refreshData(currentDir);

	}

	/**
	 * 监听器
	 */

	private void initListener() {
		// The title stays blank until refreshData finishes and calls setTitle.
		mPtActionBar.setTitle("");
		mPtActionBar.setBackImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelToast();
				finish();
			}
		});
		
		mPtActionBar.setConfirmText("目录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoGJAlbumDirsActivity();
			}
		});
		
		// The adapter keeps these exact list objects, so the lists must be mutated in place and
		// never reassigned.
		gridImageAdapter = new GJAlbumAdapter(this, dataList, selectedDataList);
		gridView.setAdapter(gridImageAdapter);

		gridImageAdapter.setOnItemClickListener(new GJAlbumAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(ImageView view, int position, String path) {
				// Checked state lives in the checkbox view's tag; the icon is only reset when the
				// path was really in the selection.
				if (GJAlbumUtils.isChecked(view)) {
					if (removePath(path))
						GJAlbumUtils.setChecked(view, "false");
				} else {
					// Example: photoRemain 9 and photoCount 3 allow 6 picks, so with 6 already
					// selected a seventh tap shows the limit toast and changes nothing.
					if (selectedDataList.size() >= mRemainCount - mCurrentCount) {
						toast("只能选择" + (mRemainCount - mCurrentCount) + "张图片");
					} else if (!isInSelectedDataList(path)) {
						selectedDataList.add(path);
						setCountInfo(selectedDataList.size());
						GJAlbumUtils.setChecked(view, "true");
					}
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the browser over the whole directory at the tapped position, with preview
				// off.
				GJPhotoBrowseActivity.myActivityForResult(GJAlbumActivity.this, GJAlbumUtils.REQUEST_CODE_ALBUM_BEOWSE, false, selectedDataList, currentDir, position, mRemainCount, mCurrentCount);
			}
		});

		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedDataList.size() > 0) {
					onOk(selectedDataList);
				} else {
					toast("请先选择图片！");
				}
			}
		});
		
		mPreviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedDataList.size() > 0) {
					// Preview mode browses only the selected images, starting at the first.
					GJPhotoBrowseActivity.myActivityForResult(GJAlbumActivity.this, GJAlbumUtils.REQUEST_CODE_ALBUM_BEOWSE, true, selectedDataList, currentDir, 0, mRemainCount, mCurrentCount);
				} else {
					toast("请先选择图片！");
				}
			}
		});
	}

	/**
	 * 移除选中的图片
	 * 
	 * @param path
	 */
	private boolean removePath(String path) {
		// An empty path or a path not in the selection returns false, leaving the checkbox as it
		// was.
		if (!TextUtils.isEmpty(path)) {
			if (selectedDataList.contains(path)) {
				removeOneData(selectedDataList, path);
				setCountInfo(selectedDataList.size());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Preview is enabled only while at least one image is selected.
	 */
	private void setCountInfo(int count) {
		mCountInfo.setText(String.valueOf(count));
		if (count > 0) {
			mPreviewBtn.setEnabled(true);
		} else {
			mPreviewBtn.setEnabled(false);
		}
	}
	
	/**
	 * Removes only the first matching entry; the break is needed because size is cached and
	 * removal shifts later indices, so continuing could read past the end.
	 */
	private void removeOneData(ArrayList<String> list, String path) {
		int size = list.size();

		for (int i = 0; i < size; i++) {
			if (list.get(i).equals(path)) {
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * 加载本地图片
	 */
	private void refreshData(String dirPath) {
		new AsyncTask<String, Void, GJImageDao.GJImgDir>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected GJImageDao.GJImgDir doInBackground(String... dirPaths) {
				// The DAO instance is dropped before each load so the following instance() call
				// builds a fresh one.
				GJImageDao.destroy();
				GJImageDao.GJImgDir imgDir = null;
				// No directory means all directories are scanned and the default one is used.
				if (TextUtils.isEmpty(dirPaths[0])) {
					GJImageDao.instance(GJApplication.getContext()).loadAllImgDirs();
					imgDir = GJImageDao.instance(GJApplication.getContext()).getDefaultDir();
				} else {
					imgDir = GJImageDao.instance(GJApplication.getContext()).getImgListByDir(dirPaths[0]);
				}
				return imgDir;
			}

			@Override
			protected void onPostExecute(GJImageDao.GJImgDir gjImgDir) {
				// Results arriving after the activity started finishing are ignored.
				if (!isFinishing()) {
					if (null != gjImgDir) {
						dataList.clear();
						dataList.addAll(gjImgDir.dataList);
						currentDirName = gjImgDir.dirName;
						currentDir = gjImgDir.dirPath;
					} else {
						dataList.clear();
						currentDir = null;
						currentDirName = null;
					}
					// An empty directory, or a failed load, sends the user to the directory list.
					if (dataList.size() == 0) {
						toast("默认目录没有图片，返回上级目录");
						gotoGJAlbumDirsActivity();
					}
					setTitle();
					mWaitingWidget.hide();
					gridImageAdapter.notifyDataSetChanged();
				}
			}
		}.execute(dirPath);
	}
	
	private void setTitle() {
		mPtActionBar.setTitle(null == currentDirName ? "默认相册" : currentDirName);
	}

	/**
	 * The result comes back to onActivityResult under ALBUM_REQUEST_CODE.
	 */
	private void gotoGJAlbumDirsActivity() {
		cancelToast();
		Intent intent = new Intent(this, GJImgDirsActivity.class);
		intent.putExtra("extra_open_anim_in", R.anim.activity_slide_out_right);
		startActivityForResult(intent, GJAlbumUtils.ALBUM_REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		// Stops the image manager that the adapter uses for local images.
		GJImageManager.instance().stop();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens the directory list instead of closing; returning true consumes the key.
			gotoGJAlbumDirsActivity();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 相册回调
	 */
	private void onOk(List<String> dataList) {
		cancelToast();

		DLog.d(TAG, "return picture: ");

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ArrayList<String> paths = new ArrayList<String>();
		for (String path : dataList) {
			DLog.d(TAG, "return picture: " + path);
			paths.add(path);
		}
		bundle.putSerializable(TAG, paths);
		intent.putExtra(TAG, bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 判断该图片是否已经在选中的列表中
	 * 
	 * @param path
	 * @return false：不在 true：在当中
	 */
	private boolean isInSelectedDataList(String path) {
		// Linear scan with equals on each stored path; a null argument simply returns false.
		boolean isContained = false;
		for (int i = 0; i < selectedDataList.size(); i++) {
			if (selectedDataList.get(i).equals(path)) {
				isContained = true;
				break;
			}
		}
		return isContained;
	}

}
