/*
 * Turns two in-app broadcast actions carrying chat data into stored records, listener callbacks
 * and an optional status-bar notification. A single shared instance is registered with a context.
 * onReceive picks an action and hands the intent to update. update parses the "recv_webim_result"
 * extra into IMData and writes it through IMDataBaseHelper, using either the single-message path
 * or the batch path. It then passes the same object to every MsgListener. Storing happens before
 * listeners run, so they see the row ids that the helper writes back into the data and its
 * messages.
 */
package com.oblalor.im.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.datamode.GJNotificationSetting;
import com.oblalor.android.exwebim.IMDataHelper;
import com.oblalor.android.exwebim.data.IMData;
import com.oblalor.android.exwebim.data.database.IMSQLHelper;
import com.oblalor.android.exwebim.data.database.IMUserListTable;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.im.data.ExIMMsg;
import com.oblalor.im.data.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MsgReceiver extends BroadcastReceiver {

    private IMDataBaseHelper helper;

    /**
     * Comes from GJApplication.getContext(), not from the constructor argument. It is used for
     * notifications and system services.
     */
    private Context mContext;
    public static final String BROADCAST_RECEIVER_NEW_MSG = "com.oblalor.receiver.newmsg";
    public static final String BROADCAST_NOT_RECEIVER_NEW_MSG = "com.oblalor.receiver.not.receiver.newmsg";

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static MsgReceiver receiver;

    /**
     * addListener inserts at index 0, so the most recently added listener is called first.
     */
    public List<MsgListener> mListeners = new ArrayList<MsgListener>();

    /**
     * The caller's context is passed only to the database helper.
     */
    private MsgReceiver(Context context) {
        helper = new IMDataBaseHelper(context);
        mContext = GJApplication.getContext();
    }

    /**
     * Replaces the helper used by later broadcasts, for example with a subclass that overrides
     * preStore.
     */
    public void setDBHelper(IMDataBaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances. Once the instance
     * exists, the context argument is ignored.
     */
    public static synchronized MsgReceiver getInstance(Context context) {
        if (receiver == null) {
            receiver = new MsgReceiver(context);
        }
        return receiver;
    }

    public void addListener(MsgListener listener) {
        mListeners.add(0, listener);
    }

    public void removeListener(MsgListener listener) {
        mListeners.remove(listener);
    }

    public interface MsgListener {
        public void onReceiverDetailMsg(IMData data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is ignored.
        if (action != null && action.length() != 0) {
            if (action.equals("com.oblalor.android.webim.ACTION_WEB_IM_USER_STATUS_CHANGE")) {
                // 聊天服务器推送的用户在线状态变化消息
            } else if (action.equals(BROADCAST_RECEIVER_NEW_MSG)) {
                update(intent, false);
            } else if (action.equals(BROADCAST_NOT_RECEIVER_NEW_MSG)) {
                update(intent, true);
            }
        }
    }

    /**
     * When noReceiveData is true, every message in data.msgs is stored; otherwise only data.msg
     * is. If parsing yields null, nothing is stored, no listener is called and no notification is
     * shown.
     */
    private void update(Intent intent, boolean noReceiveData) {
        IMData data = parseIntent(intent);
        if (data != null) {
            if (noReceiveData) {
                helper.storeNotReceiveData(data);
            } else {
                helper.storeData(data);
            }
            notifyReceiveNewData(data);
            // Notifies only when the isLazyHouseClient flag is set and no conversation is marked
            // current, that is, when currentPostTalkId is empty.
            if (GJApplication.isLazyHouseClient && TextUtils.isEmpty(IMDataHelper.currentPostTalkId)) {
                showNotify(data);
            }
        }
    }

    /**
     * With one fixed id, each new message notification replaces the previous one, and
     * cancelNotification removes whichever is showing.
     */
    private static final int NOTIFY_IM_ID = 0;

    private void showNotify(IMData data) {
        if (data != null) {
            // Title is the other user's name plus a fixed suffix. It is used both as ticker and as
            // EXTRA_TITLE, while the text comes from IMDataHelper.getTickerContent.
            Notification n = new Notification();
            n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            n.icon = R.drawable.icon;
            final CharSequence contentTitle = data.getPairUserName(mContext) + "发来新消息";
            n.tickerText = contentTitle;
            n.defaults = Notification.DEFAULT_SOUND;
            n.when = System.currentTimeMillis();
            final String contentText = IMDataHelper.getTickerContent(data);
            Intent intent = new Intent("com.oblalor.garield.action.newmessage");
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            n.contentIntent = pendingIntent;
            n.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
            n.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            GJNotificationSetting notificationSetting = GJNotificationSetting.getNotifactionSetting();

            // configNotification may return null, and in that case nothing is posted.
            n = Utils.configNotification(1, n, notificationSetting);
            if (n != null) {
                nm.notify(NOTIFY_IM_ID, n);
            }
        }
    }

    public static void cancelNotification(final Context cxt) {
        NotificationManager nm = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFY_IM_ID);
    }

    /**
     * Returns null when the extra is missing or empty, or when IMDataHelper.get returns anything
     * other than an IMData.
     */
    private IMData parseIntent(Intent intent) {
        String data = intent.getStringExtra("recv_webim_result");
        IMData imData = null;
        if (!TextUtils.isEmpty(data)) {
            final Object obj = IMDataHelper.get(data, true);
            if (obj != null && obj instanceof IMData) {
                imData = (IMData) obj;
            }
        }
        return imData;
    }

    /**
     * From API 33 the receiver is registered as not exported, so other apps cannot deliver these
     * actions to it.
     */
    public void register(Context cxt) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_RECEIVER_NEW_MSG);
        filter.addAction(BROADCAST_NOT_RECEIVER_NEW_MSG);
        filter.addAction("com.oblalor.android.webim.ACTION_WEB_IM_USER_STATUS_CHANGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cxt.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            cxt.registerReceiver(this, filter);
        }
    }

    public void unRegister(Context cxt) {
        // Android throws IllegalArgumentException if this receiver is not currently registered on
        // that context.
        cxt.unregisterReceiver(this);
    }

    /**
     * 接收到新消息,通知列表刷新.
     * 
     * @param data
     */
    public void notifyReceiveNewData(IMData data) {
        // Each listener is called in list order, newest first, on the thread that delivered the
        // broadcast.
        for (int i = 0; i < mListeners.size(); i++) {
            MsgListener listener = mListeners.get(i);
            listener.onReceiverDetailMsg(data);
        }
    }

    /**
     * 发送了一条消息.
     * 
     * @param data
     */
    public void notifySelfDataToChatRoom(IMData data) {
        for (int i = 0; i < mListeners.size(); i++) {
            MsgListener listener = mListeners.get(i);
        }
    }

    public boolean isChatRoomExist() {
        for (int i = 0; i < mListeners.size(); i++) {
            MsgListener listener = mListeners.get(i);
        }
        return false;
    }

    /**
     * Writes incoming chat data through the IMSQLHelper singleton, keyed by the logged-in user id
     * and the conversation's talk id. It also keeps the conversation's unread count in step.
     */
    public static class IMDataBaseHelper {
        /**
         * Filled by init with the talk id of each stored conversation for the current user.
         * Calling init twice adds the ids again.
         */
        private List<String> allTalkIds = new ArrayList<String>();

        protected Context myContext;

        public IMDataBaseHelper(Context ctx) {
            myContext = ctx;
        }

        void init() {
            String userId = IMDataHelper.getUserID(myContext);
            Vector<IMData> vTableDatas = IMUserListTable.getIMUserList(myContext, userId);
            if (vTableDatas != null) {
                for (int i = 0; i < vTableDatas.size(); i++) {
                    IMData data = vTableDatas.elementAt(i);
                    allTalkIds.add(data.getTalkId(myContext));
                }
            }
        }

        /**
         * Empty hook that runs before anything is written in both store methods. Subclasses can
         * override it.
         */
        protected void preStore(IMData data) {
        }

        /**
         * <pre>
         *      有新的聊天数据,保存到数据库中的顺序：
         *      1. 保存聊天内容信息
         *      2. 保存个人聊天列表信息
         * </pre>
         * 
         * @param data
         */
        void storeData(IMData data) {
            preStore(data);
            String loginId = IMDataHelper.getUserID(myContext);
            String talkId = data.getTalkId(myContext);
            Uri msgRUri = IMSQLHelper.getInstance().saveMsg(myContext, loginId, talkId, data.msg);
            // Must follow saveMsg, because the new message row id comes from the returned Uri.
            setTableIdToMsg(data.msg, msgRUri);

            Uri talkDetailsRUri = IMSQLHelper.getInstance().saveTalkDetails(myContext, loginId, data);
            if (talkDetailsRUri != null) {
                // The row id is the last path segment of the returned Uri, narrowed to int.
                data.imUserListId = (int) ContentUris.parseId(talkDetailsRUri);
            }
            // An open conversation gets -1 passed as its new count. Any other conversation has its
            // stored count read and raised by one, for example 3 becomes 4.
            if (talkId.equals(IMDataHelper.currentPostTalkId)) {
                IMSQLHelper.getInstance().updateTalkDetailsMsgNewCount(myContext, loginId, talkId, -1);
            } else {
                int msgNewCount = IMSQLHelper.getInstance().getNewMsgCount(myContext, loginId, talkId);
                IMSQLHelper.getInstance().updateTalkDetailsMsgNewCount(myContext, loginId, talkId, msgNewCount + 1);
            }
        }

        /**
         * Gives every detail message of one ExIMMsg the same row id. Nothing changes when the Uri
         * or contents is null, and null detail entries are skipped.
         */
        private void setTableIdToMsg(ExIMMsg msg, Uri msgUri) {
            if (msgUri != null) {
                int tableId = (int) ContentUris.parseId(msgUri);
                if (msg.contents != null) {
                    for (int j = 0; j < msg.contents.size(); j++) {
                        IMMessage iMessage = msg.getDetailMsg(j);
                        if (iMessage != null) {
                            iMessage.imChatTableId = tableId;
                        }
                    }
                }
            }
        }

        /**
         * Saves each non-null message in data.msgs as its own row with its own id, then saves the
         * conversation details once. The unread count is touched only when this talk id is the
         * open conversation.
         */
        void storeNotReceiveData(IMData data) {
            preStore(data);
            String loginId = IMDataHelper.getUserID(myContext);
            String talkId = data.getTalkId(myContext);

            // When msgs is null, only the conversation details are saved.
            if (data.msgs != null) {
                int len = data.msgs.size();
                for (int i = 0; i < len; i++) {
                    ExIMMsg msg = data.msgs.elementAt(i);
                    if (msg != null) {
                        Uri rUri = IMSQLHelper.getInstance().saveMsg(myContext, loginId, talkId, msg);
                        if (rUri != null) {
                            setTableIdToMsg(msg, rUri);
                        }
                    }
                }
            }
            Uri uri = IMSQLHelper.getInstance().saveTalkDetails(myContext, loginId, data);
            if (uri != null) {
                data.imUserListId = (int) ContentUris.parseId(uri);
            }
            if (talkId.equals(IMDataHelper.currentPostTalkId)) {
                IMSQLHelper.getInstance().updateTalkDetailsMsgNewCount(myContext, loginId, talkId, -1);
            }
        }
    }
}
