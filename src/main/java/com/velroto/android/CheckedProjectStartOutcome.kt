package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import com.velroto.android.data.ProjectStartPolicy
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.data.WorkerPlannedJob
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.data.WorkerProjectService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun checkedProjectStartOutcome(
    workerSecret: String,
    targetJobId: String,
    scheduleId: String?,
    subtask: WorkerJobSubtask?,
    known: Boolean,
    cachedContext: WorkerProjectContext?
): Result<WorkerProjectContext?> {
    // runCatching turns a rethrown check error, or a failed subtask start, into a failed Result.
    return runCatching {
        val context = WorkerProjectService.checkStart(
            workerSecret,
            targetJobId,
            scheduleId,
            subtask?.id
        ).getOrElse { error ->
            // Allowed offline fallback continues without a fresh context
            if (ProjectStartPolicy.mayUseOfflineFallback(known, cachedContext, error)) {
                // A null context lets the start go ahead without fresh project data.
                null
            } else {
                throw error
            }
        }
        if (subtask != null) {
            // This runs only after the check passes or falls back, so a refused check never starts
            // a subtask.
            WorkerAuthService.startJobSubtask(workerSecret, subtask, scheduleId).getOrThrow()
        }
        context
    }
}

/**
 * Runs the project start check (and the subtask start) for a job start or resume; [onAllowed]
 * gets the checked context. The cached context counts only while the signed-in account is the
 * one the job was started under, and an account change during the check stops the start.
 */
internal fun workdayScreenCheckedProjectStart(
    projectAccountMatches: Boolean,
    plannedJobs: List<WorkerPlannedJob>,
    ctx: Context,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    activeProjectContext: MutableState<WorkerProjectContext?>,
    workerSecret: String,
    jobId: String,
    scheduleId: String?,
    subtask: WorkerJobSubtask?,
    onAllowed: (WorkerProjectContext?) -> Unit,
) {
    val planned = plannedJobs.filter { it.jobId.equals(jobId, ignoreCase = true) }
        .let { visits -> visits.firstOrNull { it.scheduleId == scheduleId } ?: visits.firstOrNull() }
    val known = projectAccountMatches && (subtask?.projectContextKnown == true || planned?.projectContextKnown == true)
    val cached = (subtask?.projectContext ?: planned?.projectContext ?: activeProjectContext.value).takeIf { projectAccountMatches }
    busy.value = true
    error.value = ""
    scope.launch {
        val account = WorkerProjectService.scope(ctx)
        // Both calls block on the network.
        val outcome = withContext(Dispatchers.IO) { checkedProjectStartOutcome(workerSecret, jobId, scheduleId, subtask, known, cached) }
        busy.value = false
        outcome.onSuccess { context ->
            if (ProjectStartPolicy.accountUnchanged(account, WorkerProjectService.scope(ctx))) {
                onAllowed(context)
            } else {
                error.value = "The signed-in account changed. Start the job again."
            }
        }.onFailure { error.value = it.message ?: "This job cannot start yet." }
    }
}
