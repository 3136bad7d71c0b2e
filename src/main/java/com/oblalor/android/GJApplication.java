package com.oblalor.android;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.oblalor.android.data.constant.DevConfigLib;
import com.oblalor.android.lib.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Application base: holds the instance for static access, the client identity sent with every
 * request and the build switches.
 */
public class GJApplication extends Application {

	/** 测试环境 */
	public static boolean IS_TEST = false;
	/** web6环境 */
	public static boolean IS_WEB6 = false;
	/** 请求性能统计 */
	public static boolean ENABLE_PROFILING = false;
	/** 性能统计是否包括图片请求 */
	public static boolean ENABLE_PROFILING_IMAGE_REQUEST = false;
	public static boolean ENABLE_STRICTMODE = false;
	/** 启动时检查升级 */
	public static boolean ENABLE_UPDATE = true;

	/** Client flavour flags; the subclass of the running client sets its own to true. */
	public static boolean isGanjiClient = false;
	public static boolean isFriendClient = false;
	public static boolean isHouseBrokerClient = false;
	public static boolean isJobsClient = false;
	public static boolean isLazyHouseClient = false;

	/** The following are read in onCreate. */
	public static String VERSION_NAME;
	public static String CUSTOMER_ID;
	/** 渠道号, from the assets file DevConfigLib.AGENCY_NAME; null when there is none. */
	public static String AGENCY_ID;
	public static String IMEI;

	/**
	 * Null after the process was killed and restored; the launch screen sets it, and screens that
	 * find it null reopen the launch screen.
	 */
	public static Object processGuarder;

	/**
	 * Set in onCreate. Before that getContext returns null, and getWidth, getHeight and getDensity
	 * cannot be used.
	 */
	private static GJApplication sInstance;

	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Bound to the main looper, so runOnUiThread can post from any thread.
		mHandler = new Handler(Looper.getMainLooper());

		try {
			VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty name, never null.
			VERSION_NAME = "";
		}
		CUSTOMER_ID = getString(R.string.customerId);
		AGENCY_ID = readAgencyID();
		IMEI = DeviceUtil.getDeviceImei(this);
	}

	/**
	 * The first line of the agency file in the assets, trimmed; null when the file is missing or
	 * empty.
	 */
	private String readAgencyID() {
		String agency = null;
		try {
			// The file is decoded as UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(
					DevConfigLib.AGENCY_NAME), "UTF-8"));
			try {
				agency = reader.readLine();
			} finally {
				// Closed even when readLine throws.
				reader.close();
			}
		} catch (IOException e) {
			// No agency file in this build.
		}
		// Only the first line counts. Example: " 1001 " gives "1001"; a blank line gives null.
		return agency == null || agency.trim().length() == 0 ? null : agency.trim();
	}

	public static GJApplication getContext() {
		return sInstance;
	}

	/** Screen width in pixels. */
	public static int getWidth() {
		return sInstance.getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getHeight() {
		return sInstance.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity() {
		return sInstance.getResources().getDisplayMetrics().density;
	}

	public static String getAgencyID() {
		return AGENCY_ID;
	}

	/**
	 * Device model and screen size, e.g. "Nexus 5#1080*1920".
	 */
	public static String getClientAgent() {
		return Build.MODEL + "#" + getWidth() + "*" + getHeight();
	}

	/**
	 * Runs the action at once when called on the main thread, otherwise posts it there.
	 */
	public void runOnUiThread(Runnable action) {
		// The current thread is compared by its looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			mHandler.post(action);
		}
	}
}
