/*
 * Forwards the secret, timeline employee codes and work date unchanged to
 * WorkerAuthService.fetchWorkerTimelineStatus and returns its Result as is.
 */
package com.velroto.android

import com.velroto.android.data.WorkerAuthService
import com.velroto.android.data.WorkerTimelineStatusFetch

private fun fetchWorkerTimelineStatusResult(
    workerSecret: String,
    timelineEmployeeCodes: List<String>,
    workDate: String
): Result<WorkerTimelineStatusFetch> {
    return WorkerAuthService.fetchWorkerTimelineStatus(workerSecret, timelineEmployeeCodes, workDate)
}
