package com.velroto.android

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.util.UUID

/**
 * The caller's own code is sent as both employeeId and fromTeamLeaderId, while the target leader
 * goes in toTeamLeaderId. Each call makes a new idempotencyKey, and expectedRevision is null when
 * there is no existing state.
 */
internal suspend fun workdayJoinAnotherLeaderAsAssistantResult(
    workerSecret: String,
    ownCode: String,
    changedAt: String,
    existing: WorkerTimelineState?,
    engine: WorkdayEngine,
    targetLeader: String,
    latLng: LatLng?,
): Result<WorkerTimelineState> =
    WorkerAuthService.transitionWorkerTimeline(
        workerSecret,
        WorkerTimelineTransitionRequest(
            employeeId = ownCode,
            transitionType = WorkerTimelineTransitionType.JOIN_TEAM,
            occurredAt = changedAt,
            expectedRevision = existing?.revision,
            idempotencyKey = "android-worker-timeline:${UUID.randomUUID()}",
            leaderWorkdayId = engine.record.id,
            fromTeamLeaderId = ownCode,
            toTeamLeaderId = targetLeader,
            reason = "Changed from team leader to assistant during the same employee day",
            location = timelineLocation(latLng, changedAt),
            client = WorkerAuthService.workerTimelineClient(),
        ),
    )
