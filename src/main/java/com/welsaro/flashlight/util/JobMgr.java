package com.welsaro.flashlight.util;

/**
 * Stand-in for the job scheduler of the ad and config services above, which are not rebuilt
 * here: it schedules nothing.
 */
public class JobMgr {

    public static void startJobs(boolean force) {
    }
}
