/*
 * Returns the body of a column section for the assistant day, chosen on each recomposition from
 * three states: no active day, an active day, and an active day awaiting end confirmation. A blank
 * activeDayId picks the first state, and confirmEndDay splits the other two. No work happens here:
 * each button's onClick is an action object built from the shared MutableState holders, so those
 * actions and this UI read and write the same state. The lambda reads activeDayId, confirmEndDay,
 * switchAfterEnd and syncing through .value during composition, so a change to any of them
 * recomposes the section and changes which buttons appear.
 */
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
            // A blank day id means no assistant day is active. AssistantDayStartAction receives
            // every shared state so it can fill in activeDayId and reset confirmEndDay itself.
            AssistantPrimaryActionButton(
                text = "Start Assistant Day",
                enabled = !syncing.value,
                onClick = AssistantDayStartAction(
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
            )
        } else {
            // Shown for any non-blank activeDayId, above both the confirmation step and the Open
            // End Day button.
            Text("Assistant day is active.", color = DDGreen, fontWeight = FontWeight.Bold)
            // Ending takes two steps: only this branch, reached while confirmEndDay is true,
            // offers the button that runs EndDayClick, and otherwise the Open End Day button is
            // shown instead.
            if (confirmEndDay.value) {
                // The wording reads the same switchAfterEnd state that is passed to EndDayClick,
                // so the prompt agrees with the ending the confirm button will carry out.
                Text(
                    if (switchAfterEnd.value) {
                        "Confirm you want to end the assistant day and return to Team Leader mode."
                    } else {
                        "Confirm you want to end the assistant day."
                    }
                )
                // EndDayClick ends a queued day and a live timeline day alike, and hands over to
                // Team Leader mode when the switch asked for the end.
                AssistantPrimaryActionButton(
                    text = "Confirm End Day",
                    enabled = !syncing.value,
                    onClick = EndDayClick(
                        scope = scope,
                        syncing = syncing,
                        assistantLocationProvider = assistantLocationProvider,
                        syncManager = syncManager,
                        ctx = ctx,
                        onSwitchToTeamLeader = onSwitchToTeamLeader,
                        onDayEnded = onDayEnded,
                        switchAfterEnd = switchAfterEnd,
                        workerTimelineSupported = workerTimelineSupported,
                        workerTimelineState = workerTimelineState,
                        workerSecret = workerSecret,
                        assistantCode = assistantCode,
                        activeDayId = activeDayId,
                        confirmEndDay = confirmEndDay,
                        statusMessage = statusMessage,
                        selectedTeamLeader = selectedTeamLeader,
                        pendingEvents = pendingEvents
                    )
                )
                // Unlike Confirm End Day, this button has no enabled argument, so it is not tied
                // to the syncing flag.
                AssistantSecondaryActionButton(
                    text = "Cancel",
                    onClick = CancelEndDayConfirmation(confirmEndDay, switchAfterEnd)
                )
            } else {
                // Reached while a day is active but confirmEndDay is false. OpenEndDayConfirmation
                // gets switchAfterEnd along with confirmEndDay, and this button is also not gated
                // on syncing.
                AssistantPrimaryActionButton(
                    text = "Open End Day",
                    onClick = OpenEndDayConfirmation(switchAfterEnd, confirmEndDay)
                )
            }
        }
}
