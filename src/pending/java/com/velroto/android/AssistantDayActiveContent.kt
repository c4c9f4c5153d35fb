package com.velroto.android

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.velroto.android.data.ChecklistTemplate
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerTimelineState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Section card content: start button while no day is active, otherwise the end-day flow.
@Composable
internal fun assistantDayActiveContent(
    activeDayId: MutableState<String>,
    assistantCode: String,
    scope: CoroutineScope,
    statusMessage: MutableState<String>,
    syncing: MutableState<Boolean>,
    assistantLocationProvider: LocationProvider,
    syncManager: SyncManager,
    ctx: Context,
    workerTimelineSupported: MutableState<Boolean>,
    workerTimelineState: MutableState<WorkerTimelineState?>,
    selectedTeamLeader: MutableState<String>,
    workerSecret: String,
    workDate: String,
    confirmEndDay: MutableState<Boolean>,
    checklistLoading: MutableState<Boolean>,
    checklistMessage: MutableState<String>,
    checklists: MutableState<List<ChecklistTemplate>>,
    activeChecklist: MutableState<ChecklistTemplate?>,
    pendingEvents: MutableState<Int>,
    switchAfterEnd: MutableState<Boolean>,
    onSwitchToTeamLeader: () -> Unit,
    onDayEnded: (String) -> Unit
): @Composable ColumnScope.() -> Unit = {
        if (activeDayId.value.isBlank()) {
            // A blank day id means no assistant day is active. startAssistantDay receives every
            // shared state so it can fill in activeDayId and reset the end-day flags itself.
            AssistantPrimaryActionButton(
                text = "Start Assistant Day",
                onClick = {
                    startAssistantDay(
                        assistantCode = assistantCode,
                        scope = scope,
                        statusMessage = statusMessage,
                        syncing = syncing,
                        assistantLocationProvider = assistantLocationProvider,
                        syncManager = syncManager,
                        ctx = ctx,
                        workerTimelineSupported = workerTimelineSupported,
                        workerTimelineState = workerTimelineState,
                        selectedTeamLeader = selectedTeamLeader,
                        workerSecret = workerSecret,
                        workDate = workDate,
                        activeDayId = activeDayId,
                        confirmEndDay = confirmEndDay,
                        checklistLoading = checklistLoading,
                        checklistMessage = checklistMessage,
                        checklists = checklists,
                        activeChecklist = activeChecklist,
                        pendingEvents = pendingEvents
                    )
                }
            )
        } else {
            Text("Assistant day is active.", color = DDGreen, fontWeight = FontWeight.Bold)
            // Ending a day takes two steps. Open End Day sets this flag, and only Confirm End Day
            // sends the ended state.
            if (confirmEndDay.value) {
                Text(
                    if (switchAfterEnd.value) {
                        "Confirm you want to end the assistant day and return to Team Leader mode."
                    } else {
                        "Confirm you want to end the assistant day."
                    }
                )
                AssistantPrimaryActionButton(
                    text = "Confirm End Day",
                    onClick = {
                        scope.launch {
                            // The syncing flag is raised before the location lookup, so it also
                            // covers the wait for a location fix.
                            syncing.value = true
                            statusMessage.value =
                                if (switchAfterEnd.value) {
                                    "Ending assistant day and returning to Team Leader..."
                                } else {
                                    "Ending assistant day..."
                                }
                            // The location may be null. The update is still sent, with null lat,
                            // lng and accuracy.
                            assistantLocationProvider.getCurrentLocation(ctx) { location ->
                                scope.launch {
                                    // The day id is read when the callback runs, not when the
                                    // button was pressed.
                                    val updated = syncManager.updateAssistantDayState(
                                        workerSecret = workerSecret,
                                        baseState = workerTimelineState.value,
                                        assistantCode = assistantCode,
                                        dayId = activeDayId.value,
                                        state = "ended",
                                        reason = "Assistant day ended.",
                                        lat = location?.lat,
                                        lng = location?.lng,
                                        accuracyMeters = location?.accuracyMeters
                                    )
                                    // Cleared before the result is handled, so syncing is false on
                                    // both the success and failure paths.
                                    syncing.value = false
                                    updated
                                        .onSuccess {
                                            workerTimelineState.value = it
                                            workerTimelineSupported.value = true
                                            // Captured before activeDayId is cleared, so
                                            // onDayEnded gets the id of the day that just ended.
                                            val endedDay = activeDayId.value
                                            activeDayId.value = ""
                                            confirmEndDay.value = false
                                            statusMessage.value =
                                                if (switchAfterEnd.value) {
                                                    "Assistant day ended. Switching back to Team Leader..."
                                                } else {
                                                    "Assistant day ended."
                                                }
                                            // Only runs when the end flow was opened with
                                            // switchAfterEnd set. The plain Open End Day button
                                            // clears it.
                                            switchAfterEnd.value
                                                .takeIf { it }
                                                ?.let {
                                                    onSwitchToTeamLeader()
                                                    selectedTeamLeader.value = WORKER_MODE_TEAM_LEADER
                                                    statusMessage.value = "Assistant day ended. Team Leader mode is now active."
                                                }
                                            // Runs after any switch to Team Leader mode.
                                            onDayEnded(endedDay)
                                        }
                                        .onFailure {
                                            // A 404 means the backend has no assistant day
                                            // tracking. The day is cleared locally without server
                                            // confirmation, and the app falls back to Team Leader
                                            // mode. Any other failure keeps the day and the
                                            // confirmation open, so the user can retry.
                                            val error = it as? BackendApiException
                                            if (error?.responseCode == 404) {
                                                workerTimelineSupported.value = false
                                                selectedTeamLeader.value = WORKER_MODE_TEAM_LEADER
                                                activeDayId.value = ""
                                                confirmEndDay.value = false
                                                statusMessage.value =
                                                    "Assistant day tracking is not available on this backend yet. Team Leader mode is active again."
                                            } else {
                                                // Equivalent to it.message, because updated holds
                                                // this failure.
                                                statusMessage.value =
                                                    updated.exceptionOrNull()?.message ?: "Could not end assistant day."
                                            }
                                        }
                                }
                            }
                        }
                    }
                )
                // Also resets switchAfterEnd, so a later Open End Day does not carry over a
                // pending switch.
                AssistantSecondaryActionButton(
                    text = "Cancel",
                    onClick = {
                        confirmEndDay.value = false
                        switchAfterEnd.value = false
                    }
                )
            } else {
                // Opens a plain end-day confirmation that stays in assistant mode.
                AssistantPrimaryActionButton(
                    text = "Open End Day",
                    onClick = {
                        switchAfterEnd.value = false
                        confirmEndDay.value = true
                    }
                )
            }
        }
}
