/*
 * Holds per-user integer counters such as balance, post, favorite and resume counts, all 0 until
 * set.
 */
package com.oblalor.android.model;

import java.io.Serializable;

public class SLUserInfo implements Serializable {
    /**
     * 账户余额
     */
    public int account;
    /**
     * Post数
     */
    public int postNum;
    /**
     * 收藏数
     */
    public int favoriteNum;
    /**
     * 简历余额
     */
    public int remainResumeNum;

    /**
     * 房淘金余额
     */
    public int housingBack;

    public int fuwuDian;

    /**
     * 面试未读数量
     */
    public int interviewUnreadCount;

    /**
     * toString prints every counter in declaration order, fuwuDian included.
     */
    @Override
    public String toString() {
        return "SLUserInfo{" +
                "account=" + account +
                ", postNum=" + postNum +
                ", favoriteNum=" + favoriteNum +
                ", remainResumeNum=" + remainResumeNum +
                ", housingBack=" + housingBack +
                ", fuwuDian=" + fuwuDian +
                ", interviewUnreadCount=" + interviewUnreadCount +
                '}';
    }
}
