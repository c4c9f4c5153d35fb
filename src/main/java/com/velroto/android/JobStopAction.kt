/*
 * Checks that the current job may be stopped and, if every check passes, captures the current
 * location and finishes the job. The checks run in a fixed order. The first one that fails writes
 * its message to errorState and ends the call. Once the location is known, the finishing step is
 * built as a StopJobAction. It is then either run at once or handed to submitSubtask, which runs
 * it after the Subtask is saved. Nothing here clears errorState when the checks pass.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerJobCardConfig
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing () -> Unit lets an instance be passed anywhere a no-argument callback is expected,
 * such as a click handler.
 */
internal class JobStopAction(
    private val directory: WorkerDirectory,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardConfig: WorkerJobCardConfig,
    private val requiresJobCardScan: Boolean,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val selectedJobSubtask: WorkerJobSubtask?,
    private val jobDescState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val subtaskMarkedBlockedState: MutableState<Boolean>,
    private val subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    private val subtaskEvidenceValues: SnapshotStateMap<String, String>,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val workerSecret: String,
    private val scope: CoroutineScope,
    private val engine: WorkdayEngine,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val jobStatusState: MutableState<JobStatus>,
    private val selectedJobIdState: MutableState<String>,
    private val selectedScheduleIdState: MutableState<String>,
    private val selectedSubtaskIdState: MutableState<String>,
    private val currentViewState: MutableState<WorkdayView>,
    private val activeStore: ActiveWorkdayStore,
    private val selectedWorkdayTabState: MutableState<WorkdayTab>,
    private val jobIdState: MutableState<String>,
    private val jobClientState: MutableState<String>,
    private val jobSiteState: MutableState<String>,
    private val workshopCategoryState: MutableState<String>,
    private val workshopJobState: MutableState<String>,
    private val workshopDescState: MutableState<String>,
    private val syncManager: SyncManager,
    private val refreshState: MutableState<Int>,
    private val subtaskBusyState: MutableState<Boolean>,
    private val locationCaptureInProgressState: MutableState<Boolean>,
    private val locationProvider: LocationProvider,
) : () -> Unit {
    // Only one message is ever set per call: with a blank description and no after photos, the
    // user sees only the description message.
    override fun invoke() {
        if (jobDescState.value.isBlank()) {
            errorState.value = "Job description is required before stopping."
        } else if (directory.appConfig.afterPhotosEnabled && jobAfterPhotoIds.isEmpty()) {
            errorState.value = "Add after photos before stopping the job."
        } else if (directory.appConfig.jobCardsEnabled && jobCardConfig.enabled && requiresJobCardScan && jobCardScanIds.isEmpty()) {
            errorState.value = "Add a job card scan before stopping the job."
        } else if (
            !subtaskProofReady(subtaskMarkedBlockedState, subtaskChecklistValues, subtaskEvidenceValues, jobCardScanIds, jobBeforePhotoIds, jobAfterPhotoIds, selectedJobSubtask)
        ) {
            errorState.value = "Complete the required Subtask checklist and proof before stopping."
        } else {
            // With the stop location captured, an unblocked Subtask is saved first and the job is finished afterwards.
            withCurrentEventLocation(
                scope = scope,
                locationCaptureInProgress = locationCaptureInProgressState,
                error = errorState,
                locationProvider = locationProvider,
                actionLabel = "Job stop",
            ) { location: LatLng ->
                val finish = StopJobAction(engine, directory, jobAfterPhotoIds, jobCardConfig, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, location, jobBeforePhotoIds, subtaskChecklistValues, subtaskEvidenceValues, jobDescState, jobStatusState, selectedJobIdState, selectedScheduleIdState, selectedSubtaskIdState, subtaskMarkedBlockedState, currentViewState, activeStore, selectedWorkdayTabState, jobIdState, jobClientState, jobSiteState, workshopCategoryState, workshopJobState, workshopDescState, syncManager, refreshState)
                // With no Subtask selected, or with the Subtask marked blocked, nothing is
                // submitted and the job is finished at once.
                if (selectedJobSubtask == null || subtaskMarkedBlockedState.value) {
                    finish()
                } else if (workerSecret.isBlank()) {
                    // The job is left running here, because finish is never called when there is
                    // no secret to submit with.
                    errorState.value = "Sign in again before submitting this Subtask."
                } else {
                    // Set before launch so the stop button reads "Saving Subtask..." at once. The
                    // flag is passed to submitSubtask, which owns clearing it.
                    subtaskBusyState.value = true
                    // The submit runs on the given scope, so invoke returns before it completes;
                    // the job is finished only if submitSubtask calls finishLocal.
                    scope.launch {
                        submitSubtask(
                            subtask = selectedJobSubtask,
                            engine = engine,
                            jobDesc = jobDescState,
                            subtaskChecklistValues = subtaskChecklistValues,
                            subtaskEvidenceValues = subtaskEvidenceValues,
                            jobCardScanIds = jobCardScanIds,
                            jobBeforePhotoIds = jobBeforePhotoIds,
                            jobAfterPhotoIds = jobAfterPhotoIds,
                            secret = workerSecret,
                            subtaskBusy = subtaskBusyState,
                            finishLocal = finish,
                            error = errorState,
                        )
                    }
                }
            }
        }
    }
}
