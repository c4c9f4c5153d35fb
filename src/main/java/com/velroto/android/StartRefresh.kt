/*
 * Manually refreshes a job's screen. Invoking the action sets busy, then launches a coroutine that
 * pushes pending progress and refetches the job's project context on the IO dispatcher. The status
 * reports whether the context was updated, reassigned or unreachable. It then reloads the local
 * reports and clears busy.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.ProjectAccountScope
import com.velroto.android.data.ProjectProgressStore
import com.velroto.android.data.SavedProjectProgress
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.data.WorkerProjectService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class StartRefresh(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val syncManager: SyncManager,
    private val workerToken: String,
    private val context: WorkerProjectContext,
    private val onContextRefreshed: (WorkerProjectContext) -> Unit,
    private val status: MutableState<String?>,
    private val store: ProjectProgressStore,
    private val account: ProjectAccountScope,
    private val reports: MutableState<List<SavedProjectProgress>>,
    private val unreadable: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        scope.launch {
            // Pending reports are pushed before the context fetch, so the reload at the end sees
            // their delivery state.
            syncManager.syncPendingProjectProgress()
            withContext(Dispatchers.IO) {
                WorkerProjectService.context(workerToken, context.jobId)
            }.onSuccess { latest ->
                if (latest != null && latest.projectId == context.projectId &&
                    latest.milestoneId == context.milestoneId
                ) {
                    // The context is applied only when the project and milestone still match the
                    // current context.
                    onContextRefreshed(latest)
                    status.value = "Project and delivery status refreshed."
                } else {
                    // This branch covers a null result or a different project or milestone for the
                    // same job; the current context is kept.
                    status.value =
                        "The job's project assignment changed. Saved reports remain available for office review."
                }
            }.onFailure {
                // This covers a failed fetch; local data is left untouched.
                status.value = "Refresh unavailable. Saved reports and photos remain on this device."
            }
            // The reload runs whether the fetch succeeded or failed.
            refreshLocal(store, account, context, reports, unreadable)
            // Busy is cleared inside the coroutine, so it covers the sync, the fetch and the
            // reload.
            busy.value = false
        }
    }
}
