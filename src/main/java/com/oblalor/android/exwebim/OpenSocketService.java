/*
 * Android service whose every start calls openSocket, replacing any running connection;
 * START_STICKY asks the system to restart it after it is killed, calling onStartCommand again.
 */
package com.oblalor.android.exwebim;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class OpenSocketService extends Service
{
	public static final String TAG = "OpenSocketService";

	private MyBinder mMyBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMyBinder;
	}

	public class MyBinder extends Binder
	{
		public OpenSocketService getOpenSocketService()
		{
			return OpenSocketService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		IMNetwork.getInstance().openSocket();
		return START_STICKY;
	}
}
