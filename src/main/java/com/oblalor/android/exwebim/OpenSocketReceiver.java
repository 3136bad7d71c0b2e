/*
 * Drives the push connection from broadcasts. Boot schedules a 6-minute repeating alarm and opens
 * the socket, while START_ALARM only schedules the alarm. Each alarm asks IMNetwork to open the
 * socket if it is not connected, and REOPEN forces a close followed by an open. The older
 * open-socket action is only logged.
 */
package com.oblalor.android.exwebim;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;

import com.oblalor.android.AppSettings;
import com.oblalor.android.data.constant.IActionLib;
import com.oblalor.android.lib.util.DLog;

public class OpenSocketReceiver extends BroadcastReceiver
{
	public static final String TAG = "OpenSocketReceiver";

	public static final String ACTION_START_ALARM = AppSettings.PACKAGE_NAME + ".action.START_ALARM";

	public static final String ACTION_ALARM_OPEN_SOCKET = AppSettings.PACKAGE_NAME + ".action.ALARM_OPEN_SOCKET";

	public static final String ACTION_ALARM_REOPEN_SOCKET = AppSettings.PACKAGE_NAME + ".action.ALARM_REOPEN_SOCKET";

	private AlarmManager mAlarmManager;

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stored for startAlarmIntent, which needs a context for the PendingIntent and the
		// AlarmManager.
		mContext = context;
		DLog.d(TAG, "receivied intent: " + intent.getAction());

		String intentAction = intent.getAction();
		if (TextUtils.isEmpty(intentAction))
		{
			return;
		}

		if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			startAlarmIntent();
			IMNetwork.getInstance().sendServiceOpenSocket();
		} else if (intentAction.equals(ACTION_START_ALARM))
		{
			startAlarmIntent();
		} else if (intentAction.equals(ACTION_ALARM_OPEN_SOCKET))
		{
			IMNetwork.getInstance().sendServiceOpenSocket();
		} else if (intentAction.equals(ACTION_ALARM_REOPEN_SOCKET))
		{
			IMNetwork.getInstance().closeSocket();
			IMNetwork.getInstance().sendServiceOpenSocket();
		} else if (intentAction.equals(IActionLib.ACTION_OPEN_SOCKET))
		{
			DLog.d(TAG, "bad old message");
		}
	}

	private void startAlarmIntent()
	{
		Intent alarmIntent = new Intent(ACTION_ALARM_OPEN_SOCKET);
		Time time = new Time();
		// First firing is 360000 ms (6 minutes) from now.
		time.set(System.currentTimeMillis() + (60 * 1000 * 6));
		long timeLong = time.toMillis(true);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
		// action, so repeated scheduling leaves one live alarm.
		PendingIntent broadcast = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (mAlarmManager == null)
		{
			mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		}

		// 6分钟 开启一次连接
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeLong, 60 * 1000 * 6, broadcast);
	}
}
