/*
 * Handles the start-job click by running a chain of guards over screen state, then requesting a
 * location and passing a start callback onward. Each guard writes one message to errorState and
 * returns, so later guards and the location capture never run after a failure. When all guards
 * pass, withCurrentEventLocation receives a callback that builds beginLocal around the captured
 * location. That callback hands beginLocal, along with the job id, the schedule id and the
 * subtask, to workdayScreenCheckedProjectStart. The form, photo, job card and workshop values are
 * shared MutableState and snapshot collections owned by the screen, and they are passed on to
 * startJobWithProject unchanged.
 */
package com.velroto.android

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.LocationProvider
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.data.WorkerPlannedJob
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler for starting a job. It checks the form, captures a location, runs the project
 * start check, and only then starts the job.
 */
internal class StartJobAction(
    private val jobIdMode: String,
    private val plannedStartLockMessage: String?,
    private val availableJobSubtasks: List<WorkerJobSubtask>,
    private val selectedJobSubtask: WorkerJobSubtask?,
    private val jobIdState: MutableState<String>,
    private val jobClientState: MutableState<String>,
    private val jobSiteState: MutableState<String>,
    private val jobDescState: MutableState<String>,
    private val errorState: MutableState<String>,
    private val selectedJobIdState: MutableState<String>,
    private val engine: WorkdayEngine,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val projectAccountScopeKey: String?,
    private val activeProjectContextState: MutableState<WorkerProjectContext?>,
    private val selectedScheduleIdState: MutableState<String>,
    private val selectedPlannedVisit: WorkerPlannedJob?,
    private val jobStartingAnotherState: MutableState<Boolean>,
    private val currentViewState: MutableState<WorkdayView>,
    private val activeStore: ActiveWorkdayStore,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val selectedWorkdayTabState: MutableState<WorkdayTab>,
    private val jobStatusState: MutableState<JobStatus>,
    private val workshopCategoryState: MutableState<String>,
    private val workshopJobState: MutableState<String>,
    private val workshopDescState: MutableState<String>,
    private val syncManager: SyncManager,
    private val refreshState: MutableState<Int>,
    private val projectAccountMatches: Boolean,
    private val plannedJobs: List<WorkerPlannedJob>,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val subtaskBusyState: MutableState<Boolean>,
    private val workerSecret: String,
    private val locationCaptureInProgressState: MutableState<Boolean>,
    private val locationProvider: LocationProvider,
) : () -> Unit {
    // The guards run in a fixed order: fields, planned selection, lock, then subtask. Only the
    // first failure's message is shown, and errorState is not cleared here when every guard
    // passes. No guard touches the location state, so a rejected click leaves
    // locationCaptureInProgressState as it was.
    override fun invoke() {
        // isBlank counts whitespace-only input as empty, so a site of "  " fails this check just
        // like an empty one.
        if (jobIdState.value.isBlank() || jobClientState.value.isBlank() || jobSiteState.value.isBlank() || jobDescState.value.isBlank()) {
            errorState.value = "Complete all job fields before starting."
            return
        }
        // Only the "planned_required" mode insists on a selection, and other modes skip this
        // check. A selection of "__manual__" is non-blank, so it passes here.
        if (jobIdMode == "planned_required" && selectedJobIdState.value.isBlank()) {
            errorState.value = "Select a scheduled job before starting."
            return
        }
        // Any non-null lock message blocks the start and is shown exactly as given, but only after
        // the field and selection checks have passed.
        if (plannedStartLockMessage != null) {
            errorState.value = plannedStartLockMessage
            return
        }
        // A subtask is demanded only when some are available. With a null selection the safe call
        // yields null, and null != true, so a missing subtask fails the same way as one whose
        // isStartable is false.
        if (availableJobSubtasks.isNotEmpty() && selectedJobSubtask?.isStartable != true) {
            errorState.value = "Select a startable Subtask before starting."
            return
        }
        // The captured location becomes the job's start location. The schedule id is a non-blank
        // selected schedule id, else the planned visit's.
        withCurrentEventLocation(
            scope = scope,
            locationCaptureInProgress = locationCaptureInProgressState,
            error = errorState,
            locationProvider = locationProvider,
            actionLabel = "Job start",
            usingLocation = { location: LatLng ->
                // Starts the job locally once the project start check has passed, through the one
                // start path (startJobWithProject), which also leaves "start another" mode and
                // syncs the start.
                val beginLocal: (WorkerProjectContext?) -> Unit = { projectContext ->
                    startJobWithProject(
                        projectContext, engine, jobIdState, jobClientState, jobSiteState, jobDescState, jobBeforePhotoIds, location,
                        selectedScheduleIdState, selectedPlannedVisit, selectedJobSubtask, activeProjectContextState,
                        jobStartingAnotherState, currentViewState, activeStore, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
                        jobCardChecklistValues, jobCardRowValues, selectedWorkdayTabState, selectedJobIdState, jobStatusState,
                        workshopCategoryState, workshopJobState, workshopDescState, syncManager, refreshState, projectAccountScopeKey,
                    )
                }
                workdayScreenCheckedProjectStart(projectAccountMatches, plannedJobs, ctx, scope, subtaskBusyState, errorState, activeProjectContextState, workerSecret, jobIdState.value, selectedScheduleIdState.value.ifBlank { selectedPlannedVisit?.scheduleId }, selectedJobSubtask, beginLocal)
            },
        )
    }
}
