/*
 * Application setup that stores the context in AppInfo, gives WebView a per-process data folder,
 * calls UserManager.get by reflection, and initializes AdManager and ConfigListener. In the main
 * process it also registers ActivityCounter, whose count of started activities backs
 * isInBackground, which BaseActivity reads to report the LeaveApp page.
 */
package com.welsaro.flashlight;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.welsaro.base.widget.BaseActivity;
import com.welsaro.flashlight.util.AdManager;
import com.welsaro.flashlight.util.AppInfo;
import com.welsaro.flashlight.util.AppLog;
import com.welsaro.flashlight.util.ConfigListener;

import java.lang.reflect.Method;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Static so isInBackground works without an instance; outside the main process it is never
     * registered, so its count stays zero and isInBackground always returns true.
     */
    private static ActivityCounter lifecycleCallbacks = new ActivityCounter();

    private void initWebViewDataDirectory(){
        // getProcessName needs API 28, and WebView cannot share one data folder across processes,
        // so only processes not named after the package get a suffix.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        String packageName = this.getPackageName();
        String processName = getProcessName();
        if (!packageName.equals(processName)) {
            WebView.setDataDirectorySuffix(processName);
        }
    }

    public static boolean isInBackground(){
        return lifecycleCallbacks.getStartedCount() == 0;
    }

    /**
     * Defaults to true when it cannot tell: no context, no ActivityManager, or any exception,
     * including a null process list. Returns false when its own pid is missing or its process name
     * differs from the package name.
     */
    private static boolean isMainProcess(Context context){
        if (context == null)
            return true;

        final ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if(am == null) {
            return true;
        }

        final int myPid = android.os.Process.myPid();
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                String procName = info.processName;
                if (myPid == info.pid) {
                    // A process whose name is the package name plus a suffix fails this match, so
                    // it is not treated as main.
                    if (procName.equalsIgnoreCase(context.getPackageName()))
                        return true;
                }
            }
        }
        catch(Exception ex){
            return true;
        }
        return false;
    }


    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        String value = super.getSystemServiceName(serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later, a null name for UserManager is replaced with USER_SERVICE.
            if (value == null && UserManager.class.equals(serviceClass)) {
                return Context.USER_SERVICE;
            }
        }

        return value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.setContext(this);

        boolean isMainProcess = isMainProcess(this);

        initWebViewDataDirectory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Any failure of the reflective call, including a missing method, is swallowed so
                // startup continues.
                final Method get = UserManager.class.getMethod("get", Context.class);
                get.setAccessible(true);
                get.invoke(null, this);
            } catch (final Throwable t) {

            }
        }

        // Runs after AppInfo.setContext above, which this call's context argument relies on.
        AdManager.getInstance().init(AppInfo.getContext(), "", "Google Play");
        ConfigListener.getInstance().init(getApplicationContext(), "Google Play");

        if(isMainProcess) {
            registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        AppLog.log(TAG, "debug mode: "+AppLog.debugMode);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ConfigListener.getInstance().release();
    }

    private static class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        /**
         * Started minus stopped activities; when switching between two activities the next one
         * starts before the previous stops, so the count goes 1, 2, 1 and never reaches zero.
         */
        private int startedCount = 0;
        private int resumedCount = 0;

        public int getStartedCount() {
            return startedCount;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumedCount --;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount ++;

            if(activity instanceof BaseActivity){
                BaseActivity act = (BaseActivity) activity;
                act.getPageName();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount ++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount --;
        }
    }
}
