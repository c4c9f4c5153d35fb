/*
 * Sends a site QC inspection body through WorkerAuthService with the worker secret, returning its
 * Result unchanged.
 */
package com.velroto.android

import com.velroto.android.data.SiteQcInspectionBody
import com.velroto.android.data.WorkerAuthService

internal suspend fun submitInspectionResult(
    workerSecret: String,
    body: SiteQcInspectionBody,
): Result<Unit> =
    WorkerAuthService.submitSiteQcInspection(workerSecret, body)
