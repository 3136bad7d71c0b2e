/*
 * Shows short toasts on the application context and maintains the cached notice messages.
 * saveNoticeMessage calls setNewNoticeMessages, which appends the incoming messages to the stored
 * list, keeps the last ten and calls setCacheBean to refresh the unread count on the application's
 * notice bean; saveNoticeMessage then writes the trimmed list back through SLDataCore.
 */
package com.oblalor.android.utils;

import android.widget.Toast;

import com.oblalor.android.ClientApplication;
import com.oblalor.android.cache.SLDataCore;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.model.SLData;
import com.oblalor.android.model.SLDialLog;
import com.oblalor.android.model.SLNoticeCacheBean;
import com.oblalor.android.model.SLNoticeMessage;

import java.util.ArrayList;
import java.util.List;

public class GUtil {

    /**
     * Uses the application context, so it works without an activity; duration is
     * Toast.LENGTH_SHORT.
     */
    public static void showToast(String info) {

        Toast
                .makeText(
                        ClientApplication.getApp(),
                        info,
                        Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The int is a string resource id, resolved by Toast.
     */
    public static void showToast(int info) {

        Toast
                .makeText(
                        ClientApplication.getApp(),
                        info,
                        Toast.LENGTH_SHORT)
                .show();
    }

    public static void showToast(String info, int time) {
        // time is passed straight through as the Toast duration.
        Toast.makeText(ClientApplication.getApp(), info, time).show();
    }

    public static void showToast(int info, int time) {
        Toast.makeText(ClientApplication.getApp(), info, time).show();
    }

    public static void dial(SLDialLog log, String phone, String id) {

    }

    /**
     * Counts messages marked MSG_UNREAD, creating and registering the app's notice bean if absent
     * so later reads see the same object.
     */
    public static void setCacheBean(List<SLNoticeMessage> msgs) {
        int count = 0;
        for (SLNoticeMessage message : msgs) {
            if (message.unread == SLNoticeMessage.MSG_UNREAD) {
                count++;
            }
        }

        SLNoticeCacheBean bean = ClientApplication.getApp().getNoticeBean();
        if (bean == null) {
            bean = new SLNoticeCacheBean();
            ClientApplication.getApp().setNoticeBean(bean);
        }
        bean.setCount(count);
        DLog.d("", "setCacheBean msg count:" + count);

    }

    /**
     * Appends the new messages to the stored list and keeps the last ten: 8 stored plus 5 new
     * gives 13, so indexes 3 to 12 are returned; any exception returns an empty list.
     */
    public static List<SLNoticeMessage> setNewNoticeMessages(SLData<SLNoticeMessage> item) {
        List<SLNoticeMessage> list = null;
        try {
            SLData<SLNoticeMessage> data = SLDataCore.getNoticeMessages();

            List<SLNoticeMessage> olds = null;
            if (data != null) {
                olds = data.mDataList;
            }
            if (olds == null) {
                olds = new ArrayList<SLNoticeMessage>();
            }
            // olds may be the stored data's own list, so it is extended in place.
            olds.addAll(item.mDataList);
            list = olds;
            int size = olds.size();
            if (size > 10) {
                list = olds.subList(size - 10, size);
                if (list != null)
                    setCacheBean(list);
                TestData.printResult("newList:" + list);
            } else {
                TestData.printResult("newList2:" + list);
                setCacheBean(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    public static List<SLNoticeMessage> saveNoticeMessage(SLData<SLNoticeMessage> msgs) {
        List<SLNoticeMessage> list = null;
        // Null or empty input returns null and leaves stored messages untouched.
        if (msgs == null || msgs.mDataList == null || msgs.mDataList.size() < 1) {
            DLog.d("", "notice is null.");
        } else {
            try {
                list = setNewNoticeMessages(msgs);
                // Replaces the incoming list's contents with the trimmed result before saving, so
                // the saved data holds at most ten messages.
                msgs.mDataList.clear();
                msgs.mDataList.addAll(list);
                SLDataCore.saveNoticeMessages(msgs);
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }

        }
        return list;
    }

}
