/*
 * Debug logging wrapper that prefixes each tag with "ATPUSH - " and is switched by one constant.
 */
package com.welretia.sdk.moregame.utils;

import android.util.Log;

public class LogUtils {
    private final static boolean isDebug = true;

    public static void d(String tag, String message) {
        if (isDebug)
            Log.d("ATPUSH - " + tag, message);
    }

    public static void d(String message) {
        d("WelretiaSDK",message);
    }
}
