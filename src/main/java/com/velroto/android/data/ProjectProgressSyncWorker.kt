/*
 * WorkManager job that runs SyncManager's pending project-progress upload with new local-record
 * and photo stores, returning success when it reports true and asking WorkManager to retry
 * otherwise.
 */
package com.velroto.android.data

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class ProjectProgressSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        val context = applicationContext
        val success = SyncManager(context, LocalRecordStore(context), PhotoStore(context))
            .syncPendingProjectProgress()
        return if (success) Result.success() else Result.retry()
    }
}
