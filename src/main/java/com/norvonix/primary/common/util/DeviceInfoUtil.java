/*
 * Holds one process-wide DeviceInfo, filled with the IMEI and Wi-Fi MAC by initDeviceInfo and
 * handed out as the same instance by getDeviceInfo. initDeviceInfo must therefore run first for
 * those fields to be set.
 */
package com.norvonix.primary.common.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norvonix.primary.model.DeviceInfo;

public class DeviceInfoUtil {
    private static DeviceInfo deviceInfo = new DeviceInfo();

    public static void initDeviceInfo(Application application) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) application
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            deviceInfo.setImei(imei);

            WifiManager wifiManager = (WifiManager) application
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
            deviceInfo.setMac(mac);
        } catch (Exception e) {
            // Any failure is only logged; a field set before the failure, such as the IMEI, is
            // kept.
            LogTrace.trace("get device info error.");
        }

    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
