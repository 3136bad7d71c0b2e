/*
 * Shared app settings kept as static fields: the final ones are fixed names and numbers, while the
 * non-final ones can be reassigned at runtime, and every reader in the process then sees the new
 * value.
 */
package com.oblalor.android.data.constant;

/**
 * 存放有关程序重要的配置信息
 */
public class DevConfigLib {

	/**
	 * 程序数据所在的文件夹名称
	 */
	public static String DIR_GANJI = "ganji";
	public static final String DIR_ACTION_IMAGE = "actionImage";
	/**
	 * json缓存数据名称
	 */
	public static final String FILE_CITY_INFOR = "cityInfor_data";
	/**
	 * json缓存数据名称
	 */
	public static final String DIR_CITY_INFOR = "cityInfor";
	
	public static final String DIR_FIRENDS_PHOTO_IMAGE = "firends_photo_image";

	/**
	 * 缓存时，增加这项为了删除用
	 */
	public static boolean isAddFirstItem = true;

	/**
	 * 是否是要删除简历表的数据
	 */
	public static boolean isJianli = false;

	public static final String AGENCY_NAME = "agency.txt";
	
	public static final String PREF_NAME_GENERAL = "general";
	public static final String PREF_GENERAL_ATTR_SHOW_MARKET = "isShowMarket";
	public static final String PREF_GENERAL_ATTR_ACTION_TIMES = "actionTims";

	/**
	 * A static final int literal is copied into each class that reads it, so changing this value
	 * means recompiling those classes.
	 */
	public static final int NEAR_DISTANCE = 3000;
	
	// 设置图片转45度
	public static boolean KEY_REVERSE_IMAGE = false;
	// 是否开启前置摄像闪光灯
	public static boolean KEY_FRONT_LIGHT = false;
	// 是否开启震动
	public static boolean KEY_VIBRATE = true;
	
	/**
	 * 这个UUID会插入到各种请求的时候
	 */
	public static String DEFAULT_UUID = "EE062C6D19484800111FE238F088D794";
}
