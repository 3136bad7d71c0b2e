/*
 * Full-screen viewer for a list of gallery images that arrives through a GJDataHelper key, with a
 * delete action for local images. GJFlipImageLayout holds three child views: child 0 shows the
 * previous image, child 1 the current one and child 2 the next one. currentIndex is the shared
 * position that the flip listener, the delete path and the title and dot indicator all read.
 * Deleting runs through a progress dialog, a message to mHandler and then removeCurrentItem.
 * setUpResult stores the remaining list and the removed local URIs under fresh GJDataHelper keys,
 * returns those keys in the result Intent and finishes.
 */
package com.oblalor.android.album;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblalor.android.GJApplication;
import com.oblalor.android.control.GJLifeActivity;
import com.oblalor.android.data.FriendsBackState;
import com.oblalor.android.data.FriendsPostPotosBackState;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.GJFlipImageLayout;
import com.oblalor.android.lib.ui.IFlipListener;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.widget.PtActionBar;

import java.util.ArrayList;
import java.util.Vector;

public class FullImageActivity extends GJLifeActivity {

	private static final int DIALOG_UPLOADING_DATA = 1;

	private static final int MSG_UPLOAD_COMPLET = 0;

	/**
	 * These extras carry GJDataHelper keys, not the data itself.
	 */
	public static final String KEY_IMAGE_DATA = "image_data";

	public static final String KEY_IMAGE_POSITION = "image_position";

	public static final String KEY_LOCAL_IMAGE_DELETED = "local_image_deleted";

	/**
	 * 被删除的本地图片
	 */
	private ArrayList<Uri> mLocalImagesDeleted = new ArrayList<Uri>();

	private GJFlipImageLayout flipImageLayout;

	private TipPointView tipPointView;

	private LayoutInflater layoutInflater;

	private Context mContext;

	private Vector<GalleryEntity> galleryEntities;

	private PtActionBar mPtActionBar;

	/**
	 * Index into galleryEntities of the image in the middle child view.
	 */
	private int currentIndex = 0;

	private Bitmap mLoadingImage;

	private Bitmap mLoadingFailedImage;

	/**
	 * Set by removeCurrentItem so that the next flip completion refreshes both neighbour views
	 * instead of one.
	 */
	private boolean mIsDeleteImage = false;

	/**
	 * Lets mHandler ignore delete results that arrive after onDestroy.
	 */
	private boolean isDestroy = false;
	
	/**
	 * Together with isDeleteEnter, decides whether onMove shows, hides or leaves the action bar.
	 */
	private boolean isFirstEnter = true;
	
