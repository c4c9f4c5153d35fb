/*
 * Performs the assistant-to-team-leader switch and applies the result to shared state. It captures
 * a timestamp and a short-wait location and sends the transition on the IO dispatcher. It then
 * clears the syncing flag. On success it clears the assistant day in memory and in preferences
 * before calling the switch callback. On failure it shows the error message.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState

import com.velroto.android.data.LocationProvider
import com.velroto.android.data.WorkerTimelineState

import java.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun switchAssistantDayToLeader(
    assistantLocationProvider: LocationProvider,
    workerSecret: String,
    assistantCode: String,
    workerTimelineState: MutableState<WorkerTimelineState?>,
    isSyncing: MutableState<Boolean>,
    ctx: Context,
    onSwitchToTeamLeader: () -> Unit,
    activeDayId: MutableState<String>,
    selectedTeamLeader: MutableState<String>,
    statusMessage: MutableState<String>,
) {
    // This is captured before the location wait. Instant.toString gives an ISO-8601 UTC string.
    val changedAt = Instant.now().toString()
    val latLng = assistantLocationProvider.currentLatLngWithShortWait()
    val result = withContext(Dispatchers.IO) {
        assistantDayTransitionToLeader(
            workerSecret = workerSecret,
            assistantCode = assistantCode,
            changedAt = changedAt,
            latLng = latLng,
            workerTimelineState = workerTimelineState,
        )
    }
    // The flag is cleared on both outcomes, before the result branches.
    isSyncing.value = false
    result
        .onSuccess { state ->
            workerTimelineState.value = state
            activeDayId.value = ""
            selectedTeamLeader.value = ""
            writePref(ctx, "velroto_assistant_day_id", "")
            writePref(ctx, "velroto_assistant_team_leader", "")
            writePref(ctx, "velroto_timeline_leading_needs_local_workday", "true")
            statusMessage.value = "Employee timeline changed to Team Leader without starting a second day."
            // The callback is called last, after all state and preferences are updated.
            onSwitchToTeamLeader()
        }
        .onFailure { error ->
            statusMessage.value = error.message ?: "Could not change to Team Leader."
        }
}
