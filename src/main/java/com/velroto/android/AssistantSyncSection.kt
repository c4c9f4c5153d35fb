/*
 * Draws the sync controls: a button that pushes pending workday events in the background, a status
 * line, a setup refresh button and logout. Syncing, the pending count and the status text live in
 * MutableState shared with the caller, so the coroutine's writes update this section.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.velroto.android.data.SyncManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AssistantSyncSection(
    private val directoryLoading: Boolean,
    private val onRefreshDirectory: () -> Unit,
    private val onLogout: () -> Unit,
    private val syncing: MutableState<Boolean>,
    private val pendingEvents: MutableState<Int>,
    private val scope: CoroutineScope,
    private val syncManager: SyncManager,
    private val statusMessage: MutableState<String>,
) {
    @Composable
    operator fun invoke(sectionCard: ColumnScope) {
        // Setting syncing to true before launching disables the button and switches its label, so
        // a second tap cannot start an overlapping sync while one runs.
        AssistantPrimaryActionButton(
            text = if (syncing.value) "Syncing..." else "Sync Pending Events (${pendingEvents.value})",
            enabled = !syncing.value,
            onClick = {
                syncing.value = true
                scope.launch {
                    // The sync runs on the IO dispatcher; the state writes below run back in the
                    // scope's context once it returns.
                    val ok = withContext(Dispatchers.IO) { syncManager.syncPendingWorkdayEvents() }
                    // The badge count is recomputed as event plus checklist backlog after every
                    // attempt, whether or not it succeeded; for example, 2 events and 1 checklist
                    // left shows 3.
                    pendingEvents.value = syncManager.pendingEventCount() + syncManager.pendingChecklistCount()
                    statusMessage.value = if (ok) {
                        "Live assistant events synced."
                    } else {
                        "Assistant events are saved and will retry when internet is available."
                    }
                    syncing.value = false
                }
            }
        )
        val status = statusMessage.value
        if (status.isNotBlank()) {
            Text(status, color = MaterialTheme.colorScheme.primary)
        }
        // directoryLoading is a plain Boolean fixed when this section is built, so the label
        // changes only when the caller builds a new section.
        AssistantSecondaryActionButton(
            text = if (directoryLoading) "Refreshing Setup..." else "Refresh Setup",
            enabled = !directoryLoading,
            onClick = onRefreshDirectory
        )
        AssistantSecondaryActionButton(
            text = "Logout",
            onClick = { onLogout() }
        )
    }
}
