/*
 * Hands out location requests through one shared LocManager, so that many listeners share one
 * locating attempt. A request first checks that any location provider is enabled. It then starts a
 * LocatingTask, which reports back through onLocationParseComplete, and a 60-second Timer that
 * reports a timeout. Whichever result comes first is sent to every queued listener, and then both
 * the task and the timer are torn down under the same lock. getMNC separately reads the mobile
 * network code once and caches it.
 */
package com.oblalor.android.lib.location;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.lib.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GJLocationInfo位置信息请求管理器。
 * 
 */
public class LocManager {

    /**
     * Timeout in milliseconds before listeners get onTimeout.
     */
    public static final int LOCATION_TIMEOUT = 60000;

    protected static final long LOC_MIN_TIME = 1000;

    protected static final float LOC_MIN_DISTANCE = 0;

    private static final String TAG = "LocManager";

    /**
     * Internal result codes that callbackListeners maps onto the four listener methods.
     */
    private static final int LOC_RESULT_PROVIDERS_UNAVAILABLE = 0;

    private static final int LOC_RESULT_SUCCESS = 1;

    private static final int LOC_RESULT_PARSE_ERROR = 2;

    private static final int LOC_RESULT_TIMEOUT = 3;

    public interface RequestLocationListener {

        /**
         * 成功获取到位置信息。
         * 
         * @param location 位置信息
         */
        void onLocationObtained(GJLocationInfo location);

        /**
         * 位置信息获取超时。
         */
        void onTimeout();

        /**
         * RWE开关均没有打开对应的provider。
         */
        void onProviderUnavailable();

        /**
         * RWE开关开启但解析位置信息时出错。
         */
        void onParseError(boolean networkUnavailable);
    }

    private static LocManager sInstance;

    /**
     * Integer.MAX_VALUE marks the code as not yet read; any failure in getMNC leaves it there, so
     * a later call tries again.
     */
    private static int mnc = Integer.MAX_VALUE;

