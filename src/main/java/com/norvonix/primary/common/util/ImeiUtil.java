/*
 * Static accessors for telephony identifiers and build fields. The telephony methods read the
 * shared BbcApplication.context, which must be set before they are called. Those three methods
 * turn a null result into "" so callers never receive null from them.
 */
package com.norvonix.primary.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.norvonix.primary.BbcApplication;

public class ImeiUtil {
    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) BbcApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm.getDeviceId();
        if (id == null) {
            id = "";
        }
        return id;
    }

    public static String getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) BbcApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        String num = tm.getLine1Number();
        if (num == null) {
            num = "";
        }
        return num;
    }
    /**
     * Returns the device model name, not a phone number.
     */
    public static String getPhone() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getISMI() {
        TelephonyManager tm = (TelephonyManager) BbcApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        String ismi = tm.getSubscriberId();
        if (ismi == null) {
            ismi = "";
        }
        return ismi;
    }

    /**
     * Reads the build serial directly, with no null replacement.
     */
    public static String getSerial() {
        String SerialNumber = Build.SERIAL;
        return SerialNumber;
    }
}
