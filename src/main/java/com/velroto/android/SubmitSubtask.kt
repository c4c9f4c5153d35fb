/*
 * Sends a finished job subtask to the server. It builds a JobSubtaskSubmitBody from the form state
 * and submits it through WorkerAuthService on the IO dispatcher. It then clears the busy flag and
 * either runs the caller's finishLocal callback or writes an error message.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.JobSubtaskChecklistBody
import com.velroto.android.data.JobSubtaskSubmitBody
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.domain.WorkdayEngine
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitSubtask(
    secret: String,
    subtask: WorkerJobSubtask,
    engine: WorkdayEngine,
    jobDesc: MutableState<String>,
    subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    subtaskEvidenceValues: SnapshotStateMap<String, String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    subtaskBusy: MutableState<Boolean>,
    finishLocal: () -> Unit,
    error: MutableState<String>,
) {
    // Each checklist definition item yields exactly one response. A key missing from
    // subtaskChecklistValues counts as false, since only an explicit true passes the == true
    // check. The clientEventId gets a fresh random UUID on every call, so two submissions of the
    // same subtask carry different ids.
    val body = JobSubtaskSubmitBody(
        jobId = subtask.jobId,
        scheduleId = engine.currentJobScheduleId,
        technicianNotes = jobDesc.value.trim(),
        checklistResponses = subtask.checklistDefinition.map { item ->
            JobSubtaskChecklistBody(item.responseKey, subtaskChecklistValues[item.responseKey] == true)
        },
        evidence = completionEvidence(subtaskEvidenceValues, jobCardScanIds, jobBeforePhotoIds, jobAfterPhotoIds, subtask),
        endedAt = Instant.now().toString(),
        clientEventId = "android-subtask-submit:${UUID.randomUUID()}"
    )
    // The network call runs on the IO dispatcher; endedAt was fixed before the call, not when
    // the server answers.
    val result = withContext(Dispatchers.IO) {
        WorkerAuthService.submitJobSubtask(
            workerSecret = secret,
            subtaskId = subtask.id,
            body = body
        )
    }
    // The busy flag is reset before the result is inspected, so it clears on both success and
    // failure.
    subtaskBusy.value = false
    // A failure without a message shows the fixed fallback text instead.
    result.onSuccess { finishLocal() }
        .onFailure { failure -> error.value = failure.message ?: "Subtask could not be submitted." }
}
