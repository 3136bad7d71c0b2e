/*
 * Binds image paths to square grid cells sized to a quarter of the screen width minus margins, and
 * forwards checkbox and image taps to listeners. The lists are the caller's own objects, so the
 * owner's mutations show up after notifyDataSetChanged. Paths starting with "http:" load through
 * ImageManager's lazy loader; others load through GJImageManager. The two-list constructor shows
 * checkboxes whose state is recomputed from selectedDataList on each bind, while the one-list
 * constructor hides them and uses its own empty selection.
 */
package com.oblalor.android.album;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StringUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.util.LoadImage;

import java.util.ArrayList;

public class GJAlbumAdapter extends BaseAdapter {
	public static final String TAG = "GJAlbumAdapter";
	private ArrayList<String> dataList;
	private ArrayList<String> selectedDataList;
	private Context mContext;
	private OnItemClickListener mOnItemClickListener;
	private boolean hideCheck = false;
	private final int ITEM_WIDTH;
	public GJAlbumAdapter(Context context, ArrayList<String> dataList,
							ArrayList<String> selectedDataList) {
		mContext = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		// If dipToPixel(28) yields 84 px on a 1080-px-wide screen, each cell is (1080 - 84) / 4 =
		// 249 px.
		ITEM_WIDTH = (GJApplication.getWidth() - Utils.dipToPixel(28.0F)) / 4;
	}

	public GJAlbumAdapter(Context context, ArrayList<String> dataList) {
		hideCheck = true;
		mContext = context;
		this.dataList = dataList;
		selectedDataList = new ArrayList<String>();
		ITEM_WIDTH = (GJApplication.getWidth() - Utils.dipToPixel(28.0F)) / 4;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.item_album_select_img, parent, false);
			// The height is set once at inflation; recycled views keep it.
			rowView.findViewById(R.id.image_layout).getLayoutParams().height = ITEM_WIDTH;
			holder.imageView = (ImageView) rowView
					.findViewById(R.id.image_view);
			holder.checkbox = (ImageView) rowView.findViewById(R.id.checkbox);
			rowView.setTag(holder);
		}

		// Listeners are set again on every bind because they capture this call's position, and the
		// size check covers a list that shrank later.
		final ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		if (hideCheck) {
			viewHolder.checkbox.setVisibility(View.GONE);
		} else {
			viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != dataList && null != mOnItemClickListener
							&& position < dataList.size()) {
						mOnItemClickListener.onItemClick(viewHolder.checkbox,
								position, dataList.get(position));
					}
				}
			});
		}
		
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Image taps do nothing unless setOnImageClickListener was called.
				if (null != dataList && null != mImageClickLister
						&& position < dataList.size()) {
					mImageClickLister.onItemClick(viewHolder.imageView,
							position, dataList.get(position));
				}
			}
		});
		
		String curData = dataList.get(position);
		if (!TextUtils.isEmpty(curData)) {
			if (curData.startsWith("http:")) {
				ImageLoadTask imageLoadTask = new ImageLoadTask();
				// The remote URL is rewritten using the screen width and height before loading.
				imageLoadTask.imageUrl = StringUtil.getNewImageUrl(curData,GJApplication.getWidth(),GJApplication.getHeight());
				DLog.d(TAG, curData + "->" + imageLoadTask.imageUrl);
				imageLoadTask.saveDirName = "postImage";
				ImageManager.getInstance().lazyLoad(imageLoadTask, viewHolder.imageView, LoadImage.oriDefaultBitmap, LoadImage.oriFailedBitmap);
			} else {
				GJImageManager.instance().displayImage(viewHolder.imageView, curData, R.drawable.image_frame, 200, 0);
			}
		}

		// Recycled views keep their previous tag and icon, so the state is always set explicitly
		// here.
		if (!hideCheck) {
			if (isInSelectedDataList(curData)) {
				GJAlbumUtils.setChecked(viewHolder.checkbox, "true");
			} else {
				GJAlbumUtils.setChecked(viewHolder.checkbox, "false");
			}
		}

		return rowView;
	}

	private class ViewHolder {
		public ImageView imageView;
		public ImageView checkbox;
	}
	
	private boolean isInSelectedDataList(String path) {
		boolean isContained = false;
		for (int i = 0; i < selectedDataList.size(); i++) {
			if (selectedDataList.get(i).equals(path)) {
				isContained = true;
				break;
			}
		}
		return isContained;
	}
	
	private OnItemClickListener mImageClickLister;
	public void setOnImageClickListener(OnItemClickListener listener) {
		mImageClickLister = listener;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	public interface OnItemClickListener {
		public void onItemClick(ImageView view, int position, String path);
	}
}
