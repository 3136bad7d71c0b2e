/*
 * Contract CameraPreviewer relies on: the picker supplies the save path, photo limits and screen
 * size, receives saved photo Uris, and is told of capture, preview, focus and error events.
 */
package com.oblalor.android.lib.camera;

import android.net.Uri;

/**
 *图片提供接口
 * 
 */
public interface IPhotoPicker {
	
	/**
	 * 
	 * 获取默认存放路径的
	 */
	public String getDefaultSavePath();
	
	/**
	 * 
	 * 拍照结束时调用
	 */
	void onTakePictureOver(boolean takeScritScreen);
	
	/**
	 * 开始拍照
	 */
	void onStartTakePhoto();
	
	/**
	 * 重新开始预览
	 */
	void onStartPreview();
	
	void onAutoFocusFailed(final Exception e);
	
	void onTakePictureError(String event_name,Exception e);
	
	void addPhoto(Uri uri);
	
	void removePhoto(Uri uri);
	
	void removeAllPhoto();
	
	void setSavePath(String new_path);
	
	void pickPhotos();
	
	int getPhotoCount();
	
	int getRemainCount();
	
	int getScreenHeight();
	
	int getScreenWidth();
	
}
