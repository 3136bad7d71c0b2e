/*
 * Request codes 1 to 13, each distinct, so a handler that receives a result can tell which request
 * started it by comparing the returned code with these.
 */
package com.oblalor.android.data.constant;

/**
 * The fields are implicitly public static final; a new code must avoid 1 to 13, or two requests
 * become impossible to tell apart.
 */
public interface RequestCodeKey {
	
	/**摄像机的requestCode*/
	int REQUEST_CODE_CAMERA = 1;

	/**SD的requestCode*/
	int REQUEST_CODE_SDCARD = 2;

	/**
	 * 登陆返回的REQUESTCODE.通常为普通
	 */
	int REQUEST_CODE_LOGIN_NORMAL = 3;

	/**
	 * 登陆返回的REQUESTCODE.通常为收藏
	 */
	int REQUEST_CODE_LOGIN_COLLECT = 4;
	
	/**
	 * 登陆返回的REQUESTCODE.通常发布
	 */
	int REQUEST_CODE_LOGIN_PUBLISH = 5;
	
	/**
	 * 登陆返回的REQUESTCODE.通常打招呼
	 */
	int REQUEST_CODE_LOGIN_GREET = 6;
	
	/**
	 * 登陆返回的REQUESTCODE.通常为留言，我要安全通知
	 */
	int REQUEST_CODE_LOGIN_PRIVATE_MSG = 7;
	
	/**
	 * 照片裁剪
	 */
	int REQUEST_CODE_PIC_SCALE = 8;
	
	/**
	 * 照片上传的requestCode
	 */
	int REQUEST_CODE_CAMERA_ADDPHOTOS = 9;
	
	/**
	 * SD卡选择requestCode
	 */
	int REQUEST_CODE_SDCARD_ADDPHOTOS = 10;
	
	/**
	 * 首页UserCenter Photos
	 */
	int REQUEST_CODE_PHOTOS_DISPLAYPHOTOS = 11;
	
	/**
	 * 登陆返回的REQUESTCODE.通常为未激活用户发布
	 */
	int REQUEST_CODE_USER_NOACTIVATION = 12;
	
	/**
	 * 首页点击"找工作"
	 */
	int REQUEST_CODE_LOGIN_PUBLISH_FINDJOB = 13;
}
