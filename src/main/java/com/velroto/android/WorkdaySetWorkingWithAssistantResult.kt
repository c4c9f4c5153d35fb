package com.velroto.android

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineLocation
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.util.UUID

/**
 * fromTeamLeaderId is null when there is no state or no current segment. Only FETCH_REJOIN gets the
 * rejoin reason, and every other type gets the join text. A null latLng still sends a location,
 * with null coordinates and source "missing", so the capture time is always recorded.
 */
internal suspend fun workdaySetWorkingWithAssistantResult(
    workerSecret: String,
    cleanCode: String,
    transitionType: WorkerTimelineTransitionType,
    changedAt: String,
    existing: WorkerTimelineState?,
    engine: WorkdayEngine,
    latLng: LatLng?,
): Result<WorkerTimelineState> =
    WorkerAuthService.transitionWorkerTimeline(
        workerSecret,
        WorkerTimelineTransitionRequest(
            employeeId = cleanCode,
            transitionType = transitionType,
            occurredAt = changedAt,
            expectedRevision = existing?.revision,
            idempotencyKey = "android-worker-timeline:${UUID.randomUUID()}",
            leaderWorkdayId = engine.record.id,
            fromTeamLeaderId = existing?.currentSegment?.teamLeaderId,
            toTeamLeaderId = engine.record.employeeId.trim().uppercase(),
            reason = if (transitionType == WorkerTimelineTransitionType.FETCH_REJOIN) {
                "Fetched and rejoined team"
            } else {
                "Joined team during active workday"
            },
            location = WorkerTimelineLocation(
                latitude = latLng?.lat,
                longitude = latLng?.lng,
                capturedAt = changedAt,
                source = if (latLng == null) "missing" else "gps",
            ),
            client = WorkerAuthService.workerTimelineClient(),
        ),
    )
