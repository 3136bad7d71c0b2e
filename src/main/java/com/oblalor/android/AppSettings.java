/*
 * Holds app-wide string settings: the package name, a broadcast action derived from it, and a map
 * service key.
 */
package com.oblalor.android;

public class AppSettings {
	public static String PACKAGE_NAME = "com.oblalor.android";
	
	public static String ACTION_FRIEND_PRIVATE_MSG_INCOMING_FROM_WEB_IM = PACKAGE_NAME + ".webim.action.ACTION_FRIEND_PRIVATE_MSG_INCOMING_FROM_WEB_IM";
	
	// 百度地图appkey
	public static String BAIDU_MAP_APPKEY = "YOUR_BAIDU_MAP_APPKEY";
	
}
