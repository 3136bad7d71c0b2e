/*
 * Shows the pictures stored on the server for one user (optionally one employee) in a grid, and
 * uploads new photos chosen in CameraPicker. loadImages fetches the list into images, and fillGrid
 * copies its URLs into dataList, which the grid adapter displays. The "添加" button opens the
 * picker. onActivityResult stores the returned Uris in mFiles and calls uploadOne for index 0.
 * Every outcome of uploadOne sends UPLOAD_COMPLETED to myHandler, which advances uploadCurrent and
 * starts the next file, so files go up strictly one after another. After the last file the list is
 * reloaded.
 */
package com.oblalor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.oblalor.android.activities.PtImageViewActivity;
import com.oblalor.android.album.GJAlbumAdapter;
import com.oblalor.android.album.GalleryEntity;
import com.oblalor.android.camera.CameraPicker;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.PtPicture;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.utils.UpLoadSound;
import com.oblalor.android.widget.PtActionBar;
import com.oblalor.android.widget.PtEmptyWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class PtPicturesFragment extends PtBaseFragment {
	public static final String TAG = "PtPicturesFragment";
	/**
	 * Caps how many photos one picker round may return, and also serves as the request code for
	 * the picker result.
	 */
	public final static int MaxOnce = 9;
	/**
	 * Total number of pictures an employee may have; fillGrid uses it to compute how many are
	 * still allowed.
	 */
	public final static int EmployeePic = 20;
	private GridView gridView;
	private GJAlbumAdapter gridImageAdapter;
	private ArrayList<String> dataList = new ArrayList<String>();
	private int mUserId;
	private int mEmployeeId;
	/**
	 * With employee id 0 this is fixed at MaxOnce in onCreateView. Otherwise fillGrid sets it to
	 * EmployeePic minus the loaded count, capped at MaxOnce: 14 loaded gives 6, and 5 loaded gives
	 * 15, capped to 9. Until the first load it stays 0.
	 */
	private int couldUpload = 0; // 还能上传几张照片

	public static final int REUPLOAD = 49;
	public static final int UPDATE_PROGRESS = 50;
	private static final int TOAST_INFO = 51;
	private static final int UPLOAD_FAIL = 52;
	public static final int UPLOAD_COMPLETED = 53;
	private static final int DIALOG_WAIT = 57;
	private static final int DIALOG_INFO = 64;
	private static final int QUIT = 65;
	private static final int CHECK_NETWORK_ERROR = 66;
	private static final int UPLOAD_NETWORK_ERROR = 67;
	private static final int CHECK_SERVER_ERROR = 68;
	public final static int REQUEST_GALLERY_FULL_IMAGE = 1;
	/**
	 * Last list parsed from the server. It is null until a load succeeds, and its order matches
	 * dataList, so grid positions index it directly.
	 */
	private List<PtPicture> images;
	/**
	 * Uris returned by the picker, walked by uploadCurrent during a batch.
	 */
	private ArrayList<Uri> mFiles;

	protected PtEmptyWidget mEmptyWidget;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pt_pictures, container, false);

		findView(mView);

		String uuid = GJDataHelper.getUUID(mPtActivity);
		DLog.d(TAG, "uuid: " + uuid);

		// The arguments must be present and carry both ids; a missing int key reads as 0.
		Bundle b = getArguments();
		mUserId = b.getInt("user_id_key");
		mEmployeeId = b.getInt("employee_key");
		if (mEmployeeId == 0) {
			couldUpload = MaxOnce;
		}

		// 初始化UI组件
		mPtActionBar.setBackImage(0,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPtActivity.finish();
					}
				});
		mPtActionBar.setTitle("图片管理");

		mPtActionBar.setConfirmText("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid is emptied before the picker opens. onActivityResult refills it from
				// images when nothing comes back.
				if (couldUpload > 0) {
					showLoading();
					dataList.clear();
					gridImageAdapter.notifyDataSetChanged();
					DLog.d(TAG, "after clear: " + gridImageAdapter.getCount());
					Intent i = new Intent(mPtActivity, CameraPicker.class);
					i.putExtra("photoRemain", couldUpload);
					startActivityForResult(i, MaxOnce);
				} else {
					showAlertDialog("您不能再上传图片了，员工只能上传20张图片");
				}
			}
		});

		// Grid UI
		gridImageAdapter = new GJAlbumAdapter(mPtActivity, dataList);
		gridImageAdapter.setOnImageClickListener(new GJAlbumAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ImageView v, int iPosition, String strPath) {
				DLog.d(TAG, "clicked image: " + iPosition + " - " + strPath);
				// Builds the viewer's entities from images in grid order, so iPosition points at
				// the tapped picture. The vector is handed over through GJDataHelper under a fresh
				// key, and only the key goes in the Intent.
				Vector<GalleryEntity> entities = new Vector<GalleryEntity>();
				for (PtPicture pic : images) {
					GalleryEntity e = new GalleryEntity();
					e.imageUrl = pic.url;
					e.tag = pic;
					entities.add(e);
				}
				Intent i = new Intent(mPtActivity, PtImageViewActivity.class);
				String key = GJDataHelper.creatKey();
				GJDataHelper.put(key, entities);
				i.putExtra("image_data", key);
				i.putExtra("image_position", iPosition);
				i.putExtra("user_id_key", mUserId);
				
				startActivityForResult(i, REQUEST_GALLERY_FULL_IMAGE);
			}
		});
		gridView.setAdapter(gridImageAdapter);

		loadImages();

		return mView;
	}

	/**
	 * Recomputes the upload quota and rebuilds dataList from images. It shows the empty widget
	 * instead of the grid when there is nothing to show.
	 */
	private void fillGrid() {
		hideLoading();

		dataList.clear();
		
		if (mEmployeeId > 0) {
			couldUpload = EmployeePic - (images == null ? 0 : images.size());
			if (couldUpload > MaxOnce) {
				couldUpload = MaxOnce;
			}
		}

		if (images != null && images.size() > 0) {
			mEmptyWidget.hide();
			gridView.setVisibility(View.VISIBLE);
			for (PtPicture pic : images) {
				dataList.add(pic.url);
			}

			gridImageAdapter.notifyDataSetChanged();
		} else {
			gridView.setVisibility(View.GONE);
			mEmptyWidget.showForPicture();
		}
	}
	
	/**
	 * The listener may be called off the UI thread, so the result is posted with runOnUiThread,
	 * and nothing happens once the fragment is finishing. The grid is rebuilt only on a response
	 * that PtUtil.isOK accepts; the loading indicator is hidden either way.
	 */
	private void loadImages() {
		DLog.d(TAG, "start loading images");
		showLoading();
		
		PtServiceClient.getInstance().issueSimpleLivesCompanyGetImageList(mPtActivity, mUserId, mEmployeeId, 0, 500, new PtDataListener() {
			@Override
			public void onDataArrived(final Object object) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (PtUtil.isOK(mPtActivity, object)) {
								images = PtPicture.parseList((JSONObject) object);
								fillGrid();
							}
							hideLoading();
						}
					});
				}
			}
		});
	}

	private void findView(View v) {
		mPtActionBar = (PtActionBar) v.findViewById(R.id.pt_actionbar);
		gridView = (GridView) v.findViewById(R.id.pt_grid);
		mEmptyWidget = (PtEmptyWidget) v.findViewById(R.id.pt_empty_widget);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread creating the
	 * fragment. Upload callbacks post here so that the chain continues on that thread.
	 */
	private final Handler myHandler = new Handler() {
		Uri uri = null;
		Integer position = 0;
		int progress = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REUPLOAD:
				position = msg.arg1;
				uri = (Uri) msg.obj;
				break;

			case UPDATE_PROGRESS:
				position = msg.arg1;
				progress = msg.arg2;
				break;

			case UPLOAD_FAIL:
				position = msg.arg1;
				break;

			// Sent after a success, a failure or a file too big alike, so a batch always reaches
			// its end. With 3 files, indexes 0, 1 and 2 upload in turn; after the third,
			// uploadCurrent is 3, which equals the size, so the toast is shown and the list
			// reloads.
			case UPLOAD_COMPLETED:
				DLog.d(TAG, "uploaded: " + msg);
				uploadCurrent++;
				if (uploadCurrent < mFiles.size()) {
					uploadOne(uploadCurrent);
				} else {
					toast("上传完成！");
					loadImages();
				}
				break;

			case DIALOG_INFO:
				if (!isFinishing()) {
					showAlertDialog(String.valueOf(msg.obj));
				}
				break;

			case TOAST_INFO:
				if (!isFinishing()) {
					toast(String.valueOf(msg.obj));
				}
				break;

			}
		}
	};

	/**
	 * Sets RESULT_OK on the host activity whenever pictures may have changed, so its caller can
	 * refresh.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MaxOnce:
			// 继续上传操作
			if (data != null) {
				mPtActivity.setResult(Activity.RESULT_OK);
				mFiles = (ArrayList<Uri>) data.getExtras().getSerializable(
						"photoUrisList");
				DLog.d(TAG, "got images: " + mFiles.size());
				if (mFiles.size() > 0) {
					showLoading();
					// The index must be reset before the chain starts, because the handler
					// increments it after each file.
					uploadCurrent = 0;
					uploadOne(uploadCurrent);
				} else {
					fillGrid();
				}
			} else {
				fillGrid();
			}
			break;
		case REQUEST_GALLERY_FULL_IMAGE:
			// Reloads only when the full-screen viewer reports that a picture was deleted.
			if (data != null && data.getBooleanExtra("have_image_deleted", false)) {
				mPtActivity.setResult(Activity.RESULT_OK);
				loadImages();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Index of the file being uploaded in mFiles; it is -1 before any batch.
	 */
	private int uploadCurrent = -1;

	/**
	 * Shrinks the chosen file into the temporary path s_img and checks the size of the resulting
	 * file. It then uploads the file, or skips it when it is too big.
	 */
	private void uploadOne(int index) {
		String orgPath = mFiles.get(index).getPath();
		DLog.d(TAG, "start upload: " + index + " " + orgPath);
		if (orgPath != null && orgPath.startsWith("file://")) {
			orgPath = orgPath.substring(7, orgPath.length());
		}

		final String s_img = mPtActivity.getTempJFile();
		String s = PtUtil
				.shrinkImage(mPtActivity, orgPath, s_img, 1000, 1000, 75);

		File f = new File(s);
		DLog.d(TAG, "file size: " + orgPath + "->" + f.getAbsolutePath() + " : " + f.length());
		
		// The limit is 150 * 1024 = 153600 bytes, so a 160000-byte result is skipped. Sending
		// UPLOAD_COMPLETED still moves the batch on to the next file.
		if (f.length() > 150 * 1024) {
			toast("图片太大不能上传");
			myHandler.obtainMessage(PtPicturesFragment.UPLOAD_COMPLETED, index)
			.sendToTarget();
		} else {
			// Shows a 1-based number and the size in whole KB by integer division: 102400 bytes
			// shows as 100K.
			toast("上传第" + (index + 1) + "张:" + f.length() / 1024 + "K,共"
					+ mFiles.size() + "张");
			UpLoadSound.uploadFile(s, new UpLoadSound.UpLoadListener() {
				@Override
				public void uploadProgress(int progress) {
				}
	
				@Override
				public void onFailed() {
					// A failed file is reported and the batch goes on, as for a file too big.
					mPtActivity.removeFile(s_img);
					myHandler.obtainMessage(TOAST_INFO, "第" + (index + 1) + "张上传失败").sendToTarget();
					myHandler.obtainMessage(PtPicturesFragment.UPLOAD_COMPLETED, index)
					.sendToTarget();
				}
	
				@Override
				public void onComplete(final String id) {
					DLog.d(TAG, "uploaded: " + id);
					mPtActivity.removeFile(s_img);
					// The returned id is registered with the server, and only its reply advances
					// the chain, so each file is uploaded and registered before the next one
					// starts.
					PtServiceClient.getInstance().setServiceImage(mPtActivity, mUserId, mEmployeeId, id, "", new PtDataListener() {
						@Override
						public void onDataArrived(Object data) {
							myHandler.obtainMessage(PtPicturesFragment.UPLOAD_COMPLETED, index)
							.sendToTarget();
						}
					});
				}
	
			}, "image/jpeg");
		}
	}

}
