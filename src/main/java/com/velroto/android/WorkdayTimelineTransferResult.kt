/*
 * Builds a TRANSFER_TEAM timeline transition for one assistant, sends it to the worker service and
 * returns the updated timeline state. The leader workday id and the source leader come from the
 * engine's current record. The last known revision is sent as expectedRevision, and the location
 * passes through timelineLocation with the same timestamp as the transition.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineState
import com.velroto.android.data.WorkerTimelineTransitionRequest
import com.velroto.android.data.WorkerTimelineTransitionType
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import java.util.Locale
import java.util.UUID

/**
 * The source leader id is trimmed and uppercased with Locale.ROOT, so " ab12 " becomes "AB12"
 * whatever the device locale. targetLeaderCode and location may be null and are passed on as
 * given. An empty or blank reason becomes the fixed default text.
 */
class WorkdayTimelineTransferResult(
  private val workerSecret: String,
  private val assistantCode: String,
  private val changedAt: String,
  private val existing: WorkerTimelineState?,
  private val engine: WorkdayEngine,
  private val targetLeaderCode: String?,
  private val location: LatLng?,
  private val transferReasonState: MutableState<String>,
) {
  /**
   * Each call builds a new idempotencyKey, so calling again is sent as a new mutation rather than a
   * replay. Without existing state the expected revision is null.
   */
  suspend operator fun invoke(): Result<WorkerTimelineState> =
    WorkerAuthService.transitionWorkerTimeline(
      workerSecret = workerSecret,
      request = WorkerTimelineTransitionRequest(
        employeeId = assistantCode,
        transitionType = WorkerTimelineTransitionType.TRANSFER_TEAM,
        occurredAt = changedAt,
        expectedRevision = existing?.revision,
        idempotencyKey = "android-worker-timeline:${UUID.randomUUID()}",
        leaderWorkdayId = engine.record.id,
        fromTeamLeaderId = engine.record.employeeId.trim().uppercase(Locale.ROOT),
        toTeamLeaderId = targetLeaderCode,
        reason = transferReasonState.value.trim()
          .ifBlank { "Moved to another team during the workday" },
        location = timelineLocation(location, changedAt),
        client = WorkerAuthService.workerTimelineClient(),
      ),
    )
}
