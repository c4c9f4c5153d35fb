/*
 * Syncs every pending record for the employee on the IO dispatcher. Back in the caller's context,
 * it publishes the remaining count and the manager's last status message, with null shown as
 * empty, and clears the syncing flag.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncPendingRecordsForStart(
    syncManager: SyncManager,
    trimmedEmployee: String,
    pendingSyncCount: MutableState<Int>,
    syncStatusMessage: MutableState<String>,
    syncingPending: MutableState<Boolean>,
) {
    withContext(Dispatchers.IO) {
        syncManager.syncAllPendingRecords(trimmedEmployee)
    }.let {
        pendingSyncCount.value = it.pendingAfter
        syncStatusMessage.value = syncManager.lastStatusMessage.orEmpty()
        syncingPending.value = false
    }
}
