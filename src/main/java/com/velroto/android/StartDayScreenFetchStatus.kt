/*
 * Fetches the day status of the given assistants from WorkerAuthService for the device's current
 * local date and returns its Result unchanged.
 */
package com.velroto.android

import com.velroto.android.data.AssistantDayStatusResponse
import com.velroto.android.data.WorkerAuthService
import java.time.LocalDate
import java.time.ZoneId

internal suspend fun startDayScreenFetchStatus(
    workerSecret: String,
    assistants: List<String>,
): Result<AssistantDayStatusResponse> {
    // LocalDate.toString gives ISO year-month-day form, and the device time zone decides which day
    // it is near midnight.
    var today = LocalDate.now(ZoneId.systemDefault()).toString()
    return WorkerAuthService.fetchAssistantDayStatus(workerSecret, assistants, today)
}
