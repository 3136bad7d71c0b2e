/*
 * Receives one broadcast action and either cancels the IM notification or processes a new message.
 * For a message, a key from the intent fetches an IMData from GJDataHelper. The data is saved with
 * IMSQLHelper, a total-count broadcast is sent, IMProvider is told the data changed, and the last
 * message is shown as a notification. The context from each onReceive is kept in mContext for the
 * notification step, and the NotificationManager is fetched lazily and cached on the receiver
 * instance.
 */
package com.oblalor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.constant.IActionLib;
import com.oblalor.android.data.datamode.GJNotificationSetting;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.webim.IMDataHelper;
import com.oblalor.android.webim.PollingAlarm;
import com.oblalor.android.webim.data.IMData;
import com.oblalor.android.webim.data.IMMsg;
import com.oblalor.android.webim.data.database.IMProvider;
import com.oblalor.android.webim.data.database.IMSQLHelper;

/**
 * 接收推送消息
 */
public class PtMsgReceiver extends BroadcastReceiver {

    /**
     * 获取msg信息的key
     */
    public static final String EXTRA_IMDATA = "extra_imdata";
    /**
     * 是否是取消notification
     */
    public static final String EXTRA_CANCEL_MARK = "isCancelNotification";

    /**
     * Set at the start of every onReceive; showNotificationForSocket reads it, so it is only valid
     * during or after that call.
     */
    private Context mContext;

    /**
     * One fixed id, so each new notification replaces the previous one and the cancel path removes
     * it.
     */
    private static final int NOTIFICATIONMANAGER_ID_IM = 227474;

    private NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        mContext = context;
        String action = receivedIntent.getAction();

        // A null or empty action is ignored.
        if (action == null || action.length() == 0) {
            return;
        }

        if (action.equals(IActionLib.ACTION_WEB_IM_MSG_TO_POST_NOTIFICATION)) {
            // A missing cancel extra defaults to false, which means a message should be processed.
            if (!receivedIntent.getBooleanExtra(EXTRA_CANCEL_MARK, false)) {
                String resultKey = receivedIntent.getStringExtra("recv_webim_result");
                //从DataCore中获取数据
                if (!TextUtils.isEmpty(resultKey)) {
                    Object data = GJDataHelper.get(resultKey, true);
                    if (data instanceof IMData) {
                        IMData imData = (IMData) data;
                        if (imData != null) {
                            String userID = IMDataHelper.getUserID(mContext);

                            // Saving comes before the broadcast and the notification, so listeners
                            // reacting to them can already read the new message.
                            IMSQLHelper.getInstance().saveMsgAndUserList(mContext, userID, imData);

                            Intent intent = new Intent(
                                    "com.oblalor.android.intent.action.WEBIM_NEW_MSG_TOTAL_NUM");
                            // 职场客户端传递数据对象
                            if (GJApplication.isJobsClient) {
                                // Only the jobs client attaches the data, as a temporary key under
                                // EXTRA_IMDATA; other clients send the intent without it.
                                intent.putExtra(EXTRA_IMDATA, GJDataHelper.putTempData(imData));
                            }
                            mContext.sendBroadcast(intent);
                            IMProvider.getInstance().notifyDataSetChanged();
                            showNotificationForSocket(imData);
                        }
                    }
                }
            } else {
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                notificationManager.cancel(NOTIFICATIONMANAGER_ID_IM);
            }
        }
    }


    /**
     * 在通知栏显示收到的最后一条消息
     */
    private void showNotificationForSocket(IMData data) {
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationManager notificationManager = this.notificationManager;
        // Nothing is shown unless there is at least one message, and the last element of msgs is
        // the one displayed.
        if (data.msgs != null && data.msgs.size() > 0) {
            String contentTitle = "";
            String tickerText = "";
            String contentText = "";
            Intent intent = null;
            IMMsg lastMsg = data.msgs.elementAt(data.msgs.size() - 1);
            final String pairUserId = data.getPairUserId(GJApplication.getContext());

            // A positive sysMsgType opens the view-message action, with the data stored under a
            // new GJDataHelper key; other messages get an empty Intent.
            if (lastMsg.sysMsgType > 0) {// 系统消息
                intent = new Intent(PollingAlarm.ACTION_VIEW_MESSAGE);
                intent.putExtra("extra_sysMsgType", lastMsg.sysMsgType);
                String dataKey = GJDataHelper.creatKey();
                GJDataHelper.put(dataKey, data);
                intent.putExtra("extra_data", dataKey);
                tickerText = "系统消息：" + lastMsg.content;
                contentTitle = "系统消息";
                contentText = lastMsg.content;
            } else {// 普通消息
                intent = new Intent();
                contentTitle = data.getPairUserName(mContext) + "发来一条消息";
                contentText = lastMsg.content;
                tickerText = contentTitle;
            }
            Notification notification = new Notification(R.drawable.icon_rss_notify, tickerText, System.currentTimeMillis());
            // Auto-cancel removes the notification when it is tapped. FLAG_CANCEL_CURRENT replaces
            // any existing matching pending intent, so the tap carries this call's extras.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            notification.contentIntent = contentIntent;

            notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);

            notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
            int frameType;
            // frameType: channel 0 with pair id "0" gives 3, other channel-0 talks give 1, and any
            // other channel gives 2.
            if (data.talk.channel == 0) {
                if ("0".equals(pairUserId)) {
                    frameType = 3;
                } else {
                    frameType = 1;
                }
            } else {
                frameType = 2;
            }
            notification = Utils.configNotification(frameType,
                    notification, GJNotificationSetting.getNotifactionSetting());
            // configNotification may return null, in which case nothing is posted.
            if (notification != null)
                notificationManager.notify(NOTIFICATIONMANAGER_ID_IM,
                        notification);
        }
    }
}
