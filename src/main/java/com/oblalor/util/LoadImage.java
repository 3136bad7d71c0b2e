/*
 * Resolves image paths to full URLs and hands them to ImageManager.lazyLoad together with a
 * loading bitmap and a fallback bitmap. Paths without an http or https scheme get the test or
 * production static-image prefix, depending on IS_TEST. Positive width and height are applied
 * through StringUtil.getNewImageUrl. The placeholder bitmaps are decoded once, when the class
 * initializes, from the GJApplication context, so that context must exist before the class is
 * first used; every call shares them.
 */
package com.oblalor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.ImageLoadTask;
import com.oblalor.android.data.ImageManager;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.StringUtil;

public class LoadImage {

	// 原图和头像的默认图
	public static Bitmap oriDefaultBitmap = BitmapFactory
			.decodeResource(GJApplication.getContext().getResources(),
					R.drawable.icon_thumb_loading);

	// 原图的加载失败的图片
	public static Bitmap oriFailedBitmap = BitmapFactory
			.decodeResource(GJApplication.getContext().getResources(),
					R.drawable.icon_thumb_failed);

	// 原图的暂无图片
	public static Bitmap oriZanWeiBitmap = BitmapFactory
			.decodeResource(GJApplication.getContext().getResources(),
					R.drawable.icon_thumb_noing);
	
	// 横条图的默认图
	public static Bitmap horDefaultBitmap = BitmapFactory
			.decodeResource(GJApplication.getContext().getResources(),
					R.drawable.post_list_thumb_loading);

	// 横条图的加载失败图
	public static Bitmap horFailedBitmap = BitmapFactory
			.decodeResource(GJApplication.getContext().getResources(),
					R.drawable.post_list_failed);

	// 横条图的暂无图片
	public static Bitmap horZanWeiBitmap = BitmapFactory
			.decodeResource(GJApplication.getContext().getResources(),
					R.drawable.post_list_noimg);
	//头像
	public static Bitmap headDefaultBitmap = BitmapFactory.decodeResource(GJApplication.getContext().getResources(),
	                R.drawable.ic_default_headphoto);// 头像

	// 图片分两类，一类是原图，另一类是横条图。
	public static final int ORIENT_PIC = 1;
	/**
	 * Any type other than ORIENT_PIC takes the horizontal bitmap set in loadImage.
	 */
	public static final int HOR_PIC = 2;
	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
	 */
	private static LoadImage instance = new LoadImage();

	private LoadImage() {

	}

	public static LoadImage getInstance() {
		return instance;
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片的地址
	 * @param imageView
	 *            图片控件
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param type
	 *            图片类型，ORIENT_PIC 或 HOR_PIC
	 * @param showZanWei
	 *            是否显示暂无图
	 * @param saveDirName
	 *            保存数据的文件夹名
	 */
	public void loadImage(String url, ImageView imageView, int width,
			int height, int type, boolean showZanWei, String saveDirName) {
		ImageLoadTask imgTask = new ImageLoadTask();
		// 图片的真实地址
		String imageUrl;
		// url must be non-null. A relative "a/b.jpg" becomes the environment's prefix followed by
		// "a/b.jpg", while full URLs pass through unchanged.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			if (GJApplication.IS_TEST) { /*测试端的静态图片域名*/
				imageUrl = "http://image.static-test.example/" + url; // 没有http的图片都是这个前缀。这里的可能需要处理没有域名的情况
			} else {
				imageUrl = "http://image.static.example/" + url; // 没有http的图片都是这个前缀。这里的可能需要处理没有域名的情况
			}
		} else {
			imageUrl = url;
		}
		// Sizing applies only when both dimensions are positive; zero or negative in either keeps
		// the plain URL.
		if (width > 0 && height > 0) {
			imgTask.imageUrl = StringUtil.getNewImageUrl(imageUrl, width,
					height);
		} else {
			imgTask.imageUrl = imageUrl;
		}
		imgTask.saveDirName = saveDirName;
		// The loading bitmap depends only on type, while showZanWei picks the no-image bitmap over
		// the failed bitmap as the second one.
		if (type == ORIENT_PIC) {
			if (showZanWei) {
				ImageManager.getInstance().lazyLoad(imgTask, imageView,
						oriDefaultBitmap, oriZanWeiBitmap);
			} else {
				ImageManager.getInstance().lazyLoad(imgTask, imageView,
						oriDefaultBitmap, oriFailedBitmap);
			}
		} else {
			if (showZanWei) {
				ImageManager.getInstance().lazyLoad(imgTask, imageView,
						horDefaultBitmap, horZanWeiBitmap);
			} else {
				ImageManager.getInstance().lazyLoad(imgTask, imageView,
						horDefaultBitmap, horFailedBitmap);
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param url
	 *            图片的地址
	 * @param imageView
	 *            图片控件
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @param type
	 *            图片类型，ORIENT_PIC 或 HOR_PIC
	 * @param saveDirName
	 *            保存数据的文件夹名
	 */
	public void loadImage(String url, ImageView imageView, int width,
			int height, int type, String saveDirName) {
		// Defaults showZanWei to false, so the failed bitmaps are used.
		loadImage(url, imageView, width, height, type, false, saveDirName);
	}
	
	/**
	 * Same URL resolution and sizing as loadImage, but it always passes the original loading
	 * bitmap and the default head photo.
	 */
	public void loadHeadImage(String url, ImageView imageView, int width,
			int height, String saveDirName){
		ImageLoadTask imgTask = new ImageLoadTask();
		// 图片的真实地址
		String imageUrl;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			if (GJApplication.IS_TEST) { /*测试端的静态图片域名*/
				imageUrl = "http://image.static-test.example/" + url; // 没有http的图片都是这个前缀。这里的可能需要处理没有域名的情况
			} else {
				imageUrl = "http://image.static.example/" + url; // 没有http的图片都是这个前缀。这里的可能需要处理没有域名的情况
			}
		} else {
			imageUrl = url;
		}
		if (width > 0 && height > 0) {
			imgTask.imageUrl = StringUtil.getNewImageUrl(imageUrl, width,
					height);
		} else {
			imgTask.imageUrl = imageUrl;
		}
		imgTask.saveDirName = saveDirName;
		ImageManager.getInstance().lazyLoad(imgTask, imageView,
				oriDefaultBitmap, headDefaultBitmap);
	}
}
