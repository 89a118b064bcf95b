/*
 * Reads the device identifier from TelephonyManager and returns an empty string when it is null or
 * empty; getDeviceId is called twice when a value exists.
 */
package com.symetor.companybank.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephonyUtils {
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";
        if (!TextUtils.isEmpty(tm.getDeviceId()))
            deviceId = tm.getDeviceId();
        return deviceId;
    }
}
