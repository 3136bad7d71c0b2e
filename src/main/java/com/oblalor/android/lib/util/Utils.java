package com.oblalor.android.lib.util;

import android.app.Notification;
import android.content.Context;

import com.oblalor.android.data.datamode.GJNotificationSetting;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class Utils {

    private static final String TAG = "Utils";

    public static int dipToPixel(float dip) {
        return DisplayUtil.dipToPixel(dip);
    }

    /**
     * Writes the object with Java serialization, replacing the file; a failure is only logged.
     */
    public static void serializeObject(Object object, String path) {
        try {
            // writeObject closes the FileOutputStream on both success and failure.
            writeObject(object, new FileOutputStream(path));
        } catch (IOException e) {
            DLog.e(TAG, e);
        }
    }

    /**
     * The object serialized in the file, or null when the file is missing or unreadable.
     */
    public static Object deserializeObject(String path) {
        try {
            // A missing file throws FileNotFoundException, an IOException, which ends here as
            // null.
            return readObject(new FileInputStream(path));
        } catch (IOException e) {
            DLog.e(TAG, e);
        }
        return null;
    }

    /**
     * The object serialized in the bytes, or null when they can't be read.
     */
    public static Object deserializeObject(byte[] bytes) {
        // This never throws, because readObject logs its errors and returns null.
        return readObject(new ByteArrayInputStream(bytes));
    }

    /**
     * The object's Java serialization, or null when it can't be serialized.
     */
    public static byte[] getSerializedBytes(Object object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (writeObject(object, out)) {
            return out.toByteArray();
        }
        return null;
    }

    /**
     * Returns false on failure. The stream is always closed, via the ObjectOutputStream once it
     * exists, because closing that also closes out.
     */
    private static boolean writeObject(Object object, OutputStream out) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            // Pushes the buffered block data into out before success is reported.
            oos.flush();
            return true;
        } catch (IOException e) {
            DLog.e(TAG, e);
            return false;
        } finally {
            // If the ObjectOutputStream constructor failed, the raw stream still gets closed here.
            StreamUtil.closeStream(oos != null ? oos : out);
        }
    }

    /**
     * Returns null on any read or class-lookup failure, and always closes the stream.
     */
    private static Object readObject(InputStream in) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(in);
            return ois.readObject();
        } catch (IOException e) {
            DLog.e(TAG, e);
        } catch (ClassNotFoundException e) {
            DLog.e(TAG, e);
        } finally {
            StreamUtil.closeStream(ois != null ? ois : in);
        }
        return null;
    }

    /**
     * Applies the user's push settings to the notification. frameType 3 is a system message and
     * needs receiveMsgState on; 1 and 2 are chat messages and need receiveImState on. When the
     * kind is switched off the result is null and nothing should be shown. Otherwise the default
     * sound and vibration are switched on or off by setSound and setShake, and the notification
     * itself is returned.
     */
    public static Notification configNotification(int frameType, Notification notification,
            GJNotificationSetting setting) {
        // Every frameType other than 3 uses the chat setting, not just 1 and 2.
        int receiveState = frameType == 3 ? setting.receiveMsgState : setting.receiveImState;
        if (receiveState != GJNotificationSetting.ON) {
            return null;
        }
        if (setting.setSound == GJNotificationSetting.ON) {
            // The notification passed in is changed in place.
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            // The default flag and an explicit sound are both cleared, since either one alone
            // would still play.
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.sound = null;
        }
        if (setting.setShake == GJNotificationSetting.ON) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            // The same applies to vibration: the flag and any explicit pattern are both removed.
            notification.vibrate = null;
        }
        return notification;
    }

    public static void addUmengEventForJiehuo(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
