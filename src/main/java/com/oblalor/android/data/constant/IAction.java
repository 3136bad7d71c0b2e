package com.oblalor.android.data.constant;

import com.oblalor.android.AppSettings;

/**
 * <ul>
 * <li>一些不适合放到AppSettings里的约定常量放到这里</li>
 * </ul>
 */
public interface IAction extends IActionLib{

    /**主入口*/
    public static final String ACTION_MAIN_ACTIVITY = AppSettings.PACKAGE_NAME + ".control.ACTION_MAIN_ACTIVITY";

    /**android系统自定义照相机*/  
    public static final String ACTION_GET_CAMERA_PHOTO = "android.media.action.IMAGE_CAPTURE";
    
    /**获取赶集生活自定义相机*/
    public static final String ACTION_GET_CAMERA_PHOTOLIST = AppSettings.PACKAGE_NAME + ".intent.ACTION_GET_GANJILIFECAMERA_PHOTOLIST";
    
    /**获取招聘自定义相机*/
    public static final String ACTION_GET_JOBCAMERA_PHOTOLIST = AppSettings.PACKAGE_NAME + ".intent.ACTION_GET_JOBCAMERA_PHOTOLIST";
    
    /**
     * 外部broadcast过来的"未读消息数更新广播"
     */
    public static final String ACTION_RSS_NEW_MSG_TOTAL_NUM = "com.oblalor.android.intent.action.RSS_NEW_MSG_TOTAL_NUM";
    
    /**<p>帖子内容，弹出html5页面 */
    public static final String ACTIONT_JOBS_CONTENT_HTML5_ACTIVITY = "com.oblalor.android.jobs.control.ACTION_JOBS_CONTENT_HTML5_ACTIVITY";
    
    /**<p>关于页面 */
    public static final String ACTIONT_ABOUT_ACTIVITY = "com.oblalor.android.jobs.activity.ACTION_ABOUT_ACTIVITY";
    
    /**<p>带有category=default的intent */
    public static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
}
