/*
 * Saves a worker's progress report locally, then delivers it in the background. Invoking the
 * action queues a request built from the quantity, notes and optional photo ids. On success it
 * clears the inputs, shows a status, and refreshes the local list. It then launches a coroutine
 * that syncs pending progress, refetches the job's project context and refreshes again. The busy
 * flag blocks re-entry only while the synchronous queue step runs.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.ProjectAccountScope
import com.velroto.android.data.ProjectProgressRequest
import com.velroto.android.data.ProjectProgressStore
import com.velroto.android.data.SavedProjectProgress
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.data.WorkerProjectService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class SaveProgressAction(
    private val busy: MutableState<Boolean>,
    private val context: WorkerProjectContext,
    private val evidencePhotoIds: List<String>,
    private val syncManager: SyncManager,
    private val account: ProjectAccountScope,
    private val quantity: MutableState<String>,
    private val notes: MutableState<String>,
    private val attachPhotos: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val status: MutableState<String?>,
    private val store: ProjectProgressStore,
    private val reports: MutableState<List<SavedProjectProgress>>,
    private val unreadable: MutableState<Int>,
    private val onContextRefreshed: (WorkerProjectContext) -> Unit,
    private val workerToken: String,
) : () -> Unit {
    override fun invoke() {
        // Calls are ignored while busy is set, which stops a double tap from queuing the same
        // report twice.
        if (busy.value) return
        busy.value = true
        runCatching {
            // The quantity is trimmed and parsed: " 12.5 " gives 12.5, while "" or "abc" gives
            // NaN. Any exception from create or from queuing goes to onFailure.
            syncManager.queueProjectProgress(
                account,
                ProjectProgressRequest.create(
                    context = context,
                    quantityDelta = quantity.value.trim().toDoubleOrNull() ?: Double.NaN,
                    notes = notes.value,
                    evidence = if (attachPhotos.value) evidencePhotoIds else emptyList(),
                ),
            )
        }.onSuccess {
            // Inputs are cleared only on success; on failure they are kept for another try.
            quantity.value = ""
            notes.value = ""
            status.value = "Report saved on this device. Photos upload before progress is delivered."
            // Refreshing right away shows the new report before delivery is attempted.
            refreshLocal(store, account, context, reports, unreadable)
            // Deliver in the background and pick up the latest project context.
            scope.launch {
                syncManager.syncPendingProjectProgress()
                withContext(Dispatchers.IO) {
                    // The context fetch returns a Result and runs on the IO dispatcher.
                    WorkerProjectService.context(workerToken, context.jobId)
                }.onSuccess { latest ->
                    if (latest != null && latest.projectId == context.projectId &&
                        latest.milestoneId == context.milestoneId
                    ) {
                        // The context is replaced only when it still names the same project and
                        // milestone. A null or reassigned context is dropped without changing the
                        // status.
                        onContextRefreshed(latest)
                    }
                }
                // This second reload shows the delivery state after the sync.
                refreshLocal(store, account, context, reports, unreadable)
            }
        }.onFailure {
            // The exception's own message is preferred; the fixed text is used only when it is
            // null.
            status.value = it.message ?: "Report could not be saved. Your inputs are still here."
        }
        // Busy is cleared as soon as queuing ends, before the background delivery finishes.
        busy.value = false
    }
}
