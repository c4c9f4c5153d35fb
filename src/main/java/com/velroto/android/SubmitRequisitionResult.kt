/*
 * Hands the requisition body and worker value to WorkerAuthService and returns its Result
 * unchanged, whether success or failure.
 */
package com.velroto.android

import com.velroto.android.data.SiteMaterialRequisitionBody
import com.velroto.android.data.WorkerAuthService

internal fun submitRequisition(workerSecret: String, body: SiteMaterialRequisitionBody): Result<Unit> =
    WorkerAuthService.submitSiteMaterialRequisition(workerSecret, body)
