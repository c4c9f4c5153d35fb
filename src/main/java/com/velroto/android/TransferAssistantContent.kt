/*
 * Builds one lazy-list item holding a card that moves an assistant from their current team leader
 * to another. The caller's state holders keep the user's choices: the dropdown writes the target
 * leader code and the text field writes the reason, and both read their shown values back from the
 * same holders. Confirm passes the full leader list and all the job, workshop, timeline and sync
 * state into TransferAssistantAction, while Cancel goes through transferCancelAction. The leader
 * controls appear only when the filtered list is non-empty, but Cancel is shown either way.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine

import kotlinx.coroutines.CoroutineScope

/**
 * Adds one list item holding the transfer card for the assistant in assistantCode. Most parameters
 * are not used here. They are passed straight to TransferAssistantAction, which also needs the job,
 * workshop, timeline and sync state.
 */
internal fun LazyListScope.transferAssistantContent(
    assistantCode: String,
    transferTeamLeaderEntries: List<Pair<String, String>>,
    assistantTeamBusyCode: MutableState<String?>,
    workerTimelineSupported: MutableState<Boolean>,
    workerTimelineStates: MutableState<Map<String, WorkerTimelineState>>,
    workingWithAssistantCodes: MutableState<Set<String>>,
    transferTargetLeaderCode: MutableState<String>,
    transferReason: MutableState<String>,
    directory: WorkerDirectory,
    currentView: MutableState<WorkdayView>,
    scope: CoroutineScope,
    workerSecret: String,
    locationProvider: LocationProvider,
    engine: WorkdayEngine,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    error: MutableState<String>,
    syncManager: SyncManager,
    refresh: MutableState<Int>,
    transferAssistantCode: MutableState<String?>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
) {
    // The item has no key, and everything inside it, including the leader filter, runs again
    // whenever this item recomposes. The filter compares each entry's second value, the leader
    // code, with the assistant code after trimming and uppercasing it. For example, " tl07 "
    // becomes "TL07", so the entry ("Leader A", "TL07") is dropped. The entry codes themselves are
    // compared as they stand.
    item {
        // Leaders other than the assistant being moved
        val transferOtherTeamLeaders = transferTeamLeaderEntries
            .filter { (_, teamLeaderCode) -> teamLeaderCode != assistantCode.trim().uppercase() }
        Card {
            // Stacks the title, the description, either the leader controls or the warning, and
            // Cancel, 12 dp apart inside 18 dp of padding.
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Card title in the theme's large title style at the heaviest font weight.
                Text("Transfer Assistant", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                // The description takes its label from assistantLabelForActiveDay with the
                // untrimmed assistantCode, unlike the filter above, which uses the normalized
                // code.
                Text(
                    "Move ${assistantLabelForActiveDay(directory, assistantCode)} to a new team leader. The old attachment will close and the new one will be recorded at the same time.",
                )
                // This tests the filtered list, so the dropdown appears only when another leader
                // can take the assistant.
                if (transferOtherTeamLeaders.isEmpty()) {
                    // Shown in the error colour when the leader list is empty or every entry
                    // carries the assistant's own code, so the card then offers only Cancel.
                    Text(
                        "No other team leaders are available in the current directory.",
                        color = MaterialTheme.colorScheme.error,
                    )
                } else {
                    // The placeholder option carries the empty code, which is the same value
                    // Cancel writes to the target, and is listed ahead of the filtered leaders.
                    // Choosing it writes the empty code back into transferTargetLeaderCode.
                    CodeDropdown(
                        label = "New team leader",
                        options = listOf("Choose team leader" to "") + transferOtherTeamLeaders,
                        value = transferTargetLeaderCode.value,
                        onSelected = { transferTargetLeaderCode.value = it },
                    )
                    // The reason is stored in transferReason on every keystroke. Because Cancel
                    // does not touch it, the text survives a cancelled transfer.
                    OutlinedTextField(
                        value = transferReason.value,
                        onValueChange = { transferReason.value = it },
                        label = { Text("Reason") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The action receives the unfiltered transferTeamLeaderEntries rather than the
                    // filtered list shown in the dropdown, along with the reason and target
                    // holders. A new TransferAssistantAction value is built each time this item
                    // recomposes.
                    PrimaryActionButton(
                        text = "Confirm Transfer",
                        onClick = TransferAssistantAction(
                            scope = scope,
                            transferAssistantCode = transferAssistantCode,
                            transferTargetLeaderCode = transferTargetLeaderCode,
                            assistantTeamBusyCode = assistantTeamBusyCode,
                            workerTimelineSupported = workerTimelineSupported,
                            locationProvider = locationProvider,
                            workerTimelineStates = workerTimelineStates,
                            workerSecret = workerSecret,
                            engine = engine,
                            transferReason = transferReason,
                            transferTeamLeaderEntries = transferTeamLeaderEntries,
                            workingWithAssistantCodes = workingWithAssistantCodes,
                            activeStore = activeStore,
                            jobBeforePhotoIds = jobBeforePhotoIds,
                            jobAfterPhotoIds = jobAfterPhotoIds,
                            jobCardScanIds = jobCardScanIds,
                            jobCardFieldValues = jobCardFieldValues,
                            jobCardChecklistValues = jobCardChecklistValues,
                            jobCardRowValues = jobCardRowValues,
                            currentView = currentView,
                            selectedWorkdayTab = selectedWorkdayTab,
                            selectedJobId = selectedJobId,
                            jobId = jobId,
                            jobClient = jobClient,
                            jobSite = jobSite,
                            jobDesc = jobDesc,
                            jobStatus = jobStatus,
                            workshopCategory = workshopCategory,
                            workshopJob = workshopJob,
                            workshopDesc = workshopDesc,
                            directory = directory,
                            error = error,
                            syncManager = syncManager,
                            refresh = refresh,
                        ),
                    )
                }
                // Cancel sits outside the if/else, so it stays available even when no other leader
                // exists. The clearing itself happens in transferCancelAction.
                SecondaryActionButton(
                    text = "Cancel",
                    onClick = transferCancelAction(
                assistantTeamBusyCode = assistantTeamBusyCode,
                transferAssistantCode = transferAssistantCode,
                transferTargetLeaderCode = transferTargetLeaderCode,
            ),
                )
            }
        }
    }
}

/**
 * Writes "none" to the busy marker and the assistant (null) and to the target (the empty code).
 * The typed reason is left as it is.
 */
private fun transferCancelAction(
    assistantTeamBusyCode: MutableState<String?>,
    transferAssistantCode: MutableState<String?>,
    transferTargetLeaderCode: MutableState<String>,
): () -> Unit = {
        assistantTeamBusyCode.value = null
        transferAssistantCode.value = null
        transferTargetLeaderCode.value = ""
}
