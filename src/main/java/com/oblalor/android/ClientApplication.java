/*
 * Application class that stores itself in a static field, sets shared flags on GJApplication and
 * GJActivity at startup, and installs itself as the default uncaught exception handler. On a crash
 * it stores a preference flag and assembles a comma-separated crash line from the timestamp,
 * versions, device model, flattened stack trace, mcrashRecord trail and, for OutOfMemoryError,
 * memory figures. It then logs the exception text and passes the crash on to the handler it
 * replaced.
 */
package com.oblalor.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.oblalor.android.common.GJActivity;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.TimeUtil;
import com.oblalor.android.model.SLNoticeCacheBean;

import java.util.Stack;

public class ClientApplication extends GJApplication implements
		Thread.UncaughtExceptionHandler {

	private static ClientApplication sInstance;

	private static boolean isRssAnim = true;

	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
	/**
	 * Trail of records that every crash line ends with; as a public static stack, any code can
	 * push to it.
	 */
	public static Stack<String> mcrashRecord = new Stack<String>();
	public static PackageInfo mInfo;

	// 保存最新消息推送cache
	SLNoticeCacheBean mSlNoticeBean;

	public SLNoticeCacheBean getNoticeBean() {
		return mSlNoticeBean;
	}

	public void setNoticeBean(SLNoticeCacheBean slNoticeBean) {
		mSlNoticeBean = slNoticeBean;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static ClientApplication getApp() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sInstance = this;

		/*
		 * 设置一个标识，标识这个程序是来自赶集客户端开发的
		 **/
		GJApplication.isGanjiClient = true;

		/*
		 * 将自定义的Dialog布局ID存入全局
		 **/
		GJActivity.customDialogLayoutResID = R.layout.dialog_custom;

		// 将原有的异常处理器保存，由于重新处了异常后交给原来的处理器处理，保证程序能够正常捕获异常
		mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous default is read before this call replaces it, so uncaughtException can
		// still pass the crash on.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 开启StrictMode，检测磁盘和网络操作以及泄漏的对象
	 * */
    @SuppressLint("NewApi")
	private void enableStrictMode() {
        // StrictMode exists from API 9; penaltyDeath ends the process on any detected disk or
        // network access on the thread, or on a detected leak.
        if (GJApplication.ENABLE_STRICTMODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
            
            StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder()
            		.detectLeakedSqlLiteObjects();
            // Registration leak detection needs API 16, so it is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            	vmBuilder.detectLeakedRegistrationObjects();
            }
            			
            vmBuilder.penaltyLog()
            		.penaltyDeath();
            
            StrictMode.setVmPolicy(vmBuilder.build());
        }
    }
	
	/**
	 * Synchronized so crashes on several threads are handled one at a time; commit writes the flag
	 * synchronously before the process goes down.
	 */
	public synchronized void uncaughtException(Thread thread, Throwable ex) {
		// 当程序出现错误时，将launch_count_increased_when_crash值设为true
		getSharedPreferences("life-generic",
				Context.MODE_PRIVATE)
				.edit()
				.putBoolean(
						"launch_count_increased_when_crash", true)
				.commit();

		String crashReason;
		final String crashIdentifier = "999997,";
		StringBuilder sb = new StringBuilder();
		sb.append(crashIdentifier).append(TimeUtil.getTimeStamp()).append(",");
		sb.append(VERSION_NAME).append(",");

		/*
		 * 版本信息添加系统版本得到更多的错误信息
		 **/
		sb.append(android.os.Build.VERSION.RELEASE).append(",");
		sb.append(android.os.Build.MODEL).append(",");

		// Newlines become a literal backslash-n, and commas and pipes become spaces, so the trace
		// stays on one line and cannot add fields.
		crashReason = Log.getStackTraceString(ex).replace("\n", "\\n").replace(
				",", " ").replace("|", " ");
		sb.append(crashReason);
		// Stack toString gives [a, b], which is turned into [a -> b].
		sb.append(mcrashRecord.toString().replace(",", " ->"));
		if (ex instanceof OutOfMemoryError) {
			Runtime runtime = Runtime.getRuntime();
			long freeMemory = runtime.freeMemory();
			long totalMemory = runtime.totalMemory();
			long maxMemory = runtime.maxMemory();
			// Fields are free, used, total and max in kB: free 2,097,152 and total 8,388,608 bytes
			// give 2048kB/6144kB/8192kB.
			sb.append("[").append("meminfo: ").append(freeMemory / 1024)
					.append("kB/").append((totalMemory - freeMemory) / 1024)
					.append("kB/").append(totalMemory / 1024).append("kB/")
					.append(maxMemory / 1024).append("kB]");
		}
		DLog.w("app", ex.toString());

		if (mDefaultUncaughtExceptionHandler != null) {
			mDefaultUncaughtExceptionHandler.uncaughtException(thread,
					ex);
		}
	}

	public static boolean isRssAnim() {
		return isRssAnim;
	}

	public static void setRssAnim(boolean isRssAnim) {
		ClientApplication.isRssAnim = isRssAnim;
	}

}
