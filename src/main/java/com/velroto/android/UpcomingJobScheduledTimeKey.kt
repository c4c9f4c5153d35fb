/*
 * Sort key by scheduled time; a null time becomes "", which sorts before any other string.
 */
package com.velroto.android

import com.velroto.android.data.WorkerPlannedJob

internal object UpcomingJobScheduledTimeKey : (WorkerPlannedJob) -> Comparable<*> {
    override fun invoke(job: WorkerPlannedJob): Comparable<*> =
        (job.scheduledTime ?: "")
}