	private boolean isDeleteEnter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mApplicationStopedUnexpectedly) {
			return;
		}
		mContext = getApplicationContext();
		layoutInflater = LayoutInflater.from(this);
		setContentView(R.layout.activity_post_full_image);
		Intent intent=getIntent();
		String data =intent.getStringExtra(KEY_IMAGE_DATA);
		// A missing key or a missing stored list leaves nothing to show, so the activity closes at
		// once.
		if (data == null) {
			finish();
			return;
		}
		galleryEntities = (Vector<GalleryEntity>) GJDataHelper.get(data, true);
		if (galleryEntities == null) {
			finish();
			return;
		}

		// Defaults to 0 and is not range-checked here; the showData overloads guard every list
		// access against the bounds.
		currentIndex = intent.getIntExtra(KEY_IMAGE_POSITION, 0);
		mLoadingImage = BitmapFactory.decodeResource(getResources(), R.drawable.post_image_loding);
		mLoadingFailedImage = BitmapFactory.decodeResource(getResources(), R.drawable.post_image_loading_failed);
		initView();

		showData();
	}

	protected void initView() {
		mPtActionBar = (PtActionBar) findViewById(R.id.pt_actionbar);

		flipImageLayout = (GJFlipImageLayout) findViewById(R.id.flip_image_layout);
		// 三个view 用于图片切换
		for (int i = 0; i < 3; i++) {
			View view = layoutInflater.inflate(R.layout.item_post_full_image_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.post_full_image_view);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPtActionBar.getVisibility() == View.VISIBLE) {
						mPtActionBar.hide();
					} else {
						mPtActionBar.show();
					}
				}
			});
			view.setTag(holder);
			flipImageLayout.addView(view);
		}
		flipImageLayout.addListener(flipListener);
		tipPointView = (TipPointView) findViewById(R.id.tip_point);
		tipPointView.setCount(galleryEntities.size(), currentIndex);

		mPtActionBar.setConfirmImage(R.drawable.post_full_image_delete, new View.OnClickListener() {
			public void onClick(View v) {
				deleteImage();
			}
		});
		mPtActionBar.setBackImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpResult();
			}
		});

		mPtActionBar.hideShadow();
	}

	protected void showData() {
		// With an empty list no child is bound, but the title is still set. For example, with
		// currentIndex 0 of 3 items, child 0 is hidden, child 1 shows item 0, child 2 shows item
		// 1, and the title reads 第1张 (共3张).
		if (galleryEntities.size() > 0) {
			// show pre img
			showData(flipImageLayout.getChildAt(0), currentIndex > 0 ? galleryEntities.get(currentIndex - 1) : null);
			// show cur img
			showData(flipImageLayout.getChildAt(1), currentIndex >= 0 && currentIndex < galleryEntities.size() ? galleryEntities.get(currentIndex) : null);
			// update confirm img
			if (currentIndex >= 0 && currentIndex < galleryEntities.size()) {
				if (galleryEntities.get(currentIndex).isLocalImage) {
					mPtActionBar.showConfirmImg();
				} else {
					mPtActionBar.hideConfirmImg();
				}
			}
			// show suffix img
			showData(flipImageLayout.getChildAt(2), currentIndex + 1 < galleryEntities.size() ? galleryEntities.get(currentIndex + 1) : null);
		}
		mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
		tipPointView.setArea(currentIndex);
	}

	/**
	 * Does nothing unless the view carries a ViewHolder. A null entity hides the ImageView. A
	 * remote entry gets a screen-sized URL that ImageManager loads lazily with the loading and
	 * failure bitmaps. A non-empty local path is loaded synchronously from cache or file. An
	 * entity with neither is made visible but its image is not changed.
	 */
	private void showData(View view, GalleryEntity galleryEntity) {
		if (view != null) {
			Object o = view.getTag();
			if (o != null && o instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) o;
				if (galleryEntity != null) {
					ImageLoadTask task = new ImageLoadTask();
					try {
						if (galleryEntity.imageUrl != null) {
							task.imageUrl = StringUtil.getNewImageUrl(galleryEntity.imageUrl, GJApplication.getWidth(), GJApplication.getHeight());
							task.saveDirName = "postImage";
							ImageManager.getInstance().lazyLoad(task, holder.imageView, mLoadingImage, mLoadingFailedImage);
						} else if (galleryEntity.path != null && galleryEntity.path.length() > 0) {
							// 加载本地图片
							try {
								task.setFilePath(galleryEntity.path);
								Bitmap bitmap = ImageManager.getInstance().loadFromCacheOrFile(task);
								if (bitmap != null) {
									holder.imageView.setImageBitmap(bitmap);
								}
							} catch (OutOfMemoryError e) {
								task.setFilePath(galleryEntity.path);
								task.requestWidth = GJApplication.getWidth();
								task.requestHeight = GJApplication.getHeight();
								Bitmap bitmap = ImageManager.getInstance().loadFromCacheOrFile(task);
								if (bitmap != null) {
									holder.imageView.setImageBitmap(bitmap);
								}
							}
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_UPLOADING_DATA:
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("正在删除图片...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {

				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {

				}
			});
			return dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * 删除图片，该方法执行后，会将删除结果发送给mHandler
	 */
	protected void deleteImage() {
		// The dialog is shown before the message is sent; the MSG_UPLOAD_COMPLET handler dismisses
		// it.
		showDialog(DIALOG_UPLOADING_DATA);
		FriendsPostPotosBackState mBackState = new FriendsPostPotosBackState();
		// 模拟删除图片
		{
			mBackState.isSuccess = true;
		}
		Message msg = mHandler.obtainMessage(MSG_UPLOAD_COMPLET, 0, 0);
		msg.obj = mBackState;
		mHandler.sendMessage(msg);
	}

	/**
	 * With one item, the list is cleared and the result is returned; with zero items, nothing
	 * happens. Otherwise the current item is removed and the display is moved. For example, with 3
	 * items at index 1, the list becomes [a, c], currentIndex drops to 0, and snapToNext's
	 * completion moves it back to 1, now showing c. At index 2, snapToPrev's completion lowers
	 * currentIndex to 1. At index 0 no flip happens, so the current and next views are rebound
	 * directly.
	 */
	public void removeCurrentItem() {
		int index = currentIndex;
		int length = galleryEntities.size();
		if (length > 1) {
			if (index >= 0 && index < length) {
				mIsDeleteImage = true;
				GalleryEntity item = galleryEntities.remove(index);
				if (item.imageUrl == null && item.uri != null) {
					mLocalImagesDeleted.add(item.uri);
				}
				// Keeps the action bar as it is on the first move after a deletion.
				isDeleteEnter=true;
				if (index == length - 1) {
					// 最后一个要作特殊处理，滑动到上一个
					if (currentIndex == 0) {
						mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
					}
					flipImageLayout.snapToPrev();
				} else {
					// 非最后 滑动到下一个
					if (currentIndex > 0) {
						currentIndex--;
						// 滑动调用onFlipCompleted
						flipImageLayout.snapToNext();
					} else {
						// 删除第一个必须要手动处理显示的数据
						mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
						updateCurImage();
						updateSuffixImage(galleryEntities.size());
						if (galleryEntities.get(currentIndex).isLocalImage) {
							mPtActionBar.showConfirmImg();
						} else {
							mPtActionBar.hideConfirmImg();
						}
					}
				}
				// The dot indicator is rebuilt because the count has shrunk.
				tipPointView.setCount(galleryEntities.size(), currentIndex);
			}
		} else if (length == 1) {
			// 当只有一张图片的时候，删除所有图片，直接返回并置空列表数据
			galleryEntities.clear();
			setUpResult();
		}
	}

	/**
	 * 执行返回操作，并将当前图片数据和被删除的本地图片返回
	 */
	private void setUpResult() {
		Intent intent = new Intent();
		// 发送新的数据回去[删掉的图片就不再显示了]
		String key = GJDataHelper.creatKey();
		GJDataHelper.put(key, galleryEntities);
		intent.putExtra(KEY_IMAGE_DATA, key);
		String key2=GJDataHelper.creatKey();
		GJDataHelper.put(key2, mLocalImagesDeleted);
		intent.putExtra(KEY_LOCAL_IMAGE_DELETED, key2);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * handler 用于接收删除结果
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips dismissing the dialog and touching views once the activity is destroyed.
			if (!isDestroy) {
				switch (msg.what) {
				case MSG_UPLOAD_COMPLET:
					// 删除图片回调
					FriendsBackState mState = (FriendsBackState) msg.obj;
					dismissDialog(DIALOG_UPLOADING_DATA);
					if (mState.isSuccess) {
						removeCurrentItem();
						Toast.makeText(GJApplication.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(GJApplication.getContext(), mState.errmsg, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};
	private IFlipListener flipListener = new IFlipListener() {
		@Override
		public void onDown() {

		}

		@Override
		public boolean onMove(int scrollDirection) {
			// The first move of the session shows the bar, the first move after a deletion leaves
			// it as it is, and any other move hides it. The return value blocks moving past either
			// end: at index 0 a direction of -1 returns false, and at the last index a direction
			// of 1 returns false; an empty list blocks every move.
			if(isFirstEnter){
			    mPtActionBar.show();
			    isFirstEnter=false;
			}else if(isDeleteEnter){
			    isDeleteEnter=false;
			}else{
			    mPtActionBar.hide();
			}
			// 已在第一张时不能向前、已在最后一张时不能向后移动
			return galleryEntities != null && !galleryEntities.isEmpty() && !(scrollDirection == -1 && currentIndex == 0 || scrollDirection == 1 && currentIndex == galleryEntities.size() - 1);
		}

		@Override
		public void onFlipStarted() {

		}

		@Override
		public void onFlipCompleted(int scrollDirection) {
			// 刷新页面
			switch (scrollDirection) {
			// -1 is a completed flip backward and 1 a completed flip forward; any other direction
			// changes nothing.
			case -1:
				updataIndex(false);
				break;
			case 1:
				updataIndex(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * [功能]:执行图片切换成功操作
	 * [参数]: isNext 是否为下一张
	 */
	protected void updataIndex(boolean isNext) {
		// The index moves by one but stays within 0 and length - 1. After a normal forward flip
		// only child 2 is rebound, and after a backward flip only child 0. After a deletion both
		// are rebound, because the removal shifted the items on both sides.
		int length = galleryEntities.size();
		if (mIsDeleteImage) {
			mIsDeleteImage = false;
			if (isNext) {
				if (currentIndex < length - 1) {
					currentIndex++;
				}
			} else {
				if (currentIndex > 0) {
					currentIndex--;
				}
			}
			updateSuffixImage(length);
			updatePreImage();
		} else {
			if (isNext) {
				if (currentIndex < length - 1) {
					currentIndex++;
				}
				updateSuffixImage(length);
			} else {
				if (currentIndex > 0) {
					currentIndex--;
				}
				updatePreImage();
			}
		}
		mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
		tipPointView.setArea(currentIndex);
		// update confirm img
		if (currentIndex >= 0 && currentIndex < galleryEntities.size()) {
			if (galleryEntities.get(currentIndex).isLocalImage) {
				mPtActionBar.showConfirmImg();
			} else {
				mPtActionBar.hideConfirmImg();
			}
		}
	}

	/**
	 * [功能]:更新当前图片
	 */
	private void updateCurImage() {
		showData(flipImageLayout.getChildAt(1), currentIndex >= 0 && currentIndex < galleryEntities.size() ? galleryEntities.get(currentIndex) : null);
	}

	/**
	 * [功能]:更新上一张图片
	 */
	private void updatePreImage() {
		showData(flipImageLayout.getChildAt(0), currentIndex > 0 ? galleryEntities.get(currentIndex - 1) : null);
	}

	/**
	 * [功能]:更新下一张图片
	 * [参数]: length 图片总数
	 */
	private void updateSuffixImage(int length) {
		showData(flipImageLayout.getChildAt(2), currentIndex + 1 < length ? galleryEntities.get(currentIndex + 1) : null);
	}

	// viewHolder
	class ViewHolder {
		ImageView imageView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the edited list to the caller and consumes the key instead of doing the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setUpResult();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Set before super.onDestroy so that pending handler messages see it.
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
}
