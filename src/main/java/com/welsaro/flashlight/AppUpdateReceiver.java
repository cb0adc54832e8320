/*
 * Handles the package-replaced broadcast by comparing the "AppVersion" value saved in "Settings"
 * preferences with 2.1.0. When they differ, it marks the app as updated and saves 2.1.0, so the
 * flag is raised once per change of stored version.
 */
package com.welsaro.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsaro.flashlight.util.AppLog;
import com.welsaro.flashlight.util.AppPreferences;
import com.welsaro.flashlight.util.PrefHelper;

public class AppUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = AppUpdateReceiver.class.getSimpleName();

    private PrefHelper prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            prefs = new PrefHelper(context, "Settings");
            String oldVersion = prefs.getString("AppVersion", "");
            AppLog.log(TAG, oldVersion + " 2.1.0");
            // A missing value reads as empty, which also differs and counts as an update.
            if(!"2.1.0".equalsIgnoreCase(oldVersion)) {
                AppPreferences.getInstance().setAppUpdated(true);
                prefs.putString("AppVersion", "2.1.0");
            }
        }
    }
}
