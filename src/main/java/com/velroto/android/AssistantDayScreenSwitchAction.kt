/*
 * Handles a request to move an assistant's day to team leader by choosing one of three paths. When
 * the server timeline is supported and reports an open day, it marks syncing and launches the
 * server transition in the given scope. Otherwise, a non-blank local day id means the day must be
 * ended first, so it raises the switch-after-end and confirmation flags. With no day at all, it
 * calls the switch callback at once.
 */
package com.velroto.android

import android.content.Context

import androidx.compose.runtime.MutableState

import com.velroto.android.data.LocationProvider
import com.velroto.android.data.WorkerTimelineState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AssistantDayScreenSwitchAction(
    private val scope: CoroutineScope,
    private val onSwitchToTeamLeader: () -> Unit,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val workerTimelineState: MutableState<WorkerTimelineState?>,
    private val isSyncing: MutableState<Boolean>,
    private val assistantLocationProvider: LocationProvider,
    private val workerSecret: String,
    private val assistantCode: String,
    private val ctx: Context,
    private val activeDayId: MutableState<String>,
    private val selectedTeamLeader: MutableState<String>,
    private val statusMessage: MutableState<String>,
    private val switchAfterEnd: MutableState<Boolean>,
    private val confirmEndDay: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A null timeline state counts as no open day, so the check falls through to the local day
        // id.
        if (workerTimelineSupported.value && workerTimelineState.value?.isDayOpen == true) {
            // This is set before launching so syncing shows at once. switchAssistantDayToLeader
            // clears it after the request finishes, on success or failure.
            isSyncing.value = true
            scope.launch {
                switchAssistantDayToLeader(
                    assistantLocationProvider = assistantLocationProvider,
                    workerSecret = workerSecret,
                    assistantCode = assistantCode,
                    workerTimelineState = workerTimelineState,
                    isSyncing = isSyncing,
                    ctx = ctx,
                    onSwitchToTeamLeader = onSwitchToTeamLeader,
                    activeDayId = activeDayId,
                    selectedTeamLeader = selectedTeamLeader,
                    statusMessage = statusMessage,
                )
            }
        } else if (activeDayId.value.isNotBlank()) {
            switchAfterEnd.value = true
            confirmEndDay.value = true
        } else {
            onSwitchToTeamLeader()
        }
    }
}
