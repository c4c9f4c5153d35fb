/*
 * Renders the drop-off card as a composable lambda over a column scope, where the leader picks a
 * destination, edits its display label and a reason, then confirms. Every value the card reads or
 * writes lives in state holders passed in by the caller, so the owning screen sees each edit and
 * the busy flag at once. On confirm, a coroutine on the given scope captures a location point and
 * records the protected timeline drop-off. It then stores the returned state, appends a cloud
 * audit entry, resets the inputs and clears the selected assistant code. A failure leaves the
 * inputs in place and sets an error message.
 */
package com.velroto.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerTimelineDestinationType
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Card content for ending an assistant's time with the leader and sending them to a destination. */
internal class DropOffCardContent(
    private val assistantCode: String,
    private val directory: WorkerDirectory,
    private val dropOffDestination: androidx.compose.runtime.MutableState<WorkerTimelineDestinationType>,
    private val dropOffDestinationLabel: androidx.compose.runtime.MutableState<String>,
    private val dropOffReason: androidx.compose.runtime.MutableState<String>,
    private val assistantTeamBusyCode: androidx.compose.runtime.MutableState<String?>,
    private val scope: CoroutineScope,
    private val dropOffAssistantCode: androidx.compose.runtime.MutableState<String?>,
    private val workerTimelineSupported: androidx.compose.runtime.MutableState<Boolean>,
    private val locationProvider: LocationProvider,
    private val workerTimelineStates: androidx.compose.runtime.MutableState<Map<String, WorkerTimelineState>>,
    private val workerSecret: String,
    private val engine: WorkdayEngine,
    private val workingWithAssistantCodes: androidx.compose.runtime.MutableState<Set<String>>,
    private val activeStore: ActiveWorkdayStore,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val currentView: androidx.compose.runtime.MutableState<WorkdayView>,
    private val selectedWorkdayTab: androidx.compose.runtime.MutableState<WorkdayTab>,
    private val selectedJobId: androidx.compose.runtime.MutableState<String>,
    private val jobId: androidx.compose.runtime.MutableState<String>,
    private val jobClient: androidx.compose.runtime.MutableState<String>,
    private val jobSite: androidx.compose.runtime.MutableState<String>,
    private val jobDesc: androidx.compose.runtime.MutableState<String>,
    private val jobStatus: androidx.compose.runtime.MutableState<JobStatus>,
    private val workshopCategory: androidx.compose.runtime.MutableState<String>,
    private val workshopJob: androidx.compose.runtime.MutableState<String>,
    private val workshopDesc: androidx.compose.runtime.MutableState<String>,
    private val error: androidx.compose.runtime.MutableState<String>,
    private val syncManager: SyncManager,
    // Where the screen shows the outcome of the drop-off.
    private val showMessage: (String) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    // Invoked with the card's column scope, which the body does not use; it lays out its own
    // padded, scrollable column.
    @Composable
    override fun invoke(card: ColumnScope) {
        Column(
                        modifier = Modifier.padding(18.dp).verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text("Drop Off Employee", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                        // The assistant's display name comes from assistantLabelForActiveDay,
                        // resolved against the directory on each recomposition.
                        Text("End ${assistantLabelForActiveDay(directory, assistantCode)}'s time with you and start the selected destination segment at the same timestamp.")
                        // Each option's code must equal a WorkerTimelineDestinationType constant
                        // name, because valueOf throws on any other string; the current enum name
                        // selects the shown option.
                        CodeDropdown("Destination", listOf(
                            "Workshop — paid" to "WORKSHOP",
                            "Another site — paid" to "SITE",
                            "Working independently — paid" to "INDEPENDENT",
                            "Break — unpaid" to "BREAK",
                            "Home — end day" to "HOME",
                            "Other location — paid" to "OTHER",
                        ), dropOffDestination.value.name) { code ->
                            val selected = WorkerTimelineDestinationType.valueOf(code)
                            dropOffDestination.value = selected
                            // Choosing a destination overwrites any typed label, for example BREAK
                            // gives "Unpaid break", HOME gives "Home", and SITE gives the enum's
                            // own label.
                            dropOffDestinationLabel.value = if (selected == WorkerTimelineDestinationType.BREAK) "Unpaid break" else if (selected == WorkerTimelineDestinationType.HOME) "Home" else selected.label
                        }
                        // The label may be cleared here; at save time a blank label falls back to
                        // the destination's enum label.
                        OutlinedTextField(dropOffDestinationLabel.value, { dropOffDestinationLabel.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Display label") })
                        OutlinedTextField(dropOffReason.value, { dropOffReason.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Reason / notes") })
                        Text("The app will capture the current GPS point. If no fresh fix is available, the location is marked missing instead of reusing an old address.", color = DDModernSlate, fontWeight = FontWeight.Bold)
                        // The text switches to the saving form only for this assistant, but a busy
                        // code for any assistant disables the button.
                        PrimaryActionButton(
                            text = if (assistantTeamBusyCode.value == assistantCode) "Saving Drop Off..." else "Confirm Drop Off",
                            enabled = assistantTeamBusyCode.value == null,
                        ) {
                            // Setting the busy code before launching disables the button at once,
                            // so a second tap cannot start a parallel save.
                            assistantTeamBusyCode.value = assistantCode
                            scope.launch {
                                try {
                                    // Fallback order, for example: blank reason with label
                                    // "Workshop" gives "Workshop", and both blank gives "Drop-off
                                    // transfer".
                                    val reason = dropOffReason.value
                                        .ifBlank { dropOffDestinationLabel.value.ifBlank { "Drop-off transfer" } }
                                    // Location capture sits outside runCatching, so its failure
                                    // skips the inner handling and reaches the outer catch
                                    // instead.
                                    val point = locationProvider.currentPoint()
                                    // Any failure here, not only the unsupported case, clears the
                                    // busy flag and shows the failure. The card stays open with its
                                    // inputs kept.
                                    val dropOffResult = runCatching {
                                        // The timestamp flag asks for the leave and the new
                                        // destination segment to share one instant; no leader, job
                                        // card, role or job is attached.
                                        createProtectedWorkerTimelineDropOff(
                                            workerSecret = workerSecret,
                                            engine = engine,
                                            existing = workerTimelineStates.value[assistantCode],
                                            latLng = point,
                                            assistantCode = assistantCode,
                                            targetLeaderCode = null,
                                            purpose = "Transfer instruction",
                                            targetLabel = dropOffDestinationLabel.value.ifBlank { dropOffDestination.value.label },
                                            destinationLabel = dropOffDestinationLabel.value.ifBlank { dropOffDestination.value.label },
                                            destinationType = dropOffDestination.value,
                                            destinationJobCardCode = null,
                                            role = null,
                                            jobCode = null,
                                            reason = reason,
                                            captureTimestampToSameInstant = true,
                                        )
                                    }
                                    // Only the unsupported exception turns off timeline support; a
                                    // failure with no message gets the fixed signal hint instead.
                                    val dropOff = dropOffResult.getOrElse { throwable ->
                                        if (throwable is ProtectedWorkerTimelineUnsupportedException) workerTimelineSupported.value = false
                                        error.value = throwable.message ?: "The drop-off was not saved. Check signal and try again."
                                        assistantTeamBusyCode.value = null
                                        return@launch
                                    }
                                    // A successful save turns support back on, even if an earlier
                                    // attempt had marked it unsupported.
                                    workerTimelineSupported.value = true
                                    // Assigning a new map, rather than mutating the old one, is
                                    // what lets observers see the change; any earlier state for
                                    // this assistant is replaced.
                                    workerTimelineStates.value = workerTimelineStates.value + (assistantCode to dropOff.targetLeaderLeaveResult.state)
                                    // The audit payload records the label exactly as typed, even
                                    // if blank. It runs after the timeline state is stored, so an
                                    // audit failure goes to the outer catch with that state
                                    // already updated and the inputs not reset.
                                    appendAssistantCloudAudit(
                                        syncManager = syncManager,
                                        engine = engine,
                                        assistantCode = assistantCode,
                                        action = "Drop Off Employee",
                                        payloadJson = workerTimelineAuditPayload(
                                            action = "DROP_OFF",
                                            assistantCode = assistantCode,
                                            targetLeaderCode = null,
                                            purpose = "Transfer instruction",
                                            destinationLabel = dropOffDestinationLabel.value,
                                            destinationType = dropOffDestination.value,
                                            offlineQueued = dropOff.targetLeaderLeaveResult.offlineQueued,
                                            failures = dropOff.targetLeaderLeaveResult.failures,
                                        ),
                                    )
                                    // Clearing the assistant code and restoring the Workshop
                                    // defaults means the next drop-off starts from a clean form.
                                    dropOffAssistantCode.value = null
                                    dropOffReason.value = ""
                                    dropOffDestination.value = WorkerTimelineDestinationType.WORKSHOP
                                    dropOffDestinationLabel.value = "Workshop"
                                    assistantTeamBusyCode.value = null
                                    // The message depends on whether the leave result was only
                                    // queued offline or reached the cloud.
                                    showMessage(if (dropOff.targetLeaderLeaveResult.offlineQueued) "Drop-off saved to the local timeline and queued for cloud retry." else "Drop-off saved. This employee is now working with the selected destination.")
                                } catch (exception: Exception) {
                                    // This catches failures from location capture, the audit and
                                    // the state updates. A missing message leaves the error line blank.
                                    error.value = exception.message.orEmpty()
                                    // Clearing the busy code here too keeps the confirm button
                                    // from staying disabled after a thrown failure.
                                    assistantTeamBusyCode.value = null
                                }
                            }
                        }
                        // Cancel clears the busy code and the assistant code but keeps the
                        // destination, label and reason as they were.
                        SecondaryActionButton("Cancel") {
                            assistantTeamBusyCode.value = null
                            dropOffAssistantCode.value = null
                        }
                    }
    }
}
