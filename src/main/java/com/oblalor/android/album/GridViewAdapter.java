/*
 * Shows picked photos as rounded square grid cells, with an "add photo" cell in the last slot
 * while fewer than mRemainCount photos are held. Upload state is kept per position in two maps:
 * maps chooses between the progress view (true) and the failed view (false), and progressMaps
 * holds progress from 0 to 100. The constructor and setContents seed both maps, and updateProgress
 * and setShowBar change them and redraw. To bind a photo cell, getView resolves the content URI to
 * a file path through MediaStore, loads a bitmap sized to the cell through ImageManager, and
 * rounds its corners with toRoundCorner.
 */
package com.oblalor.android.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.ui.AbsAdapter;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.ThumbnailUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class GridViewAdapter extends AbsAdapter {

    /**
     * Side length in pixels of every square cell, set once in the constructor from the screen
     * width.
     */
    private int itemWidth = 0;// 压缩大小	

    /**
     * Upper bound on the cells getCount reports, and the photo count at which the add cell
     * disappears.
     */
    private int mRemainCount = 8;
    private Handler myHandler;
	/**
	 * progressbar 状态管理器
	 */
	public HashMap<Integer ,Boolean> maps;
	/**
	 * Upload progress per position; getView shows the success icon only when the value is exactly
	 * 100.
	 */
	public HashMap<Integer,Integer> progressMaps;

    public GridViewAdapter(Context contxet, Vector<?> contents) {
        super(contxet, contents);
        int displayWidth = GJApplication.getWidth();
        DisplayMetrics dm = contxet.getResources()
                .getDisplayMetrics();

        float parentPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 8 , dm);
        float photoPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 5 , dm);
        // Four columns sharing the width that is left after 8dp of outer padding on each side and
        // three 5dp gaps. For example, a 1080px width at density 3 gives (1080 - 48 - 45) / 4 =
        // 246.75, which is truncated to 246.
        itemWidth = (int) ((displayWidth - 2 * parentPadding - 3 * photoPadding) / 4);
		// With null contents the maps stay null until setContents gets a non-null vector, and
		// getView tests for that before reading them.
		if (contents!=null){
			maps = new HashMap<Integer, Boolean>();
			progressMaps = new HashMap<Integer,Integer>();
			for (int i = 0; i <contents.size(); i++) {
				maps.put(i,true);
				GalleryEntity photo = (GalleryEntity) contents.get(i);
				// An entity that already has a url counts as fully uploaded; any other entity
				// starts at 0.
				int progress = photo.url == null ? 0 : 100;
				progressMaps.put(i,progress);
			}
		}

    }

    public void setRemainCount(int remainCount) {
        this.mRemainCount = remainCount;
    }

    public void setHandler(Handler handler) {
        myHandler = handler;
    }

    @Override
    public View getView(final int position , View convertView , ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_gridview_photo , parent , false);
            holder = new ViewHolder();
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.page_gridview_photo);
            holder.photo_layout = (RelativeLayout) convertView.findViewById(R.id.photo_layout);
            // Forces the reused cell layout to an itemWidth square, so each cell keeps the size
            // computed above.
            holder.photo_layout.getLayoutParams().width = itemWidth;
            holder.photo_layout.getLayoutParams().height = itemWidth;
            holder.statusImageView = (ImageView) convertView.findViewById(R.id.status);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.reuploadButton = (Button) convertView.findViewById(R.id.reupload_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The add cell is the extra slot getCount appends while the photo count is below
        // mRemainCount; for example, 3 photos with a limit of 8 give 4 cells, and position 3
        // becomes the add cell.
        if (position == getCount() - 1 && (mContent == null || mContent.size() < mRemainCount)) {
            try {
                System.gc();
                InputStream is = mContext.getResources()
                        .openRawResource(R.drawable.add_photo);
                Bitmap tempBitmap = BitmapFactory.decodeStream(is);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DLog.d("ganji" , e.getMessage());
                    }
                }
                // Only an image narrower than the cell is passed through ThumbnailUtil with
                // itemWidth on both sides; a wider one is used as decoded.
                if (tempBitmap.getWidth() < itemWidth) {
                    tempBitmap = ThumbnailUtil.extractThumbnail(tempBitmap , itemWidth ,
                            itemWidth ,
                            0);
                }

                // toRoundCorner recycles tempBitmap, so only the rounded copy may be used after
                // this call.
                Bitmap circleBitmap = toRoundCorner(tempBitmap , 5);
                holder.photoImageView.setImageBitmap(circleBitmap);
            } catch (OutOfMemoryError e) {
                DLog.d("ganji" , e.getMessage());
                System.gc();
            }
            // A reused cell may have shown upload state before, so every overlay is hidden for the
            // add cell.
            holder.progressBar.setVisibility(View.INVISIBLE);
			holder.reuploadButton.setVisibility(View.GONE);
            holder.statusImageView.setVisibility(View.GONE);
        } else {
            GalleryEntity photo = (GalleryEntity) mContent.get(position);
            holder.statusImageView.setVisibility(View.GONE);
						// True means the upload is running or finished: the bar shows the stored
						// progress, and at 100 the success icon is added on top.
						if (maps != null && maps.get(position)) {
							holder.progressBar.setVisibility(View.VISIBLE);
							holder.reuploadButton.setVisibility(View.GONE);
							holder.progressBar.setProgress(progressMaps.get(position));
							if (progressMaps.get(position) == 100){	  
								holder.statusImageView.setVisibility(View.VISIBLE);				 				
								holder.statusImageView.setImageResource(R.drawable.ic_status_success);
							}
						} else if(maps != null && !maps.get(position)) {
							holder.statusImageView.setVisibility(View.VISIBLE);			
							holder.statusImageView.setImageResource(R.drawable.ic_status_fail);
							holder.progressBar.setVisibility(View.GONE);
							holder.progressBar.setProgress(  0);
							if (progressMaps != null) {
								progressMaps.put(position,0);
							}
							holder.reuploadButton.setVisibility(View.VISIBLE);

									holder.reuploadButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
										}

									});



						}
            try {
                // The path is recomputed from the uri on every bind and written back into the
                // entity.
                photo.path = uriToFilePath(photo.uri);
                ImageLoadTask task = new ImageLoadTask();
                task.setFilePath(photo.path);
                System.gc();
                task.requestWidth = itemWidth;
                task.requestHeight = itemWidth;
                Bitmap bitmap = ImageManager.getInstance().loadFromCacheOrFile(task);
                // toRoundCorner recycles the bitmap it is given, so a bitmap returned from the
                // cache may already be recycled; in that case it is decoded again from the file.
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = ImageManager.getInstance().loadFromFile(task);
                }
                if (bitmap != null) {
                    Bitmap circleBitmap = toRoundCorner(bitmap , 5);
                    holder.photoImageView.setImageBitmap(circleBitmap);
                } else {
                    // When no bitmap can be loaded, the failure placeholder is shown without
                    // rounding.
                    try {
                        InputStream is = mContext.getResources()
                                .openRawResource(R.drawable.post_image_loading_failed);
                        Bitmap pic = BitmapFactory.decodeStream(is);
                        holder.photoImageView.setImageBitmap(pic);
                    } catch (OutOfMemoryError e) {
                        DLog.d("ganji" , e.getMessage());
                        System.gc();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    InputStream is = mContext.getResources().openRawResource(R.drawable.post_image_loading_failed);
                    Bitmap pic = BitmapFactory.decodeStream(is);
                    holder.photoImageView.setImageBitmap(pic);

                } catch (OutOfMemoryError er) {
                    DLog.d("ganji" , er.getMessage());
                    System.gc();
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated cell, so findViewById runs only when a cell is first
     * inflated.
     */
    class ViewHolder {
        ImageView photoImageView;
        ImageView statusImageView;
        ProgressBar progressBar;
		Button reuploadButton;
        RelativeLayout photo_layout;
    }

    /**
     * <p>
     * 文件uri转换到文件路径
     * </p>
     */

    private String uriToFilePath(Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Asks MediaStore for the DATA column of the uri; when the resolver returns no cursor,
            // the uri's own path is used instead.
            cursor = mContext.getContentResolver().query(uri , projection , null , null , null);

            if (cursor != null) {
                // The result of moveToFirst is not checked: on an empty cursor getString throws,
                // and the catch below falls back to uri.getPath().
                cursor.moveToFirst();
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            } else {
                path = uri.getPath();
            }
        } catch (Exception e) {
            // A null uri yields a null path, and any other failure yields the uri's path.
            path = uri == null ? null : uri.getPath();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return path;
    }
	/**
	 * Stores progress for one position and redraws every visible cell; a value of exactly 100
	 * makes getView add the success icon.
	 */
	public void updateProgress(Integer index,int value){
		progressMaps.put(index,value);
		notifyDataSetChanged();
		Iterator iter = progressMaps.values().iterator();
        while (iter.hasNext()) {
            int data = (Integer)iter.next();
            if(data < 100 ){
				break;
			}
        }
	}

	/**
	 * Switches a position between the progress view (true) and the failed view (false). With
	 * isRefresh false, the change shows only at the next redraw.
	 */
	public void setShowBar(Integer index,Boolean isShow,Boolean isRefresh){
		maps.put(index, isShow);
		if (isRefresh) {
			notifyDataSetChanged();
		}
	}
	
    @Override
    public void setContents(Vector<?> contents) {
		if (contents != null) {
			if (maps == null) {
				maps = new HashMap<Integer, Boolean>();
				progressMaps = new HashMap<Integer,Integer>();
			}else{
				maps.clear();
				progressMaps.clear();
			}
			for (int i = 0; i < contents.size(); i++) {
				GalleryEntity photo =	(GalleryEntity) contents.get(i);
				maps.put(i,true);
				int progress = photo.url == null ? 0 : 100;
					progressMaps.put(i,progress);
			}
		}
		super.setContents(contents);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (count < mRemainCount) {
            count++;
        } else {
            count = mRemainCount;
        }
        return count;
    }
    /**
     * Returns a copy of the bitmap with corners of the given pixel radius. The input is recycled
     * on success, and a null input or an out-of-memory error from createBitmap returns null.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
    	Bitmap bitmaproud = null;
    	if (null != bitmap) {
    		try {
    			bitmaproud = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        		Canvas canvas = new Canvas(bitmaproud);
        		 
        		Paint paint = new Paint();
        		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        		RectF rectF = new RectF(rect);
        		float roundPx = pixels;
        		paint.setAntiAlias(true);
        		// Clears the new canvas to fully transparent, so pixels outside the rounded
        		// rectangle stay clear.
        		canvas.drawARGB(0, 0, 0, 0);
        		paint.setColor(0xffffffff);
        		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        		// SRC_IN keeps source pixels only where the white rounded rectangle was drawn,
        		// which cuts the corners away.
        		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            	
            	//去掉原图
        		canvas.drawBitmap(bitmap, rect, rect, paint);
            	bitmap.recycle();
    		} catch(OutOfMemoryError e) {
    			e.printStackTrace();
    		}
    	}
    	return bitmaproud;
    }
}
