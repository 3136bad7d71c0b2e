/*
 * Intent action strings shared by the senders and receivers of broadcasts and intents; a receiver
 * matches only when its string equals the sender's exactly. Most are built by appending a suffix
 * to AppSettings.PACKAGE_NAME, so they follow whatever that value is, while the rest are written
 * out in full and stay the same. IAction extends this interface, so its implementers see these
 * names too.
 */
package com.oblalor.android.data.constant;

import com.oblalor.android.AppSettings;

/**
 * <ul>
 * <li>一些不适合放到AppSettings里的约定常量放到这里</li>
 * </ul>
 */
public interface IActionLib {

    /**
     * <p>登录用户信息刷新, 包含：
     * <p>未读消息数，如果含有账号信息则获取新的账号信息*/
    public static final String ACTION_USER_INFO_FETCHED = "com.oblalor.android.action.ACTION_USER_INFO_FETCHED";

    /**
     * <p>user头像, 用户名, 用户密码, 账号类型, 手机号等用户账号信息出现变更________<br>
     * <br><b>注</b>:　仅仅在第一次使用软件，
	 * <br>新安装的软件第一次登录并成功获取到mUserInfo.id和mUserInfo.sessionId后
	 * <br>(mUserInfo.id!=-1 && sessionId!="")为true时, 也就是新用户首次登陆成功后*/
    public static final String ACTION_USER_CHANGE = AppSettings.PACKAGE_NAME	+ ".action.ACTION_USER_CHANGE";

    /**
     * <p>开启长连接<br>
     * <br><b>注</b>:　通常如果程序已显示在最前端(user调取赶集之前已打开的软件), 此action不用广播.<br><br>
     * 除了在程序第一次安装时第一次使用时候的启动承诺声明界面作为程序启动界面之外,其他情况都可以不广播此action
     */
    public static final String ACTION_OPEN_SOCKET = AppSettings.PACKAGE_NAME + ".action.ACTION_OPEN_SOCKET";

    /**
     * <p>关闭长连接<br>
     * <br><b>注</b>:　用于确定退出程序时候, 关闭长链接
     */
    public static final String ACTION_CLOSE_SOCKET = AppSettings.PACKAGE_NAME + ".action.ACTION_CLOSE_SOCKET";
    
    /**广播发布消息的action*/
    public static final String ACTION_WEB_IM_POST_NOT_RECV_MSG = AppSettings.PACKAGE_NAME + ".webim.action.ACTION_WEB_IM_POST_NOT_RECV_MSG";
    
    /**发布消息到聊天对话框*/
    public static final String ACTION_WEB_IM_MSG_TO_POST_CHAT_ROOM = AppSettings.PACKAGE_NAME + ".webim.ACTION_WEB_IM_RECV_MSG";
    
    /**发布消息到帖子通知*/
    public static final String ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION = AppSettings.PACKAGE_NAME + ".webim.action.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION";

    /** 个人消息, 用户状态变化的广播 */
    public static final String ACTION_WEB_IM_USER_STATUS_CHANGE = "com.oblalor.android.webim.ACTION_WEB_IM_USER_STATUS_CHANGE";
    
    /**私人对话框更新未读消息数*/
    public static final String ACTION_WEB_IM_FRIEND_NOT_RECV_MSG = AppSettings.PACKAGE_NAME + ".webim.action.ACTION_WEB_IM_FRIEND_NOT_RECV_MSG";
    
    /**发布消息到好友聊天对话框*/
    public static final String ACTION_WEB_IM_MSG_TO_FRIEND_CHAT_ROOM = "com.oblalor.android.webim.ACTION_WEB_IM_FRIEND_RECV_MSG";
    
    /**发布消息到好友消息通知*/
    public static final String ACTION_WEB_IM_MSG_TO_FRIEND_NOTIFICATION = AppSettings.PACKAGE_NAME + ".webim.action.ACTION_WEB_IM_MSG_TO_FRIEND_NOTIFICATION";

    /**
     * <p>显示IntentFilterKey.KEY_ADS_ACTION_NAME对应的广告,<br>
     * <br><b>注</b>:　action字符串以 AdsManage.ADS_PREFIX 开头,只有发布内容字符串有长度时, 才会被显示
     */
    public static final String ACTION_SHOW_ADS = "com.oblalor.android.intent.action.ACTION_SHOW_ADS";

    /**
     * Written out in full rather than built from AppSettings.PACKAGE_NAME, so it keeps this exact
     * value whatever that package name is; it has the same form as ACTION_RSS_NEW_MSG_TOTAL_NUM in
     * IAction. Senders and receivers should both refer to this constant so their strings cannot
     * drift apart.
     */
    public static final String ACTION_WEBIM_NEW_MSG_TOTAL_NUM = "com.oblalor.android.intent.action.WEBIM_NEW_MSG_TOTAL_NUM";
   
    /**人气排行榜*/
    public static final String ACTION_POPULARIZE_COUNT = AppSettings.PACKAGE_NAME + ".POPULARIZE_COUNT";

}
