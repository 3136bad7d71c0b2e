/*
 * Holds three boxed Long values that are null until set, with label keys and millisecond defaults.
 */
package com.oblalor.android.data.datamode;

public class GJSetTimeInfo {

    public static final String LABEL_MAIN = "GJSetTimeInfo";
    public static final String LABEL_UPDATE_TIME = "updateTime";
    public static final String LABEL_START_TIME_SLOT = "startTimeSlot";
    public static final String LABEL_END_TIME_SLOT = "endTimeSlot";

    /**
     * 10*60*1000 is 600,000 ms, ten minutes; the default update is 3,600,000 ms, and the slots are
     * 9 and 22 hours, 32,400,000 and 79,200,000 ms.
     */
    public static final long LABEL_UPDATE_TIME_5_MINI = 10*60*1000;
    public static final long LABEL_DEF_UPDATE_TIME = 60*60*1000;
    public static final long LABEL_DEF_START_TIME_SLOT = 9*1000*60*60;
    public static final long LABEL_DEF_END_TIME_SLOT = 22*1000*60*60;

    public Long updateTime;
    public Long startTimeSlot;
    public Long endTimeSlot;

}
