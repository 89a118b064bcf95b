// Stand-in for LogUtils of the bank's core SDK (com.sdk.core, not served by any registry): debug log.
package com.sdk.core.log;

import android.util.Log;

public class LogUtils {
    public static void log(String msg) {
        Log.d("sdk.core", String.valueOf(msg));
    }
}
