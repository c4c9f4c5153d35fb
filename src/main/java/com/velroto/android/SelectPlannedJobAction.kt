/*
 * Click handler that copies a planned job's fields into the caller's form state and moves the
 * screen to the job view with the workflow tab selected.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import com.velroto.android.data.WorkerPlannedJob

internal class SelectPlannedJobAction(
    private val plannedJob: WorkerPlannedJob,
    private val selectedJobIdState: MutableState<String>,
    private val jobIdState: MutableState<String>,
    private val jobClientState: MutableState<String>,
    private val jobSiteState: MutableState<String>,
    private val jobDescState: MutableState<String>,
    private val selectedWorkdayTabState: MutableState<WorkdayTab>,
    private val currentViewState: MutableState<WorkdayView>
) : () -> Unit {
override fun invoke() {
                // The same jobId is written to both the selection and the editable job field, so
                // the two start out equal. Later edits to one holder do not change the other.
                selectedJobIdState.value = plannedJob.jobId
                jobIdState.value = plannedJob.jobId
                jobClientState.value = plannedJob.clientName
                jobSiteState.value = plannedJob.siteName
                jobDescState.value = plannedJob.description
                // Both the tab and the view are set in the same click, so the job view opens on
                // the workflow tab.
                selectedWorkdayTabState.value = WorkdayTab.WORKFLOW
                currentViewState.value = WorkdayView.JOB
            }
}
