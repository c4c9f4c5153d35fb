/*
 * Starts a job in the workday engine from the form fields, before-photos, selected schedule or
 * subtask and optional project context. It then clears the start-another flag, returns to the home
 * view and runs the shared post-event sync with the start_job event type. The project context is
 * stored in view state and also embedded in the job record as JSON, so both carry the same
 * context.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerJobSubtask
import com.velroto.android.data.WorkerPlannedJob
import com.velroto.android.data.WorkerProjectContext
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine
import kotlinx.serialization.json.Json

/**
 * The state holders are passed in so that the caller's shared UI state is updated in place; the
 * location is expected to be captured already.
 */
internal fun startJobWithProject(
    context: WorkerProjectContext?,
    engine: WorkdayEngine,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobBeforePhotoIds: SnapshotStateList<String>,
    location: LatLng,
    selectedScheduleId: MutableState<String>,
    selectedPlannedVisit: WorkerPlannedJob?,
    selectedJobSubtask: WorkerJobSubtask?,
    activeProjectContext: MutableState<WorkerProjectContext?>,
    jobStartingAnother: MutableState<Boolean>,
    currentView: MutableState<WorkdayView>,
    activeStore: ActiveWorkdayStore,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    syncManager: SyncManager,
    refresh: MutableState<Int>,
    projectAccountScopeKey: String?,
) {
    activeProjectContext.value = context
    // Start mileage falls back to 0.0 when the engine has no rolling mileage. The schedule id uses
    // the selection unless it is blank, and then uses the planned visit's: "" with visit S1 gives
    // S1, and with no visit gives null. Before-photo ids are copied to a plain list at this
    // moment.
    engine.startJob(
        now = System.currentTimeMillis(),
        jobId = jobId.value,
        clientName = jobClient.value,
        siteName = jobSite.value,
        description = jobDesc.value,
        startMileage = engine.rollingMileage ?: 0.0,
        photoBeforeIds = jobBeforePhotoIds.toList(),
        location = location,
        scheduleId = selectedScheduleId.value.ifBlank { selectedPlannedVisit?.scheduleId },
        subtaskId = selectedJobSubtask?.id,
        subtaskRef = selectedJobSubtask?.refCode,
        subtaskTitle = selectedJobSubtask?.title,
        projectContextJson = context?.let { Json.encodeToString(WorkerProjectContext.serializer(), it) },
        projectAccountScopeKey = projectAccountScopeKey,
    )
    // Cleared only after the engine has started the job.
    jobStartingAnother.value = false
    currentView.value = WorkdayView.HOME
    // Runs after the engine has recorded the job, passing every form, photo and job-card state
    // holder together with the start_job event type.
    syncAfterEvent(
        engine = engine,
        activeStore = activeStore,
        jobBeforePhotoIds = jobBeforePhotoIds,
        jobAfterPhotoIds = jobAfterPhotoIds,
        jobCardScanIds = jobCardScanIds,
        jobCardFieldValues = jobCardFieldValues,
        jobCardChecklistValues = jobCardChecklistValues,
        jobCardRowValues = jobCardRowValues,
        currentView = currentView,
        selectedWorkdayTab = selectedWorkdayTab,
        selectedJobId = selectedJobId,
        jobId = jobId,
        jobClient = jobClient,
        jobSite = jobSite,
        jobDesc = jobDesc,
        jobStatus = jobStatus,
        workshopCategory = workshopCategory,
        workshopJob = workshopJob,
        workshopDesc = workshopDesc,
        syncManager = syncManager,
        refresh = refresh,
        eventType = "start_job",
    )
}
