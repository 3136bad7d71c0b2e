/*
 * A started and bound service that polls for operation notices on a background thread and turns
 * the results into a status-bar notification and a broadcast. Each start command posts a message
 * to ServiceHandler. Its doTask asks PtServiceClient for notices through downloadListener and then
 * reschedules itself after DELAY_TIME. The response reaches onListComplete, which parses the
 * stream, saves the result through GUtil and, when at least one notice came back, passes the count
 * and first message to notifyNotice. onDestroy cancels the notification and stops the handler's
 * looper.
 */
package com.oblalor.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.GJApplication;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLNoticeMessage;
import com.oblalor.android.utils.GJJsonParser;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.utils.TestData;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NoticeService extends Service {
    public static final String TAG = "NoticeService";

    public final static String SERVICE_NOTIFY_UNREAD = "";

    public static final String REFRESH = "com.oblalor.android.service.refresh";

    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    private NotificationManager mNM;
    // Delay between notice checks, in milliseconds
    public static int DELAY_TIME = 7200000;

    public static final String EX_NOTICE = "notice";

    public static final String EX_FROM_NOTI = "fromNoti";

    /**
     * Returned to binding clients; getService is package-private, so only classes in this package
     * can reach the service instance through it.
     */
    private MyBinder myBinder = new MyBinder();

    public boolean isOauthing = false;

    public class MyBinder extends Binder {

        NoticeService getService() {
            return NoticeService.this;
        }
    }

    SharedPreferences settings;

    @Override
    public IBinder onBind(Intent intent) {
        DLog.d(TAG, "NoticeService.onBind");
        return myBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        DLog.d(TAG, "NoticeService.onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DLog.d(TAG, "NoticeService.onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DLog.d(TAG, "NoticeService.onCreate");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            if (mWakeLock == null) {
                // Created once, guarded by the null check; the flags ask for a bright-screen lock
                // that turns the screen on when acquired and keeps it on briefly after release.
                mWakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);
            }
        }

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        settings = PreferenceManager.getDefaultSharedPreferences(NoticeService.this);

        // A background-priority thread with its own looper, so doTask runs off the main thread;
        // the looper lives until onDestroy quits it.
        HandlerThread thread = new HandlerThread("ServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(NoticeService.this, thread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.d(TAG, "NoticeService.onDestroy");

        try {
            // Removes the notification doNotify posted under this same id.
            mNM.cancel(R.string.notice_notify_title);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != mServiceHandler) {
            // Queued and delayed checks are dropped before the looper quits, so no further doTask
            // runs after the service is destroyed.
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceHandler.getLooper().quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        DLog.d(TAG, "onStartCommand,flags:" + flags + " startId:" + startId);
        fetchNewNotices(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // may then get a null intent, which fetchNewNotices never reads.
        return Service.START_STICKY;
    }

    /**
     * Static, and it holds the service only weakly, so pending messages don't keep a destroyed
     * service reachable; once the service is gone, messages do nothing.
     */
    private static final class ServiceHandler extends Handler {
        private final WeakReference<NoticeService> mService;

        public ServiceHandler(NoticeService service, Looper looper) {
            super(looper);
            mService = new WeakReference<NoticeService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            NoticeService service = mService.get();
            if (null != service) {
                // Every message triggers the same task, whatever its what or arg1 holds.
                service.doTask();
            }
        }
    }

    private void doTask() {
        try {
            SLServiceClient.getInstance();
            PtServiceClient.getInstance().getOperationNotice(GJApplication.getContext(), downloadListener);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // schedule the next check, dropping any other queued check so only one chain runs
            mServiceHandler.removeMessages(0);
            Message msg = mServiceHandler.obtainMessage();
            mServiceHandler.sendMessageDelayed(msg, DELAY_TIME);
        }
    }

    private void fetchNewNotices(Intent intent, int startId) {
        DLog.d(TAG, "fetchNewNotices.");
        try {
            DLog.d(TAG, "NoticeService.onStartCommand.");
            Message msg = mServiceHandler.obtainMessage();
            // arg1 carries the start id, but handleMessage doesn't read it. what stays 0, the code
            // doTask's removeMessages(0) clears. So a start command arriving while a delayed check
            // is pending runs doTask at once, which drops the pending check and posts a fresh one
            // DELAY_TIME later.
            msg.arg1 = startId;
            mServiceHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a notification with a custom layout showing title, content and the current time as
     * HH:mm. Without a message it falls back to a "new notice" title and an "N new notices" text.
     * Tapping opens PtStartActivity, which also gets the message and a from-notification flag when
     * a message was given.
     */
    void doNotify(int count, SLNoticeMessage message) {
        DLog.d(TAG, "doNotify:" + count + " message:" + message);

        Notification notification = new Notification(R.drawable.icon, "", // tickerText
                System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.pt_notify_view);

        String title = "新通知";
        String content = count + "条新通知";
        if (null != message) {
            title = message.title;
            content = message.content;
        }
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.content, content);

        String dataString = new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
        contentView.setTextViewText(R.id.pt_notification_time, dataString);
        notification.contentView = contentView;
        final Intent notificationIntent = new Intent(NoticeService.this, PtStartActivity.class);
        if (null != message) {
            notificationIntent.putExtra(EX_NOTICE, message);
            notificationIntent.putExtra(EX_FROM_NOTI, true);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the latest message wins.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = contentIntent;
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Send the notification.
        mNM.notify(R.string.notice_notify_title, notification);

    }

    /**
     * Forwards the completion callback to onListComplete.
     */
    RequestListener downloadListener = new RequestHandler() {

        @Override
        public void onComplete(RequestEntry requestEntry) {
            onListComplete(requestEntry);
        }
    };

    /**
     * A null entry or a non-zero status is only logged. On status 0 the stream is read into a
     * string for logging, reset and parsed. The parsed data, even empty or null, goes to
     * GUtil.saveNoticeMessage. Notification follows only when the list has items, with the first
     * item as the message. Exceptions from reading or parsing are caught and printed.
     */
    public void onListComplete(RequestEntry requestEntry) {
        if (null == requestEntry) {
            DLog.d(TAG, "get notice failed.");
            return;
        }
        InputStream is = (InputStream) requestEntry.userData;
        DLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + is);
        if (null != is && requestEntry.statusCode == 0) {
            try {
                String result = StreamUtil.getStringFromInputStream(is);
                DLog.d(TAG, "getOperationNotice");
                TestData.printResult("result:" + result);

                is.reset();
                SLData slData = GJJsonParser.parseNoticeMessages(is);
                TestData.printResult("slData:" + slData);

                int size = 0;
                SLNoticeMessage message = null;

                if (null != slData && null != slData.mDataList && slData.mDataList.size() > 0) {
                    size = slData.mDataList.size();
                    message = (SLNoticeMessage) slData.mDataList.get(0);
                }

                GUtil.saveNoticeMessage(slData);

                if (size > 0) {
                    notifyNotice(size, message);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            // Both branches only log; no other action depends on the status value here.
            if (requestEntry.statusCode == -2 || (requestEntry.statusCode == -3)) {
                DLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
            } else {
                DLog.d(TAG, "requestEntry.else");
            }
        }
    }

    private void notifyNotice(int noticeCount, SLNoticeMessage message) {
        // Posts a notification only when the app is in the background; in the foreground an
        // earlier one is taken away. The unread broadcast is sent either way.
        if (ApolloUtils.isApplicationSentToBackground(NoticeService.this)) {
            DLog.d(TAG, "notifyNotice:" + noticeCount);
            doNotify(noticeCount, message);
        } else {
            DLog.d(TAG, "don't notify,only sendbroadcast." + noticeCount);
            try {
                mNM.cancel(R.string.notice_notify_title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The count extra holds the number of notices in this response, sent whether or not a
        // notification was posted.
        final Intent intent = new Intent(SERVICE_NOTIFY_UNREAD);
        intent.putExtra("count", noticeCount);
        sendBroadcast(intent);

    }

}
