/*
 * Holds the worker secret so a later suspend call fetches that worker's assistant tasks with the
 * "all" argument, returning the service's Result unchanged.
 */
package com.velroto.android

import com.velroto.android.data.WorkerAssistantTask
import com.velroto.android.data.WorkerAuthService

internal class FetchAssistantTasksResult(
    private val workerSecret: String,
) {
    suspend operator fun invoke(): Result<List<WorkerAssistantTask>> {
        return WorkerAuthService.fetchAssistantTasks(workerSecret, "all")
    }
}
