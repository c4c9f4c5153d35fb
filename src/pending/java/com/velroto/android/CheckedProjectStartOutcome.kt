package com.velroto.android

import com.velroto.android.data.ProjectStartPolicy
import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.data.WorkerProjectService

private fun checkedProjectStartOutcome(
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
