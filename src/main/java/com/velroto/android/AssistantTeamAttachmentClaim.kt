/*
 * Sends one claim attaching a single assistant to the selected team leader for a work date, and
 * returns the service's Result.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.AssistantTeamClaimRequest
import com.velroto.android.data.WorkerAuthService
import java.time.Instant

internal suspend fun claimAssistantTeamAttachment(
    workerSecret: String,
    assistantCode: String,
    workDate: String,
    startedAtMillis: Long,
    selectedTeamLeader: MutableState<String>
): Result<Unit> = WorkerAuthService.claimAssistantTeam(
    workerSecret = workerSecret,
    request = AssistantTeamClaimRequest(
        assistantIds = listOf(assistantCode.trim().uppercase()),
        requestedTeamLeaderId = selectedTeamLeader.value.trim().uppercase(),
        workDate = workDate,
        null,
        attachedAt = Instant.ofEpochMilli(startedAtMillis).toString()
    )
)
