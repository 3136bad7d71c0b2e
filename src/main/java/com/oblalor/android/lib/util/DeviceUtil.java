package com.oblalor.android.lib.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtil {

    /**
     * A new random id on every call, used to tag a single request.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getManufacturerInfo() {
        return Build.MANUFACTURER;
    }

    /**
     * The device IMEI, or null when there is none or the app may not read it.
     */
    public static String getDeviceImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId throws SecurityException without the phone-state permission. That case
            // returns null, the same as a device with no IMEI.
            return tm.getDeviceId();
        } catch (SecurityException e) {
            DLog.w("DeviceUtil", "no permission to read the IMEI");
            return null;
        }
    }
}
