/*
 * Starts an assistant's workday from the UI and reports progress through shared Compose state
 * holders. It launches on the supplied scope, reads the location with a short wait, then takes one
 * of two paths. Without live timeline support it may claim a team attachment, queues a start event
 * through SyncManager and stores a local day id. With support it posts a timeline transition and
 * adopts the state the server returns. Both successful paths store the day id under the same
 * preference key, clear the end-day confirmation and then load checklists, and the syncing flag is
 * cleared before each normal return of the coroutine.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velroto.android.data.ChecklistTemplate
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

/**
 * Implements () -> Unit, so an instance can be passed wherever a plain callback is expected, with
 * all inputs and outputs bound at construction.
 */
class AssistantDayStartAction(
    private val assistantCode: String,
    private val scope: CoroutineScope,
    private val statusMessage: MutableState<String>,
    private val syncing: MutableState<Boolean>,
    private val assistantLocationProvider: LocationProvider,
    private val syncManager: SyncManager,
    private val ctx: Context,
    private val workerTimelineSupported: MutableState<Boolean>,
    private val workerTimelineState: MutableState<WorkerTimelineState?>,
    private val selectedTeamLeader: MutableState<String>,
    private val workerSecret: String,
    private val workDate: String,
    private val activeDayId: MutableState<String>,
    private val confirmEndDay: MutableState<Boolean>,
    private val checklistLoading: MutableState<Boolean>,
    private val checklistMessage: MutableState<String>,
    private val checklists: MutableState<List<ChecklistTemplate>>,
    private val activeChecklist: MutableState<ChecklistTemplate?>,
    private val pendingEvents: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // This check runs before syncing is set, so a missing assistant code never leaves the UI
        // in a busy state.
        if (assistantCode.isBlank()) {
            statusMessage.value = "Sign in again so the app knows which assistant is using this device."
            return
        }
        // This is set on the calling thread before launch, so the busy state appears at once and
        // not only after the coroutine starts.
        syncing.value = true
        scope.launch {
            // This single timestamp is reused for the local id, the record date, the payload and
            // the timeline changedAt, so all of them agree.
            val now = System.currentTimeMillis()
            val latLng = currentLatLngWithShortWait(assistantLocationProvider)
            // Without live timeline support the day start is queued as a workday event for later sync.
            if (!workerTimelineSupported.value) {
                // For example, assistant A7 starting at 1700000000000 gets the id
                // ASST:A7:1700000000000.
                val id = "ASST:${assistantCode}:$now"
                if (selectedTeamLeader.value.isNotBlank()) {
                    // The attachment claim runs on the IO dispatcher, and only when a team leader
                    // is selected.
                    val attachment = withContext(Dispatchers.IO) {
                        claimAssistantTeamAttachment(
                            workerSecret = workerSecret,
                            assistantCode = assistantCode,
                            workDate = workDate,
                            startedAtMillis = now,
                            selectedTeamLeader = selectedTeamLeader,
                        )
                    }
                    // A failed claim returns before any event is queued or any day id is stored,
                    // so no half-started day is left behind.
                    if (attachment.isFailure) {
                        statusMessage.value = attachment.exceptionOrNull()?.message ?: "Could not attach to that team leader. The current leader must release or transfer you first."
                        syncing.value = false
                        return@launch
                    }
                }
                val event = DailyWorkRecord(
                    id = id,
                    employeeId = assistantCode,
                    dateMillis = now,
                    assistantIds = listOf(assistantCode),
                    null,
                    dayStartLocation = latLng,
                )
                syncManager.queueWorkdayEvent(
                    record = event,
                    eventType = "assistant_start_day",
                    phase = "start",
                    extraPayload = workdayStartPayload(
                        role = "assistant",
                        timestamp = now,
                        latLng = latLng,
                        null,
                        extra = mapOf("workingWithTeamLeaderId" to selectedTeamLeader.value),
                    ),
                )
                writePref(ctx, "velroto_assistant_day_id", id)
                activeDayId.value = id
                confirmEndDay.value = false
                // This is recomputed after queueing, so the count includes the event just added,
                // and it sums workday events and checklist submissions.
                pendingEvents.value = syncManager.pendingEventCount() + syncManager.pendingChecklistCount()
                statusMessage.value = "Assistant day started and queued for live sync."
                syncing.value = false
                // Checklists load only after syncing is cleared; loadChecklists reports through
                // its own checklistLoading and checklistMessage.
                loadChecklists(
                    assistantCode = assistantCode,
                    workerSecret = workerSecret,
                    scope = scope,
                    checklistLoading = checklistLoading,
                    checklistMessage = checklistMessage,
                    workDate = workDate,
                    ctx = ctx,
                    checklists = checklists,
                    activeChecklist = activeChecklist,
                )
                return@launch
            }
            // Blocks a second start only when a loaded state says the day is open; a null state
            // falls through to the transition.
            if (workerTimelineState.value?.isDayOpen == true) {
                statusMessage.value = "Your employee day is already active as ${workerTimelineState.value?.currentStatusLabel ?: "active"}. Refresh instead of starting a second day."
                syncing.value = false
                return@launch
            }

            val changedAt = Instant.ofEpochMilli(now).toString()
            // A blank selection starts an independent day, while any selected leader turns the
            // start into a JOIN_TEAM transition.
            val transitionType =
                if (selectedTeamLeader.value.isBlank()) WorkerTimelineTransitionType.START_DAY
                else WorkerTimelineTransitionType.JOIN_TEAM
            val response = withContext(Dispatchers.IO) {
                // The code is trimmed and upper-cased, so " a7 " is sent as A7.
                val normalizedWorkerCode = assistantCode.trim().uppercase()
                // expectedRevision is null when no timeline state has been loaded, and the
                // idempotency key is new on every invocation.
                WorkerAuthService.transitionWorkerTimeline(
                    workerSecret = workerSecret,
                    request = WorkerTimelineTransitionRequest(
                        employeeId = normalizedWorkerCode,
                        transitionType = transitionType,
                        occurredAt = changedAt,
                        expectedRevision = workerTimelineState.value?.revision,
                        idempotencyKey = "android-worker-timeline:${UUID.randomUUID()}",
                        toTeamLeaderId = selectedTeamLeader.value.trim().uppercase().ifBlank { null },
                        paidStatus = WorkerTimelinePaidStatus.PAID,
                        reason = if (selectedTeamLeader.value.isBlank()) "Employee day started independently" else "Joined selected team leader",
                        location = timelineLocation(latLng, changedAt),
                        client = WorkerAuthService.workerTimelineClient(),
                    ),
                )
            }
            // On success the server state replaces the local one before the day id is derived from
            // it.
            response.fold(
                onSuccess = { state ->
                    workerTimelineState.value = state
                    val sessionId = state.sessionId?.takeIf { it.isNotBlank() } ?: "${assistantCode.trim().uppercase()}:$workDate"
                    val id = "TIMELINE:$sessionId"
                    activeDayId.value = id
                    writePref(ctx, "velroto_assistant_day_id", id)
                    confirmEndDay.value = false
                    statusMessage.value = "Employee day started live as ${state.currentStatusLabel.lowercase()}."
                    loadChecklists(
                        assistantCode = assistantCode,
                        workerSecret = workerSecret,
                        scope = scope,
                        checklistLoading = checklistLoading,
                        checklistMessage = checklistMessage,
                        workDate = workDate,
                        ctx = ctx,
                        checklists = checklists,
                        activeChecklist = activeChecklist,
                    )
                },
                onFailure = { throwable: Throwable ->
                    statusMessage.value = throwable.message ?: "Employee day could not start."
                },
            )
            // This runs after the fold, so syncing is cleared after both success and failure.
            syncing.value = false
        }
    }
}
