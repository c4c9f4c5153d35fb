/*
 * Adapts a section and label lookup into a call to valueForJobCardField and returns its string
 * unchanged. The call receives the job card map, the planned job list, and the job id, status,
 * client, selected id, site and description states.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.WorkerPlannedJob
import com.velroto.android.domain.JobStatus

internal class JobCardFieldValue(
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val plannedJobs: List<WorkerPlannedJob>,
    private val jobId: MutableState<String>,
    private val jobStatus: MutableState<JobStatus>,
    private val jobClient: MutableState<String>,
    private val selectedJobId: MutableState<String>,
    private val jobSite: MutableState<String>,
    private val jobDesc: MutableState<String>,
) : (String, String) -> String {
    override fun invoke(
        section: String,
        label: String,
    ): String {
        // plannedJobs is the list fixed at construction, while the MutableState arguments are the
        // live state objects, not their values at construction time.
        return valueForJobCardField(
            jobCardFieldValues = jobCardFieldValues,
            plannedJobs = plannedJobs,
            jobId = jobId,
            jobStatus = jobStatus,
            jobClient = jobClient,
            selectedJobId = selectedJobId,
            jobSite = jobSite,
            jobDesc = jobDesc,
            section = section,
            label = label,
        )
    }
}
