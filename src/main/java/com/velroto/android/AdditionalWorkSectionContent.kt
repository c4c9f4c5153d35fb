/*
 * Renders a form for reporting extra work found on a job: title and description text fields, a
 * next-step dropdown and a send button. The field values live in caller-owned MutableStates that
 * the change handlers write. The button reads those states and posts them on the IO dispatcher
 * through WorkerAuthService.addJobAdditionalWork, then reports the outcome in subtaskMessageState.
 * subtaskBusyState is true while a request runs, which disables the button so a second send cannot
 * start.
 */
package com.velroto.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import com.velroto.android.data.JobAdditionalWorkBody
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

@Composable
internal fun ColumnScope.AdditionalWorkSectionContent(
    additionalWorkTitleState: MutableState<String>,
    additionalWorkDescriptionState: MutableState<String>,
    additionalWorkDispositionState: MutableState<String>,
    subtaskBusyState: MutableState<Boolean>,
    workerSecret: String,
    scope: CoroutineScope,
    subtaskMessageState: MutableState<String>,
    engine: WorkdayEngine,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobIdState: MutableState<String>,
) {
    val additionalWorkTitle by additionalWorkTitleState
    DDWorkflowTextField(
        value = additionalWorkTitle,
        onValueChange = AdditionalWorkTitleChange(additionalWorkTitleState),
        label = "Short title",
    )
    val additionalWorkDescription by additionalWorkDescriptionState
    DDWorkflowTextField(
        value = additionalWorkDescription,
        onValueChange = AdditionalWorkDescriptionChange(additionalWorkDescriptionState),
        label = "What was found?",
    )
    // Each pair maps a display label to the code stored in the disposition state and sent to the
    // server; the send step compares against "return_required", so renaming that code changes
    // whether the current visit may continue.
    val additionalWorkDispositions = listOf(
        "Minor work included" to "minor_included",
        "Customer approval required" to "approval_required",
        "Return visit required" to "return_required",
    )
    val additionalWorkDisposition by additionalWorkDispositionState
    CodeDropdown(
        label = "Next step",
        options = additionalWorkDispositions,
        value = additionalWorkDisposition,
        onSelected = AdditionalWorkDispositionChange(additionalWorkDispositionState),
    )
    // The button is enabled only when both title and description contain non-whitespace text and
    // no subtask request is running; for example, a title of "  " keeps it disabled.
    val canSendAdditionalWork = additionalWorkTitle.isNotBlank() &&
            additionalWorkDescriptionState.value.isNotBlank() &&
            !subtaskBusyState.value
    OutlinedButton(
        onClick = {
            if (workerSecret.isBlank()) {
                // A blank secret returns here before busy is set, so the button stays enabled and
                // only the message changes.
                subtaskMessageState.value = "Sign in again before recording additional work."
                return@OutlinedButton
            }
            subtaskBusyState.value = true
            scope.launch {
                val result = withContext(Dispatchers.IO) {
                    // The job id prefers the engine's current job and falls back to jobIdState;
                    // the photo list joins the before and after ids with duplicates removed, and
                    // each send gets a fresh random clientEventId.
                    WorkerAuthService.addJobAdditionalWork(
                        workerSecret = workerSecret,
                        jobId = engine.currentJobId ?: jobIdState.value,
                        body = JobAdditionalWorkBody(
                            scheduleId = engine.currentJobScheduleId,
                            title = additionalWorkTitleState.value.trim(),
                            description = additionalWorkDescriptionState.value.trim(),
                            disposition = additionalWorkDispositionState.value,
                            // Only a required return visit keeps the job from being completed.
                            canCurrentVisitContinue = additionalWorkDispositionState.value != "return_required",
                            photos = (jobBeforePhotoIds + jobAfterPhotoIds).distinct(),
                            clientEventId = "android-additional-work:${UUID.randomUUID()}",
                        ),
                    )
                }
                // Busy is cleared before the result is checked, so the button re-enables after
                // both success and failure.
                subtaskBusyState.value = false
                // Only title and description are cleared; the disposition keeps its last selection
                // for the next report.
                result.onSuccess {
                    additionalWorkTitleState.value = ""
                    additionalWorkDescriptionState.value = ""
                    subtaskMessageState.value = "Additional work sent to the office."
                }.onFailure { error ->
                    subtaskMessageState.value =
                        error.message ?: "Additional work update failed."
                }
            }
        },
        enabled = canSendAdditionalWork,
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Send update to office") }
}
