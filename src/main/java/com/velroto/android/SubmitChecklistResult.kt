package com.velroto.android

import com.velroto.android.data.ChecklistSubmissionRequest
import com.velroto.android.data.WorkerAuthService

/**
 * Returns the service's Result unchanged, so the caller handles any failure.
 */
private suspend fun submitChecklistResult(workerSecret: String, request: ChecklistSubmissionRequest): Result<Unit> {
    return WorkerAuthService.submitChecklist(workerSecret, request)
}
