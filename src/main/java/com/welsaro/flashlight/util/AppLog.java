/*
 * Debug messages reach the log only while debugMode is set; errors always do, with a null message
 * written as "null".
 */
package com.welsaro.flashlight.util;

import android.util.Log;

public class AppLog {

    public static boolean debugMode = false;

    public static void log(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
