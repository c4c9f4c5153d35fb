/*
 * Records a worker's blocker for one job subtask through WorkerAuthService. It reads the reason
 * and continue flag from shared Compose state that the text and toggle callbacks write. Invoking
 * it first checks for a sign-in secret and sets the busy flag. It then sends the request on the IO
 * dispatcher and clears busy when the result arrives. On success it marks the subtask blocked and
 * the job as needing a return; on failure only the message changes.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.JobSubtaskBlockBody
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.WorkdayEngine
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BlockSubtaskAction(
    private val workerSecret: String,
    private val scope: CoroutineScope,
    private val subtaskMessageState: MutableState<String>,
    private val subtaskBusyState: MutableState<Boolean>,
    private val subtask: WorkerJobSubtask,
    private val engine: WorkdayEngine,
    private val subtaskBlockReasonState: MutableState<String>,
    private val subtaskCanContinueState: MutableState<Boolean>,
    private val subtaskMarkedBlockedState: MutableState<Boolean>,
    private val jobStatusState: MutableState<JobStatus>
) : Function0<Unit> {
  override fun invoke() {
    // A blank or whitespace-only secret stops here, so no request is sent and the busy flag is
    // left as it was.
    if(workerSecret.isBlank()) {
      subtaskMessageState.value =
          "Sign in again before recording this blocker."
      return
    }
    // Busy is set before launching, so it is already true for the whole request and is cleared
    // only after the result comes back.
    subtaskBusyState.value = true
    scope.launch {
      // The blocker request runs off the main thread; state updates happen back in the launching scope.
      val result: Result<Unit> = withContext(Dispatchers.IO) {
        // The body reads state at send time, so a reason of " leak " goes out as "leak". Each
        // invocation also gets a fresh random client event id, so two taps send two distinct ids.
        WorkerAuthService.blockJobSubtask(workerSecret, subtask.id,
            JobSubtaskBlockBody(
              jobId = subtask.jobId,
              scheduleId = engine.currentJobScheduleId,
              reason = subtaskBlockReasonState.value.trim(),
              canCurrentVisitContinue = subtaskCanContinueState.value,
              clientEventId = "android-subtask-block:" + UUID.randomUUID()
            ))
      }
      // Busy is cleared on both outcomes, before the result is handled.
      subtaskBusyState.value = false
      // Failure shows the exception message, or a fallback text when that message is null, and
      // leaves the blocked flag and job status unchanged.
      result.fold(
        onSuccess = {
          subtaskMarkedBlockedState.value = true
          jobStatusState.value = JobStatus.returnRequired
          subtaskMessageState.value =
              "Blocker recorded for ${subtask.refCode}."
        },
        onFailure = {
          subtaskMessageState.value = it.message ?: "Blocker update failed."
        }
      )
    }
  }
}
