/*
 * Renders the assistant's day header: status pills, a timeline status line, and an optional button
 * to switch to team leader work. Every value shown is read from MutableState objects held by the
 * caller, so the section recomposes whenever the caller changes them. The same state objects,
 * together with the coroutine scope, location provider and codes, are handed to
 * AssistantDayScreenSwitchAction, which is used as the button's click handler.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.WorkerTimelineState
import kotlinx.coroutines.CoroutineScope

internal class AssistantDayScreenSection(
    private val onSwitchToTeamLeader: (() -> Unit)?,
    private val activeDayId: MutableState<String>,
    private val pendingEvents: MutableState<Int>,
    private val workerTimelineLoading: MutableState<Boolean>,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val workerTimelineState: MutableState<WorkerTimelineState?>,
    private val scope: CoroutineScope,
    private val syncing: MutableState<Boolean>,
    private val assistantLocationProvider: LocationProvider,
    private val workerSecret: String,
    private val assistantCode: String,
    private val ctx: Context,
    private val selectedTeamLeader: MutableState<String>,
    private val statusMessage: MutableState<String>,
    private val switchAfterEnd: MutableState<Boolean>,
    private val confirmEndDay: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A day counts as active only when activeDayId is non-blank, so "" or "   " shows an
            // orange "Not started" pill.
            PillText(if (activeDayId.value.isBlank()) "Not started" else "Day active", if (activeDayId.value.isBlank()) DDModernOrange else DDGreen)
            // The pending pill appears only for a positive count: 3 shows "3 pending", while 0 or
            // a negative value shows nothing.
            if (pendingEvents.value > 0) PillText("${pendingEvents.value} pending", DDModernOrange)
        }
        // Loading takes precedence over the supported check, and the status line appears only
        // after loading ends; when the timeline is neither loading nor supported, no line is
        // drawn.
        if (workerTimelineLoading.value) {
            Text("Checking your live employee timeline…", color = DDModernBlue, fontWeight = FontWeight.Black)
        } else if (workerTimelineSupported.value) {
            // A null timeline state falls back to the "Day not active" label.
            Text("Current status: ${workerTimelineState.value?.currentStatusLabel ?: "Day not active"}. Team and location changes remain part of this one employee day.", color = DDModernSlate, fontWeight = FontWeight.Bold)
        }
        // The button exists only when a switch callback was supplied; a null callback hides it
        // entirely.
        onSwitchToTeamLeader?.let { switchToTeamLeader ->
            AssistantSecondaryActionButton(
                text = when {
                    // The branches are checked in order, so an open day on a supported timeline
                    // wins even when activeDayId is blank; an isDayOpen of null or false falls
                    // through to the next branch.
                    workerTimelineSupported.value && workerTimelineState.value?.isDayOpen == true -> "Change Current Work to Team Leader"
                    // Without an open timeline day, a non-blank day id selects the end-and-switch
                    // wording; otherwise the plain switch label is used.
                    activeDayId.value.isNotBlank() -> "End Assistant Day & Switch to Team Leader"
                    else -> "Switch to Team Leader"
                },
                onClick = AssistantDayScreenSwitchAction(
                    scope = scope,
                    onSwitchToTeamLeader = switchToTeamLeader,
                    workerTimelineSupported = workerTimelineSupported,
                    workerTimelineState = workerTimelineState,
                    isSyncing = syncing,
                    assistantLocationProvider = assistantLocationProvider,
                    workerSecret = workerSecret,
                    assistantCode = assistantCode,
                    ctx = ctx,
                    activeDayId = activeDayId,
                    selectedTeamLeader = selectedTeamLeader,
                    statusMessage = statusMessage,
                    switchAfterEnd = switchAfterEnd,
                    confirmEndDay = confirmEndDay
                )
            )
        }
    }
}
