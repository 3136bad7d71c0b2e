/*
 * Holds one image request: source URL, target view, dedup tag, requested size, local file path and
 * submission time. ImageManager reads these fields to key its memory cache, choose where the
 * download is saved, order its network queue and drop requests whose view has been rebound.
 * Equality uses only imageUrl and tag, and isValid compares the task with the tag ImageManager
 * stores on the view.
 */
package com.oblalor.android.data;

import android.text.TextUtils;
import android.widget.ImageView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.StringUtil;

import java.io.File;

public class ImageLoadTask implements Comparable<ImageLoadTask> {
	/** 作为缓存key */
	public String imageUrl;

	/** 加载的图片要显示到的ImageView */
	protected ImageView imageView;

	/** 同一个目标ImageView重复加载的去重关键码 */
	public Object tag;

	/** 渐近式加载监听器 */
	public ImageManager.ImageLoadListener listener;

	/** 需要的图片的宽度 */
	public int requestWidth = GJApplication.getWidth();
	/** 需要的图片的高度 */
	public int requestHeight = GJApplication.getHeight();

	/** 是否允许缓存到内存 */
	public boolean memoryCacheable = true;

	/** 本地文件路径 */
	private String mFilePath;
	
	/** 保存目录名 */
	public String saveDirName = "postImage";
	
	/** 添加请求时间 */
	public long addTime = System.currentTimeMillis();
	
	/** 是否需要有动画出现 */
	public boolean playAnimation = false;
	
	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	/**
	 * 如果没有filePath，自动生成一个filePath，格式为：saveDirName/md5(url)
	 * @return
	 */
	public String getFilePath() {
		if (mFilePath == null) {
			String fileName = null;
			if(TextUtils.isEmpty(imageUrl)){
				// With no URL the name falls back to tag.toString(), or to the current
				// milliseconds when tag is null as well.
				fileName = tag == null ? String.valueOf(System.currentTimeMillis()) : tag.toString();
			}else{
				fileName = StringUtil.MD5(imageUrl);
			}
			
			mFilePath = FileUtil.getPathSDCardFirst(GJApplication.getContext(),
					saveDirName);
			// The directory is created before the file name is appended, and the result is kept in
			// mFilePath, so later calls reuse the same path.
			FileUtil.createDir(mFilePath);
			mFilePath = mFilePath + File.separator + fileName;
		}

		return mFilePath;
	}

	/**
	 * 检查是否现在还期望加载这张图片
	 * <p/>
	 * 如果在提交任务后，给目录标签赋了别的内容，则这个判断就返回false！
	 */
	public boolean isValid() {
		// lazyLoad stores the task as the view's tag; a later lazyLoad on the same view replaces
		// it, so this returns false unless the new task has the same URL and tag. A task with no
		// view always counts as valid.
		return imageView == null ? true : this.equals(imageView
				.getTag(R.id.tag_id_image_lazyload));
	}

	/**
	 * 返回该任务的缓存key
	 * @return
	 */
	public String getCacheKey() {
		// Size is part of the key, so one URL at two sizes caches separately; for example, "a.jpg"
		// at 480 by 800 gives "a.jpg|480|800".
		return (imageUrl == null ? getFilePath() : imageUrl) + "|"
				+ requestWidth + "|" + requestHeight;
	}

	/**
	 * 按添加的先后顺序
	 */
	@Override
	public int compareTo(ImageLoadTask another) {
		// Smaller addTime sorts first; the millisecond difference is narrowed to int.
		return (int)(this.addTime - another.addTime);
	}

	/**
	 * 使用imageUrl或者tag去重
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageLoadTask) {
			ImageLoadTask target = (ImageLoadTask) o;

			// Each of imageUrl and tag must be equal, or null on both sides.
			if ((this.imageUrl != null && this.imageUrl.equals(target.imageUrl) || this.imageUrl == target.imageUrl)
					&& (this.tag != null && this.tag.equals(target.tag) || this.tag == target.tag)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		// getFilePath here may create the directory and fix the path as a side effect.
		return "requestWidth: " + requestWidth + ", requestHeight: "
		+ requestHeight + ", tag: " + tag + ", imageUrl: " + imageUrl
		+ ", localPath: " + getFilePath();
	}
}
