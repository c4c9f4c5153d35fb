/*
 * Ends the current job when invoked. It reads the job form's Compose state and passes a snapshot
 * of it to WorkdayEngine.stopJob. It then empties the photo, job card and subtask state, clears
 * the selections, returns the screen to HOME and finally calls syncAfterEvent tagged "stop_job".
 * The class keeps no state of its own: every field is a state holder or service supplied by the
 * caller.
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.data.WorkerDirectory
import com.velroto.android.data.WorkerJobCardConfig
import com.velroto.android.domain.JobSegment
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

/**
 * Implements the no-argument function type () -> Unit, so an instance can be passed anywhere such
 * a callback is expected and run by calling it.
 */
internal class StopJobAction(
    private val engine: WorkdayEngine,
    private val directory: WorkerDirectory,
    private val jobAfterPhotoIds: SnapshotStateList<String>,
    private val jobCardConfig: WorkerJobCardConfig,
    private val jobCardScanIds: SnapshotStateList<String>,
    private val jobCardFieldValues: SnapshotStateMap<String, String>,
    private val jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    private val jobCardRowValues: SnapshotStateMap<String, String>,
    private val location: LatLng,
    private val jobBeforePhotoIds: SnapshotStateList<String>,
    private val subtaskChecklistValues: SnapshotStateMap<String, Boolean>,
    private val subtaskEvidenceValues: SnapshotStateMap<String, String>,
    private val jobDesc: MutableState<String>,
    private val jobStatus: MutableState<JobStatus>,
    private val selectedJobId: MutableState<String>,
    private val selectedScheduleId: MutableState<String>,
    private val selectedSubtaskId: MutableState<String>,
    private val subtaskMarkedBlocked: MutableState<Boolean>,
    private val currentView: MutableState<WorkdayView>,
    private val activeStore: ActiveWorkdayStore,
    private val selectedWorkdayTab: MutableState<WorkdayTab>,
    private val jobId: MutableState<String>,
    private val jobClient: MutableState<String>,
    private val jobSite: MutableState<String>,
    private val workshopCategory: MutableState<String>,
    private val workshopJob: MutableState<String>,
    private val workshopDesc: MutableState<String>,
    private val syncManager: SyncManager,
    private val refresh: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // After photos are sent only when afterPhotosEnabled is true. Job card scans and data are
        // sent only when both jobCardsEnabled and the job card config's enabled flag are true;
        // otherwise an empty list and null go in. End mileage is always null on this path.
        engine.stopJob(
            now = System.currentTimeMillis(),
            description = jobDesc.value.trim(),
            status = jobStatus.value,
            endMileage = null,
            photoAfterIds = if (directory.appConfig.afterPhotosEnabled) jobAfterPhotoIds.toList() else emptyList(),
            jobCardPhotoIds = if (directory.appConfig.jobCardsEnabled && jobCardConfig.enabled) jobCardScanIds.toList() else emptyList(),
            jobCardData = if (directory.appConfig.jobCardsEnabled && jobCardConfig.enabled) JobSegment.JobCardData(
                templateId = jobCardConfig.templateId,
                templateName = jobCardConfig.templateName,
                fieldValues = jobCardFieldValues.toMap(),
                checklistValues = jobCardChecklistValues.toMap(),
                rowValues = jobCardRowValues.toMap(),
            ) else null,
            location = location,
        )
        // The clears must come after stopJob, because toList and toMap copied the values into that
        // call; clearing first would hand the engine empty collections. Before photos are cleared
        // too, even though they are not passed to stopJob.
        jobBeforePhotoIds.clear()
        jobAfterPhotoIds.clear()
        jobCardScanIds.clear()
        jobCardFieldValues.clear()
        jobCardChecklistValues.clear()
        jobCardRowValues.clear()
        subtaskChecklistValues.clear()
        subtaskEvidenceValues.clear()
        // Empty strings mean that no job, schedule or subtask is selected.
        selectedJobId.value = ""
        selectedScheduleId.value = ""
        selectedSubtaskId.value = ""
        subtaskMarkedBlocked.value = false
        currentView.value = WorkdayView.HOME
        // Runs last, after all state has been reset, and passes the same holders along with the
        // "stop_job" event name.
        syncAfterEvent(engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues, jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId, jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc, syncManager, refresh, "stop_job")
    }
}
