/*
 * Reacts to the user picking a planned job by updating the shared job-entry state in a fixed
 * order. It first records the planned job's id as the selected job. Then applyPlannedJob receives
 * the planned job together with the job, schedule, subtask, checklist and evidence state. Finally
 * seedJobCardFieldsFromCurrentJob is given the planned-jobs list, the selection and the job fields
 * to fill the job-card field map. Both helpers get the same MutableState objects, so the later
 * step sees whatever the earlier one wrote.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerPlannedJob

internal class PlannedJobPicked(
    private val selectedJobId: MutableState<String>,
    private val directory: WorkerDirectory,
    private val subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    private val subtaskEvidenceValues: SnapshotStateMap<String, String>,
    private val jobId: MutableState<String>,
    private val selectedScheduleId: MutableState<String>,
    private val jobClient: MutableState<String>,
    private val jobSite: MutableState<String>,
    private val jobDesc: MutableState<String>,
    private val selectedSubtaskId: MutableState<String>,
    private val subtaskMarkedBlocked: MutableState<Boolean>,
    private val plannedJobs: List<WorkerPlannedJob>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
) : (WorkerPlannedJob) -> Unit {
    override fun invoke(planned: WorkerPlannedJob) {
        // Written first because seedJobCardFieldsFromCurrentJob receives selectedJobId, so it sees
        // the newly picked id and not the previous one.
        selectedJobId.value = planned.jobId
        applyPlannedJob(
            directory = directory,
            subtaskChecklistValues = subtaskChecklistValues,
            subtaskEvidenceValues = subtaskEvidenceValues,
            jobId = jobId,
            selectedScheduleId = selectedScheduleId,
            jobClient = jobClient,
            jobSite = jobSite,
            jobDesc = jobDesc,
            selectedSubtaskId = selectedSubtaskId,
            subtaskMarkedBlocked = subtaskMarkedBlocked,
            planned = planned,
        )
        // Runs after applyPlannedJob, so the jobId, jobClient, jobSite and jobDesc values it
        // receives already reflect that call rather than the previously picked job.
        seedJobCardFieldsFromCurrentJob(
            plannedJobs = plannedJobs,
            selectedJobId = selectedJobId,
            jobSite = jobSite,
            jobId = jobId,
            jobCardFieldValues = jobCardFieldValues,
            jobClient = jobClient,
            jobDesc = jobDesc,
        )
    }
}
