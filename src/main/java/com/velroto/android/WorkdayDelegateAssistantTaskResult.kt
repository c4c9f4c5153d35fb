/*
 * Passes the prepared task body and worker secret to the service and returns its Result unchanged;
 * the task inside may be null.
 */
package com.velroto.android

import com.velroto.android.data.WorkerAssistantTask
import com.velroto.android.data.WorkerAssistantTaskCreateBody
import com.velroto.android.data.WorkerAuthService

internal suspend fun workdayDelegateAssistantTaskResult(
    workerSecret: String,
    request: WorkerAssistantTaskCreateBody,
): Result<WorkerAssistantTask?> =
    WorkerAuthService.createAssistantTask(workerSecret, request)
