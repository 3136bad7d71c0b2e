/*
 * Int codes kept as interface fields, which are implicitly public static final, so any class
 * implementing the interface can use them without qualification. The three negative values stand
 * for dialog buttons and stay clear of the dialog ids, which run from 0 to 37 plus 41. Each id is
 * distinct, but the compiler does not check this, so a new id must be compared with every existing
 * one.
 */
package com.oblalor.android.data.constant;

public interface DialogKey {

    int NEGATIVEBUTTON = -2;

    int NEUTRALBUTTON = -3;

    int POSITIVEBUTTON = -1;
    
    /**
     * 41 sits apart from the 0 to 37 run, which leaves 38 to 40 unused.
     */
    int GANJI_CLIENT_START_ADVER = 41;

    /**
     * 获取内容失败
     **/
    int DIALOG_GETCONTENT_FAILED = 0;

    /**
     * 网络连接超时
     **/
    int DIALOG_NETWORK_TIOME_OUT = 1;

    /**
     * 解析数据错误
     **/
    int DIALOG_PARSER_ERRO = 2;

    /**
     * 正在删除数据
     **/
    int DIALOG_DELET_LODING = 3;

    /**
     * 立刻发布询问对话框
     **/
    int DIALOG_QUESTION = 4;

    /**
     * 开始加载详细信息
     **/
    int DIALOG_START_DETAIL = 5;

    /**
     * 选择对话框
     **/
    int DIALOG_BITMP_CHOSE = 6;

    /**
     * 登陆成功进入发布选择地区(可能弃用)
     **/
    int DIALOG_MSG_POST_START = 7;

    /**
     * 求职者现在刷新你的信息吗
     **/
    int DIALOG_MSG_REFRESH_CONTENT = 8;
    /**
     * 网络出错, 请重新试一下
     **/
    int DIALOG_MSG_NETWORK_ERRO = 9;

    /**
     * 提示用户*正在发布,请稍等...*
     **/
    int DLG_ID_POSTING_NOCANCEL = 10;

    /**
     * 服务器返回错误信息, 请重试
     **/
    int DIALOG_MSG_ERROR = 11;

    /**
     * 发布成功
     **/
    int DIALOG_MSG_POST_SUCCESS = 12;
    /**
     * 发布图片成功
     **/
    int DIALOG_MSG_POST_PIC_SUCCESS = 13;

    /**
     * 发布失败
     **/
    int DIALOG_MSG_POST_FAILED = 14;
    /**
     * 上传图片失败
     **/
    int DIALOG_MSG_POST_PIC_FAILED = 15;

    /**
     * 没有检测到新版本
     **/
    int DIALOG_DIALOG_UPDATE_FAILED = 16;

    /**
     * 图片上传失败, 是否继续
     **/
    int DIALOG_UPDATE_PIC_FAILED = 17;

    /**
     * 是否退出取消上传
     **/
    int DIALOG_EXIT_CANCLE = 18;

    /**
     * 点击确定按钮提示
     **/
    int DIALOG_OK_CANCLE = 19;

    /**
     * 上传图片
     **/
    int DIALOG_PIC_UPDATE = 20;

    /**
     * 上传详细介绍照片
     **/
    int DIALOG_BITMP_CHOSE_ADDDETAILPHOTOS = 21;
    /**
     * 发布照片成功
     **/
    int DIALOG_MSG_POST_PHOTOS_SUCCESS = 22;


    /**
     * 请重试
     **/
    int DIALOG_MSG_POST_PHOTOS_FAILED = 23;
    /**
     * 提示照片发布失败
     **/
    int DIALOG_POST_PHOTOS_FAILED = 24;

    /**
     * 网络出错提醒重试对话框
     **/
    int DIALOG_MSG_POSTPHOTOS_NETWORK_ERRO = 25;
    /**
     * 网络超时重发提醒
     **/
    int DIALOG_NETWORK_TIOME_OUT_POSTPHOTOS = 26;
    /**
     * 网络超时重发提醒从详情中继续增加照片
     **/
    int DIALOG_GETCONTENT_FAILED_POSTPHOTOS = 27;
    /**
     * 提示从图片应用中获取失败,去注册登陆
     **/
    int DIALOG_MSG_2REG_LEAD = 28;
    /**
     * 照片数量超过上限, 发布失败
     **/
    int DIALOG_POST_PHOTOS_FAILED_TOOMAX = 29;

    /**
     * Ids 30 to 37 are declared out of numeric order, so scan the whole list rather than the last
     * entry before picking a new value.
     */
    int DIALOG_LEAD_IMG_REFRESH = 32;
    /**
     * 照片上传成功
     **/
    int DIALOG_LEAD_IMG_SUCCESS = 31;

    int DIALOG_LEAD_POST_FAILED = 34;
    /**
     * 刷新上传失败
     **/
    int DIALOG_LEAD_IMG_FAILED = 33;
    /**
     * 上传照片超过原因
     **/
    int DIALOG_MSG_POST_PHOTOS_FAILED_TOOMAX = 30;

    int DIALOG_LEAD_SEND_FAILED = 35;
    /**
     * 界面分享照片成功
     **/
    int DIALOG_LEAD_SEND_SUCCESS = 36;

    /**
     * 37 is the highest id in the run, and 41 above it is already taken.
     */
    int DIALOG_LEAD_VISIBLE_SUCCESS = 37;

}
