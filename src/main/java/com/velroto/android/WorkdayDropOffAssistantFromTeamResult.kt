package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineDestinationType
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.util.UUID

/**
 * Each call makes a new idempotencyKey, so calling again after a failure sends a different key.
 * expectedRevision is null when no timeline state exists yet. The leader id is trimmed and
 * upper-cased (" ab12 " → "AB12"), and a blank reason falls back to a fixed default text.
 */
internal suspend fun workdayDropOffAssistantFromTeamResult(
    workerSecret: String,
    assistantCode: String,
    changedAt: String,
    existing: WorkerTimelineState?,
    engine: WorkdayEngine,
    label: String,
    latLng: LatLng?,
    dropOffDestinationDelegate: MutableState<WorkerTimelineDestinationType>,
    dropOffReasonDelegate: MutableState<String>,
): Result<WorkerTimelineState> =
    WorkerAuthService.transitionWorkerTimeline(
        workerSecret,
        WorkerTimelineTransitionRequest(
            employeeId = assistantCode,
            transitionType = WorkerTimelineTransitionType.DROP_OFF,
            occurredAt = changedAt,
            expectedRevision = existing?.revision,
            idempotencyKey = "android-worker-timeline:${UUID.randomUUID()}",
            leaderWorkdayId = engine.record.id,
            fromTeamLeaderId = engine.record.employeeId.trim().uppercase(),
            destinationType = dropOffDestinationDelegate.value,
            destinationLabel = label,
            paidStatus = timelinePaidStatus(dropOffDestinationDelegate.value),
            reason = dropOffReasonDelegate.value.trim().ifBlank { "Dropped off during the workday" },
            location = timelineLocation(latLng, changedAt),
            client = WorkerAuthService.workerTimelineClient(),
        ),
    )
