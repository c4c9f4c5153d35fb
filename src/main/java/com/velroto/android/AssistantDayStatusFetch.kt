/*
 * Fetches server timeline status for one assistant on a work date, passing the code as a
 * one-element list.
 */
package com.velroto.android

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineStatusFetch

suspend fun assistantDayStatusFetch(
    workerSecret: String,
    assistantCode: String,
    workDate: String,
): Result<WorkerTimelineStatusFetch> = WorkerAuthService.fetchWorkerTimelineStatus(
    workerSecret,
    listOf(assistantCode),
    workDate,
)
