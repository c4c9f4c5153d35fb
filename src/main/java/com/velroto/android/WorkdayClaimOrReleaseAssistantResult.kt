/*
 * Tells the worker service that one assistant joins or leaves the leader's current workday, using
 * claim when isWorkingWithMe is true and release otherwise. Both requests wrap cleanCode in a
 * one-element list and link it to engine.record.id, with changedAt as the attach or detach time.
 */
package com.velroto.android

import com.velroto.android.data.AssistantTeamClaimRequest
import com.velroto.android.data.AssistantTeamReleaseRequest
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.domain.WorkdayEngine

internal suspend fun workdayClaimOrReleaseAssistantResult(
    isWorkingWithMe: Boolean,
    workerSecret: String,
    cleanCode: String,
    workDate: String,
    engine: WorkdayEngine,
    changedAt: String,
): Result<Unit> =
    if (isWorkingWithMe) {
        // Only the claim sends workDate. The release identifies the day by leaderWorkdayId alone.
        WorkerAuthService.claimAssistantTeam(
            workerSecret,
            AssistantTeamClaimRequest(
                assistantIds = listOf(cleanCode),
                workDate = workDate,
                leaderWorkdayId = engine.record.id,
                attachedAt = changedAt,
            ),
        )
    } else {
        // The release sends a fixed reason text. Whichever branch runs, its Result goes back to
        // the caller unchanged.
        WorkerAuthService.releaseAssistantTeam(
            workerSecret,
            AssistantTeamReleaseRequest(
                assistantIds = listOf(cleanCode),
                leaderWorkdayId = engine.record.id,
                detachedAt = changedAt,
                reason = "Released by team leader during active workday",
            ),
        )
    }
