package com.welsaro.flashlight.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the remote-config service, which can't be had here; the app reads none of its
 * values. A fetch answers on the main looper, with success once init has run.
 */
public class ConfigListener {

    private static ConfigListener instance;
    private boolean initialized;

    public interface OnFetchedListener {
        void onFetched(boolean success);
    }

    public static synchronized ConfigListener getInstance() {
        if (instance == null) {
            instance = new ConfigListener();
        }
        return instance;
    }

    public void init(Context context, String channel) {
        initialized = true;
    }

    public void fetchConfig(OnFetchedListener listener) {
        final boolean success = initialized;
        new Handler(Looper.getMainLooper()).post(() -> listener.onFetched(success));
    }

    public void release() {
        initialized = false;
    }
}
