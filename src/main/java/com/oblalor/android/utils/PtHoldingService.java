/*
 * Started service with no work of its own: it logs its create, start and destroy events and
 * otherwise keeps the default Service behaviour.
 */
package com.oblalor.android.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oblalor.android.lib.util.DLog;

public class PtHoldingService extends Service {

    public final static String TAG = "PtHoldingService";

    @Override
    public void onCreate() {
        super.onCreate();
        DLog.d(TAG, "service created.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DLog.d(TAG, "service onStartCommand() executed");
        // Returns the base class's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.d(TAG, "service onDestroy() executed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can only start the service.
        return null;
    }

}
