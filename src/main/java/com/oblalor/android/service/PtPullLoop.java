/*
 * Singleton that runs the polling loop behind PtPullService. sendServiceStart starts the service,
 * whose onStartCommand calls startPull, which replaces any running PullThread with a new one. Each
 * thread checks connectivity, asks PtServiceClient for operation notices for the current city, and
 * sleeps a minute. When data arrives while the app isn't in the foreground, it posts a fixed
 * notification that opens the message list.
 */
package com.oblalor.android.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.NetworkUtil;
import com.oblalor.android.utils.PtUtil;

import java.util.List;

public class PtPullLoop {
	public static final String TAG = "PtPullLoop";
	private static PtPullLoop instance;

	/**
	 * Private and never reassigned here, so sendServiceStart starts the service on every call.
	 */
	private boolean mIsCurrentActive = true;
	private PullThread mPullThread;

	private PtPullLoop() {

	}

	/**
	 * Synchronized lazy creation, so concurrent first calls get the same instance.
	 */
	public static synchronized PtPullLoop getInstance() {
		if (null == instance) {
			instance = new PtPullLoop();
		}
		return instance;
	}

	public synchronized void sendServiceStart() {
		if (mIsCurrentActive) {
			Intent intent = new Intent(GJApplication.getContext(),
					PtPullService.class);
			GJApplication.getContext().startService(intent);
		}
	}

	public synchronized void startPull() {
		// Each call starts another PullThread and stops the one already running, so one thread
		// polls however often the service is started.
		if (mPullThread != null) {
			// quit only clears the old thread's flag; that thread finishes its current pass,
			// including the one-minute sleep, before it exits.
			mPullThread.quit();
		}
		mPullThread = new PullThread();
		mPullThread.start();
	}

	private class PullThread extends Thread {

		private boolean mIsRunning = true;

		public PullThread() {
			super("PullThread");
		}

		@Override
		public void run() {
			// The flag is checked once per pass, before the request; a quit during the request or
			// the sleep takes effect on the next pass.
			while (true) {
				if (!mIsRunning) {
					break;
				}
				try {
					boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(GJApplication.getContext());
					// Without a network the request is skipped, but the finally block still sleeps
					// a minute before the next try.
					if (isNetworkAvailable) 
					{
						PtServiceClient.getInstance().issueGetOperationNotice(
								GJApplication.getContext(),
								PtUtil.cityId(),
								new PtDataListener() 
								{
									@Override
									public void onDataArrived(Object data) 
									{
										DLog.d(TAG, "return: " + data);
										// The notification text is fixed and data is only logged,
										// so any callback while the app is in the background posts
										// it, whatever value arrives.
										if (!isAppOnForeground()) 
										{
											Intent viewMsgList = new Intent(PtPullReceiver.ACTION_VIEW_MESSAGE_LIST);
											// Request code 0 with FLAG_ONE_SHOT gives a pending
											// intent that can be sent only once.
											PendingIntent msgPending = PendingIntent.getActivity(
															GJApplication.getContext(), 0, viewMsgList,PendingIntent.FLAG_ONE_SHOT);
											Notification notify = new Notification(R.drawable.icon, "接活通知",System.currentTimeMillis());
											notify.flags = Notification.FLAG_AUTO_CANCEL| Notification.FLAG_SHOW_LIGHTS;
											notify.defaults = Notification.DEFAULT_SOUND
													| Notification.DEFAULT_LIGHTS;
											notify.contentIntent = msgPending;
											notify.extras.putCharSequence(Notification.EXTRA_TITLE, "接活通知");
											notify.extras.putCharSequence(Notification.EXTRA_TEXT, "通知内容");
											NotificationManager notiManager = (NotificationManager) GJApplication
													.getContext()
													.getSystemService(
															Context.NOTIFICATION_SERVICE);
											// The fixed id 205 makes each new notice replace the
											// previous one instead of stacking.
											notiManager
													.notify(205, notify);
										}
									}
								});
					}
				} catch (Exception e) {
					
				} finally {
				  // fetch every min
					try {
						Thread.sleep(1 * 60 * 1000);
					} catch (Exception e) {
						DLog.d(TAG, "sleep exception");
					}
				}
			}
		}

		public void quit() {
			mIsRunning = false;
		}

		/**
		 * True only when a process named after the app's package has foreground importance. A null
		 * process list or any thrown error counts as background, which lets the notification
		 * through.
		 */
		private boolean isAppOnForeground() {
            try {
                Context context = GJApplication.getContext();
                ActivityManager activityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                final String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable e) {
                return false;
            }
		}
	}
}
