package com.velroto.android

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.util.UUID

/**
 * The caller's own code is sent as both employeeCode and teamLeaderId, while the target leader
 * goes in assistantCode. Each call makes a new transitionKey, and expectedRevision is null when
 * there is no existing state.
 */
internal suspend fun workdayJoinAnotherLeaderAsAssistantResult(
    workerSecret: String,
    ownCode: String,
    changedAt: String,
    existing: WorkerTimelineState?,
    engine: WorkdayEngine,
    targetLeader: String,
    latLng: LatLng,
): Result<WorkerTimelineState> =
    WorkerAuthService.transitionWorkerTimeline(
        workerSecret,
        WorkerTimelineTransitionRequest(
            employeeCode = ownCode,
            transitionType = WorkerTimelineTransitionType.JOIN_TEAM,
            changedAt = changedAt,
            expectedRevision = existing?.revision,
            transitionKey = "android-worker-timeline:${UUID.randomUUID()}",
            workDayKey = engine.record.id,
            teamLeaderId = ownCode,
            assistantCode = targetLeader,
            reason = "Changed from team leader to assistant during the same employee day",
            location = timelineLocation(latLng, changedAt),
            client = WorkerAuthService.workerTimelineClient(),
        ),
    )
