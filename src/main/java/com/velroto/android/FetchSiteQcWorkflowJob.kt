/*
 * Delegates to WorkerAuthService to fetch one site workflow job by id, returning its Result
 * unchanged.
 */
package com.velroto.android

import com.velroto.android.data.SiteWorkflowJobResponse
import com.velroto.android.data.WorkerAuthService

internal suspend fun fetchSiteQcWorkflowJob(
    workerSecret: String,
    jobId: String,
): Result<SiteWorkflowJobResponse> =
    WorkerAuthService.fetchSiteWorkflowJob(workerSecret, jobId)
