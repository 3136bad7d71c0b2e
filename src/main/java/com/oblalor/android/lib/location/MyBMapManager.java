/*
 * Wraps the map SDK's manager as one lazily created instance, set up with the app key and a
 * listener that only logs errors. start and stop keep a count so that several users can share the
 * engine. The engine is started on the first start and stopped only when the count falls back to
 * zero. For example, start, start, stop leaves it running, and a second stop stops it.
 */
package com.oblalor.android.lib.location;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.DLog;

public class MyBMapManager extends BMapManager {
	
	/**
	 * Number of unmatched start calls, guarded by the synchronized start and stop.
	 */
	private int mStartCount;
	
	private static MyBMapManager sBMapManager;
	
	public static synchronized MyBMapManager getBMapManager() {
		if (sBMapManager == null) {
			sBMapManager = new MyBMapManager(GJApplication.getContext());
			sBMapManager.init(AppSettings.BAIDU_MAP_APPKEY, new MyGeneralListener());
		}
		return sBMapManager;
	}

	public MyBMapManager(Context context) {
		super(context);
	}

    public static void destoryBMapManager() {
    }

	@Override
	public synchronized boolean start() {
		// Only the first caller starts the engine; later calls just raise the count.
		if (mStartCount == 0) {
			super.start();
		}
		mStartCount++;
		return true;
	}
    
	@Override
	public synchronized boolean stop() {
		mStartCount--;
		// An extra stop is clamped to zero and does not stop the engine again.
		if (mStartCount <0) {
			mStartCount = 0;
		} else if (mStartCount == 0) {
			super.stop();
		}
		return true;
	}

	private static class MyGeneralListener implements MKGeneralListener {
        /**
         * 返回网络错误
         * 
         * @param iError
         *            错误代码
         */
        @Override
        public void onGetNetworkState(int iError) {
        	DLog.e("BMap", "MKGeneralListener.onGetNetworkState: " + iError);
        }

        /**
         * 返回授权验证错误
         * 
         * @param iError
         *            错误代码
         */
        @Override
        public void onGetPermissionState(int iError) {
        	DLog.e("BMap", "MKGeneralListener.onGetPermissionState: " + iError);
        	
        	// Code 300 gets an extra log line marking an authorization failure.
        	if (iError == 300) {
        		DLog.e("BMap", "BMapManager 授权失败");
        	}
		}
	}
}
