/*
 * Retries one saved report that needs attention. Invoking the action hands the report's client
 * event id back to the store, schedules an event sync, then reloads the local report list and
 * unreadable count through refreshLocal.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.ProjectAccountScope
import com.velroto.android.data.ProjectProgressStore
import com.velroto.android.data.SavedProjectProgress
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerProjectContext

private class RetryReportAction(
    private val store: ProjectProgressStore,
    private val account: ProjectAccountScope,
    private val report: SavedProjectProgress,
    private val syncManager: SyncManager,
    private val context: WorkerProjectContext,
    private val reports: MutableState<List<SavedProjectProgress>>,
    private val unreadable: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        store.retryNeedsAttention(account, report.request.clientEventId)
        // Requested only after the store call, so the sync runs once the report has been marked
        // for retry.
        syncManager.scheduleEventSync()
        // Reload last, so the list shows the store after the retry.
        refreshLocal(store, account, context, reports, unreadable)
    }
}
