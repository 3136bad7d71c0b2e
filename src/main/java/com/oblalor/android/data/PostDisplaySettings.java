/*
 * Stores the user's image display mode as an int in a private preferences file, and combines it
 * with connection speed to decide whether images show and which list style is used.
 * canDisplayImage and getDefaultDisplayStyle read the preference on every call, so a
 * saveDisplayMode takes effect on the next call.
 */
package com.oblalor.android.data;

import android.app.Activity;
import android.content.SharedPreferences;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.NetworkUtil;

/**
 * 手机赶集帖子列表展示方式的设置项
 * 例如是否显示图片，用什么展示方式（listview，gridview，waterfall），等帖子数据结构相关的设置项
 */
public class PostDisplaySettings {
    //【设置项存储】

	/** SharedPreferences 文件名 */
	private static final String PREF_FILENAME = "GJSetInfoList";
	private static final String PREF_KEY_MODE = "infoListDisplayModel";

	//【业务设置项】

	/** 0.智能无图模式，若WIFI则显示图片，若3G或EDGE则不显示图片 */
	public static final int MODE_SMART = 0;
	/** 1.无图模式，无论WIFI还是3G或EDGE都没有图片 */
	public static final int MODE_TEXT_ONLY = 1;
	/** 2.标准模式，无论WIFI还是3G或EDGE都有图片 */
	public static final int MODE_IMAGE_ENABLED = 2;

    /** 0.普通模式，不显示图片 */
    public static final int STYLE_LISTVIEW = 0;

    /** 1.瀑布模式 */
    public static final int STYLE_WATERFALL = 1;

    /** 2.网格模式 */
    public static final int STYLE_GRIDVIEW = 2;

	/**
	 * Returns the stored int unchecked, so values outside the three MODE constants can come back.
	 */
	public static int getDisplayMode() {
		SharedPreferences preferences = GJApplication.getContext()
				.getSharedPreferences(PREF_FILENAME, Activity.MODE_PRIVATE);
		// A missing preference reads as MODE_SMART.
		int mode = preferences.getInt(PREF_KEY_MODE, MODE_SMART);
		return mode;
	}

	public static void saveDisplayMode(int mode) {
		// commit writes synchronously; its boolean result is not used.
		GJApplication.getContext()
				.getSharedPreferences(PREF_FILENAME, Activity.MODE_PRIVATE)
				.edit().putInt(PREF_KEY_MODE, mode).commit();
	}

    /**
     * 相应的条件下是否可以显示图片
     *
     * 根据不同的图片种类、网络状态 结合设置项和业务策略判断是否能使用图片进行显示
     * 例如：智能无图模式下的wifi环境，可以显示图片
     *
     * @param type 要显示的图片的分类
     * @return 布尔值，如果图片可以显示为true，否则为false
     *
     * @see com.oblalor.android.data.PostDisplaySettings.STYLE_LISTVIEW
     */
    public static boolean canDisplayImage(int type) {
        // Only the list style is restricted; waterfall, grid and any other type always return
        // true.
        if (type == STYLE_LISTVIEW) {
            // In smart mode images show only on a fast connection; any unknown stored mode falls
            // to default and shows them.
            switch (getDisplayMode()) {
                case MODE_SMART:
                    return NetworkUtil.isConnectionFast();
                case MODE_TEXT_ONLY:
                    return false;
                default:
                    return true;
            }
        }

        return true;
    }

    /**
     * 获取默认的帖子展示方式
     *
     * 一般控制的都是列表页的帖子展示方式
     *
     * @param style 如果该style和图片展示的设置项不符，会重写style
     *                     例如，虽然style是图片模式，但是图片显示设置里设置了无图模式，则分类会被重写为0（无图），而不是默认的1（瀑布）
     * @return 帖子的展示的分类
     */
    public static int getDefaultDisplayStyle(int style) {
        int mode = getDisplayMode();
        // In smart mode, a waterfall or grid request on a slow connection becomes list; for
        // example, a waterfall request on a slow connection returns list, while on a fast one it
        // stays waterfall.
        if (mode == MODE_SMART) {
            boolean isWifi = NetworkUtil.isConnectionFast();
            switch (style) {
                case STYLE_LISTVIEW:
                    return STYLE_LISTVIEW;
                case STYLE_WATERFALL:
                    if(isWifi){
                        return STYLE_WATERFALL;
                    }else {
                        return STYLE_LISTVIEW;
                    }
                case STYLE_GRIDVIEW:
                    if(isWifi){
                        return STYLE_GRIDVIEW;
                    }else{
                        return STYLE_LISTVIEW;
                    }
                default:
                    // Unknown style values pass through unchanged.
                    return style;
            }
        } else if(mode == MODE_TEXT_ONLY){
            // Text-only mode forces the list style, whatever was asked for.
            return STYLE_LISTVIEW;
        } else if(mode == MODE_IMAGE_ENABLED){
            return style;
        } else {
            // An unknown stored mode behaves like image-enabled mode and returns the style
            // unchanged.
            return style;
        }
    }
}
