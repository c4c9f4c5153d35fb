/*
 * Validates a worker's business identifier and secret with the auth service, after trimming
 * surrounding whitespace from both.
 */
package com.velroto.android

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerValidated
import kotlin.Result

internal suspend fun validateWorkerDirectory(
    refreshBusinessIdentifier: String,
    workerSecret: String,
): Result<WorkerValidated> =
    WorkerAuthService.validate(
        refreshBusinessIdentifier.trim(),
        workerSecret.trim(),
    )
