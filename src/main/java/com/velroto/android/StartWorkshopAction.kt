/*
 * Builds the handler that starts a workshop session. The lambda records the start with the engine,
 * then clears the workshop job, description and selected job id. It sets the view to HOME and
 * passes all job and workshop UI state to syncAfterEvent, tagged "start_workshop".
 */
package com.velroto.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velroto.android.data.ActiveWorkdayStore
import com.velroto.android.data.SyncManager
import com.velroto.android.domain.JobStatus
import com.velroto.android.domain.LatLng
import com.velroto.android.domain.WorkdayEngine

internal fun startWorkshop(
    engine: WorkdayEngine,
    workshopCategory: MutableState<String>,
    workshopJob: MutableState<String>,
    workshopDesc: MutableState<String>,
    workshopSelectedJobId: MutableState<String>,
    currentView: MutableState<WorkdayView>,
    activeStore: ActiveWorkdayStore,
    jobBeforePhotoIds: SnapshotStateList<String>,
    jobAfterPhotoIds: SnapshotStateList<String>,
    jobCardScanIds: SnapshotStateList<String>,
    jobCardFieldValues: SnapshotStateMap<String, String>,
    jobCardChecklistValues: SnapshotStateMap<String, Boolean>,
    jobCardRowValues: SnapshotStateMap<String, String>,
    selectedWorkdayTab: MutableState<WorkdayTab>,
    selectedJobId: MutableState<String>,
    jobId: MutableState<String>,
    jobClient: MutableState<String>,
    jobSite: MutableState<String>,
    jobDesc: MutableState<String>,
    jobStatus: MutableState<JobStatus>,
    syncManager: SyncManager,
    refresh: MutableState<Int>
): (LatLng?) -> Unit {
    // workshopCategory.value is read when the lambda runs, so the engine gets the category chosen
    // at that moment; a null location is passed on unchanged.
    return { location: LatLng? ->
        engine.startWorkshop(
            now = System.currentTimeMillis(),
            category = workshopCategory.value,
            location = location
        )
        // Only the job, the description and the selected id are reset here; workshopCategory keeps
        // its value after the start.
        workshopJob.value = ""
        workshopDesc.value = ""
        workshopSelectedJobId.value = ""
        currentView.value = WorkdayView.HOME
        // This is called last, so the sync step receives the cleared workshop fields and a
        // currentView already set to HOME.
        syncAfterEvent(
            engine, activeStore, jobBeforePhotoIds, jobAfterPhotoIds, jobCardScanIds, jobCardFieldValues,
            jobCardChecklistValues, jobCardRowValues, currentView, selectedWorkdayTab, selectedJobId,
            jobId, jobClient, jobSite, jobDesc, jobStatus, workshopCategory, workshopJob, workshopDesc,
            syncManager, refresh, "start_workshop"
        )
    }
}
