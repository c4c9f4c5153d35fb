/*
 * Sort key that returns a planned job's jobId for ordering upcoming jobs.
 */
package com.velroto.android

import com.velroto.android.data.WorkerPlannedJob

internal object UpcomingJobIdKey : (WorkerPlannedJob) -> Comparable<*> {
    override fun invoke(job: WorkerPlannedJob): Comparable<*> =
        job.jobId
}
