/*
 * Shows a list of gallery images full screen, one at a time, in a three-slot flip layout whose
 * children hold the previous, current and next image. onCreate reads the list, the start position
 * and the user id from the launching intent, builds the slots in initView and fills them in
 * showData. Each completed flip moves currentIndex through updataIndex, which redraws only the
 * slots that changed. Tapping an image toggles the action bar and a description box whose text can
 * be saved to the server, and local images can be deleted, after which removeCurrentItem shifts
 * the list and flips to a neighbour. Back navigation, a saved description and removing the last
 * image all end in setUpResult, which reports whether anything was deleted.
 */
package com.oblalor.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.album.GalleryEntity;
import com.oblalor.android.album.TipPointView;
import com.oblalor.android.control.PtActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.GJFlipImageLayout;
import com.oblalor.android.lib.ui.IFlipListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.service.PtDataListener;
import com.oblalor.android.service.PtServiceClient;
import com.oblalor.android.utils.PtUtil;
import com.oblalor.android.widget.PtActionBar;

import java.util.ArrayList;
import java.util.Vector;

public class PtImageViewActivity extends PtActivity {
	
	private final static int MSG_UPLOAD_COMPLET = 0;
	private final static int DIALOG_UPLOADING_DATA = 1;
	private LayoutInflater layoutInflater;
	
	private GJFlipImageLayout flipImageLayout;
	private Vector<GalleryEntity> galleryEntities;
	/**
	 * URIs of deleted entities that had no imageUrl, collected in removeCurrentItem.
	 */
	private ArrayList<Uri>mLocalImagesDeleted = new ArrayList<Uri>();
	
	public final static String KEY_IMAGE_DATA = "image_data";
	public final static String KEY_IMAGE_POSITION = "image_position";
	public final static String KEY_EMPLOYEE_ID = "image_employee";
	public static final String KEY_LOCAL_IMAGE_DELETED = "local_image_deleted";
	public static final String KEY_DELETED = "have_image_deleted";
	
	/**
	 * Index into galleryEntities of the image in the middle slot; the title, tip points,
	 * description box and delete icon all follow it.
	 */
	private int currentIndex = 0;
	
	/**
	 * Set by removeCurrentItem just before it removes an entry, and cleared by the next
	 * updataIndex, which then redraws both neighbour slots instead of one.
	 */
	private boolean mIsDeleteImage = false;
	
	private String employeeId;
	
	private Context mContext;
	private Bitmap mLoadingImage;
	private Bitmap mLoadingFailedImage;
	
	private LinearLayout mDescBox;
	
	private PtActionBar mPtActionBar;
	private TipPointView tipPointView;
	
	protected ScrollView mScroll;
	protected EditText mDesc;
	protected Button mSaveDesc;
	
	protected TextView mTextNotUse;
	
