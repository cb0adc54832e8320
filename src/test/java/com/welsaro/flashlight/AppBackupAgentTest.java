/*
 * Checks that the backup agent ends the app process on destroy only after a restore has finished,
 * not after a backup alone. Before each test the activity manager lists one running process, named
 * after the app's package and given a fixed pid. Each test then asks whether that pid was killed.
 */
package com.welsaro.flashlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppBackupAgentTest {

    /**
     * An arbitrary pid whose only role is to be matched against the process list set up below.
     */
    private static final int PID = 4242;

    @Before
    public void appProcessListedFirst() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.pid = PID;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void destroyAfterRestoreEndsTheProcess() {
        // The kill can only target this pid because it appears nowhere except the process list
        // registered for the package name.
        AppBackupAgent agent = Robolectric.buildBackupAgent(AppBackupAgent.class).create().get();
        agent.onRestoreFinished();
        agent.onDestroy();
        assertTrue(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void destroyAfterBackupAloneKeepsIt() {
        AppBackupAgent agent = Robolectric.buildBackupAgent(AppBackupAgent.class).create().get();
        // The arguments are null because only the order of the callbacks is under test.
        agent.onBackup(null, null, null);
        agent.onDestroy();
        assertFalse(ShadowProcess.wasKilled(PID));
    }
}
