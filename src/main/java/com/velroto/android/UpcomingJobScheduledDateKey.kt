package com.velroto.android

import com.velroto.android.data.WorkerPlannedJob

/**
 * Sort key that orders jobs by their scheduled date; a missing date sorts first.
 */
internal object UpcomingJobScheduledDateKey : (WorkerPlannedJob) -> Comparable<*> {
    override fun invoke(job: WorkerPlannedJob): Comparable<*> =
        (job.scheduledDate ?: "")
}
