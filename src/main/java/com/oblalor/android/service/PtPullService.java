/*
 * Each start command restarts the PullThread through PtPullLoop.startPull; binding returns a plain
 * Binder with no methods of its own.
 */
package com.oblalor.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class PtPullService extends Service {
	public static final String TAG = "PtPullService";

	private Binder mMyBinder = new Binder();

	public PtPullService() {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mMyBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PtPullLoop.getInstance().startPull();
		return Service.START_STICKY;
	}

}