    /**
     * Lazy creation with no locking, so the first call should come from a single thread.
     */
    public static LocManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocManager();
        }
        return sInstance;
    }

    private ArrayList<RequestLocationListener> mListeners = new ArrayList<RequestLocationListener>();

    private LocatingTask mLocatingTask;

    private Timer mTimeoutTimer;

    private GJLocationInfo mLastKnownLocation;

    /**
     * 请求位置信息。
     * <ul>
     * <li>该动作可以是耗时的。</li>
     * </ul>
     */
    public synchronized void requestLocation(RequestLocationListener listener) {
        // While a task is running, a new listener just joins the queue; the same listener asking
        // again falls through and restarts the request, dropping every other queued listener.
        if (mLocatingTask != null && !mListeners.contains(listener)) {
            // 加入listener队列，等待定位返回结果。
            mListeners.add(listener);
            return;
        }

        mListeners.clear();
        mListeners.add(listener);
        destroyLocatingTask();
        destroyTimer();

        // 判断对应provider是否可用。
        LocationManager locationManager = (LocationManager) GJApplication.getContext().getSystemService(
                Context.LOCATION_SERVICE);
        boolean locationAvailable = false;
        // A single enabled provider of any kind is enough to go on.
        for (String provider : locationManager.getAllProviders()) {
            if (locationManager.isProviderEnabled(provider)) {
                locationAvailable = true;
                break;
            }
        }
        if (!locationAvailable) {
            callbackListeners(LOC_RESULT_PROVIDERS_UNAVAILABLE, null);
            return;
        }

        // 启动位置信息服务。
        mLocatingTask = new LocatingTask(this);
        // Called directly, not on a new thread; run only registers an update listener, so it
        // returns quickly.
        mLocatingTask.run();
        mTimeoutTimer = new Timer();
        mTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Takes the manager's lock on the timer thread so the timeout cannot interleave
                // with a parse result or a new request.
                synchronized (LocManager.this) {
                    callbackListeners(LOC_RESULT_TIMEOUT, null);
                    destroyLocatingTask();
                    destroyTimer();
                }
            }
        }, LOCATION_TIMEOUT);
    }

    /**
     * 移除所有listener，并释放资源。
     */
    public synchronized void removeAllListeners() {
        mListeners.clear();
        destroyLocatingTask();
        destroyTimer();
    }

    /**
     * 移除listener。
     * 
     * @param listener 待移除的listener。
     */
    public synchronized void removeListener(RequestLocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 返回上次成功获取到的坐标，可返回null。
     */
    public GJLocationInfo getLastKnownLocation() {
        return mLastKnownLocation;
    }

    /**
     * Called by LocatingTask once the server reply is handled; a null locInfo means parsing failed
     * and becomes a parse error.
     */
    protected synchronized void onLocationParseComplete(GJLocationInfo locInfo) {
        int result = (locInfo == null) ? LOC_RESULT_PARSE_ERROR : LOC_RESULT_SUCCESS;
        callbackListeners(result, locInfo);
        destroyLocatingTask();
        destroyTimer();
    }

    /**
     * Each queued listener gets the same result. Only success updates mLastKnownLocation, and
     * every outcome except unavailable providers records an analytics event.
     */
    private void callbackListeners(int result, GJLocationInfo locInfo) {
        for (RequestLocationListener listener : mListeners) {
            switch (result) {
            case LOC_RESULT_SUCCESS:
                listener.onLocationObtained(locInfo);
                break;
            case LOC_RESULT_PROVIDERS_UNAVAILABLE:
                listener.onProviderUnavailable();
                break;
            case LOC_RESULT_PARSE_ERROR:
                // The flag tells listeners whether the failure came with no network at all.
                listener.onParseError(!NetworkUtil.isNetworkAvailable(GJApplication.getContext()));
                break;
            case LOC_RESULT_TIMEOUT:
                listener.onTimeout();
                break;
            }
        }
        if (result == LOC_RESULT_SUCCESS) {
            mLastKnownLocation = locInfo;
            Utils.addUmengEventForJiehuo(GJApplication.getContext(), "success_position");
        } else if(result!=LOC_RESULT_PROVIDERS_UNAVAILABLE){
        	Utils.addUmengEventForJiehuo(GJApplication.getContext(), "fail_position");
        }
    }

    private void destroyLocatingTask() {
        if (mLocatingTask != null) {
            mLocatingTask.stop();
            mLocatingTask = null;
        }
    }

    private void destroyTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
        }
    }
    
    /**
	 * @Title: getMNC
	 * @Description: 获取并缓存MNC(Mobile Network Code)。
	 * @return int MNC
	 */
	public static int getMNC() {
		// 缓存MNC。
		if (mnc == Integer.MAX_VALUE) {
			try {
				TelephonyManager telManager = (TelephonyManager) GJApplication
						.getContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				// On GSM the operator string starts with a three-digit country code, and the next
				// two characters are taken as the network code, e.g. "12345" gives 45.
				if (telManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM
						&& telManager.getNetworkOperator().length() >= 3) {
					GsmCellLocation location = (GsmCellLocation) telManager
							.getCellLocation();
					if (location != null) {
						mnc = Integer.valueOf(telManager.getNetworkOperator()
								.substring(3, 5));
					}
				} else if (telManager.getNetworkOperator().length() >= 3) {
					CellLocation location = telManager
							.getCellLocation();
					if (location != null) {
						// Reached by reflection; the system id returned by getSystemId on a CDMA
						// cell location is cached as the code.
						Class cdmaClass = Class
								.forName("android.telephony.cdma.CdmaCellLocation");
						if (cdmaClass.isInstance(location))
							// 老版本API中的方法
							mnc = (Integer) cdmaClass
									.getMethod("getSystemId").invoke(location);
					}
				}
			} catch (Exception ex) {
			}
		}

		return mnc;
	}
}
