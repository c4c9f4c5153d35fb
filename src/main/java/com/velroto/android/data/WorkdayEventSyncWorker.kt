/*
 * Runs one background sync pass: project progress, then queued workday events, then all other
 * pending records when an employee id is stored, and finally samples and flushes mobile network
 * usage. The job reports success only when every step succeeded; otherwise it asks WorkManager to
 * retry.
 */
package com.velroto.android.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.delay

class WorkdayEventSyncWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val store = WorkdayEventStore(applicationContext)
        val localRecordStore = LocalRecordStore(applicationContext)
        val photoStore = PhotoStore(applicationContext)
        val syncManager = SyncManager(applicationContext, localRecordStore, photoStore)

        var progressOk = syncManager.syncPendingProjectProgress()
        var eventsOk = syncManager.syncPendingWorkdayEvents(store)
        if (eventsOk) {
            // Short pause, then sync again if anything is still queued.
            delay(300)
            val stillQueued =
                store.pendingCount() > 0 ||
                    syncManager.pendingChecklistCount() > 0
            // A second event pass runs only when the first succeeded and events or checklist items
            // are still queued, and its result replaces the first.
            if (stillQueued) {
                eventsOk = syncManager.syncPendingWorkdayEvents(store)
            }
        }
        val employeeId = applicationContext
            .getSharedPreferences("velroto", android.content.Context.MODE_PRIVATE)
            .getString("velroto_employee_id", "")
            .orEmpty()
            .trim()
        // A blank or missing employee id counts as drained, so record sync is skipped without
        // forcing a retry.
        val drained = if (employeeId.isEmpty()) {
            true
        } else {
            syncManager.syncAllPendingRecords(employeeId).pendingAfter == 0
        }
        MobileNetworkUsageReporter.sample(applicationContext, MobileNetworkUsageCategory.SYNC)
        MobileNetworkUsageReporter.flush(applicationContext)
        return if (eventsOk && drained && progressOk) Result.success() else Result.retry()
    }
}
