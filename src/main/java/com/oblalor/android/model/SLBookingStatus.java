package com.oblalor.android.model;

/**
 * Each constant's comment gives its status text, and whether it counts as finished or unfinished.
 */
public enum SLBookingStatus {
    STATUS_AUDIT, // = 审核-未完成
    STATUS_GRABING, // = 抢单中-未完成
    STATUS_NOT_APPROVED, // = 审核未通过-已完成
    STATUS_NO_GRAB, // = 未抢到单-已完成
    STATUS_GRABED // = 被抢单-已完成
}
