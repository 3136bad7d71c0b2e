/*
 * Keeps the polling service running. On boot it schedules a repeating alarm and starts the
 * service. ACTION_START_ALARM only schedules the alarm. When the alarm fires with
 * ACTION_ALARM_OPEN_LOOP, the service is started again through PtPullLoop.
 */
package com.oblalor.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;

import com.oblalor.android.lib.util.DLog;

public class PtPullReceiver extends BroadcastReceiver {
    public static final String TAG = "PtPullReceiver";

    public static final String ACTION_ALARM_OPEN_LOOP = "com.oblalor.action.jiehuo.START_LOOP";

    public static final String ACTION_START_ALARM = "com.oblalor.action.jiehuo.START_ALARM";

    public static final String ACTION_VIEW_MESSAGE_LIST = "com.oblalor.action.jiehuo.MSG_LIST";

    private AlarmManager mAlarmManager;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so startAlarmIntent can create the PendingIntent and reach the alarm service.
        mContext = context;
        DLog.d(TAG, "receivied intent: " + intent.getAction());
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                startAlarmIntent();
                PtPullLoop.getInstance().sendServiceStart();
            } else if (action.equals(ACTION_START_ALARM)) {
                startAlarmIntent();
            } else if (action.equals(ACTION_ALARM_OPEN_LOOP)) {
                PtPullLoop.getInstance().sendServiceStart();
            }
        }
    }

    private void startAlarmIntent() {
        Intent intent = new Intent(ACTION_ALARM_OPEN_LOOP);
        Time t = new Time();
        // The first alarm is six minutes (6 × 60000 ms) from now, and the same interval repeats
        // after it.
        t.set(System.currentTimeMillis() + 6 * 60000L);
        long mTime = t.toMillis(true);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this broadcast, so alarms from
        // earlier calls stop delivering and only the newest schedule remains.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
        }
        // RTC_WAKEUP wakes the device at the wall-clock time.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mTime, 6 * 60000L, sender);
    }
}
