/*
 * Downloads one APK per intent on the IntentService worker thread, shows progress in an ongoing
 * notification, then passes the file to the system package installer. onHandleIntent starts an
 * asynchronous request through ServiceClient and then blocks in waitForInstallComplete. The
 * request listener streams the response to a new file, launches the installer, cancels the
 * notification and calls notifyInstallCompleted, which releases the worker so the service can
 * stop. mHandler carries progress and toast messages and shares mNotifyBuilder and mNotifyManager,
 * which downloadApk sets before issuing the request.
 */
package com.oblalor.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.app.Notification;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

// 通过服务下载apk，完成后安装，在服务中只处理一次请求，处理完成后直接退出
// 注意一个服务实例不支持处理多次请求，因为只有一个工作线程，处理过程中，如果在收到服务请求，
// 将导致请求阻塞，直至该请求处理完成
public class ApkInstallerService extends IntentService {
	public static final String ACTION_DOWNLOAD_APK = "com.oblalor.android.ApkInstallerService.action.DOWNLOAD_APK";
	public static final String EXTRA_APK_URL = "extra_apk_url";
	public static final String EXTRA_APK_NAME = "extra_apk_name";
	
	/**
	 * Message codes for mHandler: progress carries total and current byte counts in arg1 and arg2,
	 * and toast carries the text in obj.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_TOAST = 2;
	
	// 通知管理器
	private NotificationManager mNotifyManager;
	private Notification.Builder mNotifyBuilder;
	private String mApkUrl;
	/**
	 * Set by the download callback and cleared by the waiting worker thread; it is read and
	 * written only inside the synchronized wait and notify methods.
	 */
	private boolean mInstallCompleted;
	
	public ApkInstallerService() {
		super(ApkInstallerService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DLog.d("ApkInstallerService", "ApkInstallerService start");
		final String action = intent.getAction();
		if (action.equals(ACTION_DOWNLOAD_APK)) {
			mApkUrl = intent.getStringExtra(EXTRA_APK_URL);
			// An empty or missing URL skips both the download and the wait, so the service stops
			// at once.
			if (!TextUtils.isEmpty(mApkUrl)) {
				final String apkName = intent.getStringExtra(EXTRA_APK_NAME);
				// 下载apk后等待安装完成
				downloadApk(TextUtils.isEmpty(apkName) ? "应用程序" : apkName, mApkUrl);
				// Without this wait onHandleIntent would return while the request is still
				// running, and IntentService would stop itself; the wait ends once the callback
				// has launched the installer or reported failure, not when installation finishes.
				waitForInstallComplete();
			}
		}
		
		DLog.d("ApkInstallerService", "ApkInstallerService stop");
	}
	
	private void downloadApk(final String appName, final String apkUrl) {
		mNotifyBuilder = getNotifyBuilder("正在下载" + appName + "...");
		// A zero maximum with indeterminate set shows a busy bar until the first progress message
		// supplies real sizes.
		mNotifyBuilder.setProgress(0, 0, true);
		mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id as the literal in mHandler, so progress updates replace this notification and
		// cancel removes it.
		final int NOTIFY_ID = 717;
		mNotifyManager.notify(NOTIFY_ID, mNotifyBuilder.build());
		mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, "开始下载" + appName + "..."));
		RequestEntry e = new RequestEntry();
		e.request = new HttpGet(apkUrl);
		e.isResource = true;
		e.requestListener = new RequestListener() {
			@Override
			public void onHttpComplete(RequestEntry e) {
				BufferedInputStream in = null;
				BufferedOutputStream out = null;
				try {
					// Only a status of 0 with an InputStream in userData is written to disk;
					// anything else shows the failure toast.
					if (e.statusCode == 0 && e.userData instanceof InputStream) {
						// 获取http响应数据总大小，如果是chunk数据，不会包含Content-Length标头
						int totalLen = 0;
						final Header[] contentLen = e.response.getHeaders("Content-Length");
						// Chunked responses have no Content-Length, so totalLen stays 0 and no
						// progress is posted; an unparsable value also gives 0.
						if (contentLen.length > 0) {
							totalLen = StringUtil.parseInt(contentLen[0].getValue(), 0);
						}
						File ddir = new File(FileUtil.getPathSDCardFirst(GJApplication.getContext(), "apk"));
						if (!ddir.exists()) {
							ddir.mkdirs();
						}
						File apk = new File(ddir, System.currentTimeMillis() + ".apk");
						in = new BufferedInputStream((InputStream) e.userData);
						out = new BufferedOutputStream(new FileOutputStream(apk));
						byte[] buffer = new byte[1024];
						int readLen = 0;
						int currLen = 0;
						long timeStamp = System.currentTimeMillis();
						while ((readLen = in.read(buffer)) != -1) {
							out.write(buffer, 0, readLen);
							currLen += readLen;
							if (totalLen > 0) {
								long currTime = System.currentTimeMillis();
								// Progress is posted at most once per 500 ms, so a 2,000,000 byte
								// file read in 1024 byte chunks sends a few updates instead of
								// about 1,954.
								if ((currTime - timeStamp) > 500) {
									timeStamp = System.currentTimeMillis();
									mHandler.sendMessage(mHandler.obtainMessage(MSG_PROGRESS, totalLen, currLen));
								}
							}
						}
						installApk(Uri.fromFile(apk));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, appName + "下载失败"));
					}
				} catch (IOException ioe) {
					DLog.e("ApkInstallerService", ioe);
					mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, appName + "下载失败"));
				} finally {
					StreamUtil.closeStream(out);
					StreamUtil.closeStream(in);
				}
				// Runs after success or a caught IOException alike, so in both cases the
				// notification is removed and the worker released.
				mNotifyManager.cancel(NOTIFY_ID);
				notifyInstallCompleted();
			}
		};
		ServiceClient.getInstance().issueRequestEntry(e);
	}
	
	/**
	 * Built with no Looper argument, so it uses the Looper of the thread that constructs the
	 * service; toasts and notification updates run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				mNotifyBuilder.setProgress(msg.arg1, msg.arg2, false);
				mNotifyManager.notify(717, mNotifyBuilder.build());
				break;
			case MSG_TOAST:
				// 使用全局的Context，而不是Service的Context
				Toast.makeText(GJApplication.getContext(), (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private Notification.Builder getNotifyBuilder(final String ticker) {
		final Intent i = new Intent();
		// 准备intent，这样用户点击status bar时能够启动界面
		i.setComponent(getPackageManager().getLaunchIntentForPackage(
				getPackageName()).getComponent());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		final PendingIntent intent = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(ticker)
				.setSmallIcon(R.drawable.ic_download)
				.setLargeIcon(BitmapFactory.decodeResource(GJApplication.getContext().getResources(), R.drawable.icon))
				.setOngoing(true)
				.setContentIntent(intent);
		return builder;
	}
	
	private void installApk(Uri dataUri) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the activity is started from a service context rather than
		// an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(dataUri, "application/vnd.android.package-archive");
		startActivity(i);
	}
	
	private synchronized void waitForInstallComplete() {
		try {
			while (!mInstallCompleted) {
				wait();
			}
		} catch (InterruptedException e) {}
		mInstallCompleted = false;
	}
	
	private synchronized void notifyInstallCompleted() {
		mInstallCompleted = true;
		notify();
	}
}
