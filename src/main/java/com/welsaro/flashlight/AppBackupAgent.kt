/*
 * Backup agent that, once a restore has finished, ends this app's process when the agent is
 * destroyed; onRestoreFinished sets a flag that onDestroy reads later, so the kill depends on that
 * call order.
 */
package com.welsaro.flashlight

import android.app.ActivityManager
import android.app.backup.BackupAgent
import android.app.backup.BackupDataInput
import android.app.backup.BackupDataOutput
import android.os.ParcelFileDescriptor
import android.os.Process

class AppBackupAgent : BackupAgent() {

    /**
     * Stays false on runs where onRestoreFinished is not called, so onDestroy then leaves every
     * process alone.
     */
    private var isRestoreFinished: Boolean = false

    override fun onRestore(input: BackupDataInput?, appVersionCode: Int, newState: ParcelFileDescriptor?) {

    }

    override fun onBackup(
        oldState: ParcelFileDescriptor?,
        data: BackupDataOutput?,
        newState: ParcelFileDescriptor?
    ) {

    }

    override fun onDestroy() {
        super.onDestroy()
        if (isRestoreFinished) {
            // After a restore, kill the first running process if it is this app's
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val processes = am.runningAppProcesses
            // The emptiness check keeps the read of index 0 from throwing on an empty list.
            if (processes.isNotEmpty() && processes[0].processName == packageName) {
                Process.killProcess(processes[0].pid)
            }
        }
    }

    override fun onRestoreFinished() {
        super.onRestoreFinished()
        isRestoreFinished = true
    }
}
