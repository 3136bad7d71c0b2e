/*
 * Fetches operation notices on a repeating alarm, triggered by the boot-completed broadcast and by
 * its own polling action. startAlarm schedules a wake-up alarm that broadcasts the polling action
 * back to this receiver. onReceive then calls doPolling, which posts the arguments built by
 * getJsonArgs through ServiceClient. The response listener appends new notices to the stored list
 * and adds their count to an unread counter kept in shared preferences. It then posts one
 * notification, broadcasts an update, and saves the response object as the notification setting
 * that the next getJsonArgs call reads back.
 */
package com.oblalor.android.exwebim;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.oblalor.android.AppSettings;
import com.oblalor.android.GJApplication;
import com.oblalor.android.R;
import com.oblalor.android.common.ServiceProtocolBasic;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.datamode.GJNotificationSetting;
import com.oblalor.android.data.datamode.OperateMsg;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.login.LoginHelper;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestListener;
import com.oblalor.android.lib.net.ServiceClient;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingAlarm extends BroadcastReceiver {

    public static String BASE_URL_POLLING = "http://polling.example/";

    public static String BASE_URL_POLLING_TEST = "http://polling-test.example/";

    private static final String TAG = "PollingAlarm";

    /**
     * Intent extra carrying the JSON text of a single notice when the notification opens that one
     * message directly.
     */
    public static final String EXTRA_DATA = "extra_data";

    public static final String EXTRA_SYSTEM_MSG_TYPE = "extra_sysMsgType";

    public static final String EXTRA_IMDATA = "extra_imdata";

    /**
     * Action that startAlarm schedules and onReceive handles; doPolling is only reached because
     * both use this same string.
     */
    public static final String ACTION_POLLING = AppSettings.PACKAGE_NAME + ".action.POLLING";

    /**
     * Sent as the "action" value of the PushSettingSync part of every request; the local variable
     * of the same name in onReceive shadows it there.
     */
    private static int action = 1;

    public static final String ACTION_VIEW_MESSAGE = AppSettings.PACKAGE_NAME + ".action.VIEW_MESSAGE";

    public static final String ACTION_VIEW_MESSAGE_LIST = AppSettings.PACKAGE_NAME + ".action.VIEW_MESSAGE_LIST";

    public static final String ACTION_VIEW_OPERATE_MESSAGE_INCOMING = AppSettings.PACKAGE_NAME
            + ".action.VIEW_OPERATE_MESSAGE_INCOMING";

    /**
     * Fixed notification id, so each poll that finds notices replaces the previous operation
     * notification instead of adding another.
     */
    public static final int NOTIFICATIONMANAGER_ID_OPERATE = 717;

    /**
     * Poll intervals in minutes; startAlarm converts them to milliseconds, so 120 becomes
     * 7,200,000 ms.
     */
    public static final int INTERVAL_INSIDE = 30;

    public static final int INTERVAL_OUTSIDE = 120;

    /**
     * Only data items whose "type" equals this value are stored and counted; items without a type
     * read as -1 and are skipped.
     */
    public static final int MESSAGE_TYPE_OPERATE = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored. After boot the alarm is restarted with the longer interval,
        // since alarms do not survive a reboot.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            //如果是开机启动获取广播则现在为后台轮询
            startAlarm(INTERVAL_OUTSIDE);
        } else if (action.equals(ACTION_POLLING)) {
            //轮询获取运营消息
            doPolling();
        }
    }

    /**
     * Only builds and queues the request here; parsing, storing and notifying all happen in the
     * listener passed to ServiceClient.
     */
    private void doPolling() {
        final Context context = GJApplication.getContext();
        String jsonString = getJsonArgs();
        String param = "jsonArgs=" + jsonString;
        HttpPost httpPost = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context, BASE_URL_POLLING, param,
                "json2", "AndroidInterFace", true);

        RequestEntry entry = new RequestEntry(0, httpPost);
        entry.setRequestListener(new RequestListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onHttpComplete(RequestEntry entry) {
                // Only status code 0 is treated as success; userData is then read as the response
                // body stream.
                if (entry != null && entry.statusCode == 0) {
                    InputStream inputStream = (InputStream) entry.userData;
                    String string = StreamUtil.getStringFromInputStream(inputStream);
                    try {
                        JSONObject jsonObject;
                        jsonObject = new JSONObject(string);
                        // A missing GetOperationNotice object makes the next line throw, which the
                        // catch below logs, so neither the notices nor the setting are saved.
                        JSONObject responseObject = jsonObject.optJSONObject("GetOperationNotice");
                        JSONArray array = responseObject.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // New notices are appended to the list already on file, so the saved
                            // list grows with every poll that returns type-0 items.
                            JSONArray operates = OperateMsg.getOperateMsgFromFile();
                            int msgCount = 0;
                            JSONObject newOperate = null;
                            OperateMsg operateMsg = null;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                int type = item.optInt("type", -1);
                                if (type == MESSAGE_TYPE_OPERATE) {
                                    newOperate = item;
                                    // Each kept notice is stamped with its local receive time and
                                    // marked unread before it is stored.
                                    newOperate.put("receiveTime", System.currentTimeMillis());
                                    newOperate.put("unread", true);//设置为没有读过的状态
                                    // Only the last matching notice remains in operateMsg and
                                    // newOperate; they are used when exactly one unread message is
                                    // outstanding.
                                    operateMsg = new OperateMsg(newOperate);
                                    operates.put(newOperate);
                                    msgCount++;
                                }
                            }
                            // The file is rewritten even when no item matched, leaving its content
                            // unchanged in that case.
                            OperateMsg.saveOperateMsgToFile(operates);
                            SharedPreferences prefs = context.getSharedPreferences("ganjilib-business",
                                    Context.MODE_PRIVATE);
                            //累加本地保存的未读消息数
                            int totalUnReadCount = prefs.getInt("unread_operate_msg_count", 0) + msgCount;
                            String title;
                            String content;
                            Intent noticeIntent;
                            // Single-message view only when the running total is exactly 1 and
                            // this poll supplied a notice. For example, 0 stored plus 1 new opens
                            // that notice, while 2 stored plus 1 new gives a list notification for
                            // 3 messages. A total of 1 carried from an earlier poll with nothing
                            // new here takes the list branch because operateMsg is null.
                            if (totalUnReadCount != 1 || operateMsg == null) {
                                title = "消息助手";
                                content = "您有" + totalUnReadCount + "条消息，点击查看";
                                noticeIntent = new Intent(ACTION_VIEW_MESSAGE_LIST);
                            } else {
                                noticeIntent = new Intent(ACTION_VIEW_MESSAGE);
                                noticeIntent.putExtra(EXTRA_DATA, newOperate.toString());
                                title = operateMsg.title;
                                content = operateMsg.content;
                            }
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                            // overwrites its extras, so tapping opens the latest target;
                            // FLAG_ONE_SHOT lets it fire once.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, noticeIntent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                            //发送通知
                            Notification notification = new Notification(R.drawable.icon, new StringBuilder(
                                    String.valueOf(title)).append(" ").append(content).toString(),
                                    System.currentTimeMillis());
                            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                            notification.contentIntent = contentIntent;
                            notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
                            notification.extras.putCharSequence(Notification.EXTRA_TEXT, content);
                            // Nothing is shown when the data array held no type-0 items, yet the
                            // counter write and update broadcast below still run.
                            if (msgCount > 0) {
                                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                                        NOTIFICATIONMANAGER_ID_OPERATE, notification);
                            }

                            //界面现实更新未读消息数
                            prefs.edit().putInt("unread_operate_msg_count", totalUnReadCount).commit();
                            // Sent after the new total is committed, so receivers of this action
                            // read the updated count.
                            Intent updateIntent = new Intent(ACTION_VIEW_OPERATE_MESSAGE_INCOMING);
                            context.sendBroadcast(updateIntent);
                        }

                        // The response is parsed again and its whole GetOperationNotice object is
                        // saved as the notification setting, even when the data array was empty;
                        // getJsonArgs later reads lastpushtime from it.
                        jsonObject = new JSONObject(string);
                        responseObject = jsonObject.optJSONObject("GetOperationNotice");
                        String notificationSetting = responseObject.toString();
                        GJNotificationSetting.saveNotifactionSetting(notificationSetting);

                    } catch (Exception e) {
                        DLog.e(TAG, e);
                    }
                }
            }
        });
        // The request is handed off here; the listener above runs when it completes.
        ServiceClient serviceClient = ServiceClient.getInstance();
        serviceClient.issueRequestEntry(entry);
    }

    /**
     * Builds
     * {"GetOperationNotice":{"city_id":...},"PushSettingSync":{"action":1,"loginId":...,"lastchangetime":...}}
     * from the current city, the login id and the saved setting.
     */
    private static String getJsonArgs() {
        GJApplication context = GJApplication.getContext();
        Cityinfor cityinfor = GJDataHelper.getCurrentCityInfo(context);
        GJNotificationSetting notifactionSetting = GJNotificationSetting.getNotifactionSetting();
        // Stays empty until a poll has saved a setting, so the first request sends an empty
        // lastchangetime.
        String lastRetrieveDate = "";
        if (notifactionSetting != null) {
            lastRetrieveDate = notifactionSetting.lastpushtime;
        }
        JSONObject params = new JSONObject();
        try {
            JSONObject getOperationNoticeObj = new JSONObject();
            getOperationNoticeObj.put("city_id", cityinfor.cityId);
            params.put("GetOperationNotice", getOperationNoticeObj);

            JSONObject pushSettingSyncObj = new JSONObject();
            pushSettingSyncObj.put("action", action);
            pushSettingSyncObj.put("loginId", LoginHelper.getLoginId(context));
            pushSettingSyncObj.put("lastchangetime", lastRetrieveDate);
            params.put("PushSettingSync", pushSettingSyncObj);
        } catch (JSONException e) {
        }
        return params.toString();
    }

    /**
     * repeatTime is in minutes.
     */
    public static void startAlarm(int repeatTime) {
        Context context = GJApplication.getContext();
        // FLAG_CANCEL_CURRENT cancels the previous polling PendingIntent, so each call replaces
        // the schedule rather than adding to it.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_POLLING),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP with the current time as first trigger fires the first poll at once, waking
        // the device if needed, then repeats every repeatTime minutes; 30 gives 1,800,000 ms.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), repeatTime * 60 * 1000, pendIntent);
    }
}