	/**
	 * Needs layoutInflater and galleryEntities to be set first, as onCreate does. Moving focus to
	 * the text view keeps the description field from taking focus at start, so the Save button
	 * stays hidden until the user taps into the field.
	 */
	protected void initView() {
		mDescBox = (LinearLayout) findViewById(R.id.pt_desc_box);
		mDesc = (EditText) findViewById(R.id.pt_picture_desc);
		mPtActionBar = (PtActionBar) findViewById(R.id.pt_actionbar);
		mSaveDesc = (Button) findViewById(R.id.pt_save_picture_desc);
		
		mTextNotUse = (TextView) findViewById(R.id.pt_text_notuse);
		mTextNotUse.requestFocus();
		mDesc.clearFocus();
		mDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This listener is the only place the Save button is made visible; it is hidden
				// again when a tap on the image hides the bars.
				if(hasFocus) {
					mSaveDesc.setVisibility(View.VISIBLE);
				}
			}
		});
		mSaveDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryEntity entity = galleryEntities.get(currentIndex);
				// Entities without a tag have no server id, so nothing is saved for them. The
				// description is written into the local tag before the request, so the in-memory
				// text changes whatever the server answers.
				if(entity.tag != null) {
					DLog.d("PtActivity", "save: " + currentIndex + " " + entity.imageUrl + " id: " + entity.tag.id);
					entity.tag.description = mDesc.getText().toString();
					PtServiceClient.getInstance().modifyImage(PtImageViewActivity.this, mUserId, entity.tag.id, entity.tag.description, new PtDataListener() {
						@Override
						public void onDataArrived(Object result) {
							boolean isOk = PtUtil.isOK(PtImageViewActivity.this, result);
							if(isOk) {
								// The toast and setUpResult are posted with runOnUiThread so they
								// run on the UI thread whatever thread delivers the result; a
								// successful save also closes the viewer.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										toast("图片描述保存成功！");
										setUpResult();
									}
								});
							}
						}
					});
				}
			}
		});
		
		flipImageLayout = (GJFlipImageLayout) findViewById(R.id.flip_image_layout);
		// Exactly three slots are built: child 0 shows the previous image, child 1 the current one
		// and child 2 the next. Every showData and update method relies on this order.
		for (int i = 0; i < 3; i++) {
			View singleImageLayout = layoutInflater.inflate(R.layout.item_post_full_image_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) singleImageLayout.findViewById(R.id.post_full_image_view);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DLog.d("PtActivity", "image clicked.");
					
					// Taps toggle the bars: when they are visible, the keyboard is dismissed if
					// the description has focus, then the action bar, Save button and description
					// box are hidden.
					if(mPtActionBar.getVisibility() == View.VISIBLE) {
						if(mDesc.hasFocus()) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mDesc.getWindowToken(), 0);
						}
						mPtActionBar.hide();
						mSaveDesc.setVisibility(View.GONE);
						mDescBox.setVisibility(View.GONE);
					} else {
						mPtActionBar.show();
						mDescBox.setVisibility(View.VISIBLE);
					}
				}
			});
			singleImageLayout.setTag(holder);
			flipImageLayout.addView(singleImageLayout);
		}
		flipImageLayout.addListener(flipListener);
		
		tipPointView = (TipPointView) findViewById(R.id.tip_point);
		// Must run after the list is loaded, since the dot count comes from its size.
		tipPointView.setCount(galleryEntities.size(), currentIndex);
		
		// The delete icon is only shown for local images (see showData and updataIndex), and
		// deleting waits for confirmation.
		mPtActionBar.setConfirmImage(R.drawable.post_full_image_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog("确定要删除这张照片?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 deleteImage();
					}
				});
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
	
	/**
	 * Fills all three slots around currentIndex. Example: with 5 images and currentIndex 0, slot 0
	 * gets null and is made invisible, slot 1 shows image 0 and slot 2 shows image 1. The title
	 * reads image N of M, with N counted from 1.
	 */
	protected void showData() {
		if(galleryEntities.size() > 0) {
			View preView = flipImageLayout.getChildAt(0);
			showData(preView, currentIndex > 0 ? galleryEntities.get(currentIndex - 1) : null);
			
			View middleView = flipImageLayout.getChildAt(1);
			showData(middleView, (currentIndex >= 0 && currentIndex < galleryEntities.size()) ? galleryEntities.get(currentIndex) : null);

			if(currentIndex >= 0 && currentIndex < galleryEntities.size()) {
				if(galleryEntities.get(currentIndex).isLocalImage) {
					mPtActionBar.showConfirmImg();
				} else {
					mPtActionBar.hideConfirmImg();
				}
			}
			
			View sufView = flipImageLayout.getChildAt(2);
			showData(sufView, currentIndex + 1 < galleryEntities.size() ? galleryEntities.get(currentIndex + 1) : null);
		}
		
		mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
		tipPointView.setArea(currentIndex);
		
		GalleryEntity entity = galleryEntities.get(currentIndex);
		if(entity != null && entity.tag != null) {
			mDesc.setText(entity.tag.description);
		}
	}
	
	/**
	 * Null views and views without a ViewHolder tag are ignored. A null entity makes the image
	 * view INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	private void showData(View dataView, GalleryEntity galleryEntity) {
		if (dataView == null) {
			return;
		}
		Object tag = dataView.getTag();
		if (tag == null || !(tag instanceof ViewHolder)) {
			return;
		}
		ViewHolder viewHolder = (ViewHolder) tag;
		if (galleryEntity != null) {
			ImageLoadTask imageLoadTask = new ImageLoadTask();
			try {
				// Remote images take precedence: the URL is rewritten for the screen size and
				// loaded lazily, with the loading bitmap shown meanwhile and the failure bitmap on
				// error.
				if (galleryEntity.imageUrl != null) {
					imageLoadTask.imageUrl = StringUtil.getNewImageUrl(galleryEntity.imageUrl, GJApplication.getWidth(), GJApplication.getHeight());
					imageLoadTask.saveDirName = "postImage";
					imageLoadTask.requestWidth = 1000;
					imageLoadTask.requestHeight = 1000;
					
					ImageManager.getInstance().lazyLoad(imageLoadTask, viewHolder.imageView, mLoadingImage, mLoadingFailedImage);
				} else if (galleryEntity.path != null && galleryEntity.path.length() > 0) {
					try {
						imageLoadTask.setFilePath(galleryEntity.path);
						Bitmap b = ImageManager.getInstance().loadFromCacheOrFile(imageLoadTask);
						if (b != null) {
						viewHolder.imageView.setImageBitmap(b);
						}
					} catch (OutOfMemoryError e) {
						imageLoadTask.setFilePath(galleryEntity.path);
						imageLoadTask.requestWidth = GJApplication.getWidth();
						imageLoadTask.requestHeight = GJApplication.getHeight();
						Bitmap bitmap = ImageManager.getInstance().loadFromCacheOrFile(imageLoadTask);
						if (bitmap != null) {
							viewHolder.imageView.setImageBitmap(bitmap);
						}
					}
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			viewHolder.imageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageView.setVisibility(View.INVISIBLE);
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Indeterminate, cancellable progress dialog for a running delete, created when this id is
		// requested; other ids go to the base class.
		case DIALOG_UPLOADING_DATA:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("正在删除图片...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			});
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DLog.d("PtActivity","PtImageViewActivity.onCreate");
		super.onCreate(savedInstanceState);
		// When the inherited flag says the app stopped unexpectedly, all setup is skipped.
		if(mApplicationStopedUnexpectedly) {
			return;
		}
		
		mContext = getApplicationContext();
		this.layoutInflater = LayoutInflater.from(this);
		setContentView(R.layout.pt_image_view);
		
		Intent intent = getIntent();
		String imageData = intent.getStringExtra(KEY_IMAGE_DATA);
		// Without image data or a nonzero user id there is nothing to show or save against, so the
		// activity closes at once.
		if (imageData == null) {
			finish();
			return;
		}
		mUserId = intent.getIntExtra("user_id_key", 0);
		if(mUserId == 0) {
			finish();
			return;
		}
		
		// The string extra is a key handed to GJDataHelper, which returns the list itself; a null
		// result also closes the activity.
		galleryEntities = (Vector<GalleryEntity>)GJDataHelper.get(imageData, true);
		
		if (galleryEntities == null) {
			finish();
			return;
		}
		
		// The start position defaults to 0 when the extra is absent.
		currentIndex = intent.getIntExtra(KEY_IMAGE_POSITION, 0);
		employeeId = intent.getStringExtra(KEY_EMPLOYEE_ID);
		mLoadingImage = BitmapFactory.decodeResource(getResources(), R.drawable.post_image_loding);
		mLoadingFailedImage = BitmapFactory.decodeResource(getResources(), R.drawable.post_image_loading_failed);
		
		mDelete = false;
		
		// initView must come before showData, because showData fills the slots that initView
		// inflates.
		initView();
		showData();
	}
	
	private boolean mDelete = false;
	private int mUserId = 0;

	private boolean isFirstEnter = true;
	/**
	 * Removes the current image on the server by its tag id. Only after a successful reply, and
	 * only if the activity is not finishing, is it removed locally on the UI thread.
	 */
	protected void deleteImage() {
		PtServiceClient.getInstance().removeImage(this, mUserId, galleryEntities.get(currentIndex).tag.id, new PtDataListener() {
			@Override
			public void onDataArrived(Object result) {
				boolean isOk = PtUtil.isOK(PtImageViewActivity.this, result);
				if (isOk && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toast("图片已经删除");
							removeCurrentItem();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Set when a delete triggers a flip, so the next onMove only clears it instead of running its
	 * usual branch.
	 */
	private boolean isDeleteEnter = false;
	public void removeCurrentItem() {
		// Marks the result so the caller learns a delete happened, even if the index check below
		// returns early.
		mDelete = true;
		int oldCurrentIndex = currentIndex;
		int count = galleryEntities.size();
		if(count > 1) {
            if (oldCurrentIndex < 0 || oldCurrentIndex >= count) {
                return;
            }
            mIsDeleteImage = true;
            GalleryEntity entity = galleryEntities.remove(oldCurrentIndex);
            // Only entities with no imageUrl and a non-null uri are recorded.
            if (entity.imageUrl == null) {
                if (entity.uri != null) {
                    // 本地图片
                    mLocalImagesDeleted.add(entity.uri);
                }
            }
            isDeleteEnter = true;
            // The last image was removed, so currentIndex is left past the new end: [A,B,C] at 2
            // becomes [A,B] still at 2. If snapToPrev ends in onFlipCompleted(-1), updataIndex
            // steps the index back to 1 (B) and redraws both neighbours.
            if(oldCurrentIndex == count - 1) {
            	// 如果是最后一张，则移动到上一张
            	if(currentIndex == 0) {
            		mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
            	}
            	flipImageLayout.snapToPrev();
            } else {
            	// A middle image was removed: [A,B,C,D] at 1 loses B, giving [A,C,D]. currentIndex
            	// drops to 0, and the forward flip's updataIndex(true) brings it back to 1, which
            	// now shows C.
            	if(currentIndex > 0) {
            		currentIndex--;
					flipImageLayout.snapToNext();
            	} else {
            		mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
            		updateCurImage();
            		updateSuffixImage(galleryEntities.size());
            		// The description box follows the image now showing, as in updataIndex.
            		GalleryEntity current = galleryEntities.get(currentIndex);
            		if(current.tag != null) {
            			mDesc.setText(current.tag.description);
            		}
            	}
            }
            // The dot count shrinks with the list, while currentIndex may still change when the
            // flip completes.
            tipPointView.setCount(galleryEntities.size(), currentIndex);
		} else if(count == 1){
			galleryEntities.clear();
			setUpResult();
		}
	}
	
	/**
	 * Returns RESULT_OK with KEY_DELETED telling whether any image was removed, then closes the
	 * activity.
	 */
	private void setUpResult() {
		Intent intent = new Intent();
		intent.putExtra(KEY_DELETED, mDelete);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private IFlipListener flipListener = new IFlipListener() {
		
		@Override
		public void onDown() {
		}

		@Override
		public void onFlipStarted() {
		}

		// Called during a drag, and returning false blocks the flip. The first drag also shows the
		// bars. Example: with 3 images at index 2, vector 1 returns false and vector -1 returns
		// true.
		@Override
		public boolean onMove(int vector) {
			if(isFirstEnter) {
				mPtActionBar.show();
				mDescBox.setVisibility(View.VISIBLE);
				isFirstEnter = false;
			} else {
				if(isDeleteEnter) {
					isDeleteEnter = false;
				} else {
					mDesc.hasFocus();
				}
			}
			if(galleryEntities == null || galleryEntities.isEmpty()) {
            	return false;
            }
			// -1: 向前翻页, 1: 向后翻页
			if((vector == -1
					&& currentIndex == 0)
					|| (vector == 1
					&& currentIndex == galleryEntities.size() - 1)) {
				return false;
			}
			return true;
		}

		// Any vector other than -1 or 1 leaves the index unchanged.
		@Override
		public void onFlipCompleted(int vector) {
            switch (vector) {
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
	 * Moves currentIndex one step, clamped to the list, then refreshes what depends on it.
	 * Normally only the slot on the side moved toward is redrawn; after a delete both neighbour
	 * slots are redrawn, because the list shifted under them. The description text and the delete
	 * icon then follow the new current entity.
	 */
	protected void updataIndex(boolean isForward) {
		int count = galleryEntities.size();
		if(mIsDeleteImage) {
			mIsDeleteImage = false;
			if(isForward) {
				if(currentIndex < count - 1) {
					currentIndex++;
				}
			} else {
				if(currentIndex > 0) {
            		currentIndex--;
				}
			}
			updateSuffixImage(count);
			updatePreImage();
		} else {
			if(isForward) {
				if(currentIndex < count - 1) {
					currentIndex++;
				}
				updateSuffixImage(count);
			} else {
				if(currentIndex > 0) {
            		currentIndex--;
				}
				updatePreImage();
			}
		}
		mPtActionBar.setTitle("第" + (currentIndex + 1) + "张  (共" + galleryEntities.size() + "张)");
		tipPointView.setArea(currentIndex);
		if(currentIndex >= 0 && currentIndex < galleryEntities.size()) {
			GalleryEntity entity = galleryEntities.get(currentIndex);
			if(entity.tag != null) {
				DLog.d("PtActivity", "image desc: " + entity.tag.description);
				mDesc.setText(entity.tag.description);
			}
			if(entity.isLocalImage) {
				mPtActionBar.showConfirmImg();
			} else {
				mPtActionBar.hideConfirmImg();
			}
		}
	}
	
	//更新当前图片
	private void updateCurImage() {
		View middleView = flipImageLayout.getChildAt(1);
		showData(middleView, (currentIndex >= 0 && currentIndex < galleryEntities.size()) ? galleryEntities.get(currentIndex) : null);
	}
	
	//更新前一张图片
	private void updatePreImage() {
		View middleView = flipImageLayout.getChildAt(0);
		showData(middleView, currentIndex > 0 ? galleryEntities.get(currentIndex - 1) : null);
	}
	
	//更新后一张图片
	private void updateSuffixImage(int count) {
		View middleView = flipImageLayout.getChildAt(2);
		showData(middleView, currentIndex + 1 < count ? galleryEntities.get(currentIndex + 1) : null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through setUpResult so the caller still receives the delete flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setUpResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isDestroy = false;

	@Override
	public void onDestroy() {
		isDestroy = true;
		super.onDestroy();
	}
	
	/**
	 * Stored as each slot's view tag and read back in showData to reach its image view.
	 */
	class ViewHolder {
		ImageView imageView;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// This only requests a collection; the runtime decides whether and when one runs.
		System.gc();
	}
	
}
