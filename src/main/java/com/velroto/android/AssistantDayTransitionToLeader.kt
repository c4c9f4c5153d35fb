/*
 * Builds and sends a START_LEADING timeline transition for an assistant. It takes the expected
 * revision and the team leader being left from the current timeline state.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.LatLng

import java.util.UUID

suspend fun assistantDayTransitionToLeader(
    workerSecret: String,
    assistantCode: String,
    changedAt: String,
    latLng: LatLng?,
    workerTimelineState: MutableState<WorkerTimelineState?>,
): Result<WorkerTimelineState> {
    // The code is trimmed and upper-cased, so " ab12 " is sent as "AB12".
    val normalizedCode = assistantCode.trim().uppercase()
    val action = WorkerTimelineTransitionType.START_LEADING
    // This is null when no state is loaded, and the request then carries no expected revision.
    val expectedRevision = workerTimelineState.value?.revision
    // A new UUID is generated on every call and used as the idempotency key.
    val requestId = "android-worker-timeline:${UUID.randomUUID()}"
    // This is the current segment's team leader id, or null when there is no state or segment.
    val activeTeamId = workerTimelineState.value?.currentSegment?.teamLeaderId
    val location = timelineLocation(latLng, changedAt)
    val reason = "Changed from assistant work to team leader during the same employee day"
    val timelineClient = WorkerAuthService.workerTimelineClient()
    return WorkerAuthService.transitionWorkerTimeline(
        workerSecret,
        WorkerTimelineTransitionRequest(
            employeeId = normalizedCode,
            transitionType = action,
            occurredAt = changedAt,
            expectedRevision = expectedRevision,
            idempotencyKey = requestId,
            fromTeamLeaderId = activeTeamId,
            reason = reason,
            location = location,
            client = timelineClient,
        ),
    )
}
