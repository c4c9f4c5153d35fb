/*
 * Ends the assistant's working day in a coroutine on the given scope and reports the result
 * through shared Compose state. It first reads the switch-after-end flag and the current location.
 * Then it takes one of two paths. If the live worker timeline is unsupported or has no open day,
 * it queues an end event through the sync manager and finishes at once. Otherwise it sends an
 * END_DAY transition to the worker service on the IO dispatcher. Both successful paths clear the
 * stored day id, close the confirmation and then call either the team-leader switch or the
 * day-ended callback, while a failed transition only reports the error.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelinePaidStatus
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.DailyWorkRecord
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EndDayClick(
    private val scope: CoroutineScope,
    private val syncing: MutableState<Boolean>,
    private val assistantLocationProvider: LocationProvider,
    private val syncManager: SyncManager,
    private val ctx: Context,
    private val onSwitchToTeamLeader: (() -> Unit)?,
    private val onDayEnded: (String) -> Unit,
    private val switchAfterEnd: MutableState<Boolean>,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val workerTimelineState: MutableState<WorkerTimelineState?>,
    private val workerSecret: String,
    private val assistantCode: String,
    private val activeDayId: MutableState<String>,
    private val confirmEndDay: MutableState<Boolean>,
    private val statusMessage: MutableState<String>,
    private val selectedTeamLeader: MutableState<String>,
    private val pendingEvents: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching so the UI shows work in progress at once, and each of the three
        // outcomes below resets it.
        syncing.value = true
        scope.launch {
            // Captured before any suspension, because both successful paths clear switchAfterEnd
            // and the final check must still see the user's choice.
            val shouldOpenTeamLeader = switchAfterEnd.value
            val endedAt = System.currentTimeMillis()
            var message = "Assistant day ended and queued for live sync."
            // Fetched once and reused for both the queued payload and the live transition
            // location.
            val latLng = assistantLocationProvider.currentLatLngWithShortWait()
            // When the timeline feature is off, any stored state is ignored, so the queued path is
            // taken even if a stale open day exists.
            val timelineState = if (workerTimelineSupported.value) workerTimelineState.value else null
            // Without an open live timeline day, the end is queued for later sync.
            if (timelineState?.isDayOpen != true) {
                // The copy keeps the record built by assistantRecord and only adds the end
                // location.
                val record = assistantRecord(assistantCode, activeDayId.value).copy(dayEndLocation = latLng)
                syncManager.queueWorkdayEvent(
                    record,
                    "assistant_end_day",
                    "end",
                    workdayEndPayload(
                        "assistant",
                        endedAt,
                        latLng,
                        mapOf("workingWithTeamLeaderId" to selectedTeamLeader.value),
                    ),
                )
                // The saved preference and the in-memory day id are cleared together, so a later
                // restart does not resume the ended day.
                writePref(ctx, "velroto_assistant_day_id", "")
                activeDayId.value = ""
                confirmEndDay.value = false
                switchAfterEnd.value = false
                // Read after this event was queued, so the count includes it and adds any queued
                // checklists.
                pendingEvents.value = syncManager.pendingEventCount() + syncManager.pendingChecklistCount()
                statusMessage.value = message
                syncing.value = false
                // The team-leader switch runs only when it was requested and a handler exists;
                // otherwise the day-ended callback receives the message.
                if (shouldOpenTeamLeader && onSwitchToTeamLeader != null) onSwitchToTeamLeader() else onDayEnded(message)
                return@launch
            }

            // ISO-8601 UTC text, for example 0 ms becomes 1970-01-01T00:00:00Z.
            val changedAt = Instant.ofEpochMilli(endedAt).toString()
            // The network call runs off the main thread. expectedRevision carries the last known
            // revision, and idempotencyKey is new on each click.
            withContext(Dispatchers.IO) {
                WorkerAuthService.transitionWorkerTimeline(
                    workerSecret,
                    WorkerTimelineTransitionRequest(
                        employeeId = assistantCode.trim().uppercase(),
                        transitionType = WorkerTimelineTransitionType.END_DAY,
                        occurredAt = changedAt,
                        expectedRevision = workerTimelineState.value?.revision,
                        idempotencyKey = "android-worker-timeline:${UUID.randomUUID()}",
                        fromTeamLeaderId = workerTimelineState.value?.currentSegment?.teamLeaderId,
                        paidStatus = WorkerTimelinePaidStatus.END_DAY,
                        reason = "Employee ended the current day",
                        location = timelineLocation(latLng, changedAt),
                        client = WorkerAuthService.workerTimelineClient(),
                    ),
                )
            }.onSuccess { nextState ->
                workerTimelineState.value = nextState
                // This is the same cleanup as the queued path, but it runs only after the server
                // accepted the transition and returned the new state.
                writePref(ctx, "velroto_assistant_day_id", "")
                activeDayId.value = ""
                confirmEndDay.value = false
                switchAfterEnd.value = false
                message = "Employee day ended live."
                statusMessage.value = message
                syncing.value = false
                if (shouldOpenTeamLeader && onSwitchToTeamLeader != null) onSwitchToTeamLeader() else onDayEnded(message)
            }.onFailure { error ->
                statusMessage.value = error.message ?: "Employee day could not end."
                syncing.value = false
            }
        }
    }
}

// The record a queued assistant event carries: the day's id, so start and end share one sequence.
internal fun assistantRecord(assistantCode: String, dayId: String): DailyWorkRecord =
    DailyWorkRecord(id = dayId, employeeId = assistantCode, dateMillis = System.currentTimeMillis(), assistantIds = listOf(assistantCode))
