package com.welsaro.flashlight.util;

import android.content.Context;

/**
 * Stand-in for the ad and analytics service, which is not rebuilt here: it shows no ad and
 * records no page.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context, String appKey, String channel) {
    }

    public void onPageStart(String pageName) {
    }

    public void onPageEnd(String pageName) {
    }

    public void loadAds() {
    }
}
