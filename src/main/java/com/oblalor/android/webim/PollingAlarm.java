/*
 * Schedules and handles a repeating wake-up broadcast that polls a server for operation notices
 * and push settings. After boot, onReceive arms the alarm through startAlarm, and each later
 * ACTION_POLLING broadcast runs doPolling. doPolling posts the JSON from getJsonArgs and handles
 * the reply in a RequestListener. The listener appends new type-0 messages to the stored list and
 * raises the unread count kept in shared preferences. It then posts a notification and broadcasts
 * ACTION_VIEW_OPERATE_MESSAGE_INCOMING. Finally it stores the GetOperationNotice object through
 * GJNotificationSetting, the same class getJsonArgs reads lastpushtime from.
 */
package com.oblalor.android.webim;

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
    private static final String TAG = "PollingAlarm";

    /**
     * ACTION_POLLING is the action startAlarm puts in its PendingIntent and the one onReceive
     * matches. The two VIEW actions start activities from the notification, and the INCOMING one
     * is broadcast after each reply that carries messages.
     */
    public static final String ACTION_POLLING = AppSettings.PACKAGE_NAME + ".action.POLLING";
    public static final String ACTION_VIEW_MESSAGE = AppSettings.PACKAGE_NAME + ".action.VIEW_MESSAGE";
    public static final String ACTION_VIEW_MESSAGE_LIST = AppSettings.PACKAGE_NAME + ".action.VIEW_MESSAGE_LIST";
    public static final String ACTION_VIEW_OPERATE_MESSAGE_INCOMING = AppSettings.PACKAGE_NAME + ".action.VIEW_OPERATE_MESSAGE_INCOMING";

    /**
     * Intent extra keys; doPolling puts the raw JSON of the newest operation message under
     * EXTRA_DATA.
     */
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_IMDATA = "extra_imdata";
    public static final String EXTRA_SYSTEM_MSG_TYPE = "extra_sysMsgType";

    /**
     * Only items whose "type" equals this value are stored and counted; an item without a type
     * reads as -1 and is skipped.
     */
    public static final int MESSAGE_TYPE_OPERATE = 0;/* 运营短信 */

    /**
     * doPolling posts to BASE_URL_POLLING; the field is not final, so the target can be switched
     * at runtime.
     */
    public static String BASE_URL_POLLING = "http://polling.example/";

    public static String BASE_URL_POLLING_TEST = "http://polling-test.example/";

    /**
     * Boot schedules INTERVAL_OUTSIDE; startAlarm converts whichever value it gets to
     * milliseconds.
     */
    public static final int INTERVAL_INSIDE = 30;/* 里界间隔(分) */
    public static final int INTERVAL_OUTSIDE = 120;/* 外界间隔(分) */

    /**
     * Sent as the "action" field of PushSettingSync in getJsonArgs; the local variable of the same
     * name in onReceive shadows it.
     */
    private static int action = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these two actions are handled; any other action falls through with no effect.
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The first trigger is the current time, so a poll follows boot right away and then
            // repeats every 120 minutes.
            startAlarm(INTERVAL_OUTSIDE);

            return;
        }

        if (action.equals(ACTION_POLLING)) {
            doPolling();

            return;
        }
    }

    private void doPolling() {
        final Context context = GJApplication.getContext();

        String baseUrl = BASE_URL_POLLING;
        // The request body is the single form field jsonArgs, holding the JSON built by
        // getJsonArgs.
        String jsonArgs = "jsonArgs=" + getJsonArgs();
        String referee = "json2";
        String user_agent = "AndroidInterFace";

        // 获得HTTP POST请求
        HttpPost httpRequest = (HttpPost) ServiceProtocolBasic.getHttpRequestWithHeader(context, baseUrl, jsonArgs, referee, user_agent, true);
        RequestEntry rEntry = new RequestEntry(0, httpRequest);
        rEntry.setRequestListener(new RequestListener() {

            @Override
            public void onHttpComplete(RequestEntry requestEntry) {
                // Only status code 0 is processed; a null entry or any other code is dropped, and
                // nothing more happens until the next alarm.
                if (requestEntry != null && requestEntry.statusCode == 0) {
                    String jstr = StreamUtil.getStringFromInputStream((InputStream) requestEntry.userData);

                    try {
                        JSONObject jRoot = new JSONObject(jstr);
                        // The reply is read as {"GetOperationNotice":{"data":[...], ...}}; the
                        // same object is saved as the settings further down.
                        JSONObject jOperateNotice = jRoot.optJSONObject("GetOperationNotice");
                        JSONArray aMessages = jOperateNotice.optJSONArray("data");

                        String title = null;
                        String content = null;
                        Intent intent = null;

                        // An absent or empty data array skips all message handling, but the
                        // settings below are still saved.
                        if (aMessages != null && aMessages.length() > 0) {
                            JSONArray aLocalMessages = OperateMsg.getOperateMsgFromFile();

                            int newCount = 0;
                            JSONObject jMessage = null;
                            OperateMsg message = null;
                            int length = aMessages.length();

                            // After the loop, message and jMessage hold the last type-0 item. For
                            // example, items of types 0, 1, 0 add two entries and leave the third
                            // item in message.
                            for (int i = 0; i < length; i++) {
                                JSONObject item = aMessages.optJSONObject(i);
                                int type = item.optInt("type", -1);
                                if (type == MESSAGE_TYPE_OPERATE) {
                                    jMessage = item;
                                    // receiveTime and unread are added to the server's own object,
                                    // which also changes jRoot. That is why the settings are
                                    // parsed again from jstr below.
                                    jMessage.put("receiveTime", System.currentTimeMillis());
                                    jMessage.put("unread", true);

                                    message = new OperateMsg(jMessage);
                                    aLocalMessages.put(jMessage);
                                    newCount++;
                                }
                            }

                            // The whole list, old entries plus new ones, is written back even when
                            // no item matched.
                            OperateMsg.saveOperateMsgToFile(aLocalMessages);
                            SharedPreferences sp = context.getSharedPreferences("ganjilib-business", Context.MODE_PRIVATE);
                            // The stored count grows by the number of new items. For example, 3
                            // stored and 2 new gives 5, which is written back after the
                            // notification.
                            int unreadCount = sp.getInt("unread_operate_msg_count", 0) + newCount;
                            // When a new item exists, the notification shows that item's title and
                            // content and opens it directly through EXTRA_DATA. Otherwise it
                            // points at the message list and shows the total count.
                            boolean isGoto2Detail = unreadCount > 0 && message != null;
                            if (isGoto2Detail) {
                                title = message.title;
                                content = message.content;
                                intent = new Intent(ACTION_VIEW_MESSAGE);
                                intent.putExtra(EXTRA_DATA, jMessage.toString());

                            } else {
                                title = "赶集生活";
                                content = "您有" + unreadCount + "条消息，点击查看";
                                intent = new Intent(ACTION_VIEW_MESSAGE_LIST);
                            }

                            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of any
                            // earlier pending intent, so a tap opens the latest message;
                            // FLAG_ONE_SHOT lets the intent be sent only once.
                            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                            // The ticker joins title and content with a space; FLAG_AUTO_CANCEL
                            // removes the notification when it is tapped.
                            Notification notification = new Notification(R.drawable.icon, title + " " + content, System.currentTimeMillis());
                            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                            notification.contentIntent = contentIntent;
                            notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
                            notification.extras.putCharSequence(Notification.EXTRA_TEXT, content);
                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // A notification is posted only when new items arrived, and the fixed
                            // id makes each one replace the previous one.
                            if (newCount > 0) {
                                nm.notify(205, notification);
                            }

                            // commit writes synchronously; the broadcast tells receivers that the
                            // stored list and count have changed.
                            sp.edit().putInt("unread_operate_msg_count", unreadCount).commit();
                            context.sendBroadcast(new Intent(ACTION_VIEW_OPERATE_MESSAGE_INCOMING));
                        }

                        // 重新解析原始响应，保存未修改的设置
                        JSONObject jSetting = new JSONObject(jstr).optJSONObject("GetOperationNotice");
                        // Stored as a raw string through GJNotificationSetting, the class
                        // getJsonArgs later reads lastpushtime from.
                        String settingString = jSetting.toString();
                        GJNotificationSetting.saveNotifactionSetting(settingString);

                    } catch (Exception e) {
                        // Any parse or storage failure is only logged, and whatever was already
                        // written stays in place.
                        DLog.e(TAG, e);
                    }

                    return;
                }
            }

        });

        // Hands the entry to the shared ServiceClient, which reports back through the listener
        // above.
        ServiceClient.getInstance().issueRequestEntry(rEntry);
    }

    /**
     * Builds the request JSON, for example
     * {"GetOperationNotice":{"city_id":...},"PushSettingSync":{"action":1,"loginId":...,"lastchangetime":""}}
     * when no setting has been saved yet.
     */
    private static String getJsonArgs() {
        GJApplication context = GJApplication.getContext();

        Cityinfor knowCity = GJDataHelper.getCurrentCityInfo(context);
        GJNotificationSetting setting = GJNotificationSetting.getNotifactionSetting();
        String lastpushtime = "";
        // Without a saved setting, lastchangetime is sent as the empty string.
        if (setting != null) {
            lastpushtime = setting.lastpushtime;
        }

        JSONObject jRoot = new JSONObject();
        try {
            JSONObject jGetOperateNotice = new JSONObject();
            jGetOperateNotice.put("city_id", knowCity.cityId);
            jRoot.put("GetOperationNotice", jGetOperateNotice);

            JSONObject jPushSettingSync = new JSONObject();
            jPushSettingSync.put("action", action);
            jPushSettingSync.put("loginId", LoginHelper.getLoginId(context));
            jPushSettingSync.put("lastchangetime", lastpushtime);
            jRoot.put("PushSettingSync", jPushSettingSync);
        } catch (JSONException e) {
        }

        return jRoot.toString();
    }

    /**
     * Arms a repeating RTC_WAKEUP alarm that broadcasts ACTION_POLLING and first fires
     * immediately.
     */
    public static void startAlarm(int intervalMin) {
        Context context = GJApplication.getContext();
        Intent intent = new Intent(PollingAlarm.ACTION_POLLING);
        // FLAG_CANCEL_CURRENT drops any existing pending intent for the same action, so calling
        // this again replaces the earlier schedule instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The period is intervalMin * 60 * 1000 in int arithmetic; for example, 120 gives
        // 7,200,000 ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalMin * 60 * 1000, pendingIntent);
    }

}
