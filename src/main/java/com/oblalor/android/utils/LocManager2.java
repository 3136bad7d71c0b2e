/*
 * Singleton that polls for the device location on a Timer. requestLocation first checks that at
 * least one location provider is enabled; then, on every interval, a fresh LocatingTask2 is
 * created and run. Results arrive through onLocationParseComplete, which reports success or a
 * parse error to every registered listener and then stops the task and the timer, so a request
 * ends at its first result. The listener list, the last known location and the user id read by the
 * task live on the instance. getMNC separately reads and caches the carrier network code or the
 * CDMA system id.
 */
package com.oblalor.android.utils;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.oblalor.android.GJApplication;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.NetworkUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocManager2 {

	private static final String TAG = "LocManager";
	protected static final long LOC_MIN_TIME = 1000l;
	protected static final float LOC_MIN_DISTANCE = 0.0f;
	
	private static final int LOC_RESULT_PROVIDERS_UNAVAILABLE = 0;
	private static final int LOC_RESULT_SUCCESS = 1;
	private static final int LOC_RESULT_PARSE_ERROR = 2;
	private static final int LOC_RESULT_TIMEOUT = 3;
	
	private static LocManager2 sInstance;
	private ArrayList<RequestLocationListener> mListeners = new ArrayList<RequestLocationListener>();
	private GJLocationInfo mLastKnownLocation;
	private LocatingTask2 mLocatingTask;
	private Timer mTimer;

	/**
	 * LocatingTask2 reads this when it builds its request. Every requestLocation call overwrites
	 * it, even when the call only adds a listener.
	 */
	public int mUserId;
	/**
	 * Integer.MAX_VALUE means "not yet resolved", so getMNC keeps retrying until a lookup
	 * succeeds.
	 */
	private static int mnc = Integer.MAX_VALUE;
	
	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static LocManager2 getInstance() {
		if (sInstance == null) {
			sInstance = new LocManager2();
		}
		return sInstance;
	}
	
	public interface RequestLocationListener {
		void onProviderUnavailable();
		void onParseError(boolean isNetworkInvalid);
		void onTimeout();
		void onLocationObtained(GJLocationInfo locationInfo);
	}

	public synchronized void requestLocation(RequestLocationListener listener, int user_id, long intervalTime) {
		mUserId = user_id;
		
		// A new listener joins the running request only when polling is already scheduled. Otherwise the
		// listener list is reset and polling starts anew. A null listener therefore restarts
		// polling with no listeners.
		if (listener != null && mTimer!=null) {
			
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
			
		} else {
			
			mListeners.clear();
			if (listener != null) {
				mListeners.add(listener);
			} 
			
			LocationManager lm = (LocationManager) GJApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = lm.getAllProviders();
			boolean isEnable = false;
			// One enabled provider of any kind is enough to go ahead.
			for (String name : providers) {
				if (lm.isProviderEnabled(name)) {
					isEnable = true;
					break;
				}
			}
			
			// The listener just added gets onProviderUnavailable, and the call returns without
			// starting any polling.
			if (!isEnable) {
				callbackListeners(LOC_RESULT_PROVIDERS_UNAVAILABLE, null);
				return;
			}
			
			// destroyTimer always leaves mTimer null, so the check below always creates a new
			// Timer. A cancelled Timer cannot schedule again.
			destroyLocatingTask();
			destroyTimer();
			if (mTimer==null) {
				mTimer = new Timer();
			}
			// The first run comes after 1000 ms, then one every intervalTime ms. Timer throws
			// IllegalArgumentException if intervalTime is zero or negative.
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					doTask();
				}
			}, 1000, intervalTime);
		}
	}

	/**
	 * Runs on the Timer's background thread. Each tick replaces mLocatingTask, so
	 * destroyLocatingTask stops only the most recent task.
	 */
	private void doTask() {
		DLog.d(TAG, "doTask:"+mLocatingTask);
		mLocatingTask = new LocatingTask2(this);
		mLocatingTask.run();
	}

	public synchronized void removeAllListeners() {
		DLog.d(TAG, "removeAllListeners");
		mListeners.clear();
		
		destroyLocatingTask();
		destroyTimer();
	}

	public synchronized void removeListener(RequestLocationListener listener) {
		mListeners.remove(listener);
	}
	
	public GJLocationInfo getLastKnownLocation() {
		return mLastKnownLocation;
	}

	/**
	 * A null locationInfo is reported as a parse error. Either way polling stops here, but the
	 * listeners stay registered until the next fresh request clears them.
	 */
	protected synchronized void onLocationParseComplete(GJLocationInfo locationInfo) {
		callbackListeners(locationInfo==null?LOC_RESULT_PARSE_ERROR:LOC_RESULT_SUCCESS, locationInfo);
		
		destroyLocatingTask();
		destroyTimer();
	}

	private void callbackListeners(int code, GJLocationInfo locationInfo) {
		for (RequestLocationListener listener : mListeners) {
			switch (code) {
			case LOC_RESULT_PROVIDERS_UNAVAILABLE:
				listener.onProviderUnavailable();
				break;
			case LOC_RESULT_PARSE_ERROR:
				// The flag is true when no network is available at the moment of the callback.
				listener.onParseError(!NetworkUtil.isNetworkAvailable(GJApplication.getContext()));
				break;
			case LOC_RESULT_TIMEOUT:
				listener.onTimeout();
				break;
			case LOC_RESULT_SUCCESS:
				listener.onLocationObtained(locationInfo);
				break;
			}
		}
		
		// The location is stored only after every listener has run. During onLocationObtained,
		// getLastKnownLocation still returns the previous fix.
		if (code==LOC_RESULT_SUCCESS) {
			mLastKnownLocation = locationInfo;
		}
	}
	
	private void destroyLocatingTask() {
		if (mLocatingTask != null) {
			mLocatingTask.stop();
			mLocatingTask = null;
		}
	}

	private void destroyTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public static int getMNC() {
		if (mnc == Integer.MAX_VALUE) {
			try {
				TelephonyManager tm = (TelephonyManager) GJApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				// On GSM, the MNC is the fourth and fifth characters of the operator string, for
				// example "12345" gives "45", which is 45. A string of only 3 or 4 characters
				// makes substring throw; the exception is caught below and mnc stays at the
				// sentinel.
				if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM && tm.getNetworkOperator().length() >= 3) {
					GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
					if (location != null) {
						mnc = Integer.valueOf(tm.getNetworkOperator().substring(3, 5));
					}
				} else {
					if (tm.getNetworkOperator().length() >= 3) {
						CellLocation location = tm.getCellLocation();
						if (location != null) {
							// CDMA网络通过反射取得SystemId
							Class<?> cdmaClass = Class.forName("android.telephony.cdma.CdmaCellLocation");
							if (cdmaClass.isInstance(location)) {
								Method method = cdmaClass.getMethod("getSystemId");
								mnc = (Integer) method.invoke(location);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		// Returns Integer.MAX_VALUE while the value is still unresolved.
		return mnc;
	}
}
