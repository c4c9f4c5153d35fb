/*
 * Sends one assistant team transfer to the worker service and returns its Result. The reason is
 * read from the shared text state when the call is made, so edits made up to then are included. A
 * reason that is empty or only whitespace is replaced by a fixed default.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.AssistantTeamTransferRequest
import com.velroto.android.data.WorkerAuthService

class WorkdayTeamTransferResult(
  private val workerSecret: String,
  private val assistantCode: String,
  private val targetLeaderCode: String,
  private val changedAt: String,
  private val transferReasonState: MutableState<String>,
) {
  suspend operator fun invoke(): Result<Unit> =
    WorkerAuthService.transferAssistantTeam(
      workerSecret = workerSecret,
      request = AssistantTeamTransferRequest(
        assistantId = assistantCode,
        toTeamLeaderId = targetLeaderCode,
        transferredAt = changedAt,
        reason = transferReasonState.value.trim()
          .ifBlank { "Moved to another team during the workday" },
      ),
    )
}
