/*
 * Asks the auth service for the signed-in worker's timeline status alone, for today's date in the
 * device's time zone as a yyyy-MM-dd string.
 */
package com.velroto.android

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineStatusFetch
import java.time.LocalDate
import java.time.ZoneId
import kotlin.Result

internal suspend fun fetchSelfTimelineStatus(
    workerSecret: String,
    signedInWorkerCode: String,
): Result<WorkerTimelineStatusFetch> =
    WorkerAuthService.fetchWorkerTimelineStatus(
        workerSecret,
        listOf(signedInWorkerCode),
        LocalDate.now(ZoneId.systemDefault()).toString(),
    )
